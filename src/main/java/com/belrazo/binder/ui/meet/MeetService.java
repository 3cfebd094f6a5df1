/*
 * Foreground service that lives for the length of a meeting. onCreate registers on the event bus,
 * posts an ActionEvent with code 146, and enters the foreground with a low-priority notification.
 * Tapping that notification opens the meet activity with EXTRA_FOREGROUND_NOTIFICATION set to
 * true. A start request carrying ACTION_END_MEET stops the service. onDestroy then posts an
 * ActionEvent with code 147 and unregisters from the bus, pairing with onCreate.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class MeetService extends Service {
    private static final String TAG = "MeetService";

    public static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
    public static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";
    private Resources resources;
    public static final String EXTRA_FOREGROUND_NOTIFICATION =
            "meet_foreground_notification";

    @Override
    public Resources getResources() {
        // While the field is null, each call wraps the base resources in a new MXResources.
        return resources == null ? new MXResources(super.getResources()) : resources;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start or stop this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        BusProvider.getInstance().register(this);

        ActionEvent actionEvent = new ActionEvent(146);
        BusProvider.getInstance().post(actionEvent);

        NotificationCompat.Builder b =
                new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID());
        b.setPriority(NotificationCompat.PRIORITY_LOW);
        b.setCategory("service");
        b.setSmallIcon(R.drawable.mx_notification_small_icon);
        b.setColor(OrgBranding.getInstance().getBrandingColor());
        b.setContentTitle(getString(R.string.mx_notification_title));
        b.setContentText(getString(R.string.Meet_In_Progress));
        Intent i = new Intent(this, Navigator.getActivity(Navigator.ACTIVITY_MEET));
        i.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);
        // FLAG_IMMUTABLE is added when isAndroidM() is true. FLAG_UPDATE_CURRENT makes an existing
        // pending intent with request code 0 take the new extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, AndroidUtils.isAndroidM() ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pi);
        Notification notification = b.build();
        // The notification id passed here is -1001.
        super.startForeground(-1001, notification);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // Posted after super.onDestroy, as the counterpart of the event posted in onCreate.
        ActionEvent actionEvent = new ActionEvent(147);
        BusProvider.getInstance().post(actionEvent);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);
        if (intent != null) {
            String action = intent.getAction();
            // Only the end action is handled. A start action or a null intent just falls through
            // to the base return value.
            if (ACTION_END_MEET.equals(action)) {
                super.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
