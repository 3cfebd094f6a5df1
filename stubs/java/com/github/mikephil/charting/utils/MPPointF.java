package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (no registry serves the library): a point.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
