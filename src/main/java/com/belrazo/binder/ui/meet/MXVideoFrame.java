/*
 * A FrameLayout that reports a click on itself as a single tap to an optional listener. Every
 * constructor installs the click handler, and disableClickListener removes it.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    /**
     * Package-private and nullable. While it is null, taps are ignored.
     */
    OnVideoFrameEventsListener eventListener;

    public MXVideoFrame(Context context) {
        super(context);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    // The cast holds because this handler is only registered on this view itself.
                    eventListener.onSingleTapped((MXVideoFrame) v);
                }
            }
        });
    }

    /**
     * Once the handler is removed, setting a new event listener does not bring taps back, because
     * only the constructors install the handler.
     */
    public void disableClickListener() {
        setOnClickListener(null);
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    /**
     * Accepts a float-mode flag but has no effect.
     */
    public void setFloatMode(boolean float_mode) {
    }

    public interface OnVideoFrameEventsListener {
        void onSingleTapped(MXVideoFrame v);
    }

    public void setOnEventListener(OnVideoFrameEventsListener listener) {
        this.eventListener = listener;
    }
}
