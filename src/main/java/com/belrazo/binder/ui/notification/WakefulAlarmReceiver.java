/*
 * Keeps a periodic wake-up going. setWakefulAlarm schedules an inexact repeating RTC_WAKEUP alarm
 * that broadcasts a fixed action. onReceive answers that action by starting WakeNotifyService,
 * which starts WakeInnerService and puts itself in the foreground. Both services post the same
 * notification id, -1001, on the app's notification channel.
 */
package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

public class WakefulAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = WakefulAlarmReceiver.class.getSimpleName();

    /**
     * The alarm fires first at the current time and then about every 5 * 60 * 1000 = 300000 ms
     * (five minutes), with the exact timing left to AlarmManager.
     */
    public static void setWakefulAlarm(Context context) {
        if (context == null) {
            return;
        }
        Log.i(TAG, "setWakefulAlarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent();
        alarmIntent.setAction("belrazo.intent.action.ACTION_WAKEUP_DEVICE");

        // Request code 9999 and FLAG_UPDATE_CURRENT yield the same PendingIntent on every call, so
        // calling again replaces the alarm instead of adding a second one; FLAG_IMMUTABLE is added
        // only when AndroidUtils.isAndroidM() is true.
        PendingIntent pending = PendingIntent.getBroadcast(context, 9999, alarmIntent,
                AndroidUtils.isAndroidM() ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT );

        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                5 * 60 * 1000, pending);

    }

    /** On the app's notification channel, which Android 8 and later require of startForeground. */
    private static Notification buildForegroundNotification(Context context) {
        return new NotificationCompat.Builder(context,
                ApplicationDelegate.getInstance().getNotificationChannelID()).build();
    }

    /**
     * Goes foreground under id -1001 and stops itself within the same start command.
     */
    public static class WakeInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            final Notification notification = buildForegroundNotification(this);
            startForeground(-1001, notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Stays in the foreground under id -1001 after starting WakeInnerService, which uses the same
     * id.
     */
    public static class WakeNotifyService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "WakeNotifyService->onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "WakeNotifyService->onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "WakeNotifyService->onStartCommand");
            startService(new Intent(this, WakeInnerService.class));
            final Notification notification = buildForegroundNotification(this);
            startForeground(-1001, notification);
            // START_STICKY asks the system to recreate the service if it is killed; nothing in
            // this class stops it.
            return Service.START_STICKY;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the intent built in setWakefulAlarm carries only this action
        // and no component.
        if ("belrazo.intent.action.ACTION_WAKEUP_DEVICE".equals(intent.getAction())) {
            Log.d(TAG, "wake !! wake !! ");
            Intent service = new Intent(context, WakeNotifyService.class);
            context.startService(service);
        }
    }
}
