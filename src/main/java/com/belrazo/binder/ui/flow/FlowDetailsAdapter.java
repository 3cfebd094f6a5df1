package com.belrazo.binder.ui.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list of a thread: the item the thread is about first (its header holder, when there is one),
 * then the activities, oldest first.
 */
public class FlowDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_HEADER = 1;

    private final BaseViewHolder header;
    private final FlowItemsViewHolder.OnFlowItemListener itemListener;
    private final boolean readOnly;
    private final List<DecoratedFeed> items = new ArrayList<>();
    private int selectedPosition;

    public FlowDetailsAdapter(BaseViewHolder header, FlowItemsViewHolder.OnFlowItemListener itemListener,
            boolean readOnly) {
        this.header = header;
        this.itemListener = itemListener;
        this.readOnly = readOnly;
        if (header != null) {
            // The header is one holder for its one row, so it is never recycled.
            header.setIsRecyclable(false);
        }
    }

    /** How a row of the feed is shown: 102 text, 103 voice, 104 attachment, 105 event, 106 change, 107 transaction. */
    public static int getDataViewType(BinderFeed feed) {
        int type = feed.getType();
        switch (type) {
            case 102:
            case 260:
            case 605:
            case 630: {
                BinderComment comment = BinderFeedUtil.getComment(feed);
                return comment != null && comment.hasMedia() ? 103 : 102;
            }
            case 621:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                return 104;
            case 740:
                return 105;
            default:
                if (type >= 720 && type <= 726) {
                    return 104;
                }
                if ((type >= 800 && type <= 806) || (type >= 1200 && type < 1300)) {
                    return 105;
                }
                if (type >= 1100 && type < 1200) {
                    return 107;
                }
                return 106;
        }
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    /** The activity at the list position. */
    public DecoratedFeed getItem(int position) {
        return items.get(position - headerCount());
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setFeeds(List<BinderFeed> feeds) {
        items.clear();
        if (feeds != null) {
            items.addAll(DecoratedFeed.wrap(feeds));
        }
        sort();
        notifyDataSetChanged();
    }

    public void addFeeds(List<BinderFeed> feeds) {
        items.addAll(DecoratedFeed.wrap(feeds));
        sort();
        notifyDataSetChanged();
    }

    public void updateFeeds(List<BinderFeed> feeds) {
        for (BinderFeed feed : feeds) {
            for (int i = 0; i < items.size(); i++) {
                if (feed.equals(items.get(i).getOriginalFeed())) {
                    items.set(i, DecoratedFeed.wrap(feed));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void removeFeeds(List<BinderFeed> feeds) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (feeds.contains(items.get(i).getOriginalFeed())) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    private void sort() {
        Collections.sort(items, new Comparator<DecoratedFeed>() {
            @Override
            public int compare(DecoratedFeed a, DecoratedFeed b) {
                return Long.compare(a.getOriginalFeed().getTimestamp(), b.getOriginalFeed().getTimestamp());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return VIEW_TYPE_HEADER;
        }
        return getDataViewType(getItem(position).getOriginalFeed());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return header;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_activity, parent, false);
        return new FlowItemsViewHolder(view, itemListener, this, viewType, selectedPosition, readOnly);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return headerCount() + items.size();
    }
}
