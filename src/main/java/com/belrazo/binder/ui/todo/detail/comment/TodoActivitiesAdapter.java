package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoActivitiesAdapter extends BaseAdapter {

    /**
     * These values are returned by getItemViewType and must stay below getViewTypeCount(), which
     * is why that method returns 2.
     */
    public static final int VIEW_TYPE_ACTIVITY = 0;
    public static final int VIEW_TYPE_COMMENT = 1;

    /**
     * The adapter keeps its own list. The constructor and resetWith copy the caller's elements
     * into it, so later changes to the caller's list don't alter the rows until resetWith runs
     * again.
     */
    private List<BinderFeed> feeds = new ArrayList<>();
    private final Context context;
    /**
     * Held by this adapter and handed to its view holders when comment rows are bound.
     */
    private View.OnLongClickListener longClickListener;

    /** Compare Activities by created time */
    private Comparator<BinderFeed> feedComparator = new Comparator<BinderFeed>() {
        // Orders by getCreatedTime ascending, so the oldest feed comes first. For example, times
        // 1000 and 2000 give -1, which puts the 1000 feed first.
        @Override
        public int compare(BinderFeed lhs, BinderFeed rhs) {
            if (lhs == null || rhs == null)
                return 1;

            long lInsertedTime = lhs.getCreatedTime();
            long rInsertedTime = rhs.getCreatedTime();

            // The times are compared directly rather than subtracted, so a large gap between two
            // long values cannot overflow into the wrong sign.
            if (lInsertedTime == rInsertedTime)
                return 0;
            else
                return lInsertedTime < rInsertedTime ? -1 : 1;
        }
    };

    /**
     * The initial feeds are copied but not sorted; only resetWith sorts. The listener is kept so
     * that bindItem can pass it on to comment rows.
     */
    public TodoActivitiesAdapter(List<BinderFeed> feeds, Context context,
            View.OnLongClickListener listener) {
        this.context = context;
        this.feeds.addAll(feeds);
        longClickListener = listener;
    }

    @Override
    public int getCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public Object getItem(int position) {
        if (feeds == null) {
            return null;
        }
        // A position at or past the end yields null rather than an exception.
        if (position < feeds.size()) {
            return this.feeds.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        boolean isFeed = obj instanceof BinderFeed;
        boolean isComment = false;

        // A non-feed object, including the null returned for an out-of-range position, counts as a
        // comment row. A feed counts as a comment only when its type is 605.
        if (isFeed) {
            isComment = ((BinderFeed) obj).getType() == 605;
        } else {
            isComment = true;
        }

        return isComment ? VIEW_TYPE_COMMENT : VIEW_TYPE_ACTIVITY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A recycled row is reused only if it carries a holder. Because there are two view types,
        // the ListView hands back rows of the same type, so a comment layout is not rebound as an
        // activity row.
        if (convertView != null && convertView.getTag() instanceof CommentViewHolder) {
            holder = (CommentViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
                convertView = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                convertView = inflater.inflate(R.layout.row_todo_comment, null);
            }
            // One holder class serves both layouts, and views missing from a layout stay null. The
            // bind methods null-check the text, time, avatar and indicator views for this reason.
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindItem(holder, position);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The fragment calls this from showActivities with the presenter's whole feed list each time.
     * Only this adapter's copy is reordered.
     */
    public void resetWith(List<BinderFeed> feeds) {
        this.feeds.clear();
        this.feeds.addAll(feeds);

        /* feed caching is enabled only while sorting */
        for (BinderFeed feed : feeds) {
            // The comparator calls getCreatedTime on the feeds repeatedly during the sort, and the
            // flag is set back to false on every feed once the sort ends.
            feed.setCacheEnabled(true);
        }
        // Collections.sort is stable, so feeds with equal created times keep their incoming order.
        Collections.sort(this.feeds, feedComparator);
        for (BinderFeed feed : feeds) {
            feed.setCacheEnabled(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Maps a feed type to an indicator drawable, and several types share one icon: 600, 601 and
     * 609 all give the create icon. Types not listed, such as 603 and 605, give 0.
     */
    static int getActivityIcon(BinderFeed feed) {
        int type = feed.getType();
        int imgId = 0;

        switch (type) {
            case 600:
            case 601:
            case 609:
                imgId = R.drawable.todo_activity_create;
                break;
            case 602:
                imgId = R.drawable.todo_activity_annotation;
                break;
            case 604:
                imgId = R.drawable.todo_activity_assign;
                break;
            case 606:
                imgId = R.drawable.todo_activity_attachment;
                break;
            case 607:
                imgId = R.drawable.todo_activity_due;
                break;
            case 608:
                imgId = R.drawable.todo_activity_completed;
                break;
            default:
                break;
        }

        return imgId;
    }

    private void bindItem(CommentViewHolder holder, int position) {
        // The feed is read straight from the list rather than through getItem, so the position
        // must be in range here.
        BinderFeed feed = feeds.get(position);

        if (feed == null) {
            return;
        }

        if (feed.getType() == 605) {
            // The listener has to be set before bindComment, because bindComment attaches it to
            // the comment container.
            holder.longClickListener = longClickListener;
            holder.bindComment(feed);
        } else {
            holder.bindActivity(feed);
        }
    }

    /**
     * Holds the child views of one row, for either layout, and fills them from a feed. It is
     * stored as the row's tag so that getView can reuse it.
     */
    public static class CommentViewHolder {

        public MXAvatarImageView ivAvatar;
        public TextView tvTime;
        public EmojiconTextView tvMessage;
        public View commentContainer;

        private final ImageView ivIndicator;
        private View.OnLongClickListener longClickListener;

        public CommentViewHolder(View convertView) {
            ivIndicator = convertView.findViewById(R.id.iv_indicator);
            ivAvatar = convertView.findViewById(R.id.iv_sender_avatar);
            tvTime = convertView.findViewById(R.id.tv_create_date);
            tvMessage = convertView.findViewById(R.id.tv_comment_content);
            commentContainer = convertView.findViewById(R.id.last_comment_container);
        }

        void bindActivity(BinderFeed feed) {
            if (feed == null)
                return;

            // The creator name is HTML-escaped before it goes inside the bold tag, but the
            // description is inserted as it is, so any tags in the description are rendered. For a
            // creator of A<B, the text becomes <b>A&lt;B</b> followed by the description.
            String creator = UserNameUtil.getActorFullNameFromFeed(feed);
            String description = BinderUtil.getTodoActivityDescription(feed);

            if (this.tvMessage != null) {
                this.tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                        creator == null ? null : TextUtils.htmlEncode(creator), description)));
            }

            if (this.tvTime != null) {
                // The time is shown relative to now, from the feed's timestamp, and is formatted
                // with the application context.
                this.tvTime.setText(AndroidUtils.formatRelativeTimeStampString(
                        ApplicationDelegate.getContext(), feed.getTimestamp()));
            }

            final int indicatorRes = getActivityIcon(feed);
            if (this.ivIndicator != null) {
                this.ivIndicator.setImageResource(indicatorRes);
            }
        }

        void bindComment(BinderFeed feed) {
            if (feed == null)
                return;

            // All of the binding depends on the feed's comment; when there is none, the row's
            // views are left untouched.
            BinderComment comment = feed.getTodoComment();
            if (comment != null) {
                String url = null;
                UserObject commenter = comment.getCommenter();
                if (commenter != null) {
                    url = commenter.getPicture();
                }

                if (this.ivAvatar != null) {
                    // The picture comes from the commenter, but the initials come from the feed's
                    // actor. A null url is passed when there is no commenter.
                    this.ivAvatar.setAvatarPicture(url, ContactInfo.getInitials(feed.getActor()));
                }
                String text = comment.getText();

                String creator = UserNameUtil.getActorFullNameFromFeed(feed);
                // Unlike activity rows, both the creator and the text are escaped here. If either
                // one is empty, the message is cleared so that a reused row doesn't show an old
                // comment.
                if (this.tvMessage != null && !TextUtils.isEmpty(text)
                        && !TextUtils.isEmpty(creator)) {
                    this.tvMessage.setText(
                            Html.fromHtml(String.format("<b>%s</b> %s",
                                    TextUtils.htmlEncode(creator), TextUtils.htmlEncode(text))));
                } else if (this.tvMessage != null) {
                    this.tvMessage.setText(null);
                }

                if (this.tvTime != null) {
                    // This shows the comment's updated time, not the feed timestamp that activity
                    // rows use.
                    this.tvTime.setText(AndroidUtils.formatRelativeTimeStampString(
                            ApplicationDelegate.getContext(), comment.getUpdatedTime()));
                }

                long now = System.currentTimeMillis();
                long t = comment.getCreatedTime();
                // 30 * 60000 ms is 30 minutes. A comment created 29 minutes ago (1,740,000 ms)
                // gets the listener and the tag the fragment reads; one created 31 minutes ago
                // does not. The check runs only at bind time, and the fragment repeats it when the
                // menu opens.
                if (commentContainer != null && (now - t) <= (30 * 60000)) {
                    commentContainer.setTag(comment);
                    commentContainer.setLongClickable(true);
                    commentContainer.setOnLongClickListener(longClickListener);
                } else {
                    commentContainer.setLongClickable(false);
                }
            }
        }
    }
}
