/*
 * Connects an activity to the user configuration manager: the constructor registers a listener,
 * and each finished config download reapplies settings across the app. Update-start and HTTP
 * errors are rebroadcast on the application context, and errors are also reported to the activity.
 * After a finished update, most work is posted to the main thread: the activity is told first
 * (only if it is still alive), then the camera alias, engine, CTI mode, contact sync, legacy chat,
 * a USER_CONFIG_UPDATE broadcast, transfer monitoring and a screen-on receiver.
 * unregisterConfigListener removes the listener the constructor added.
 */
package app.call.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.cti.recording.CtiService;
import app.events2.ChannelConfig;
import app.history.sync.CallLogRepository;
import app.presence.FuturePresenceManager;
import calendar.events.EventUtils;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.ChatManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.MidcallManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.widgets.PresenceWidgetProvider;

import config.UserConfigListener;

import kotlin.Unit;

import logging.Logger2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import contactsync.ContactSyncSettings;

public class ConfigUpdateHelper {

    /**
     * Application context, used for every broadcast and for the receiver registration.
     */
    private final Context appContext;
    private final MainFragmentActivity activity;

    private UserConfigListener configListener = null;
    /**
     * Legacy chat connection config; null until the first update that finds both IM and legacy
     * chat enabled, then reused.
     */
    private ChannelConfig userConfig;
    /**
     * The screen-on receiver that syncs the call history; registered by the first update only.
     */
    private static BroadcastReceiver screenOnReceiver;

    public ConfigUpdateHelper(MainFragmentActivity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        registerConfigListener();
	}

    // Enables or disables the camera activity alias component
    private void setCameraAliasEnabled(int enabled) {
        try {
            PackageManager packageManager = EvrizoApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(EvrizoApplication.getInstance().getPackageName(), 0);
            // The component name is the activity's package plus ".cameraAlias", so moving
            // MainFragmentActivity to another package changes the name looked up.
            ComponentName component = new ComponentName(packageInfo.packageName, MainFragmentActivity.class.getPackage().getName() + ".cameraAlias");
            // DONT_KILL_APP applies the state change without the app process being stopped.
            packageManager.setComponentEnabledSetting(component, enabled, PackageManager.DONT_KILL_APP);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerConfigListener() {
        configListener = new UserConfigListener() {

			@Override
			public void onUserConfigUpdateStarted() {
				// Sent directly from the callback, on whatever thread the manager calls it from.
				Intent intent = new Intent("USER_CONFIG_UPDATE_STARTED");
				appContext.sendBroadcast(intent);
			}

			@Override
			public void onUserConfigUpdated() {
                Logger2.info("ConfigManagerHelper", "onUserConfigUpdated");

                // The code after this posted block (contact sync enqueue, widget toggle) runs at
                // once on the caller's thread and may finish before this block runs.
                EvrizoApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// A finishing or destroyed activity skips its own callback and the alias
						// toggle, but the rest of the block still runs.
						if (!activity.isFinishing() && !activity.isDestroyed()) {
							activity.onUserConfigUpdated();
							// FeatureUpdateUserPhoto defaults to false, so a missing setting
							// disables the alias.
							if (!AppSettings.getInstance().getBoolean(SettingKey.FeatureUpdateUserPhoto, false)) {
								setCameraAliasEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
							} else {
								setCameraAliasEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
							}
						}
						EvrizoApplication.getInstance().getMainController().refreshEngineConfiguration(null);

						// V5 mode is set again on every update and defaults to off when the
						// setting is missing.
						if (AppSettings.getInstance().getBoolean(SettingKey.FeatureCTIV5, false)) {
							CtiService.getInstance().enableV5();
						} else {
							CtiService.getInstance().disableV5();
						}
						ContactsManager.getInstance().queueFullSync(true);

                        if (UserConfigManager.getInstance().isImEnabled() && ChatManager.getInstance().isLegacyChatEnabled()) {
                            // Built once and then reused, so later updates do not rebuild it even
                            // if the config has changed.
                            if (userConfig == null) {
                                userConfig = UserConfigManager.getInstance().createConnectionConfig();
                            }
                            Logger2.debug("ChatsManager", ChatManager.getInstance() + " " + userConfig);
                            ChatManager.getInstance().connect(userConfig);
                        }

						Intent intent = new Intent("USER_CONFIG_UPDATE");
						// Receivers get the activity and role lists as parcelable extras.
						intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
						intent.putParcelableArrayListExtra("roles", UserConfigManager.getInstance().getRoleList());
						appContext.sendBroadcast(intent);

						if (CallTransferManager.isTransferFeatureEnabled()) {
                            MidcallManager.getInstance().startMonitoring();
                        }

                        // Registered once per process on the application context, so it outlives
                        // the activity. Each screen-on triggers a call history sync.
                        if (screenOnReceiver == null) {
                            screenOnReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    CallLogRepository.sync(appContext);
                                }
                            };
                            appContext.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                        }
                        FuturePresenceManager.getInstance().syncTimeZones();
                        EventUtils.syncFirstDayOfWeek();

					}
				});

                // Runs outside the posted block; a contact sync is queued only when one is
                // pending, and its continuation ignores the result.
                ContactSyncSettings.Companion queue = ContactSyncSettings.Companion;
                if (queue.isPending()) {
                    queue.enqueue(new Continuation<Unit>() {
                        @Override
                        public void resumeWith(Object o) {

                        }

                        @Override
                        public CoroutineContext getContext() {
                            return EmptyCoroutineContext.INSTANCE;
                        }
                    });
                }
                // The presence widget defaults to enabled, so only an explicit false turns it off.
                PresenceWidgetProvider.setWidgetEnabled(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceActivity, true));
            }

            @Override
			public void onHttpError(int responseCode, Throwable cause) {
                Bundle bnd = new Bundle();
				bnd.putInt("code", responseCode);
				Intent intent = new Intent("HTTP_ERROR");
				intent.putExtra("HTTP_ERROR", UserConfigManager.class.getName());
				// HTTP_ERROR names UserConfigManager as the source and HTTP_ERROR_CODE carries the
				// status; the broadcast goes out before the activity is told.
				intent.putExtra("HTTP_ERROR_CODE", responseCode);
				appContext.sendBroadcast(intent);
				activity.onUserConfigUpdateFailed();
			}
		};

        UserConfigManager.getInstance().addListener(configListener);
	}

	/**
	 * Connects only when the network is validated and legacy chat is on. Unlike the update path,
	 * it does not check isImEnabled and passes userConfig as stored, which is null if no update
	 * has built it yet.
	 */
	public void refreshChatStatus(Context context) {
		if (AppUtils.isNetworkValidated(context.getApplicationContext())) {
            if (ChatManager.getInstance().isLegacyChatEnabled()) {
                ChatManager.getInstance().connect(userConfig);
            }
		}
	}

	/**
	 * Removes the listener added by the constructor; call it before the activity goes away.
	 */
	public void unregisterConfigListener() {
		if (configListener != null) {
            UserConfigManager.getInstance().removeListener(configListener);
		}
	}

    public void refreshMobileConfig() {
        // Does nothing without a configured server; otherwise the result of the immediate download
        // arrives through the listener above.
        if (AppSettings.getInstance().isServerConfigured()) {
            Logger2.info("ConfigManagerHelper", "updateMobileConfig triggered");
            UserConfigManager.getInstance().scheduleImmediateDownload();
        }
	}

}
