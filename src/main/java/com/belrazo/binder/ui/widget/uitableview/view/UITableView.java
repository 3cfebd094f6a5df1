/*
 * A ListView that keeps the table adapter and the cell click listener, and hands the listener to
 * the adapter whichever of the two is set first. The adapter's cells then report their taps
 * through that listener.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;

/**
 * A list of table cells; the cells forward their taps to the cell click listener.
 */
public class UITableView extends ListView {
    private UITableViewAdapter tableAdapter;
    private OnCellClickListener onCellClickListener;

    public UITableView(Context context) {
        super(context);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a call whose argument is typed as UITableViewAdapter reaches this overload. It passes
     * the stored listener on before the list receives the adapter.
     */
    public void setAdapter(UITableViewAdapter adapter) {
        tableAdapter = adapter;
        if (adapter != null) {
            adapter.setOnCellClickListener(onCellClickListener);
        }
        super.setAdapter(adapter);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
        if (tableAdapter != null) {
            tableAdapter.setOnCellClickListener(listener);
        }
    }

    /** Redraws the cells after the adapter's rows changed. */
    public void notifyDataSetChanged() {
        // With no adapter set this does nothing.
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
    }
}
