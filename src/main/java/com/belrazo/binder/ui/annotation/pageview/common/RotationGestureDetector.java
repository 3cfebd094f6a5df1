/*
 * Turns a view's touch stream into a twist angle for a listener. ACTION_DOWN records the first
 * pointer id, and ACTION_POINTER_DOWN records the second and fixes the start line. Each
 * ACTION_MOVE while both ids are held measures the current line against that start line and calls
 * OnRotation, where getAngle reads the result. Lifting a finger or a cancel clears ids, so moves
 * are ignored until both are held again.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

/**
 * Detects a two-finger twist: the angle between the line through the two fingers when the second
 * one went down and the line through them now, in degrees (counter-clockwise positive).
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector detector);
    }

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener listener;
    private float fX;
    private float fY;
    private float sX;
    private float sY;
    private int ptrID1 = INVALID_POINTER_ID;
    private int ptrID2 = INVALID_POINTER_ID;
    /**
     * The whole twist since the start line was fixed, not the change since the last move; it stays
     * in -180 to 180.
     */
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any further finger going down becomes the second pointer and restarts the start
                // line from where both fingers are now.
                ptrID2 = event.getPointerId(event.getActionIndex());
                if (ptrID1 != INVALID_POINTER_ID) {
                    int i1 = event.findPointerIndex(ptrID1);
                    int i2 = event.findPointerIndex(ptrID2);
                    // findPointerIndex gives -1 for an id not in this event; the old start points
                    // are kept then.
                    if (i1 >= 0 && i2 >= 0) {
                        sX = event.getX(i1);
                        sY = event.getY(i1);
                        fX = event.getX(i2);
                        fY = event.getY(i2);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    int i1 = event.findPointerIndex(ptrID1);
                    int i2 = event.findPointerIndex(ptrID2);
                    if (i1 >= 0 && i2 >= 0) {
                        float nsX = event.getX(i1);
                        float nsY = event.getY(i1);
                        float nfX = event.getX(i2);
                        float nfY = event.getY(i2);
                        // Example: start s (0,0), f (100,0); now f at (0,100) relative to s gives
                        // 0 - 90 = -90, a clockwise quarter turn on screen, where y grows
                        // downwards.
                        angle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                        if (listener != null) {
                            listener.OnRotation(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ptrID2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                break;
        }
        // Every event is consumed, including those with one finger.
        return true;
    }

    private static float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY,
            float nsX, float nsY) {
        float angle1 = (float) Math.atan2(fY - sY, fX - sX);
        float angle2 = (float) Math.atan2(nfY - nsY, nfX - nsX);
        // Example: angle1 170 and angle2 -170 give 340, brought to -20 below, the short way round.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return angle;
    }
}
