package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A key of the dial pad (its number and letters are its children). Its listener hears when it is
 * pressed and released other than by touch, so the tone plays while the key is held.
 */
public class DialpadKeyButton extends FrameLayout {
    /** Hears the key go down (pressed) and up. */
    public interface OnPressedListener {
        void onPressed(android.view.View view, boolean pressed);
    }

    private OnPressedListener onPressedListener;
    private boolean byTouch;

    public DialpadKeyButton(Context context) {
        super(context);
        setClickable(true);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        onPressedListener = listener;
    }

    /** The keypad hears a touch through its own touch listener, so a press by touch is not told again. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        byTouch = true;
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && onPressedListener != null && !byTouch) {
            onPressedListener.onPressed(this, pressed);
        }
        if (!pressed) {
            byTouch = false;
        }
    }
}
