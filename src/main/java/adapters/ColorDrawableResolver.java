package adapters;

import android.graphics.drawable.ColorDrawable;

/**
 * Turns a colour the bindings resolved (a separator's line colour) into a drawable they can set as
 * a background.
 */
public class ColorDrawableResolver {

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static ColorDrawable resolve(int color) {
        return new ColorDrawable(color);
    }
}
