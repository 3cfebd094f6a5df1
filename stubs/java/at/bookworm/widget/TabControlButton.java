// Stand-in for at.bookworm.widget.TabControlButton, a segmented-control tab (no registry serves the
// library).
package at.bookworm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button that shows an icon above its label.
 */
public class TabControlButton extends RadioButton {

    public TabControlButton(Context context) {
        super(context);
    }

    public TabControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the drawable resource above the label. */
    public void setDrawableRes(int drawableRes) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableRes, 0, 0);
    }
}
