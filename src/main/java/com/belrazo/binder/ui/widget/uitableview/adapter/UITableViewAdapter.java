package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;

/**
 * The rows of a one-section table. Subclasses make (or refill) the cell of a row; the table then
 * gives the cell its index path and its click listener.
 */
public abstract class UITableViewAdapter extends BaseAdapter {
    private OnCellClickListener onCellClickListener;

    /** convertView is a cell made before for another row, or null. */
    public abstract AbsUITableCellView getCellView(Context context, IndexPath indexPath, AbsUITableCellView convertView);

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = new IndexPath(0, position);
        AbsUITableCellView cell = getCellView(parent.getContext(), indexPath, (AbsUITableCellView) convertView);
        cell.setIndexPath(indexPath);
        cell.setOnCellClickListener(onCellClickListener);
        return cell;
    }
}
