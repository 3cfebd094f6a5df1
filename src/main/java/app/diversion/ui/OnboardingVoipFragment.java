/*
 * Inflates the onboarding VoIP layout without attaching it to the container, and adds no behavior
 * of its own.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

public class OnboardingVoipFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_5_voip, container, false);
        return view;
    }
}
