/*
 * Static Android helpers whose only shared state is the orientation saved by lockScreenRotation's
 * lock call and reapplied by its unlock call. They cover platform-version and device-form checks,
 * soft keyboard and rotation control, drawable tinting and bitmap conversion and saving,
 * system-service queries for processes, audio, telephony and connectivity, popup menus that dim
 * their host window, store and share intents, and date, duration and size formatting. checkNetwork
 * chains the device connectivity check and the SDK connection check, and shows an alert for
 * whichever fails first. Callers pass in the Context or Activity that each method uses.
 */
package com.belrazo.binder.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagecache.ImageResizer;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Holds only static members, so the one mutable field is shared by every activity in the process.
 */
public class AndroidUtils {
    private static final String logTag = "AndroidUtils";
    /**
     * Requested orientation captured by lockScreenRotation(true, ...) and reapplied by
     * lockScreenRotation(false, ...). It starts as UNSPECIFIED, so unlocking without a prior lock
     * requests UNSPECIFIED. Because it is static, a lock on a second activity overwrites the value
     * saved for the first.
     */
    private static int savedRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static boolean isGingerbread() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True only when MimeUtil reports image/gif for the URL string; the file's content is never
     * opened.
     */
    public static boolean isGif(String url) {
        String mimeType = MimeUtil.getMimeType(url);

        return StringUtils.equals("image/gif", mimeType);
    }

    public static boolean isFroyo() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }

    /**
     * Uses the same threshold as isHoneycombMR1, which is API 12 and up, not API 11 where
     * HONEYCOMB starts.
     */
    public static boolean isAndroid3AndAbove() {
        return isHoneycombMR1();
    }

    public static boolean isJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroidL() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidM() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean isAndroidS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isHoneycombMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A null context yields false. The value comes from the is_landscape boolean resource, so the
     * answer follows whichever resource variant the current configuration selects rather than a
     * live display measurement.
     */
    public static final boolean isLandscape(Context context) {
        if (context == null)
            return false;

        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * A null context yields false; like isLandscape, the answer comes from a boolean resource,
     * here is_portrait.
     */
    public static final boolean isPortrait(Context context) {
        if (context == null)
            return false;

        return context.getResources().getBoolean(R.bool.is_portrait);
    }

    /**
     * A null context yields false. The MXUICustomizer force flag is checked before the is_tablet
     * resource, so when it is set every device reports tablet.
     */
    public static final boolean isTablet(Context context) {
        if (context == null)
            return false;

        if (MXUICustomizer.isForceTablet())
            return true;

        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * This is the negation of isTablet, so the force-tablet flag also makes it false.
     */
    public static final boolean isPhone(Context context) {
        if (context == null)
            return false;

        return !isTablet(context);
    }

    /**
     * Two-pane mode needs both tablet status, including a forced tablet, and the is_two_panes
     * resource. For a phone the resource is never read.
     */
    public static final boolean isTwoPaneMode(Context context) {
        if (context == null)
            return false;

        if (isTablet(context) && context.getResources().getBoolean(R.bool.is_two_panes)) {
            return true;
        }

        return false;
    }

    /**
     * Compares the id of the calling thread with the id of the main looper's thread. Both ids are
     * logged at debug level on every call, so avoid calling it in tight loops.
     */
    public static boolean isUIThread() {

        long currentThreadId = Thread.currentThread().getId();
        long uiThreadId = Looper.getMainLooper().getThread().getId();

        Log.d(logTag, "isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, uiThreadId);

        if (currentThreadId == uiThreadId) {
            return true;
        }

        return false;
    }

    /**
     * Turns on every StrictMode check with log penalties, for both the calling thread's policy and
     * the VM policy. From API 11 on, thread violations also flash the screen. StrictMode arrived
     * in API 9, hence the outer check. The thread policy applies only to the thread that calls
     * this, so call it on the main thread early in startup.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        if (isGingerbread()) {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
            if (isHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
            }
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Looks for an exact fully qualified class name among the running services; Integer.MAX_VALUE
     * asks for every entry. Since API 26 the platform reports only the caller's own services, so
     * services of other apps are not seen.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> rsis = (ArrayList<ActivityManager.RunningServiceInfo>) am
                .getRunningServices(Integer.MAX_VALUE);

        if (rsis == null || rsis.isEmpty()) {
            return false;
        }

        for (int i = 0; i < rsis.size(); i++) {
            if (rsis.get(i).service.getClassName().toString().equals(serviceName) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the drawable without mutate, so the tint list can show up on other drawables that
     * share the same constant state. Always use the returned drawable, not the argument.
     */
    public static Drawable tint(Drawable drawable, ColorStateList colorStateList) {
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        return drawable;
    }

    /**
     * mutate gives the wrapped drawable its own state, so tinting it leaves other drawables loaded
     * from the same resource untouched. Use the returned object, which on older API levels is a
     * compat wrapper rather than the input.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }

        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. It uses RGB_565 when the
     * drawable reports itself opaque and ARGB_8888 otherwise, so alpha is kept. A drawable with no
     * intrinsic size reports -1, and createBitmap then throws. setBounds replaces whatever bounds
     * the drawable had before.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Writes a lossless PNG; the quality argument is ignored for PNG. The bitmap is then recycled
     * in the finally block whether or not the write worked, so the caller gives up the bitmap. A
     * missing directory or unwritable file is only logged.
     */
    public static void saveBitmapToPng(Bitmap bitmap, File file) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Same as the File overload but opens the path string. The bitmap is recycled here too, so the
     * caller must not draw it afterwards.
     */
    public static void saveBitmapToPng(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Decodes the image at the intent's data URI, passing the bounds 1024 and 768 to ImageResizer.
     * It writes the result as a PNG in the app temp folder under a random name and returns that
     * path. It returns null when the stream cannot be opened, decoding gives no bitmap, or writing
     * fails. Both streams are closed in the finally block.
     */
    public static String getPathForAnnotationImage(Context context, Intent intent) {
        InputStream imageStream = null;
        FileOutputStream fos = null;
        try {
            imageStream = context.getContentResolver().openInputStream(intent.getData());
            Bitmap originBitmap = ImageResizer.decodeInputStream(imageStream, 1024, 768, false);
            if (originBitmap == null) {
                Log.w(logTag, "getPathForAnnotationImage: cannot decode as bitmap!");
                return null;
            }
            // A random UUID file name keeps repeated picks from overwriting each other's files.
            String pathForImage = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
            fos = new FileOutputStream(pathForImage);
            originBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // Recycled only on the success path; the bitmap is never handed back to the caller.
            originBitmap.recycle();
            return pathForImage;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "Error when pick image", e);
            return null;
        } catch (IOException e) {
            Log.e(logTag, "Error when pick image", e);
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (IOException ex) {
                // nothing to do with this
            }
        }
    }

    /**
     * Counts how many lines the text wraps into at the given width by repeatedly asking breakText
     * how many characters fit from the current offset. Example: 10 characters with 4 fitting per
     * line give counts 4, 4 and 2, so lines is 3. Empty text skips the loop and gives 0 lines.
     */
    public static Size getTextHeight(String text, float width, float textSize) {
        Paint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(textSize);

        int lines = 0;
        int total = 0;
        int length = text.length();
        while (total <= length - 1) {
            int count = paint.breakText(text, total, length, true, width, null);
            // Advancing by at least one character prevents an endless loop when the width is
            // narrower than a single glyph and breakText returns 0.
            total += Math.max(count, 1);
            lines++;
        }
        Rect rect = new Rect();
        // The height is the bounds height of the whole string measured as one run. It is then
        // raised to at least 1.2 times the text size plus one. For textSize 20, any smaller bound
        // becomes (int)24 + 1 = 25.
        paint.getTextBounds(text, 0, length, rect);
        int height = rect.height();
        if (height < 1.2 * textSize) {
            height = (int) (1.2 * textSize) + 1;
        }
        return new Size(lines, height);
    }

    /**
     * Reads the system auto-rotate setting, where 1 means rotation follows the sensor. If the
     * setting is absent, the stack trace is printed and 0 is returned.
     */
    public static int getRotationSatus(Context context) {
        int accelerometerRotation = 0;
        try {
            accelerometerRotation = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return accelerometerRotation;
    }

    /**
     * Performs the same read as getRotationSatus and returns true only for the value 1; a missing
     * setting counts as off.
     */
    public static boolean isRotationOn(Context context) {
        int accelerometerRotation = 0;
        try {
            accelerometerRotation = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return accelerometerRotation == 1 ? true : false;
    }

    /**
     * With enable true and no orientation requested yet, it saves UNSPECIFIED and locks to the
     * sensor variant of the current orientation. The screen can then still flip 180 degrees but
     * cannot switch between portrait and landscape. If the activity already requests an
     * orientation, that value is saved and left in place. With enable false, the saved value is
     * restored, so a lock call must come first for the pair to round-trip.
     */
    public static void lockScreenRotation(boolean enable, Activity activity) {
        if (activity == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // This is the orientation of the current resource configuration, not a raw sensor reading.
        int sensorRotation = config.orientation;

        if (enable) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                savedRequestedOrientation = activity.getRequestedOrientation();
                if (sensorRotation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                savedRequestedOrientation = activity.getRequestedOrientation();
            }
        } else {
            activity.setRequestedOrientation(savedRequestedOrientation);
        }

    }

    /**
     * Writes the global auto-rotate setting. With enable true, 1 becomes 0 (locked); with enable
     * false, 0 becomes 1; any other combination writes back the value that was read. Writing
     * Settings.System needs the WRITE_SETTINGS permission granted to the app. notifyChange tells
     * observers of the setting's URI that it changed.
     */
    public static void lockRotationUtils(Context context, boolean enable) {
        int accelerometerRotation = getRotationSatus(context);
        Uri uri = Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION);
        if (accelerometerRotation == 1 && enable) {
            accelerometerRotation = 0;
        } else if (accelerometerRotation == 0 && !enable) {
            accelerometerRotation = 1;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                accelerometerRotation);

        context.getContentResolver().notifyChange(uri, null);

    }

    /**
     * Sets the alpha of the activity's whole window. The popup helpers use 0.5 to dim the window
     * behind a popup and 1.0 to restore it.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Inflates the three-button close menu, routes all three buttons to the one listener, which
     * can tell them apart by view id, and dims the window. No dismiss listener is set here, so the
     * caller must restore the window with backgroundAlpha(activity, 1.0f). The popup is focusable
     * and wrap-sized, and the caller is the one who shows it.
     */
    public static PopupWindow getAnonymousSignCancelPopupWindows(final Activity activity, OnClickListener onClickListener) {
        PopupWindow popupWindow;
        View popupView;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.close_sign_view_menu, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        Button closeAndSignLater = (Button) popupView.findViewById(R.id.btn_close_and_sign_later);
        closeAndSignLater.setOnClickListener(onClickListener);
        Button closeAndDeclineToSign = (Button) popupView.findViewById(R.id.btn_close_and_decline_to_sign);
        closeAndDeclineToSign.setOnClickListener(onClickListener);
        Button cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(onClickListener);
        // A non-null background lets PopupWindow dismiss on outside touches on older platform
        // versions; transparent keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backgroundAlpha(activity, 0.5f);
        return popupWindow;
    }

    /**
     * Returns null without dimming when neither meet-now nor schedule is enabled. Otherwise every
     * item shares the click listener and disabled items are hidden along with some dividers. The
     * window stays dimmed to 0.5 until the popup is dismissed, when the listener restores full
     * alpha.
     */
    public static PopupWindow getMeetPopupWindows(final Activity activity, boolean isMeetNowEnable, boolean isScheduleMeetEnable,
                                                  boolean isJoinMeetEnable, OnClickListener clickListener) {
        PopupWindow popupWindow;
        View popupView;

        if (!isMeetNowEnable && !isScheduleMeetEnable) {
            Log.w(logTag, "Meet now and Schedule meet are not enable.");
            return null;
        }

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.mx_layout_meet_menu, null);

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout itemMeetNow = (LinearLayout) popupView.findViewById(R.id.item_meet_now);
        itemMeetNow.setOnClickListener(clickListener);
        View itemMeetNowDivider = popupView.findViewById(R.id.item_divider_0);

        LinearLayout itemVideoMeetNow = (LinearLayout) popupView.findViewById(R.id.item_video_meet_now);
        itemVideoMeetNow.setOnClickListener(clickListener);
        View itemVideoMeetNowDivider = popupView.findViewById(R.id.item_divider_1);

        LinearLayout itemScheduleMeet = (LinearLayout) popupView.findViewById(R.id.item_schedule_meet);
        itemScheduleMeet.setOnClickListener(clickListener);

        View itemScheduleMeetDivider = popupView.findViewById(R.id.item_divider_2);
        LinearLayout itemJoinMeet = (LinearLayout) popupView.findViewById(R.id.item_join_meet);
        itemJoinMeet.setOnClickListener(clickListener);

        // The meet-now flag covers both the plain and the video meet-now rows, each with its
        // divider.
        if (!isMeetNowEnable) {
            itemMeetNow.setVisibility(View.GONE);
            itemMeetNowDivider.setVisibility(View.GONE);

            itemVideoMeetNow.setVisibility(View.GONE);
            itemVideoMeetNowDivider.setVisibility(View.GONE);
        }

        if (!isScheduleMeetEnable) {
            itemScheduleMeet.setVisibility(View.GONE);
            itemVideoMeetNowDivider.setVisibility(View.GONE);
        }

        if (!isJoinMeetEnable) {
            itemJoinMeet.setVisibility(View.GONE);
            itemScheduleMeetDivider.setVisibility(View.GONE);
        }

        // Restoring alpha in onDismiss covers every way the popup closes, including outside
        // touches.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.0f);
            }
        });

        backgroundAlpha(activity, 0.5f);

        return popupWindow;
    }

    /**
     * Sets the window's soft input mode, so the keyboard appears when the window gains focus
     * rather than at once.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard for this view. The input method only honours the request
     * when the view is the one with input focus.
     */
    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard by the view's window token, so any view attached to that window works.
     * HIDE_NOT_ALWAYS leaves open a keyboard that the user forced open.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Releases the drawables of a view tree and removes its children; adapter views are not descended into.
     *
     * @param view
     */
    public static void unbindDrawables(View view) {
        // A null view is a no-op.
        if (null == view) {
            return;
        }
        // Clearing the callback drops the background drawable's reference back to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Clearing the image releases the ImageView's reference to its drawable.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        boolean isStop = false;
        // AdapterView does not support removeAllViews, so recursion stops at adapter views and
        // their children are left as they are. HListView's AdapterView is treated the same way.
        if (view instanceof AdapterView || view instanceof it.sephiroth.android.library.widget.AdapterView) {
            isStop = true;
        }
        if (view instanceof ViewGroup && !isStop) {
            // Children are unbound before removeAllViews, because removing first would leave
            // nothing to recurse into. Recursion depth follows the depth of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY restricts the lookup to activities that accept CATEGORY_DEFAULT, which is
     * what startActivity resolves against. A true result therefore means startActivity with this
     * intent should find a target.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Opens the store details page through a market: URI, with NEW_TASK so that a non-activity
     * context can start it. When no app handles that URI, it falls back to the vendor store method
     * below, but only if Build.BRAND contains the lowercase brand text checked in this method. On
     * any other device the failure is only printed.
     */
    public static void goToMarket(Context context, String packageName) {
        Uri uri = null;
        try {
            uri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand) && brand.contains("samsung")) {
                AndroidUtils.goToSamsungappsMarket(context, packageName);
            }
        }
    }

    /**
     * Targets one store app by explicit package and class name, with the app id in the data URI.
     * If that app is missing, the exception is printed and nothing opens.
     */
    public static void goToSamsungappsMarket(Context context, String appId) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appId);
        Intent goToMarket = new Intent();
        goToMarket.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        goToMarket.setData(uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the declared telephony feature, not whether a SIM card or signal is present.
     */
    public static boolean hasTelephony(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, and decodes the bytes with the
     * platform default charset. The stream is consumed and closed, so the caller cannot reuse it.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024];

        while ((i = is.read(buffer)) != -1) {
            baos.write(buffer, 0, i);
        }
        is.close();
        return baos.toString();
    }

    /**
     * Only RINGER_MODE_NORMAL counts; vibrate and silent both give false.
     */
    public static boolean isRingerOn(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mAudioManager.getRingerMode();

        Log.d(logTag, "isRingerOn(), ringerMode={}", ringerMode);

        return ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * True only in vibrate mode; normal and silent give false, so at most one of this method and
     * isRingerOn is true.
     */
    public static boolean isVibrateOn(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mAudioManager.getRingerMode();

        Log.d(logTag, "isVibrateOn(), ringerMode={}", ringerMode);

        return ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Finds the running-process entry whose pid matches this process. It reports whether that
     * process's name ends in :remote or :keep, the suffix form used for processes declared with
     * android:process. The main process has no suffix and gives false.
     */
    public static boolean isRemoteService(Context context) {
        boolean isRemote = false;
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == pid) {
                String processName = procInfo.processName;
                if (!TextUtils.isEmpty(processName)
                    && (processName.endsWith(":remote") || processName.endsWith(":keep"))) {
                    isRemote = true;
                    break;
                }
            }
        }
        return isRemote;
    }

    /**
     * Uses the same pid lookup as isRemoteService, but matches the :acra process suffix instead.
     */
    public static boolean isACRAService(Context context) {
        boolean isACRA = false;
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == pid) {
                String processName = procInfo.processName;
                if (!TextUtils.isEmpty(processName)
                        && processName.endsWith(":acra")) {
                    isACRA = true;
                    break;
                }
            }
        }
        return isACRA;
    }

    /*
     * Move application's data from external storage to internal storage.
     * check if both the external and the internal location exist
     *  copy lastuser.pb to internal folder
     *  delete data on external folder
     */
    public static void migrateToInternalStorage(Context context, String internalFolder, String externalFolderName) {
        Log.i(logTag, "migrateToInternalStorage: data folder: {}, {}", internalFolder, externalFolderName);
        File externalFilesDir = new File(context.getExternalFilesDir(null), externalFolderName);
        File internalDatabaseFolder = new File(internalFolder);

        // Nothing happens unless both folders already exist; this method never creates the
        // internal folder.
        if (!externalFilesDir.exists() || !internalDatabaseFolder.exists()) {
            return;
        }
        Log.i(logTag, "migrateToInternalStorage: migrating from {} to {}", externalFilesDir, internalDatabaseFolder);

        // Only lastuser.pb is carried over; everything else in the external folder is deleted
        // along with it.
        File file = new File(externalFilesDir, "lastuser.pb");
        if (file.exists()) {
            try {
                FileUtilsCompat.copyFileToDirectory(file, internalDatabaseFolder);
                Log.i(logTag, "migrateToInternalStorage: deleting {}", externalFilesDir);
                // Deletion runs only after the copy returns without an exception, so a failed copy
                // leaves the external data in place. When lastuser.pb is absent, the external
                // folder is kept.
                FileUtilsCompat.deleteDirectory(externalFilesDir);
                Log.i(logTag, "migrateToInternalStorage: success");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Computes the MD5 of the file's full contents through Guava. A read failure, including a
     * missing file, is logged and yields null.
     */
    public static HashCode hashFile(String filePath) {
        Log.d(logTag, "hashFile(), path={}", filePath);

        HashCode hc = null;
        File audioFile = new File(filePath);
        try {
            hc = com.google.common.io.Files.hash(audioFile, Hashing.md5());

        } catch (IOException e) {
            Log.e(logTag, "hashFile()", e);
        }
        return hc;
    }

    /**
     * Checks device connectivity first and the SDK connection second. The first check that fails
     * shows its alert and returns, so at most one alert appears per call.
     */
    public static boolean checkNetwork(Context context) {
        if (!checkNetworkConnected(context)) {
            return false;
        }

        if (!checkBinderConnected(context)) {
            return false;
        }

        return true;
    }

    /**
     * Connected means the binder SDK reports CONNECTED. Any other state shows the not-online
     * alert, whose cancel callback does nothing.
     */
    private static boolean checkBinderConnected(final Context context) {
        // Check the member login status
        boolean connected = (SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED);
        if (!connected) {
            String message = context.getString(R.string.Err_User_Not_Online);
            MXAlertDialog.showAlert(context, message, R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {

                }
            });

        }

        return connected;
    }

    /**
     * Follows the same pattern as checkBinderConnected, using isNetworkAvailable and the
     * no-network message.
     */
    private static boolean checkNetworkConnected(final Context context) {
        // Check the network availability
        boolean connected = isNetworkAvailable(context);
        if (!connected) {
            String message = context.getString(R.string.No_network_connection_Please_try_again);
            MXAlertDialog.showAlert(context, message, R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {

                }
            });

        }

        return connected;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable. A network that is still connecting also counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        return networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Scans at most 30 running services for the MXRemoteNotificationService class name, so a match
     * beyond that count is not found.
     */
    public static boolean isRemoteServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager
                .getRunningServices(30);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (service.service.getClassName().equals(
                    MXRemoteNotificationService.class.getName()) == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports the app-level notification setting through NotificationManagerCompat.
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Infers the earpiece by elimination. The audio mode must be in-communication, and none of
     * Bluetooth A2DP, speakerphone or wired headset may be on. Any other mode, such as normal
     * playback, gives false.
     */
    public static boolean isAudioRouteToEarpiece(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            return false;
        }
        if (!audioManager.isBluetoothA2dpOn() && !audioManager.isSpeakerphoneOn()
                && !audioManager.isWiredHeadsetOn()) {
            return true;
        }
        return false;
    }

    /**
     * Off-hook, meaning a call in progress or dialing, and ringing both count as in use. Idle, or
     * no telephony service at all, gives false.
     */
    public static boolean isPhoneInUse(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr == null) {
            return false;
        }
        int callState = telMgr.getCallState();

        switch (callState) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                return true;
            default:
                return false;
        }

    }

    /**
     * Uses the application context from ApplicationDelegate, so no argument is needed. A device
     * with no Wi-Fi network entry gives false.
     */
    public static boolean isWifiConnected() {
        Context context = ApplicationDelegate.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            return netInfo.isConnected();
        } else {
            return false;
        }

    }

    /**
     * Starts the package's launcher activity with NEW_TASK and RESET_TASK_IF_NEEDED, which brings
     * an existing task to the front instead of stacking a fresh copy on top. The package must
     * declare a launcher activity for a launch intent to exist.
     */
    public static void bringAppToFront(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent packageIntent = pm.getLaunchIntentForPackage(packageName);
        String className = packageIntent.getComponent().getClassName();
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * Builds filesDir/[appendix/]fileNameWithExt, copies the raw resource there only if no file
     * exists yet, and returns the absolute path. An existing file is never refreshed, and the path
     * is returned even when the copy failed and was only printed. It returns null when the files
     * directory is missing or the name is empty. Example: appendix tones and name ring.mp3 give
     * <filesDir>/tones/ring.mp3.
     */
    public static String copyRawResTo(Context context, int rawResId, String fileNameWithExt, String appendix) {
        Log.d(logTag, "copyRawResTo(), resId={}, fileNameWithExt={}, folderName={}", rawResId, fileNameWithExt, appendix);

        File internalPath = context.getFilesDir();
        if (internalPath.exists() && !TextUtils.isEmpty(fileNameWithExt)) {

            StringBuffer targetFilePathBuffer = new StringBuffer();
            targetFilePathBuffer.append(internalPath.getAbsolutePath());
            if (!TextUtils.isEmpty(appendix)) {
                targetFilePathBuffer.append(File.separator).append(appendix);
            }
            targetFilePathBuffer.append(File.separator).append(fileNameWithExt);
            File targetFile = new File(targetFilePathBuffer.toString());
            if (!targetFile.exists()) {
                Resources resources = context.getResources();
                InputStream inputStream = resources.openRawResource(rawResId);
                try {
                    FileUtilsCompat.copyInputStreamToFile(inputStream, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return targetFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Takes everything after the first comma, so for a data URL only the payload after the comma
     * is decoded. A string with no comma is decoded whole, because indexOf gives -1 and adding 1
     * gives 0. Malformed base64 makes Base64.decode throw IllegalArgumentException, and bytes that
     * are not an image make decodeByteArray return null.
     */
    public static Bitmap base64Decode(String dataUrl) {
        if (TextUtils.isEmpty(dataUrl)) {
            return null;
        }
        String base64Str = dataUrl.substring(dataUrl.indexOf(",") + 1);
        byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns {width, height} in pixels from the default display's getSize, which can leave out
     * areas taken by system decorations.
     */
    public static int[] getWidthAndHeight(Context context) {
        int[] point = new int[2];

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        point[0] = size.x;
        point[1] = size.y;

        return point;
    }

    /**
     * Below API 23 the overlay permission is granted at install, so nothing is done. On API 23 and
     * up, if overlays are not allowed, it opens the system overlay settings screen for this
     * package. The result arrives in the fragment's onActivityResult with request code 109. Any
     * exception is logged, not thrown.
     */
    public static void requestSystemAlertPermission(Fragment targetFragment) {
        if (targetFragment == null)
            return;

        if (AndroidUtils.isAndroidM()) {
            try {
                if (!Settings.canDrawOverlays(targetFragment.getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + ApplicationDelegate.getPackageName()));
                    targetFragment.startActivityForResult(intent, 109);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    /**
     * canDrawOverlays exists only from API 23, so callers must check isAndroidM first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Returns the DateUtils flag that matches the user's 12- or 24-hour setting, for OR-ing into
     * formatDateTime flags as formatFileModifiedTimeAddYear does.
     */
    public static int getSystemHourFormat(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return DateUtils.FORMAT_24HOUR;
        } else {
            return DateUtils.FORMAT_12HOUR;
        }
    }

    /**
     * Integer division drops the sub-second remainder before the value is split into hours,
     * minutes and seconds. Example: 3725000 ms is 3725 s, which gives 1 hour and 125 s left, then
     * 2 minutes and 5 s, formatted as 01:02:05. 65000 ms gives 01:05.
     */
    public static String formatClipTime(long durationInMilli) {
        long durationInSec = durationInMilli / 1000;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        if (durationInSec >= 3600) {
            hours = durationInSec / 3600;
            seconds = durationInSec - 3600 * hours;
        } else {
            seconds = durationInSec;
        }

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds - 60 * minutes;
        }

        return formatClipTime(hours, minutes, seconds);
    }

    public static String formatClipTime(long hours, long minutes, long seconds) {

        // Hours are printed only when positive, so durations under an hour print as mm:ss with
        // two-digit zero padding.
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Chooses the fields by how far the timestamp is from now in local time. A different year
     * shows the date and year, another day in this year shows the date, and today shows only the
     * time. fullFormat adds both date and time on top of that choice.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {

        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL
                | DateUtils.FORMAT_CAP_AMPM;

        if (then.year != now.year) {
            formatFlags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            formatFlags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Show only the time if the date is today
            formatFlags |= DateUtils.FORMAT_SHOW_TIME;
        }

        if (fullFormat) {
            formatFlags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, when, formatFlags);
    }

    /**
     * Shows the date only, adding the year just for timestamps outside the current year; the time
     * of day is never shown.
     */
    public static String formatFileModifiedTime(Context context, long when) {
        int dateTimeFormatFmt;

        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        if (then.year != now.year) {
            dateTimeFormatFmt = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_DATE;
        } else {
            dateTimeFormatFmt = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, when, dateTimeFormatFmt);
    }

    /**
     * Always shows date, year and time, in 12- or 24-hour style from getSystemHourFormat.
     */
    public static String formatFileModifiedTimeAddYear(Context context, long when) {
        int dateTimeFormatFmt;

        dateTimeFormatFmt = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | getSystemHourFormat(context);

        return DateUtils.formatDateTime(context, when, dateTimeFormatFmt);
    }

    /**
     * Today shows only the time. Yesterday or tomorrow, by calendar day, gets the platform's
     * relative wording with one-day resolution. Everything else gets the full date, year and time.
     */
    public static String formatRelativeTimeStampString(Context context, long when) {
        if (DateUtils.isToday(when)) {
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_ABBREV_ALL);
        } else if (isYesterday(when) || isTomorrow(when)) {
            return DateUtils.getRelativeDateTimeString(context, when,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            int formatFlags = DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR;
            formatFlags |= DateUtils.FORMAT_NO_NOON_MIDNIGHT
                    | DateUtils.FORMAT_CAP_AMPM
                    | DateUtils.FORMAT_ABBREV_ALL;
            return DateUtils.formatDateTime(context, when, formatFlags);
        }
    }

    /**
     * Compares the timestamp's local year, month and day of month with today's. It is true when
     * the day is one more than today's within the same month and year, for example the 15th when
     * today is the 14th.
     */
    private static boolean isTomorrow(long when) {
        Time then = new Time();
        then.set(when);
        int year = then.year;
        int month = then.month;
        int day = then.monthDay;

        Time time = new Time();
        time.setToNow();
        return year == time.year && month == time.month && (day - 1) == time.monthDay;
    }

    /**
     * Mirror of isTomorrow: the timestamp's day plus one must equal today's day, within the same
     * month and year.
     */
    private static boolean isYesterday(long when) {
        Time then = new Time();
        then.set(when);
        int year = then.year;
        int month = then.month;
        int day = then.monthDay;

        Time time = new Time();
        time.setToNow();
        return year == time.year && month == time.month && (day + 1) == time.monthDay;
    }

    public static String formatDueDate(long when) {
        return DateFormatUtil.formatDate(when, false, false);
    }

    public static String formatRemindDate(long when) {
        return DateFormatUtil.formatDateTime(when, false);
    }

    /**
     * Reads this package's versionName. If the lookup fails, the empty initial value is returned,
     * and a package with no versionName gives null.
     */
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Divides by 1024 per unit and stops at the first unit whose value is below 1, rounding
     * half-up to two decimals. Anything under 1024 bytes prints 0KB. Example: 1536 gives 1.5 KB,
     * printed 1.50KB, and 5242880 prints 5.00MB. Double.toString gives BigDecimal the shortest
     * decimal form of the double, so rounding works on that text rather than on the exact binary
     * value.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static String getWeekName(int day) {
        // value of Calendar.DAY_OF_WEEK => [1-7]
        if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) {
            // getWeekdays returns an array indexed by the Calendar day constants, with slot 0
            // unused, so day maps straight to its name in the default locale. Values outside
            // SUNDAY..SATURDAY return null.
            String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
            return weekdays[day];
        }

        return null;
    }

    /**
     * An app-wide night mode set explicitly to NO or YES decides directly. Any other setting, such
     * as following the system, falls back to the night bits of the context's current
     * configuration, and an undefined value counts as not dark.
     */
    public static boolean isDarkMode(Context context) {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        } else {
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    return true;
                case Configuration.UI_MODE_NIGHT_NO:
                default:
                    return false;
            }
        }
    }

    /**
     * A StateListDrawable uses the first entry that matches. The pressed state must therefore be
     * added before the empty catch-all; in the reverse order, the normal drawable would show even
     * while pressed.
     */
    public static StateListDrawable selectorBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * A selectedId of -1 highlights no row, unless one of the keys is -1.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray sortValues) {
        return createArrayAdapter(context, sortValues, -1);
    }

    /**
     * Builds a simple list adapter whose rows are the string resources held as values and whose
     * item ids are the matching keys, in the sparse array's ascending key order. The row whose key
     * equals selectedId is drawn in the danger color and all others in black. Example: keys 3 and
     * 7 become positions 0 and 1, and getItemId(1) returns 7.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray sortValues,
                                                          final int selectedId) {
        int count = sortValues.size();
        // itemIds is filled once here, so later changes to sortValues do not reach the adapter.
        final int itemIds[] = new int[count];
        for (int i = 0; i < count; i++) {
            itemIds[i] = sortValues.keyAt(i);
        }

        android.widget.ArrayAdapter<String> sortAdapter =
                new android.widget.ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1) {

                    @Override
                    public long getItemId(int position) {
                        return itemIds[position];
                    }

                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        // The comparison is against the key for this position, not the position
                        // itself.
                        if (selectedId == getItemId(position))
                            textView.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                        else
                            textView.setTextColor(Color.BLACK);
                        return view;
                    }
                };
        for (int i = 0; i < count; i++) {
            sortAdapter.add(context.getString(sortValues.valueAt(i)));
        }

        return sortAdapter;
    }

    /**
     * Same as the SparseIntArray overload, except that rows take the string values directly and no
     * row is highlighted; every row's text is black.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context,
                                                          final SparseArray<String> sortValues) {
        int count = sortValues.size();
        final int itemIds[] = new int[count];
        for (int i = 0; i < count; i++) {
            itemIds[i] = sortValues.keyAt(i);
        }

        android.widget.ArrayAdapter<String> sortAdapter =
                new android.widget.ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1) {

                    @Override
                    public long getItemId(int position) {
                        return itemIds[position];
                    }

                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        textView.setTextColor(Color.BLACK);
                        return view;
                    }
                };
        for (int i = 0; i < count; i++) {
            sortAdapter.add(sortValues.valueAt(i));
        }

        return sortAdapter;
    }

    /**
     * The pressed entry must come before the empty catch-all, because ColorStateList uses the
     * first state set that matches.
     */
    public static ColorStateList selectorText(Context context, int normal, int pressed) {
        final int[][] states = new int[2][];
        final int[] colors = new int[2];

        states[0] = new int[]{android.R.attr.state_pressed};
        colors[0] = pressed;

        states[1] = new int[]{};
        colors[1] = normal;

        return new ColorStateList(states, colors);
    }

    /**
     * Enabled text uses normalColor. Any state without state_enabled, which covers disabled views,
     * falls through to disabledColor.
     */
    public static ColorStateList createTextColorSelector(int normalColor, int disabledColor) {
        final int[][] states = new int[2][];
        final int[] colors = new int[2];

        states[0] = new int[]{android.R.attr.state_enabled};
        colors[0] = normalColor;

        states[1] = new int[]{};
        colors[1] = disabledColor;

        return new ColorStateList(states, colors);
    }

    /**
     * Sends the text through ACTION_SEND as text/plain. The chooser titled with the Share string
     * is always shown, so the user picks the target each time.
     */
    public static void shareText(Context context, String str) {
        String shareText = ApplicationDelegate.getString(R.string.Share);
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, str);
        textIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(textIntent, shareText));
    }
}
