/*
 * Drives a settings-style list whose rows are CellMenuRowItem objects, each carrying its own view
 * type. getItemViewType reads the type from the item, newView maps that type to a
 * CellMenuRowAdapter factory, and bindView passes the view and item back to CellMenuRowAdapter to
 * be filled. Header rows go through separate header methods. Every other type shares the
 * Holder-based path and receives the dialogMode flag.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class CellMenuPreferenceAdapter extends FilterableArrayAdapter<CellMenuRowItem> {
    /**
     * These are the codes that CellMenuRowItem.getType returns; newView sends NULL, CUSTOMIZE and
     * any unlisted value to the default cell view.
     */
    public final static int VIEW_TYPE_NULL = -1;
    public final static int VIEW_TYPE_TOP = 0;
    public final static int VIEW_TYPE_BOTTOM = 1;
    public final static int VIEW_TYPE_NORMAL = 2;
    public final static int VIEW_TYPE_HEADER = 3;
    public final static int VIEW_TYPE_STANDALONE = 4;
    public final static int VIEW_TYPE_CUSTOMIZE = 5;

    private boolean dialogMode = false;

    public CellMenuPreferenceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Covers the type codes 0 through 5.
        return 6;
    }

    private View createBottomView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newBottomView(context);
    }

    private View createTopView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newTopView(context);
    }

    private View createCellView(Context context, CellMenuRowItem item) {
        // Decorated items get horizontal cell padding when the view is created; other items get
        // zero padding and no background.
        if (item.isDecorated()) {
            return CellMenuRowAdapter.newView(context);
        } else {
            return CellMenuRowAdapter.newOriginalView(context);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Header views come from newHeaderView without a Holder tag, so they must be routed away
        // from the cast below.
        if (getItemViewType(position) != CellMenuPreferenceAdapter.VIEW_TYPE_HEADER) {
            final CellMenuRowAdapter.Holder menuRowHolder =
                    (CellMenuRowAdapter.Holder) view.getTag();
            CellMenuRowAdapter.bindView(view, menuRowHolder, getItem(position), dialogMode);
        } else {
            CellMenuRowAdapter.binderHeaderView(view, getItem(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * Protected, so a subclass can supply its own standalone row view.
     */
    protected View getStandaloneView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newStandaloneView(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View v;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_TOP:
                v = createTopView(context, getItem(position));
                break;
            case VIEW_TYPE_BOTTOM:
                v = createBottomView(context, getItem(position));
                break;
            case VIEW_TYPE_NORMAL:
                v = createCellView(context, getItem(position));
                break;
            case VIEW_TYPE_STANDALONE:
                v = getStandaloneView(context, getItem(position));
                break;
            case VIEW_TYPE_HEADER:
                v = CellMenuRowAdapter.newHeaderView(context);
                break;
            default:
                v = createCellView(context, getItem(position));
                break;
        }

        return v;
    }

    /**
     * Stores the flag that later binds pass to CellMenuRowAdapter.bindView; rows already on screen
     * keep their look until they are bound again.
     */
    public void showDialogView(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }
}
