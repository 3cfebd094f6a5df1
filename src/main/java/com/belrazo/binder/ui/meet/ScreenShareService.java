package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The foreground service screen capture needs from Android Q on. Started with the user's consent
 * ("result_code" and "data" of the capture request), it makes the media projection, which the
 * meet screen takes once it has bound to the service. The projection ends with the service.
 */
public class ScreenShareService extends Service {
    private static final String TAG = "ScreenShareService";
    private static final int NOTIFICATION_ID = -1002;

    private final ScreenShareBinder binder = new ScreenShareBinder();
    private MediaProjection mediaProjection;

    /** What a bound client gets: the service itself. */
    public class ScreenShareBinder extends Binder {
        public ScreenShareService getScreenShareService() {
            return ScreenShareService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);
        Notification notification = new NotificationCompat.Builder(this,
                ApplicationDelegate.getInstance().getNotificationChannelID())
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(OrgBranding.getInstance().getBrandingColor())
                .setContentTitle(getString(R.string.mx_notification_title))
                .setContentText(getString(R.string.Meet_In_Progress))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (intent != null && mediaProjection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent data = intent.getParcelableExtra("data");
            if (manager != null && data != null) {
                mediaProjection = manager.getMediaProjection(intent.getIntExtra("result_code", 0), data);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The projection made from the consent, or null before onStartCommand. */
    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }
}
