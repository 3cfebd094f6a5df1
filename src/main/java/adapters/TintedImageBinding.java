package adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Binding adapters for the themed call and dialpad views: the bindings pick the light or dark
 * variant themselves and pass the result here.
 */
public class TintedImageBinding {

    /** Sets the drawable a button shows (a themed icon, or the audio route's current icon). */
    public static void setTintedImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** Sets a view's background, e.g. a themed icon or a separator's colour. */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Colours a separator line: the drawable is the colour picked for the call background. */
    public static void setTint(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
