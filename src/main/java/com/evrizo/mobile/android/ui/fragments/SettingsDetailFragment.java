package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.mobile.android.R;

/**
 * One nested screen of the settings. The main activity opens it for a preference that leads to a
 * sub-screen and passes that preference's key as the one argument (key and value alike); the
 * screen of that key in the settings is shown.
 */
public class SettingsDetailFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle arguments = getArguments();
        String key = rootKey;
        if (key == null && arguments != null && !arguments.isEmpty()) {
            key = arguments.keySet().iterator().next();
        }
        setPreferencesFromResource(R.xml.settings_preferences_with_voip, key);
    }
}
