// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (no registry serves the
// library).
package com.github.mikephil.charting.data;

/**
 * One bar, at x with height y.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
