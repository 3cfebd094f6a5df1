/*
 * Hosts the binder SDK behind a foreground service and keeps it running. onCreate takes a Wi-Fi
 * lock, schedules the repeating wake alarm, prepares storage through RemoteServiceDelegate and
 * enters the foreground. onStartCommand reads the domain extras and creates the SDK, or replaces
 * it when the domains change. onDestroy undoes these steps. Binding returns a stub through which a
 * caller hands over an IBinder whose death is watched. The domain fields and sdkDomains persist
 * across start commands, so a later start without extras reuses the earlier values.
 */
package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class MXRemoteNotificationService extends Service {
    private static final String TAG = MXRemoteNotificationService.class.getSimpleName();
    public static final String ACTION_START_NOTIFICATION = "belrazo.intent.action.START_NOTIFICATION";
    public static final String BOOLEAN_NOTIFICATION_CUSTOMISE = "belrazo.intent.boolean.NOTIFICATION_CUSTOMISE";

    /**
     * Extra carrying a class name that is handed to MXPushBaseIntentService before the SDK is
     * started.
     */
    public static final String PUSH_INTENT_SERVICE_NAME = "belrazo.push.intentservice";

    public static final String KEY_BASE_DOMAIN = "belrazo.push.base_domain";
    public static final String KEY_HTTPS_DOMAIN = "belrazo.push.https_domain";
    public static final String KEY_WSS_DOMAIN = "belrazo.push.wss_domain";


    /**
     * Last values received through the matching KEY_ extras; an intent lacking an extra leaves the
     * earlier value in place.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;
    /** The domains the running SDK was created for; null before it is. */
    private String sdkDomains;

    private void releaseWifiLock() {
        Log.d(TAG, "Releasing wifi lock");
        if (null != wifiLock) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * The lock is not reference counted, so one release in releaseWifiLock frees it however many
     * times this ran; the lock object is created once and reused until it is released.
     */
    private void acquireWifiLock() {
        Log.d(TAG, "Taking wifi lock");
        if (null == wifiLock) {
            WifiManager wm = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("Belrazo_Notification_Service");
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    /**
     * Started from onCreate; it enters the foreground under the same id, -1000, as the outer
     * service and then stops itself at once.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            startForeground(-1000, createNotificationBuilder(this).build());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Binding callers receive this stub; setBinder replaces remoteBinder and registers
     * deathRecipient on the new binder.
     */
    private final IRemoteNotificationService.Stub binderStub = new IRemoteNotificationService.Stub() {
        @Override
        public void setBinder(IBinder binder) throws RemoteException {
            remoteBinder = binder;
            try {
                remoteBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    };
    /**
     * Clears remoteBinder when the process behind it dies, so the next setBinder starts from null.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied()");
            if (remoteBinder != null) {
                remoteBinder.unlinkToDeath(deathRecipient, 0);
                remoteBinder = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binderStub;
    }

    private IBinder remoteBinder = null;
    private WifiManager.WifiLock wifiLock = null;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();

        Log.setLogLevel(Log.WARN);

        acquireWifiLock();

        WakefulAlarmReceiver.setWakefulAlarm(this);

        // Must run before any onStartCommand, because it sets the cache path that
        // copyLastUserFiles and releaseSDK read.
        RemoteServiceDelegate.getInstance().initialize(this);

        final NotificationCompat.Builder notification = createNotificationBuilder(this);
        // The inner service is started before this service goes foreground; both post notification
        // id -1000.
        startService(new Intent(this, InnerService.class));
        startForeground(-1000, notification.build());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Teardown order: leave the foreground, free the Wi-Fi lock, then clean up the SDK and
        // delete its cache.
        stopForeground(true);
        releaseWifiLock();
        releaseSDK();
    }

    private void releaseSDK() {
        Log.d(TAG, "releaseSDK");
        RemoteServiceDelegate.getInstance().cleanup();
        // The cache directory set up by initialize is removed recursively, but only after the SDK
        // has been cleaned up; a delete failure is only printed.
        File cache = new File(RemoteServiceDelegate.getCachePath());
        try {
            if (cache.exists()) {
                FileUtilsCompat.forceDelete(cache);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A null intent, as on a sticky restart, skips the extras and reuses the stored domains.
        if (intent != null) {
            if (intent.hasExtra(PUSH_INTENT_SERVICE_NAME)) {
                String className = intent.getStringExtra(PUSH_INTENT_SERVICE_NAME);
                MXPushBaseIntentService.setPushIntentServiceClassName(className);
            }
            if (intent.hasExtra(KEY_BASE_DOMAIN)) {
                baseDomain = intent.getStringExtra(KEY_BASE_DOMAIN);
            }
            if (intent.hasExtra(KEY_HTTPS_DOMAIN)) {
                httpsDomain = intent.getStringExtra(KEY_HTTPS_DOMAIN);
            }
            if (intent.hasExtra(KEY_WSS_DOMAIN)) {
                wssDomain = intent.getStringExtra(KEY_WSS_DOMAIN);
            }
        }
        // A repeat start for the same domains leaves the running SDK alone; other domains (a link
        // to another server) replace it once the old one is cleaned up.
        String domains = baseDomain + " " + httpsDomain + " " + wssDomain;
        if (!domains.equals(sdkDomains)) {
            // The first start has nothing to clean up, because sdkDomains is still null.
            if (sdkDomains != null) {
                RemoteServiceDelegate.getInstance().cleanup();
            }
            sdkDomains = domains;
            startBinderSDK();
        }
        return  super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Copies lastuser.pb and global.db from the parent cache directory into the current one, when
     * they exist there, so the SDK finds them at startup.
     */
    private void copyLastUserFiles() {
        String cachePath = RemoteServiceDelegate.getCachePath();
        if (TextUtils.isEmpty(cachePath) || cachePath.length() < 7) {
            return;
        }
        // Strips the last 7 characters of the path: for example, ".../files/binder.data.remote"
        // becomes ".../files/binder.data". A path shorter than 7 characters returns early.
        File rootCache = new File(cachePath.substring(0, cachePath.length() - 7));
        File lastUserFrom = new File(rootCache, "lastuser.pb");
        File dbFrom = new File(rootCache, "global.db");

        File dirTo = new File(cachePath);
        File lastUserTo = new File(dirTo, "lastuser.pb");
        File dbTo = new File(dirTo, "global.db");

        // A copy failure is only logged; the SDK still starts with whatever files are present.
        try {
            if (lastUserFrom.exists()) {
                FileUtilsCompat.copyFile(lastUserFrom, lastUserTo);
            }
            if (dbFrom.exists()) {
                FileUtilsCompat.copyFile(dbFrom, dbTo);
            }
        } catch (Exception e) {
            Log.w(TAG, "copy last user failed!", e);
        }
    }

    private void startBinderSDK() {
        copyLastUserFiles();
        // When no domain is set at all, the application's own server factory is used.
        if (TextUtils.isEmpty(baseDomain) && TextUtils.isEmpty(httpsDomain) && TextUtils.isEmpty(wssDomain)) {
            RemoteServiceDelegate.getInstance().createBinderSDK(this, ApplicationDelegate.getInstance().getBizServerFactory());
        } else {
            // baseDomain wins when it is set; the https and wss domains are used only when it is
            // empty, even if just one of them is set.
            SDKBizServerFactory serverFactory = TextUtils.isEmpty(baseDomain) ? new SDKBizServerFactory(httpsDomain, wssDomain) : new SDKBizServerFactory(baseDomain);
            RemoteServiceDelegate.getInstance().createBinderSDK(this, serverFactory);
        }
    }

    /**
     * Shared by the outer and inner service: a low-priority, silent builder on the application's
     * notification channel.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context ctx) {
        return new NotificationCompat.Builder(ctx,
                ApplicationDelegate.getInstance().getNotificationChannelID())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory("service")
                .setSound(null);
    }
}
