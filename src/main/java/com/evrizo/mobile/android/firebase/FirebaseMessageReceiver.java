/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for both chat and VoIP. Each push's
 * data map is copied into an Intent. Belrazo chat messages are checked against the stored user,
 * and types 100 and 200 become a notification that opens MainFragmentActivity. Other pushes are
 * handled only when the engine auto-signs in and the push is addressed to this app's sender id.
 * For those, the device is held awake, then either a DELETE request cancels the call (when network
 * policy, audio permissions or notifications rule it out) or the push goes on the main thread to
 * the engine or to PushNotificationManager. New tokens go to the engine and, unless a Belrazo
 * sender is configured, to chat as well.
 */
package com.evrizo.mobile.android.firebase;

import app.permission.PermissionsHandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.sdk.notification.NotificationHelper;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.firebase.PushNotificationManager;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectionServiceImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.voip.VoipAlarmBroadCastReceiver;
import com.evrizo.mobile.android.voip.VoipForegroundService;
import com.evrizo.mobile.android.ApiUrls;

import app.voip.VoipEngineManager;

import app.network.StringRequest;

import app.chat.settings.BelrazoHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageReceiver";
    private static final String METHOD_REPORT_PENDING_INC_CALL = "reportPendingIncomingCallFromPushPayload";
    private static final String PARAM_CALL_ID = "callId";
    private static final String PARAM_CTI_CALL_ID = "X-Evrizo-CTI-Call-ID";
    private static final String PARAM_REMOTE_PARTY_DISPLAY_NAME = "remotePartyDisplayName";
    private static final String PARAM_REMOTE_PARTY_DISPLAY_NUMBER = "remotePartyDisplayNumber";
    private static final String PARAM_REMOTE_PARTY_ID = "remotePartyId";

    /**
     * Read once when the service instance is built from the application's "mx_global_settings".
     * Its "last_user_id" entry is the only user that isValidUserForMessage accepts chat pushes
     * for.
     */
    private final SharedPreferences mLastUserPrefs = EvrizoApplication.getInstance().getSharedPreferences("mx_global_settings", Context.MODE_PRIVATE);

    /**
     * Returns "" instead of null for a null message, an empty key, or a missing or empty value, so
     * every field reportPendingCall reads is a non-null string that TextUtils.isEmpty can test.
     */
    private String getDataValue(RemoteMessage message, String key) {
        String value = "";

        if (message != null && !TextUtils.isEmpty(key)) {
            value = message.getData().get(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }

        return value;
    }

    /**
     * Does nothing without an engine, a call service, or a non-empty data map. The pending call is
     * reported only when callId is non-empty and VoipCallsController does not already track it, so
     * a repeated push for the same call is not reported twice. The else branch is also taken when
     * callId is empty.
     */
    private void reportPendingCall(RemoteMessage message) {

        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        if (engine != null && engine.getCallService() != null) {

            if (message != null && !message.getData().isEmpty()) {

                String callId = getDataValue(message, PARAM_CALL_ID);
                String ctiCallId = getDataValue(message, PARAM_CTI_CALL_ID);
                String remotePartyDisplayName = getDataValue(message, PARAM_REMOTE_PARTY_DISPLAY_NAME);
                String remotePartyDisplayNumber = getDataValue(message, PARAM_REMOTE_PARTY_DISPLAY_NUMBER);
                String remotePartyId = getDataValue(message, PARAM_REMOTE_PARTY_ID);
                // The engine gets 10 s, which is 10000 ms, to match the pending call to a real
                // incoming one.
                int timeoutMilli = (int) TimeUnit.SECONDS.toMillis(10);

                boolean hasCall = false;
                if (!TextUtils.isEmpty(callId)) {
                    hasCall = VoipCallsController.getInstance().hasCall(callId);
                }

                if (!TextUtils.isEmpty(callId) && !hasCall) {

                    Logger2.debug(TAG, METHOD_REPORT_PENDING_INC_CALL + "(" + callId + ", " + ctiCallId + ", " + remotePartyDisplayName + ", " + remotePartyDisplayNumber + ", " + remotePartyId + " , " + timeoutMilli + " )");
                    engine.getCallService().reportPendingIncomingCallFromPushPayload(callId, remotePartyId, remotePartyDisplayName, remotePartyDisplayNumber, ctiCallId, timeoutMilli);

                } else {
                    Logger2.debug(TAG, "not reporting pending call as it already exists : " + callId + ", " + ctiCallId + ", " + remotePartyDisplayName + ", " + remotePartyDisplayNumber + ", " + remotePartyId);
                }
            }
        }
    }

    /**
     * The title defaults to the application label and is replaced by a "board_name" extra when one
     * is present. Every push extra is forwarded to the activity together with ntype 12. The fixed
     * notification id makes each new chat push replace the previous one. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent whose extras are overwritten by the latest
     * push.
     */
    private void showNotification(String message, Intent data) {


        int notificationId = 123880;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        String title = getString(getApplicationInfo().labelRes);
        Intent intent = new Intent(this, MainFragmentActivity.class);

        if (data != null) {
            intent.putExtras(data);
            if (data.hasExtra("board_name")) {
                title = data.getStringExtra("board_name");
            }
        }
        intent.putExtra("ntype", 12);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "evrizo_app_notifications_with_sound_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true).setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);


        // Both the general and the IM notification switches must be on, and each defaults to true
        // when unset. Otherwise the notification is built but never posted.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.Notification, true)) {
            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationIM, true)) {
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    /**
     * The token is forwarded only if the engine already exists. A token that arrives before the
     * engine is created is not stored here.
     */
    private void updatePushToken(String newToken) {
        if (EngineFactory.hasInstance(getApplicationContext())) {
            EngineFactory.getInstance(getApplicationContext()).setPushToken(newToken);
        }
    }

    /**
     * Returns true unless all three checks pass. For example, with policy WifiOnly and only mobile
     * data connected, isCorrectNetworkPolicy is false, so the result is true even when permissions
     * and notifications are fine.
     */
    private boolean shouldCancelVoipCall() {
        boolean cancelVoipCall = true;

        int networkPolicy = AppSettings.getInstance().getInt(AppSettings.SettingKey.NetworkPolicy,
                NetworkService.NetworkPolicy.WifiAndMobile.getValue());
        boolean isCorrectNetworkPolicy = networkPolicy == NetworkService.NetworkPolicy.WifiAndMobile.getValue()
                || (networkPolicy == NetworkService.NetworkPolicy.WifiOnly.getValue()
                && AppUtils.isWifiConnected(getApplication()));

        boolean hasVoIPPermissions = PermissionsHandler.getInstance().hasAllAudioPermissionsGranted();
        boolean areNotificationsEnabled = NotificationHandler.getInstance(EvrizoApplication.getInstance()).areNotificationsAllowed();
        Logger2.info(TAG, "isCorrectNetworkPolicy : " + isCorrectNetworkPolicy + " , hasVoIPPermissions : " + hasVoIPPermissions + " , areNotificationsEnabled : " + areNotificationsEnabled);
        if (isCorrectNetworkPolicy && hasVoIPPermissions && areNotificationsEnabled) {
            cancelVoipCall = false;
        }

        return cancelVoipCall;
    }

    /**
     * Without the telecom connection service, the engine configuration is refreshed first.
     * Resuming and reporting the call happen only in onConfigured, so they run against the
     * refreshed engine. With the service enabled, the push goes to PushNotificationManager if it
     * accepts the message.
     */
    private void handlePushMessage(RemoteMessage message) {

        if (!TelecomConnectionServiceImpl.isEnabled(getApplicationContext())) {
            EvrizoApplication.getInstance().getMainController().
                    refreshEngineConfiguration(new VoipEngineManager.EngineConfigCallback() {
                        @Override
                        public void onConfigured() {
                            Logger2.debug(TAG, "forceResume");
                            EvrizoApplication.getInstance().getMainController().getEngine().forceResume();

                            // This checks whether VoipForegroundService is running in the
                            // foreground, not the AppForeground setting, which is only logged.
                            // While that service runs, no pending call is reported.
                            boolean isAppForeground = AppUtils.isServiceRunningInForeground(getApplicationContext(), VoipForegroundService.class);
                            Logger2.debug(TAG, "isAppForeground : " + AppSettings.getInstance().getBoolean(AppSettings.SettingKey.AppForeground, false) + " , " + isAppForeground);
                            if (!isAppForeground) {
                                reportPendingCall(message);
                            }
                            Logger2.debug(TAG, "deviceInfo -> " + AppUtils.getDeviceInfoReport());
                        }
                    });

        } else {

            if (PushNotificationManager.shouldHandlePush(message)) {
                EvrizoApplication.runOnMainThread(new Runnable() {
                    public void run() {
                        PushNotificationManager.getHandler().handlePush(getApplication(), message);
                    }
                });
            }

        }

    }

    /**
     * Posts a broadcast to VoipAlarmBroadCastReceiver 100 ms from now. RTC_WAKEUP with
     * setAndAllowWhileIdle lets it fire while the device dozes. Request code 100 with
     * FLAG_UPDATE_CURRENT means a repeated call replaces the same pending alarm and its
     * triggerTime extra.
     */
    private void scheduleWakeAlarm() {
        Logger2.debug(TAG, "triggering AlarmService");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, VoipAlarmBroadCastReceiver.class);
        alarmIntent.putExtra("triggerTime", System.currentTimeMillis());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Converting milliseconds to milliseconds leaves the value unchanged, so the delay is 100.
        long ACTION_DELAY_MILLISECONDS = TimeUnit.MILLISECONDS.toMillis(100);
        long timeout = System.currentTimeMillis() + ACTION_DELAY_MILLISECONDS;

        if (alarmManager != null) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeout, pendingIntent);
        }

    }

    /**
     * Takes a partial wake lock with a 10 s timeout. Nothing here releases it, so the timeout ends
     * it. The alarm fallback is used only when the lock is not held and the device is in doze
     * mode.
     */
    private void acquireWakeLock() {

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {

            boolean isInDozeMode = powerManager.isDeviceIdleMode();
            Logger2.info(TAG, "DozeMode: " + isInDozeMode + ", now Acquiring WakeLock");
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, " evrizo:incomingCallWakeLock");
            boolean isWakeLockAcquired = false;
            if (wakeLock != null) {
                wakeLock.acquire(TimeUnit.SECONDS.toMillis(10));
                isWakeLockAcquired = wakeLock.isHeld();
                Logger2.info(TAG, "WakeLock acquired : " + isWakeLockAcquired);
            }

            //If we can't get a wake lock in doze mode, then try alarm manager
            if (!isWakeLockAcquired && isInDozeMode) {
                scheduleWakeAlarm();
            }
        }
    }

    /**
     * Returns false when collaboration is off or the message is not a valid Belrazo message.
     * Otherwise user_id must equal the stored userId. TextUtils.equals treats two nulls as equal,
     * so a missing user_id matches when no user is stored.
     */
    private boolean isValidUserForMessage(Intent intent) {

        if (!CollaborationManager.isCollaborationEnabled()) {
            return false;
        }

        if (!NotificationHelper.isValidBelrazoMessage(intent)) {
            return false;
        }

        if (mLastUserPrefs != null) {
            String receivedUserId = intent.getStringExtra("user_id");
            String currentValidUserId = mLastUserPrefs.getString("last_user_id", null);
            Logger2.debug(TAG, "user_id : " + receivedUserId + " , last_user_id  : " + currentValidUserId);
            return TextUtils.equals(receivedUserId, currentValidUserId);
        }

        // Reached only when the preferences object is null, in which case any user is accepted.
        return true;
    }


    /**
     * Builds one line of the form "key : value , " for every data entry, followed by the send
     * time. The line goes to Logger2 and, when the controller and its engine logger exist, becomes
     * a "PushMessage" event stamped with the current time.
     */
    private void logPushMessage(RemoteMessage message) {
        if (message != null) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<? extends String, ? extends String> entry : message.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append(key);
                builder.append(" : ");
                builder.append(value);
                builder.append(" , ");
            }

            // getSentTime is epoch milliseconds. It is formatted in the default locale and time
            // zone, and Z appends the numeric zone offset such as +0100.
            String sentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(new Date(message.getSentTime()));
            builder.append("Sent time : ").append(sentTime);

            String messageString = builder.toString();

            VoipEngineManager mainController = EvrizoApplication.getInstance().getMainController();
            Logger2.debug(TAG, messageString);

            if (mainController != null && mainController.getEngineLogger() != null) {
                mainController.getEngineLogger().logEvent(messageString, "PushMessage", System.currentTimeMillis());
            }
        }
    }


    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Logging is resumed before anything else so that every log line for this push is
        // recorded.
        EvrizoApplication.getInstance().getMainController().resumeLogging();

        Logger2.debug(TAG, "Push Message Received : " + message.toString());
        // The data map is copied into Intent extras because the Belrazo helpers below read an
        // Intent.
        final Intent data = new Intent();

        Map<String, String> msgData = message.getData();
        Set<String> keyset = msgData.keySet();
        for (String key : keyset) {
            data.putExtra(key, msgData.get(key));
        }

        // Channels are created before either branch can post a notification.
        NotificationHandler.getInstance(getApplicationContext()).createChannels();
        if (NotificationHelper.isBelrazoMessage(data)) {
            // Received Belrazo notification.
            String msg = NotificationHelper.getNotificationMessageText(this, data);
            // The pre-processing result is only logged and does not affect whether a notification
            // is shown.
            boolean handled = NotificationHelper.preProcessMXNotification(data);
            boolean isBelrazoRelatedMessage = isValidUserForMessage(data);
            Logger2.debug(TAG, "handled : " + handled + " , isValidBelrazoNotification : " + isBelrazoRelatedMessage);

            if (isBelrazoRelatedMessage && !TextUtils.isEmpty(msg)) {
                // valid belrazo message
                final int type = NotificationHelper.getValidNotificationType(data);
                Logger2.info(TAG, "Here comes a notification: type=" + type);
                // Valid messages of any other type are accepted but produce nothing here.
                if (type == 100 ||
                        type == 200) {
                    // Only show chat message notification.
                    showNotification(msg, data);
                }
            } else {
                // invalid belrazo message
                Logger2.error(TAG, "Ignore invalid remote notification.");
            }
        } else {
            // Received Evrizo push message.
            logPushMessage(message);

            // VoIP pushes are ignored entirely unless the engine auto-signs in. Only pushes whose
            // recipient equals the gcm_defaultSenderId string resource go on.
            if (EvrizoApplication.getInstance().getMainController().getEngine().isAutoSignIn()) {
                if (TextUtils.equals(message.getTo(), getString(R.string.gcm_defaultSenderId))) {
                    Logger2.info(TAG, "Got push: " + message.getSentTime() + ":" + System.currentTimeMillis());
                    // The wake lock is taken before the cancel-or-handle decision, so the device
                    // stays awake for whichever path follows.
                    acquireWakeLock();
                    if (shouldCancelVoipCall()) {
                        Logger2.info(TAG, "shouldCancelIncomingVoIPCall");
                        // Read directly from the map rather than through getDataValue, so this is
                        // null when the push has no callId.
                        String sipInstance = message.getData().get("callId");

                        // Deletes the SIP instance named by the push to cancel the incoming call.
                        // Both success and failure are only logged, with no retry.
                        Request<String> request = new StringRequest(Request.Method.DELETE, ApiUrls.getMvoipSipInstanceUri(sipInstance).toString(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger2.info(TAG, "Cancelled VoIP call");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger2.error(TAG, "Failed to cancel VoIP call");
                            }
                        });
                        // Caching is turned off so this DELETE response is not served from or
                        // stored in the cache.
                        request.setShouldCache(false);
                        ((EvrizoApplication) getApplication()).getServiceHub().addToQueue(request);
                    } else {
                        // Handling moves to the main thread. In the telecom branch,
                        // handlePushMessage posts to the main thread a second time.
                        EvrizoApplication.runOnMainThread(new Runnable() {
                            public void run() {
                                handlePushMessage(message);
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onNewToken(String token) {
        // The engine receives the new token before chat is updated.
        super.onNewToken(token);
        updatePushToken(token);

        Logger2.verbose(TAG, "voip token : <redacted>");

        // The empty default means an unset sender id takes the else branch, and chat then shares
        // the VoIP token.
        String belrazoPushSenderId = AppSettings.getInstance().getString(AppSettings.SettingKey.BelrazoPushSenderId, "");

        // With a Belrazo push sender configured, chat registers its own sender. Otherwise chat
        // reuses this same token.
        if (!TextUtils.isEmpty(belrazoPushSenderId)) {
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).registerPushSender();
        } else {
            //Set this token for chat notification only if belrazo push must not be registered
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).setPushToken(token);
            Logger2.info(TAG, "chat token same as voip : <redacted>");
        }
    }

}
