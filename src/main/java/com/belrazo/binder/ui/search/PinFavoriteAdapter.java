package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.Comparator;

/**
 * Bookmarked (pinned) feeds: each row shows who posted it and when, the binder it is in, the
 * message or file name, and a bookmark indicator that removes the bookmark when tapped. The rows
 * are sorted newest first.
 */
public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> {
    /** Newest first. */
    private static final Comparator<DecoratedFeed> NEWEST_FIRST = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed a, DecoratedFeed b) {
            return Long.compare(b.getOriginalFeed().getTimestamp(), a.getOriginalFeed().getTimestamp());
        }
    };

    private final int mode;
    private final OnPinFavoriteListener listener;
    private final OnPinFavoriteProvider provider;

    /** mode 1: bookmarks (the indicator removes the bookmark). */
    public PinFavoriteAdapter(Context context, int mode, OnPinFavoriteListener listener, OnPinFavoriteProvider provider) {
        super(context);
        this.mode = mode;
        this.listener = listener;
        this.provider = provider;
    }

    /** Sorts and refreshes the list, also after setNotifyOnChange(false). */
    public void sort() {
        sort(NEWEST_FIRST);
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.row_pin_favorite, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final DecoratedFeed item = getItem(position);
        BinderFeed feed = item.getOriginalFeed();
        MXAvatarImageView avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        ImageView indicator = (ImageView) view.findViewById(R.id.iv_indicator);

        avatar.setAvatarPicture(feed.getActor() != null ? feed.getActor().getPicture() : null,
                UserNameUtil.getInitials(feed.getActor()));
        title.setText(BinderFeedUtil.getActorName(feed) + " - " + DateFormatUtil.formatTime(feed.getTimestamp()));
        subtitle.setText(provider != null ? provider.getBinderTitle(item) : null);
        BinderComment comment = feed.getBinderComment();
        String text = comment != null ? comment.getText() : null;
        content.setText(!TextUtils.isEmpty(text) ? text : BinderFeedUtil.getFileName(feed));
        indicator.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndicatorClick(item);
                }
            }
        });
    }

    /** Hears a tap on a row's bookmark indicator. */
    public interface OnPinFavoriteListener {
        void onIndicatorClick(DecoratedFeed feed);
    }

    /** Supplies what a row shows beyond the feed itself. */
    public interface OnPinFavoriteProvider {
        /** The title of the binder the feed is in. */
        String getBinderTitle(DecoratedFeed feed);
    }
}
