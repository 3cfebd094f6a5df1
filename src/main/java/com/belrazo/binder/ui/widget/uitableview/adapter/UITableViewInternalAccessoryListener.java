package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Hears taps and long presses on a cell's accessory image.
 */
public interface UITableViewInternalAccessoryListener {
    void onCellAccessoryClick(View view, IndexPath indexPath);

    boolean onCellAccessoryLongClick(View view, IndexPath indexPath);
}
