/*
 * Holds the single SDK instance used by the notification service, together with the storage the
 * SDK writes to. initialize records the context and creates the cache directory. createBinderSDK
 * then routes native tracing to Log, builds a BinderSdkConfig from the server factory and the
 * native library location, and starts the SDK with this object as its notification listener.
 * cleanup tears the SDK down again. Notifications arriving from the SDK are rebroadcast as push
 * intents within the app's own package. initialize must come first, because the config and
 * getCachePath read the path it sets.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.DefaultBinderSdkLock;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener {
    private static final String TAG = RemoteServiceDelegate.class.getSimpleName();

    private static RemoteServiceDelegate instance;
    private String cachePath;
    private Context context;
    private MxBinderSdk binderSdk;

    /**
     * Creates <files dir>/binder.data.remote when it is absent and records its absolute path; the
     * path is recorded even if mkdirs fails.
     */
    private void prepareStorage() {
        File dir = new File(context.getFilesDir(), "binder.data.remote");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cachePath = dir.getAbsolutePath();

        // Migrate existing data to internal storage
        AndroidUtils.migrateToInternalStorage(context, cachePath, "binder.data.remote");
    }

    /**
     * Returns the directory that holds the mxisdkcore library. It returns null when the app class
     * loader is not a BaseDexClassLoader or cannot find the library; createBinderSDK then falls
     * back to the app's nativeLibraryDir.
     */
    private String findNativeLibraryDir() {
        String libPath = findLibraryPath("mxisdkcore");
        if (null == libPath) {
            return null;
        }
        return new File(libPath).getParent();
    }

    private String findLibraryPath(String library) {
        ClassLoader cl = context.getApplicationContext().getClassLoader();
        if (cl instanceof BaseDexClassLoader) {
            BaseDexClassLoader bdcl = (BaseDexClassLoader) cl;
            return bdcl.findLibrary(library);
        }
        return null;
    }

    /**
     * Reads the singleton directly, so getInstance must have run; before initialize it returns
     * null.
     */
    static String getCachePath() {
        return instance.cachePath;
    }

    /**
     * Produces <provider user agent>/6.0.38/<provider version code>/<device model>/<OS release>.
     * Without a server factory the first and third parts are empty, for example
     * "/6.0.38//<model>/<release>". Inside createBinderSDK the factory is already set and
     * non-null.
     */
    private String buildUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        if (null != serverFactory) {
            userAgent.append(serverFactory.getProvider().getUserAgent());
        }
        userAgent.append("/");
        userAgent.append("6.0.38");
        userAgent.append("/");
        if (null != serverFactory) {
            userAgent.append(serverFactory.getProvider().getVersionCode());
        }
        userAgent.append("/").append(Build.MODEL);
        userAgent.append("/").append(Build.VERSION.RELEASE);
        return userAgent.toString();
    }

    /**
     * Double-checked locking under the class monitor, so concurrent first callers share one
     * instance.
     */
    public static RemoteServiceDelegate getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceDelegate.class) {
                if (instance == null) {
                    instance = new RemoteServiceDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * With no SDK running, only NotificationHelper is cleaned up; afterwards binderSdk is null, so
     * a repeat call skips the SDK.
     */
    public void cleanup() {
        Log.e(TAG, "cleanup");
        if (binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }
        NotificationHelper.cleanup();
    }

    private BizServerFactory serverFactory;

    public void createBinderSDK(Context context, BizServerFactory serverFactory) {
        this.context = context;
        // The factory is stored before the null check, so a null factory clears any earlier one
        // and leaves binderSdk as it was.
        this.serverFactory = serverFactory;
        if (serverFactory == null) {
            Log.e(TAG, "createBinderSDK: no BizServerFactory implementation!");
            return;
        }
        Flaggr.getInstance().initialize(context);
        MXTracer.setNativeLogListener(new OnNativeLogListener() {
            @Override
            public void onOutputLocalLog(String tag, MXLogLevel level, String info) {
                // Only Info, Warn and Error are forwarded, and Info is logged at debug level; any
                // other level is dropped.
                switch (level) {
                    case Info:
                        Log.d(tag, info);
                        break;
                    case Warn:
                        Log.w(tag, info);
                        break;
                    case Error:
                        Log.e(tag, info);
                        break;
                }
            }
        });
        BinderSdkConfig conf = new BinderSdkConfig();

        conf.appName = buildUserAgent();
        conf.nativeLibraryDir = findNativeLibraryDir();
        if (conf.nativeLibraryDir == null) {
            conf.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        }

        conf.cachePath = cachePath;
        conf.domainUrl = this.serverFactory.getProvider().getDomainUrl();
        conf.domainWss = this.serverFactory.getProvider().getWssUrl();
        conf.isSubscriptionDataOff = true;

        // The lock implementation is set before init, and the notification listener after it.
        binderSdk = SdkFactory.getBinderSdk();
        binderSdk.setMxBinderSdbDbImpl(new DefaultBinderSdkLock(this.context));
        binderSdk.init(context, conf);
        binderSdk.setOnNotificationListener(this);
    }

    public boolean isOnline() {
        return true;
    }

    @Override
    public void onNotification(Bundle bundle) {
        Intent pushIntent = new Intent("com.belrazo.push.intent.RECEIVE");
        pushIntent.setPackage(context.getPackageName());
        pushIntent.putExtra("belrazo", "");
        // The bundle's entries are added after the "belrazo" extra, so a bundle key of that name
        // replaces it; setPackage keeps the broadcast inside this app.
        pushIntent.putExtras(bundle);
        context.sendBroadcast(pushIntent);
    }

    /**
     * Called from the service's onCreate before createBinderSDK; createBinderSDK later replaces
     * this context with the one passed to it.
     */
    void initialize(Context context) {
        this.context = context;
        prepareStorage();
    }
}
