/*
 * Shows the collaboration onboarding page, whose text is built from a string resource.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.ui.binding.OnboardingCollaborationBinding;

import com.evrizo.mobile.android.R;

public class OnboardingCollaborationFragment extends BaseFragment {

    public OnboardingCollaborationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        OnboardingCollaborationBinding binding = OnboardingCollaborationBinding.inflate(inflater, container, false);
        // The info string is formatted with the continue button's label, so the text names the
        // same label the user sees on the button.
        String onboardingText = getString(R.string.onboarding_collaboration_info, getString(R.string.button_continue));
        binding.textView.setText(onboardingText);

        return binding.getRootView();
    }
}
