// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (no registry serves the
// library).
package com.github.mikephil.charting.utils;

/**
 * A point.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
