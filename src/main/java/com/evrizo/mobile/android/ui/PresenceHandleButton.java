/*
 * Image button that shows one of three handle icons selected by an integer state, and a red
 * background while the notification count is nonzero.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evrizo.mobile.android.R;

public class PresenceHandleButton extends AppCompatImageButton {

    /**
     * The constructors do not call updateIcon, so the layout's icon shows until setState runs.
     * Values other than -1, 0 and 1 leave the icon unchanged.
     */
    private int state = -1;  // -1: normal icon, 0: green icon, 1: red icon
    private int notificationCount = 0;

    public PresenceHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresenceHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateIcon() {
        switch(state) {
            case -1:
                this.setImageResource(R.drawable.ic_handle_normal_right);
                break;
            case 0:
                this.setImageResource(R.drawable.ic_handle_green_right);
                break;
            case 1:
                this.setImageResource(R.drawable.ic_handle_red_right);
                break;
        }
    }

    private void updateBackground() {
        // Any nonzero count, even a negative one, gives red. Zero sets color 0, which is fully
        // transparent.
        if ((this.notificationCount != 0)) {
            this.setBackgroundColor(Color.RED);
        } else {
            this.setBackgroundColor(0);
        }
    }

    public void setNumberOfNotifications(int number) {
        this.notificationCount = number;
        updateBackground();
    }

    public void setState(int st) {
        this.state = st;
        updateIcon();
    }
}
