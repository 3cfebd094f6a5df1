package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Hears taps on the cells of a table.
 */
public interface OnCellClickListener {
    void onCellClick(View view, IndexPath indexPath);
}
