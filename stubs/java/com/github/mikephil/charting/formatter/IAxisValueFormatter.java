// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (no
// registry serves the library).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * The text of an axis label.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
