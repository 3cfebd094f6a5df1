// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (no registry serves the
// library).
package com.github.mikephil.charting.data;

/**
 * One point, x and y.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
