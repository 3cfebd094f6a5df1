/*
 * Shows and hides an ongoing notification that offers to transfer a cellular call, driven by the
 * phone call state and by connection callbacks. startMonitoring registers a call-state listener
 * and this object as a connection listener once, then applies the current call state. Off-hook
 * shows the notification when CallTransferManager.canTransfer() allows it and registers a receiver
 * that opens MainFragmentActivity five seconds after an AUTO_POPUP_UI broadcast; idle hides the
 * notification and unregisters that receiver. Each show or hide also broadcasts the new state
 * string to one package.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.ui.MainFragmentActivity;

public class MidcallManager implements listeners.ConnectionListener2 {

    public static MidcallManager instance;
    private final String logTag = "MidcallManager";
    private PhoneStateMonitor callMonitor;
    private NotificationManager notificationManager;
    /**
     * The same id is used to show and to hide, so notify replaces an earlier notification and
     * cancel removes it.
     */
    private final int notificationId = 123891;
    /**
     * Set from the registration result, so a failed registration lets the next startMonitoring try
     * again with a new monitor.
     */
    private boolean monitoring = false;
    private final AutoPopupReceiver receiver = new AutoPopupReceiver();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last value sent by setTransferState: "IDLE" or "SINGLE" in this code.
     */
    private static String transferState = "IDLE";

    private MidcallManager()
    {
    }

    /**
     * The registered flag prevents a second unregisterReceiver call for the same registration,
     * which would throw IllegalArgumentException.
     */
    private class AutoPopupReceiver extends BroadcastReceiver {

        public boolean registered = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // gsmTransferPopup is read as a string with "true" as the default, so the popup stays
            // on unless a different string is stored; a boolean stored under the key makes
            // getString fall back to the default.
            if (AppSettings.getInstance().getString(AppSettings.SettingKey.gsmTransferPopup, "true").equals("true")) {
                // Runs on the main looper after 5000 ms; NEW_TASK is needed because the context
                // may not be an activity, and CLEAR_TOP clears any activities above an existing
                // MainFragmentActivity.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context,MainFragmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 5000);
            }
        }
    };

    /**
     * Stores the state and sends it as the "state" extra of a GSM_TRANSFER_STATE broadcast that
     * setPackage limits to a single package.
     */
    private void setTransferState(String state)
    {
        transferState = state;
        Intent intent = new Intent("GSM_TRANSFER_STATE");
        intent.setPackage("com.evrizo.mobile.android.tele2latvia");
        intent.putExtra("state", state);
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    public static MidcallManager getInstance()
    {
        if (instance == null)
        {
            instance = new MidcallManager();
        }
        return instance;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) EvrizoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return notificationManager;
    }

    /**
     * Also clears the transfer in progress, dismisses the transfer_cancel alert, broadcasts IDLE
     * and refreshes the call log; all of this runs on each idle report, even when no notification
     * was shown.
     */
    private void hideMidCallNotification() {
        logging.Logger2.debug(logTag, "hideMidCallNotification()");
        getNotificationManager().cancel(notificationId);
        CallTransferManager.clearTransferInProgress(false);
        EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
        setTransferState("IDLE");
        app.history.sync.CallLogRepository.refresh(EvrizoApplication.getInstance());

    }

    private void showMidCallNotification() {
        logging.Logger2.debug(logTag, "showMidCallNotification()");
        final Context context = EvrizoApplication.getInstance();
        final NotificationHandler ntfHelper = NotificationHandler.getInstance(context);
        // Channels are created first, because Android does not show a notification posted to a
        // channel that does not exist.
        ntfHelper.createChannels();
        final Intent intent = new Intent(context, MainFragmentActivity.class).setAction("transfer");
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String ticker = context.getString(R.string.transfer_call_notification_one_ticker,
                context.getString(R.string.app_name));
        String title = context.getString(R.string.transfer_call_notification_one_title,
                context.getString(R.string.app_name));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "evrizo_app_notifications_without_sound_vibration_channel");
        builder.setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_stat_notify_transfer);
        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT stops the user from swiping the notification away, so it stays until
        // hideMidCallNotification cancels it or a tap auto-cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        getNotificationManager().notify(notificationId, notification);
        setTransferState("SINGLE");
    }

    /**
     * Only off-hook and idle are handled; other states, such as ringing, change nothing.
     */
    private final PhoneStateMonitor.PhoneStateListener2 callStateListener = new PhoneStateMonitor.PhoneStateListener2() {
        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if (CallTransferManager.canTransfer()) {
                        showMidCallNotification();
                    }
                    // Registered as not exported, so other apps cannot send AUTO_POPUP_UI to it.
                    IntentFilter intentFilter = new IntentFilter("AUTO_POPUP_UI");
                    ContextCompat.registerReceiver(EvrizoApplication.getInstance(), receiver,
                            intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    receiver.registered = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    hideMidCallNotification();
                    if (receiver.registered)
                    {
                        EvrizoApplication.getInstance().unregisterReceiver(receiver);
                        receiver.registered = false;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Repeated calls skip registration but still apply the current call state, so a call already
     * in progress when monitoring starts gets the notification.
     */
    public void startMonitoring() {
        if (!monitoring) {
            callMonitor = new PhoneStateMonitor();
            monitoring = callMonitor.registerPhoneStateListener(callStateListener);
            EvrizoApplication.getInstance().addListener(this);
        }
        if (callMonitor != null) {
            // Call states other than off-hook and idle leave the notification as it is.
            int callState = PhoneStateMonitor.Companion.getCallState();
            logging.Logger2.debug(logTag, "TelephonyManager call state : " + callState);
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (CallTransferManager.canTransfer()) {
                    showMidCallNotification();
                }
            } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
                hideMidCallNotification();
            }
        }
    }

    /**
     * Both connection callbacks decide only on canTransfer, not on the current call state.
     */
    @Override
    public void onConnected() {
        if (CallTransferManager.canTransfer()) {
            showMidCallNotification();
        }
        else {
            hideMidCallNotification();
        }
    }

    @Override
    public void onDisconnected() {
        if (CallTransferManager.canTransfer()) {
            showMidCallNotification();
        }
        else {
            hideMidCallNotification();
        }
    }
}
