/*
 * A BaseAdapter over its own copy of a list, leaving row creation and filling to the subclass.
 * getView reuses a recycled view when it gets one and always rebinds it, so bindView must set
 * every field the row shows.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries to browse (files, folders...), shown by rows the subclass makes (newView) and
 * fills (bindView).
 *
 * @param <T> the entry
 */
public abstract class FileBrowserAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mObjects = new ArrayList<>();

    public FileBrowserAdapter(Context context) {
        mContext = context;
    }

    /** Shows these entries instead. */
    public void setItems(List<T> items) {
        // The previous entries are dropped even when items is null, which leaves the list empty.
        mObjects.clear();
        if (items != null) {
            mObjects.addAll(items);
        }
        notifyDataSetChanged();
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever setItems reorders or replaces the
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused whatever its type. A subclass that returns more than one view
        // type must also override getViewTypeCount, so the list hands back views of the matching
        // type.
        View view = convertView != null ? convertView
                : newView(mContext, position, parent, getItemViewType(position));
        bindView(view, mContext, position);
        return view;
    }
}
