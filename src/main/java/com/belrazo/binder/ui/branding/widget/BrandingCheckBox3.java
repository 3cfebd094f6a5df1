/*
 * Tints the check box's button drawable on every drawable state change using only whether it is
 * enabled. Enabled boxes get the branding color, checked or not, and disabled ones get the
 * disabled color. findDeclaredField does a hierarchy-wide field lookup that no shown method calls.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox3 extends AppCompatCheckBox {

    public BrandingCheckBox3(Context context) {
        super(context);
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The checked state plays no part here, so checked and unchecked boxes look the same apart
        // from the drawable's own state images.
        if (isEnabled()) {
            Drawable drawable = getCheckBoxDrawable();
            AndroidUtils.tint(drawable, OrgBranding.getInstance().getBrandingColor());
        } else {
            Drawable drawable = getCheckBoxDrawable();
            AndroidUtils.tint(drawable, OrgBranding.getInstance().getDisabledColor());
        }
    }

    /**
     * Looks for fieldName on clz and then on each superclass, and throws a RuntimeException with
     * the field and class names when the top of the chain is reached.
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
     * Returns the button drawable shown as the check mark box.
     */
    private Drawable getCheckBoxDrawable() {
        return getButtonDrawable();
    }
}
