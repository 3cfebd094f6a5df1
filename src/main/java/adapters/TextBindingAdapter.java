package adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Binding adapter for a TextView's text. The text is only set when it differs from what the view
 * shows, so a rebind does not move the cursor or restart a marquee.
 */
public class TextBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
