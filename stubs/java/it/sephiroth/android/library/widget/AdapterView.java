// Stand-in for HListView's it.sephiroth.android.library.widget.AdapterView, the library's own base
// of adapter-backed views (no registry serves the library).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

/**
 * Here it builds on the platform AdapterView.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

    public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
