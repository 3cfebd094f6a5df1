// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (no registry serves the
// library).
package com.github.mikephil.charting.data;

/**
 * One slice, a value and its label.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
