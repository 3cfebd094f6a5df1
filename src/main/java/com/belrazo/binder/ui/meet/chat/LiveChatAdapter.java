/*
 * Binds live-meeting chat messages to list rows using two layouts. Messages whose sender reports
 * isMyself use the "to" layout, and all others use the "from" layout. newView inflates the layout
 * for the row's type, styles its bubble background and stores the child views in a ChatViewHolder
 * kept as the row's tag. bindView reads that tag back and fills in name and time, message text and
 * avatar through fillViewHolder. The type constants 0 and 1 match getViewTypeCount's 2, which the
 * list relies on to recycle rows of the right layout.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> {

    public LiveChatAdapter(Context context) {
        super(context);
    }

    /**
     * showName is true only for "from" rows. Such a row with a known sender shows the name, then "
     * - ", then the formatted creation time. "To" rows and rows without a sender show the time
     * alone.
     */
    private void fillViewHolder(ChatViewHolder holder, MxChatMessage data, boolean showName) {
        if (data != null) {
            // The sender is cast to SessionRoster and may be null; the branches below handle that
            // case.
            SessionRoster sr = (SessionRoster)data.getSender();
            if (holder.nameView != null) {
                if (showName) {
                    if (sr != null) {
                        holder.nameView.setText(sr.getName() + " - " + DateFormatUtil.formatOnlyTime(data.getCreatedTime()));
                    } else {
                        holder.nameView.setText(DateFormatUtil.formatOnlyTime(data.getCreatedTime()));
                    }
                } else {
                    holder.nameView.setText(DateFormatUtil.formatOnlyTime(data.getCreatedTime()));
                }
            }
            holder.contentView.setText(data.getMessage());

            // With no sender, the avatar gets a null URL and initials computed from a null roster.
            String url = sr != null ? sr.getAvatar() : null;
            if (holder.avatarView != null) {
                // The tag is replaced on every bind, so a recycled row does not keep the previous
                // message's sender.
                holder.avatarView.setTag(sr);
                holder.avatarView.setAvatarPicture(url, ContactInfo.getInitials(sr));
                holder.avatarView.showPresence(false);
            }
        } else {
            // For a null item only the text is cleared; the name and avatar views are left as they
            // were.
            holder.contentView.setText("");
        }

    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxChatMessage data = super.getItem(position);
        // Depends on newView having set a ChatViewHolder as the tag of every row it creates.
        ChatViewHolder holder = (ChatViewHolder) view.getTag();
        int itemViewType = getItemViewType(position);
        fillViewHolder(holder, data, (itemViewType == ChatViewHolder.TYPE_FROM_CONTENT) ? true : false);
    }

    @Override
    public int getItemViewType(int position) {
        MxChatMessage item = getItem(position);
        // Null items and items without a sender fall through to the "from" type.
        if (item != null && item.getSender() != null && item.getSender().isMyself()) {
            return ChatViewHolder.TYPE_TO_CONTENT;
        } else {
            return ChatViewHolder.TYPE_FROM_CONTENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), since the
        // list uses the type as an index into its recycled views.
        return 2;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ChatViewHolder holder = null;
        // The type is recomputed from the item rather than taken from the viewType parameter,
        // using the same rule as bindView.
        int itemViewType = getItemViewType(position);
        holder = new ChatViewHolder();
        // getDimension returns the size already converted to pixels, which is what setCornerRadii
        // expects.
        float radius = context.getResources().getDimension(R.dimen.chat_bubble_radius);

        switch (itemViewType) {
            case ChatViewHolder.TYPE_FROM_CONTENT:
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);
                holder.nameView = (TextView)view.findViewById(R.id.tv_actor_name);
                holder.nameView.setTextColor(Color.BLACK);
                holder.contentView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.avatar);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                // Below, the corner radii are four x/y pairs in the order top-left, top-right,
                // bottom-right, bottom-left; for "from" bubbles the bottom-left corner is left
                // square.
                holder.contentView.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                ((GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
                break;

            case ChatViewHolder.TYPE_TO_CONTENT:
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                holder.nameView = (TextView)view.findViewById(R.id.tv_actor_name);
                holder.contentView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.contentView.setTextColor(Color.WHITE);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.avatar);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.contentView.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                // The "to" bubble gets a white fill and a 1-pixel grey stroke, and its
                // bottom-right corner is left square by the radii array.
                GradientDrawable gradientDrawable = (GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground();
                gradientDrawable.setColor(context.getResources().getColor(R.color.white));
                gradientDrawable.setStroke(1, context.getResources().getColor(R.color.mxGrey20));
                gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
                break;
        }
        // The view stays null only if the type matched neither case.
        if (view != null) {
            view.setTag(holder);
        }
        return view;

    }

    private class ChatViewHolder {

        /**
         * These values double as recycler indices, so they must stay within 0 to
         * getViewTypeCount() minus one.
         */
        public final static int TYPE_FROM_CONTENT = 1;
        public final static int TYPE_TO_CONTENT = 0;

        public TextView nameView;
        FlexibleRichTextView contentView;
        MXAvatarImageView avatarView;
    }
}
