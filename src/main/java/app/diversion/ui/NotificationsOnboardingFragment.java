/*
 * Shows the notifications onboarding screen by inflating its layout into the given container
 * without attaching it, and adds no behaviour beyond that to what BaseFragment provides.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

public class NotificationsOnboardingFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.onboarding_8_notifications, container, false);

        return root;
    }
}
