/*
 * An image button that shows whether VoIP is available: setVoipAvailable stores the flag and swaps
 * the drawable at once.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evrizo.mobile.android.R;

public class VoIPStatusHandleButton extends AppCompatImageButton {
    /**
     * The icon is not changed until setVoipAvailable is first called.
     */
    boolean voipAvailable = false;

    public VoIPStatusHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoIPStatusHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateIcon(){
        if (voipAvailable)
            setImageResource(R.drawable.ic_handle_voip);
        else
            setImageResource(R.drawable.ic_handle_normal_left);
    }

    public void setVoipAvailable(boolean voipAvailable) {
        this.voipAvailable = voipAvailable;
        updateIcon();
    }
}
