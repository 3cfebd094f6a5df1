/*
 * Static helpers for the UI's look: tinting menu items, drawables and compound drawables,
 * resolving theme colors, cropping bitmaps to circles, building fade and height animations, and
 * measuring usable screen height. The dark-mode helpers form one chain. setDarkMode stores an enum
 * ordinal in AppSettings, getDarkMode reads it back, and getDarkModeValue maps it to an
 * AppCompatDelegate night mode. isColorReadable and recreateActivity compare that mode with the
 * activity's current configuration to decide whether to restart it.
 */
package app.call.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.ColorUtils;

import com.evrizo.mobile.android.AppSettings;

public class UiUtils {

    /**
     * Tints only top-level items that have an icon and does not descend into submenus.
     */
    public static void tintMenuIconsOnly(Context context, Menu menu, int colorRes) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                menu.getItem(i).getIcon().setTint(context.getColor(colorRes));
            }
        }
    }

    /**
     * Changes the given drawable in place and returns that same instance. SRC_ATOP keeps the
     * drawable's alpha and paints the color over its opaque pixels.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, @ColorRes int color) {
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(context, color), BlendModeCompat.SRC_ATOP));
        return drawable;
    }

    /**
     * Stores the enum's ordinal, so getDarkMode only reads values back correctly while the enum
     * order stays the same.
     */
    public static void setDarkMode(AppSettings.ThemeMode theme) {
        AppSettings.getInstance().setInt(AppSettings.SettingKey.DarkMode, theme.ordinal());
    }

    /**
     * Resolves a theme attribute to a color in the context's current theme, returning 0 when the
     * attribute is absent. Recycling returns the TypedArray to the framework for reuse, so it
     * cannot be read afterwards.
     */
    public static int getThemeColor(Context context, int id) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{id});
        int attributeResourceId = a.getColor(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    /**
     * Renders the drawable at its intrinsic size. Drawables without an intrinsic size report -1,
     * and createBitmap rejects a width or height that is not positive.
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable iconDrawable = context.getDrawable(resId);
        Canvas iconCanvas = new Canvas();
        Bitmap iconBitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        iconCanvas.setBitmap(iconBitmap);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        iconDrawable.draw(iconCanvas);
        return iconBitmap;
    }

    /**
     * Output side is the shorter edge, and the circle is centred at (radius, radius), so the crop
     * is anchored at the top-left. A 200x100 bitmap yields a 100x100 output with radius 50 that
     * keeps the left 100 pixels. The transparent clear plus the opaque circle form the mask.
     * SRC_IN then keeps source pixels only inside it, so the paint color itself never shows.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if(bitmap == null) return null;
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int radius;
        if (bitmap.getWidth() > bitmap.getHeight())
            radius = bitmap.getHeight() / 2;
        else
            radius = bitmap.getWidth() / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0XFF424242);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Scales each channel by the fraction and returns an opaque color. At 0.7, a red channel of
     * 200 becomes 140. The only caller here passes 0.7.
     */
    private static int darkenColor(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = (int) (red * fraction);
        green = (int) (green * fraction);
        blue = (int) (blue * fraction);
        return Color.rgb(red, green, blue);
    }

    /**
     * Relative luminance runs from 0 for black to 1 for white; colors below 0.27 count as low.
     */
    public static boolean isLowLuminance(int color) {
        return ColorUtils.calculateLuminance(color) < 0.27;
    }

    /**
     * SYSTEM_DEFAULT and any other stored mode map to following the system setting.
     */
    public static int getDarkModeValue() {
        AppSettings.ThemeMode mode = getDarkMode();
        switch (mode) {
            case DARK_MODE: {
                return AppCompatDelegate.MODE_NIGHT_YES;
            }
            case LIGHT_MODE: {
                return AppCompatDelegate.MODE_NIGHT_NO;
            }
            default: {
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            }
        }
    }

    /**
     * Returns an unstarted animation; duration is in milliseconds and the caller starts it on a
     * view.
     */
    public static Animation fadeInAnimation(int duration) {
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(duration);
        return fadeInAnimation;
    }

    public static Animation fadeOutAnimation(int duration) {
        Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(duration);
        return fadeOutAnimation;
    }

    /**
     * On API 30 and later, usable height is the window bounds minus the top and bottom system-bar
     * insets, for example 2400 - 80 - 48 = 2272. Older versions use the display metrics height.
     * Returns 0 when no window manager is available.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                return windowMetrics.getBounds().height() - insets.top - insets.bottom;
            } else {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                return displaymetrics.heightPixels;
            }
        }
        return 0;
    }

    /**
     * Returns an unstarted animator that writes each animated value into the view's layout height.
     * The view must already have layout params when the first frame runs.
     */
    public static ValueAnimator animateViewHeight(View view, int startHeight, int endHeight) {
        ValueAnimator va = ValueAnimator.ofInt(startHeight, endHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        return va;
    }

    public static boolean isDarkColor(int color) {
        return isLowLuminance(color);
    }

    // True when the given UI night mode does not match the theme chosen in the settings
    public static boolean isColorReadable(int color) {
        int modeNightYes = getDarkModeValue();
        switch (modeNightYes) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                return (color != Configuration.UI_MODE_NIGHT_YES);
            case AppCompatDelegate.MODE_NIGHT_NO:
                return (color != Configuration.UI_MODE_NIGHT_NO);
        }
        return true;
    }

    public static void recreateActivity(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // Masking keeps only the night bits of uiMode, giving one of the UI_MODE_NIGHT_*
        // constants.
        int currentActiveTheme = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if(isColorReadable(currentActiveTheme)){
            // Posting runs the restart after the current callback finishes, on the looper of the
            // calling thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = activity.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Zero transitions on both sides of finish() and the relaunch suppress the
                    // exit and entry animations, so the restart appears instant.
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Recurses one level, and only for items that have their own icon; submenus of icon-less items
     * are left untinted.
     */
    public static void tintMenuIcons(Context context, Menu menu, int colorRes) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                menu.getItem(i).getIcon().setTint(context.getColor(colorRes));
                if(menu.getItem(i).hasSubMenu()){
                    tintMenuIconsOnly(context, menu.getItem(i).getSubMenu(), colorRes);
                }
            }
        }
    }

    /**
     * Replaces the title with a spanned copy colored over its full length. The item must already
     * have a title.
     */
    public static void setMenuItemColor(Context context, MenuItem menuItem, int colorRes) {
        SpannableString s = new SpannableString(menuItem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes, context.getTheme())), 0, s.length(), 0);
        menuItem.setTitle(s);
    }

    /**
     * Colors every top-level title with the theme's primary text color, resolved once per item.
     */
    public static void setMenuTextColor(Context context, Menu menu) {
        for(int i = 0; i < menu.size(); i++){
            MenuItem menuItem = menu.getItem(i);
            SpannableString spannableString = new SpannableString(menu.getItem(i).getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(getThemeColor(context, android.R.attr.textColorPrimary)),
                    0, spannableString.length(), 0);
            menuItem.setTitle(spannableString);
        }
    }

    /**
     * A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public static AppSettings.ThemeMode getDarkMode() {
        int ordinal = AppSettings.getInstance().getInt(AppSettings.SettingKey.DarkMode, AppSettings.ThemeMode.SYSTEM_DEFAULT.ordinal());
        return AppSettings.ThemeMode.values()[ordinal];
    }

    /**
     * The second argument is a color resource id. setStatusBarColor takes effect only when the
     * window draws system bar backgrounds and is not using a translucent status bar, hence the two
     * flag changes. The status bar gets the color darkened to 70%. A null window is ignored.
     */
    public static void setStatusBarColor(Window window, int dark) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int toolbarColor = ContextCompat.getColor(window.getContext(), dark);
            int color = darkenColor(toolbarColor, 0.7);
            window.setStatusBarColor(color);
        }
    }

    public static void tintCompoundDrawables(TextView textView, int colorRes) {
        // Covers the left, top, right and bottom drawables and skips empty slots.
        for (Drawable compoundDrawable : textView.getCompoundDrawables()) {
            if (compoundDrawable != null) {
                compoundDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), colorRes), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Same per-frame height update as animateViewHeight, typed for a ViewGroup.
     */
    public static ValueAnimator animateGroupHeight(ViewGroup view, int startHeight, int endHeight) {
        ValueAnimator va = ValueAnimator.ofInt(startHeight, endHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        return va;
    }
}
