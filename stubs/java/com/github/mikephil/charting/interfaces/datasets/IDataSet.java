// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet (no
// registry serves the library).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A labelled series of entries with its colours.
 */
public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour of the index-th entry; the colours repeat when there are fewer. */
    int getColor(int index);
}
