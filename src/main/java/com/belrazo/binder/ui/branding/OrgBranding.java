package com.belrazo.binder.ui.branding;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

/**
 * The organization's colors as the embedded UI paints them: the branding color on buttons and
 * icons, a foreground that stays readable on it, the navigation bar's colors and the meet
 * screens' colors. Colors come from the app's resources (R.color.mxColorPrimary and friends) the
 * first time they are asked for after initialize; the foreground is white or black, whichever
 * reads better on the color under it.
 */
public class OrgBranding {
    private static final OrgBranding INSTANCE = new OrgBranding();
    /** The product name the UI's strings carry, which getBrandingString swaps for the app's. */
    private static final String SDK_PRODUCT_NAME = "Belrazo";

    private boolean loaded;
    private int brandingColor;
    private int navBgColor;
    private int meetColor;
    private int meetNavBgColor;
    private int disabledColor;
    private boolean navCustomizeEnabled;
    private String productName;

    private OrgBranding() {
    }

    public static OrgBranding getInstance() {
        return INSTANCE;
    }

    /** Forgets the colors read so far; the next getter reads them again. */
    public void initialize() {
        loaded = false;
    }

    private void load() {
        if (loaded) {
            return;
        }
        android.content.Context ctx = ApplicationDelegate.getContext();
        brandingColor = ContextCompat.getColor(ctx, R.color.mxColorPrimary);
        navBgColor = ContextCompat.getColor(ctx, R.color.mxNavBg);
        meetColor = ContextCompat.getColor(ctx, R.color.mxMeetColor);
        meetNavBgColor = ContextCompat.getColor(ctx, R.color.mxMeetNavBg);
        disabledColor = ContextCompat.getColor(ctx, R.color.mxGrey40);
        navCustomizeEnabled = ctx.getResources().getBoolean(R.bool.enable_nav_customize);
        productName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
        loaded = true;
    }

    public int getBrandingColor() {
        load();
        return brandingColor;
    }

    public ColorFilter getBrandingColorFilter() {
        return filter(getBrandingColor());
    }

    /** Text and icons drawn on the branding color. */
    public int getBrandingForegroundColor() {
        return foregroundOn(getBrandingColor());
    }

    public ColorFilter getBrandingForegroundColorFilter() {
        return filter(getBrandingForegroundColor());
    }

    /** The color of checked boxes and radio buttons: the branding color. */
    public int getDefaultColor() {
        return getBrandingColor();
    }

    public int getDisabledColor() {
        load();
        return disabledColor;
    }

    public ColorFilter getDisabledColorFilter() {
        return filter(getDisabledColor());
    }

    /** Whether the navigation bar takes the organization's colors instead of the plain ones. */
    public boolean isNavCustomizeEnabled() {
        load();
        return navCustomizeEnabled;
    }

    public int getNavBgColor() {
        load();
        return navCustomizeEnabled ? brandingColor : navBgColor;
    }

    /** Titles and buttons on the navigation bar. */
    public int getNavFgColor() {
        load();
        return navCustomizeEnabled ? foregroundOn(brandingColor) : brandingColor;
    }

    public ColorFilter getNavFgColorFilter() {
        return filter(getNavFgColor());
    }

    public int getMeetColor() {
        load();
        return meetColor;
    }

    public ColorFilter getMeetColorFilter() {
        return filter(getMeetColor());
    }

    public int getMeetForegroundColor() {
        return foregroundOn(getMeetColor());
    }

    public int getMeetNavBgColor() {
        load();
        return meetNavBgColor;
    }

    /** The text with the UI's product name replaced by the app's name; null stays null. */
    public String getBrandingString(String text) {
        if (text == null) {
            return null;
        }
        load();
        if (productName == null || productName.isEmpty() || SDK_PRODUCT_NAME.equals(productName)) {
            return text;
        }
        return text.replace(SDK_PRODUCT_NAME, productName);
    }

    private static ColorFilter filter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** White on dark colors, black on light ones (relative luminance above one half). */
    private static int foregroundOn(int color) {
        double luminance = (0.2126 * Color.red(color) + 0.7152 * Color.green(color)
                + 0.0722 * Color.blue(color)) / 255d;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
