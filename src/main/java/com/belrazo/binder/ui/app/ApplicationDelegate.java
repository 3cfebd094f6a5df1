package com.belrazo.binder.ui.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;

import java.io.File;
import java.util.List;

/**
 * The embedded UI's hold on the application: its context and resources, its folders, the server
 * it talks to, and the little state screens share (the binder on screen, the files waiting to be
 * shared into a binder). initialize runs once when the host starts the embedded UI; the static
 * getters before that throw, which isInitialized lets callers avoid.
 */
public class ApplicationDelegate {
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String NOTIFICATION_CHANNEL_ID = "mx_sdk_channel";

    private static ApplicationDelegate sInstance;

    private final Application application;
    private final Foreground foreground;
    private final IcalFactory icalFactory = new IcalFactory();
    private BizServerFactory bizServerFactory;
    private PartnerServiceFactory partnerServiceFactory;
    private UserBinder openedBinder;
    private List<Uri> openInUris;
    private boolean notificationChannelCreated;

    private ApplicationDelegate(Application application) {
        this.application = application;
        this.foreground = Foreground.init(application);
    }

    /** A second call keeps the first application and only replaces the server factory. */
    public static synchronized void initialize(Application application, BizServerFactory serverFactory) {
        if (sInstance == null) {
            sInstance = new ApplicationDelegate(application);
        }
        sInstance.bizServerFactory = serverFactory;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /** Null before initialize. */
    public static ApplicationDelegate getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.application;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return ContextCompat.getDrawable(getContext(), drawableResId);
    }

    /** The dimension in whole pixels. */
    public static int getDimen(int dimenResId) {
        return getContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static String getString(int stringResId) {
        return getContext().getString(stringResId);
    }

    public static String getString(int stringResId, Object... formatArgs) {
        return getContext().getString(stringResId, formatArgs);
    }

    public static String getQuantityString(int pluralsResId, int quantity, Object... formatArgs) {
        return getContext().getResources().getQuantityString(pluralsResId, quantity, formatArgs);
    }

    /** Scratch files (photos being cropped, recordings before upload); created when missing. */
    public static String getTempFolder() {
        return folder(new File(getContext().getCacheDir(), "temp")).getAbsolutePath();
    }

    /** Where pictures the user takes or saves are kept. */
    public static File getPicturesFolder() {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "pictures");
        }
        return folder(dir);
    }

    /** The user who signed in last, kept across runs; null before anyone signed in. */
    public static String getLastUserId() {
        return GlobalSettings.read(KEY_LAST_USER_ID, null);
    }

    public static void setLastUserId(String userId) {
        GlobalSettings.write(KEY_LAST_USER_ID, userId);
    }

    private static File folder(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public Application getApplication() {
        return application;
    }

    /** Downloads and other files that should outlive the cache. */
    public String getAppDataFolder() {
        return folder(new File(application.getFilesDir(), "data")).getAbsolutePath();
    }

    public BizServerFactory getBizServerFactory() {
        return bizServerFactory;
    }

    /** The server's https base, e.g. "https://localhost:8443"; public links are built on it. */
    public String getDomainUrl() {
        return bizServerFactory.getProvider().getDomainUrl();
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory partnerServiceFactory) {
        this.partnerServiceFactory = partnerServiceFactory;
    }

    public IcalFactory getIcalFactory() {
        return icalFactory;
    }

    /** The channel the meet and sync notifications are posted on; created on first use. */
    public String getNotificationChannelID() {
        if (!notificationChannelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        application.getApplicationInfo().loadLabel(application.getPackageManager()),
                        NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            notificationChannelCreated = true;
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    public boolean isForeground() {
        return foreground.isForeground();
    }

    /** The conversation on screen, or null when none is open. */
    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder openedBinder) {
        this.openedBinder = openedBinder;
    }

    /** Files another app shared in ("open in"), waiting for the opened binder to take them. */
    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> openInUris) {
        this.openInUris = openInUris;
    }
}
