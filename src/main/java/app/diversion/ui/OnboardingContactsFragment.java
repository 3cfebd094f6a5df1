/*
 * Onboarding page that only inflates the contacts layout, adding nothing of its own beyond what
 * BaseFragment provides.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

public class OnboardingContactsFragment extends BaseFragment {

    public OnboardingContactsFragment() {
        // Required empty public constructor
    }

    /**
     * The view is inflated without attaching it to the container; the fragment manager adds it
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.onboarding_1_contacts, container, false);
    }
}
