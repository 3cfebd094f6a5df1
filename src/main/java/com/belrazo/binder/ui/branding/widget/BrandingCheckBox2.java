/*
 * Tints the check box's button drawable from OrgBranding each time its drawable state changes.
 * Checked and enabled gets the branding color, enabled but unchecked gets the default color, and
 * disabled gets the disabled color whether checked or not. findDeclaredField searches the class
 * hierarchy by name and is not used by the other methods shown.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox2 extends AppCompatCheckBox {

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Checked state decides between branding and default color only while enabled; a disabled
        // box skips both.
        if (isEnabled() && isChecked()) {
            Drawable drawable = getCheckBoxDrawable();
            AndroidUtils.tint(drawable, OrgBranding.getInstance().getBrandingColor());
        } else if (isEnabled()) {
            Drawable drawable = getCheckBoxDrawable();
            AndroidUtils.tint(drawable, OrgBranding.getInstance().getDefaultColor());
        } else {
            Drawable drawable = getCheckBoxDrawable();
            AndroidUtils.tint(drawable, OrgBranding.getInstance().getDisabledColor());
        }
    }

    /**
     * Walks from clz up through getSuperclass until a class declares fieldName, and throws a
     * RuntimeException naming clz if none does.
     */
    private Field findDeclaredField(Class<?> clz, String fieldName) {
        Class<?> currClz = clz;
        while (true) {
            try {
                return currClz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException nsfe) {
                currClz = currClz.getSuperclass();
                if (currClz == null) {
                    throw new RuntimeException("Field '" + fieldName + "' not found on class " + clz);
                }
            }
        }
    }

    /**
     * Returns the compound button drawable that drawableStateChanged tints.
     */
    private Drawable getCheckBoxDrawable() {
        return getButtonDrawable();
    }
}
