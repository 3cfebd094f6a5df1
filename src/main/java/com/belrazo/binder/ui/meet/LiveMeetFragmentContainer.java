/*
 * Frame layout that watches every touch it receives for a confirmed single tap and tells its
 * listener, without consuming any event. The detector sees each event before the children do, so
 * taps on child views are also reported.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Container that reports confirmed single taps to its listener.
 */

public class LiveMeetFragmentContainer extends FrameLayout {

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap, so a
     * double tap does not report a click.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(), new GestureDetector.SimpleOnGestureListener() {
        // Capture single tap gesture
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (motionEventListener != null) {
                motionEventListener.onClickUp();
            }
            return false;
        }
    });
    private onMotionEventListener motionEventListener;

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and normal dispatch always follows, so children still
        // receive every event.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    void setMotionEventListener(onMotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    public interface onMotionEventListener {
        void onClickUp();
    }
}
