package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over groups: each group is an optional header, its children and an
 * optional footer, laid out one after the other. Subclasses say how many groups and children
 * there are, which layout each kind of row has, and bind the rows. View types: headers
 * {@link #TYPE_HEADER}, footers {@link #TYPE_FOOTER}, children what getChildViewType gives
 * (by default {@link #TYPE_CHILD}); the layout methods get that type.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;
    public static final int TYPE_CHILD = 2;

    protected final Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    /** Redraws every row after the groups changed. */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    private int groupSize(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += groupSize(g);
        }
        return count;
    }

    /** {group, index within the group (0 is the header when there is one)} of an adapter position. */
    private int[] locate(int position) {
        int start = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            int size = groupSize(g);
            if (position < start + size) {
                return new int[]{g, position - start};
            }
            start += size;
        }
        return new int[]{-1, -1};
    }

    /** Whether the row is a header (TYPE_HEADER), a footer (TYPE_FOOTER) or a child (TYPE_CHILD). */
    public int judgeType(int position) {
        int[] at = locate(position);
        int index = at[1];
        if (hasHeader(at[0])) {
            if (index == 0) {
                return TYPE_HEADER;
            }
            index--;
        }
        return index >= getChildrenCount(at[0]) ? TYPE_FOOTER : TYPE_CHILD;
    }

    /** The group the row belongs to, or -1. */
    public int getGroupPositionForPosition(int position) {
        return locate(position)[0];
    }

    /** The child the row shows within its group, or -1 for a header, a footer or another group. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        int[] at = locate(position);
        if (at[0] != groupPosition) {
            return -1;
        }
        int index = at[1] - (hasHeader(groupPosition) ? 1 : 0);
        return index >= 0 && index < getChildrenCount(groupPosition) ? index : -1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int g = at[0];
        int index = at[1];
        if (hasHeader(g)) {
            if (index == 0) {
                return TYPE_HEADER;
            }
            index--;
        }
        if (index >= getChildrenCount(g)) {
            return TYPE_FOOTER;
        }
        return getChildViewType(g, index);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        int g = at[0];
        int index = at[1];
        if (hasHeader(g)) {
            if (index == 0) {
                onBindHeaderViewHolder(holder, g);
                return;
            }
            index--;
        }
        if (index >= getChildrenCount(g)) {
            onBindFooterViewHolder(holder, g);
        } else {
            onBindChildViewHolder(holder, g, index);
        }
    }
}
