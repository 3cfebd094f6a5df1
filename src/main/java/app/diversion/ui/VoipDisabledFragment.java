/*
 * Shows a static screen by inflating one layout resource into the container without attaching it;
 * the fragment keeps no state and sets no listeners.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

public class VoipDisabledFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.onboarding_6_voip_disabled, container, false);
    }
}
