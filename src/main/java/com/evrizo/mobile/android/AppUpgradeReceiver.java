/*
 * Runs when the app's own package is replaced by an update. It resets contact sync settings,
 * deletes one notification channel and, when it vibrates, the VoIP call channel. It then records
 * the app version and marks onboarding as hidden unless a choice is already stored. Other
 * broadcast actions are ignored.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import contactsync.ContactSyncSettings;

import com.evrizo.mobile.android.ui.AppOnBoardingActivity;

public class AppUpgradeReceiver extends BroadcastReceiver {
    public AppUpgradeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            ContactSyncSettings.Companion.reset();

            NotificationHandler.getInstance(context).deleteChannel("evrizo_app_notifications_channel");

            // The VoIP channel is deleted only if it exists and vibrates; the null check comes
            // first so shouldVibrate is never called on null.
            if (NotificationHandler.getInstance(context).getVoipChannel() != null
                    && NotificationHandler.getInstance(context).getVoipChannel().shouldVibrate()) {
                NotificationHandler
                  .getInstance(context)
                  .deleteChannel("evrizo_app_voip_calls_notifications");
            }

            AppSettings.getInstance().setPendingString(AppSettings.SettingKey.AppVersion, "6.17.2.8572");
            AppSettings.getInstance().commitPendingChanges();

            SharedPreferences onboardingPrefs = EvrizoApplication
                    .getInstance()
                    .getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE);
            // The contains check keeps any stored value, so an existing false is not overwritten
            // with true.
            if (!onboardingPrefs.contains(AppOnBoardingActivity.HIDE_ONBOARDING)) {
                onboardingPrefs.edit().putBoolean(AppOnBoardingActivity.HIDE_ONBOARDING, true).apply();
            }
        }
    }
}
