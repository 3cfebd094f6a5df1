// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IValueFormatter (no registry
// serves the library).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * The text drawn for an entry's value.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
