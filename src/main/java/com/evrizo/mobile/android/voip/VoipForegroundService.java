/*
 * Runs as a foreground service that shows the notification of an active VoIP call. On creation it
 * goes to the foreground with the active call's notification, or with a blank one when there is no
 * call or no notification. A start action replaces that notification using the call id and state
 * from the intent. A stop action, or any other action, puts the service in the foreground again
 * with a silent blank notification and then stops it. A null intent or action returns
 * START_NOT_STICKY, and every handled action returns START_STICKY.
 */
package com.evrizo.mobile.android.voip;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.NotificationHandler;

import logging.Logger2;

public class VoipForegroundService extends Service {

    private static final String TAG = "VoipForegroundService";
    /**
     * One id is used for every startForeground call, so each call replaces the shown notification
     * instead of adding another.
     */
    private static final int FOREGROUND_ID_FOR_NOTIFICATION = 123882;

    /**
     * dummy only selects the channel of the blank fallback notification, not whether a call's
     * notification is used.
     */
    private void startCallForeground(boolean dummy) {
        Logger2.info(TAG, "addDummyNotification - " + dummy);

        Call activeCall = VoipCallsController.getInstance().getActiveCall();
        if (activeCall != null) {
            Logger2.info(TAG, "found active call : " + activeCall.getUniqueId());
            String displayText = EvrizoApplication.getInstance().getMainController().getCallStateLabel(activeCall);
            Notification notification = NotificationHandler.getInstance(this.getApplicationContext())
                    .getVoipCallNotification(displayText, activeCall.getUniqueId());
            // fall back to a generic notification
            if (notification == null) {
                Logger2.info(TAG, "notification is null for the active call with state - " + activeCall.getCallState());
                notification = buildNotification(dummy);
            }

            startForeground(FOREGROUND_ID_FOR_NOTIFICATION, notification);
        } else {
            Logger2.info(TAG, "adding dummy notification");
            startForeground(FOREGROUND_ID_FOR_NOTIFICATION, buildNotification(dummy));
        }
    }

    private Notification buildNotification(boolean dummy) {
        String notificationChannelId = "evrizo_app_voip_calls_notifications";
        // Blank notifications for stopping use the channel without sound or vibration.
        if (dummy)
            notificationChannelId = "evrizo_app_notifications_without_sound_vibration_channel";
        androidx.core.app.NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                        .setAutoCancel(true)
                        .setContentTitle("")
                        .setSmallIcon(R.drawable.ic_stat_notify_call)
                        .setContentText("")
                        .setTicker("")
                        .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    private void stopForegroundService() {
        try {
            // Stops the service through the application context. A failure is logged and the
            // command carries on.
            EvrizoApplication.getInstance().stopService(new Intent(EvrizoApplication.getInstance(),
                    VoipForegroundService.class));
        } catch (Exception e) {
            Logger2.error(TAG, "Error stopping service : " + e.getMessage());
        }
    }


    public void updateCallNotification(CharSequence titleString, String callObjectId) {
        Notification notification = NotificationHandler.getInstance(this.getApplicationContext())
                .getVoipCallNotification(titleString, callObjectId);

        // When there is no notification for the call, the one already shown stays unchanged.
        if (notification != null) {
            startForeground(FOREGROUND_ID_FOR_NOTIFICATION, notification);
            Logger2.info(TAG, "updateVoipCallNotification in Foreground service");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.debug(TAG, "VoipForegroundService created");

        // The service goes to the foreground as soon as it is created, before any start command is
        // handled.
        startCallForeground(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info(TAG, "onStartCommand");

        //intent has the action!
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "com.evrizo.mobile.android.voip.startforeground":
                    String callId = intent.getStringExtra("callId");
                    String callState = intent.getStringExtra("callState");
                    Logger2.info(TAG, "Received Start Foreground Intent : " + callId + " " + callState);
                    // The call state text is used as the notification title.
                    updateCallNotification(callState, callId);
                    break;
                case "com.evrizo.mobile.android.voip.stopforeground":
                    // Goes to the foreground before stopping, so the stop path still posts a
                    // notification under the same id.
                    startCallForeground(true);
                    Logger2.info(TAG, "Received Stop Foreground Intent - " + intent.getStringExtra("callId"));
                    stopForegroundService();
                    break;
                default:
                    startCallForeground(true);
                    stopForegroundService();
            }
        } else {
            // A null intent or action is treated as nothing to do and asks the system not to
            // recreate the service.
            return Service.START_NOT_STICKY;
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info(TAG, "destroyed");
    }

}
