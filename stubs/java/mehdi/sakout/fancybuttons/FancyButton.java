// Stand-in for Fancy Buttons' mehdi.sakout.fancybuttons.FancyButton (no registry serves the
// library).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A clickable, centred horizontal container for a button's icon and label, styled by its layout.
 * The app only sets its click listener.
 */
public class FancyButton extends LinearLayout {

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
    }
}
