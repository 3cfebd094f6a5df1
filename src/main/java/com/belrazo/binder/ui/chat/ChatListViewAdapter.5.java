package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * Adapter for chat feeds. It builds one row layout per feed type and serves as the click and
 * long-click listener for most of the views it creates.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May be null. Every call through it is guarded, so with no listener set, clicks and long
     * presses send nothing.
     */
    private ChatListViewAdapterNotification notificationListener;

    /**
     * Used for resources and for the spinner row. It must be set before newView runs, or the first
     * resource lookup throws.
     */
    private Context context;

    private List<Boolean> expandedStates;

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View convertView = null;
        // The item at this position must be non-null. Its feed type alone decides the layout and
        // which holder fields get filled.
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        GradientDrawable drawable = null;
        // Types that share a label share one layout and one set of holder fields. Most branches
        // choose a "to" or "from" layout by isMyself, so every id looked up must exist in both
        // variants.
        switch (feed.getFeedType()) {
            case 1: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id_2.tv_talk_content_flex);
                // Caps the bubble width at the chat_message_max_width dimension.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View view) {
                        // The feed comes from the view's tag when the tap happens, not from the
                        // one newView captured. The click therefore reports whichever feed is
                        // tagged on the view at that moment, and with no tag it sends nothing.
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && feed != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feed, view, 0);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {

                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean collapsed) {
                    }

                    @Override
                    public void onRootViewClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // Taps are ignored until the feed's progress is done. A null tag gets past
                        // this check, but the null test below stops it, so it sends nothing
                        // either.
                        if (feed != null && !feed.isProgressDone()) {
                            return;
                        }

                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                        if (notificationListener != null && feed != null && type != null)
                            notificationListener.onItemClick(type, feed, view, null);
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        // This returns true even when no listener is set. The long press is always
                        // consumed and nothing after this handles it.
                        if (notificationListener != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        return true;
                    }
                };

                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(onViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);

                // bind data.
                bindRichText(feed, holder.flexibleRichTextView);

                bindFeedViews(feed, holder, convertView);
                bindCommonViews(holder, convertView);
                // contentContainer is never assigned in this method. Read it only after
                // bindCommonViews; the null check covers layouts where it stays unset, and those
                // rows keep a null drawable.
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    // The cast needs the container background to be a GradientDrawable. Any other
                    // background in these layouts throws ClassCastException when the row is
                    // created.
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 3:
            case 20:
            case 21:
            case 23: {
                // Info rows get no listeners and skip bindCommonViews. They cannot be clicked
                // through this adapter and keep a null drawable.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_text_info);
                holder.timestamp = (TextView) convertView.findViewById(R.id_2.tv_timer_stamp);
                applyTextColor(feed, holder);
            }
            break;

            case 18: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_text_info);

                bindText(feed, holder.text);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 5:
            case 8:
            case 12: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbUploading = (ProgressBar) convertView.findViewById(R.id_2.pb_uploading);
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) convertView.findViewById(R.id_2.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id_2.iv_cancel);
                // The cancel button may be missing from a layout. pic, playButton and pageCountTv
                // are used without a check, so both picture layouts must contain them.
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) convertView.findViewById(R.id_2.tv_title);
                holder.pageCountTv = (TextView) convertView.findViewById(R.id_2.tv_page_count);
                // The page count is drawn at 60% opacity. setPageCountColors runs below, after the
                // feed has been bound.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.l_pic_container);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                setPageCountColors(feed, holder);
                bindCommonViews(holder, convertView);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 6: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_pic_src);
                holder.title = (TextView) convertView.findViewById(R.id_2.tv_annotation_title);
                holder.title.setOnClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.pic_container);

                // bind data.
                bindText(feed, holder.title);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 11:
            case 27: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) convertView.findViewById(R.id_2.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) convertView.findViewById(R.id_2.iv_todo_checkbox);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 9: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_text_info);
                holder.title = (TextView) convertView.findViewById(R.id_2.tv_meet_topic);
                holder.subtext = (TextView) convertView.findViewById(R.id_2.tv_operation_info);
                holder.actionButton = (BrandingStateButton) convertView.findViewById(R.id_2.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) convertView.findViewById(R.id_2.tv_repeat);
                holder.meetScheduledTime = (TextView) convertView.findViewById(R.id_2.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) convertView.findViewById(R.id_2.layout_meet_info);
                holder.joinContainer = (ViewGroup) convertView.findViewById(R.id_2.layout_join_meet);
                holder.picSmall = (ImageView) convertView.findViewById(R.id_2.miv_indicator);
                holder.playContainer = (LinearLayout) convertView.findViewById(R.id_2.btn_play_layout);
                holder.playContainer.setOnClickListener(this);
                holder.meetSubInfoContainer = (ViewGroup) convertView.findViewById(R.id_2.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) convertView.findViewById(R.id_2.tv_record_title);
                holder.meetCancelInfo = (TextView) convertView.findViewById(R.id_2.tv_meet_cancel_info);
                holder.space = (Space) convertView.findViewById(R.id_2.space);

                // bind data.
                bindCommonViews(holder, convertView);
                bindFeedViews(feed, holder, convertView);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;


            case 7: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.l_pic_container);
                holder.title = (TextView) convertView.findViewById(R.id_2.tv_weblink_title);
                holder.subtext = (TextView) convertView.findViewById(R.id_2.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) convertView.findViewById(R.id_2.tv_weblink_url);

                // bind data.
                bindFeedViews(feed, holder, convertView);
                bindFeedTitle(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 10: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_email);
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) convertView.findViewById(R.id_2.email_indicator);
                // The email row keeps exactly one divider, so dividers has length 1.
                holder.dividers = new View[1];
                holder.dividers[0] = convertView.findViewById(R.id_2.attachment_divider);
                holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id_2.layout_attachment_container);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.l_pic_container);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 2:
            case 24:
            case 25:
            case 31: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.replyTitle = (TextView) convertView.findViewById(R.id_2.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) convertView.findViewById(R.id_2.tv_re);
                holder.replyComment = (TextView) convertView.findViewById(R.id_2.tv_comment);
                holder.objectOwner = (TextView) convertView.findViewById(R.id_2.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) convertView.findViewById(R.id_2.layout_audio);
                // The play button gets the adapter as its click listener but is not stored in the
                // holder.
                convertView.findViewById(R.id_2.iv_play_btn).setOnClickListener(this);

                holder.attachmentContainer = (ViewGroup) convertView.findViewById(R.id_2.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) convertView.findViewById(R.id_2.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) convertView.findViewById(R.id_2.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) convertView.findViewById(R.id_2.iv_attachment_indicator);
                // Built over the whole row, so the voice holder looks up its own views inside this
                // layout.
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);

                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) convertView.findViewById(R.id_2.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                // set UI styles.
                applyTitleColors(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 22:
            case 26: { // sign feed
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) convertView.findViewById(R.id_2.tv_title);

                // bind data.
                bindFeedViews(feed, holder, convertView);
                bindText(feed, holder.title);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;
            case 0: { // voice feed
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                // As in the reply row, the play button is wired to the adapter but not kept in the
                // holder.
                convertView.findViewById(R.id_2.iv_play_btn).setOnClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);
                // bind data.
                bindFeedViews(feed, holder, convertView);

                setVoiceTimerColor(feed, holder.voiceCommentHolder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 29: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id_2.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                // Same width cap, colors and button style as the text row.
                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && feed != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feed, view, 0);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {

                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean collapsed) {
                    }

                    @Override
                    public void onRootViewClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (feed != null && !feed.isProgressDone()) {
                            return;
                        }
                        // A root tap on a transaction row reports FLOW, while the plain text row
                        // reports FLOW_SHOW_KEYBOARD. Otherwise the two listeners match.
                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                        if (notificationListener != null && feed != null && type != null)
                            notificationListener.onItemClick(type, feed, view, null);
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        if (notificationListener != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        return true;
                    }
                };

                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(onViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);

                // bind data.
                bindRichText(feed, holder.flexibleRichTextView);

                holder.title = (TextView) convertView.findViewById(R.id_2.tv_title);
                holder.subtext = (TextView) convertView.findViewById(R.id_2.tv_subtitle);
                holder.tranExpiryDateTv = (TextView) convertView.findViewById(R.id_2.tv_expiry_date);
                holder.reviewButton = (Button) convertView.findViewById(R.id_2.btn_review);
                holder.reviewButton.setOnClickListener(this);
                holder.transactionProgressView = (TransactionProgressView) convertView.findViewById(R.id_2.transaction_progress);
                holder.transactionStepInfo1 = (TextView) convertView.findViewById(R.id_2.tv_info_1);
                holder.transactionStepInfo2 = (TextView) convertView.findViewById(R.id_2.tv_info_2);

                holder.tranCardsLayout = (LinearLayout) convertView.findViewById(R.id_2.layout_card);
                holder.tranProgressIv = (ImageView) convertView.findViewById(R.id_2.iv_progress);

                holder.tranCardsLayout = (LinearLayout) convertView.findViewById(R.id_2.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) convertView.findViewById(R.id_2.tran_status);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                // This branch takes no drawable, so tag_key_1 is null for transaction rows.
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }

            }
            break;

            // Java tries every case label before default, so only feed types with no label of
            // their own land here. The labels below it still match, and moving default to the end
            // would change nothing.
            default: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id_2.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));

                // This branch only sets the text color. It adds no link color, no rich-text
                // listener and no bound text, and its container handles long presses only.
                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 13:
                // This uses the adapter's context field rather than the parent's. The row is a
                // bare spinner with an empty holder and no drawable.
                convertView = new ProgressBar(context);
                // NO additional processes.
                break;

            case 14:
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) convertView.findViewById(R.id_2.tv_binder_topic);
                holder.tvDescription = (TextView) convertView.findViewById(R.id_2.tv_description);
                holder.tvAddMembers = (TextView) convertView.findViewById(R.id_2.tv_add_members);
                holder.tvMembersCount = (TextView) convertView.findViewById(R.id_2.tv_member_count);
                // In the beginning row, only the add-members text gets a click listener.
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = convertView.findViewById(R.id_2.separator);
                holder.itemView = (ViewGroup) convertView.findViewById(R.id_2.rootView);

                // NO additional processes.
                break;

            case 16:
                // The unread-line row uses no holder fields and no drawable.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;

            case 17: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                holder.tvAllPinnedItems = (TextView) convertView.findViewById(R.id_2.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);

                holder.tvPinTitle = (TextView) convertView.findViewById(R.id_2.tv_pin_title);
                holder.tvPinSubtitle = (TextView) convertView.findViewById(R.id_2.tv_pin_subtitle);
                holder.tvPinContent = (TextView) convertView.findViewById(R.id_2.tv_pin_content);
                holder.pinAudioContainer = (ViewGroup) convertView.findViewById(R.id_2.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) convertView.findViewById(R.id_2.pic_container);
                holder.pic = (ImageView) convertView.findViewById(R.id_2.iv_pic_src);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id_2.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) convertView.findViewById(R.id_2.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);

                // Pinned rows set no container listeners and keep a null drawable. Clicks come
                // only from the pinned-items link and the play button.
                bindCommonViews(holder, convertView);
            }
            break;

            case 28: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.vcfAvatar = (MXAvatarImageView) convertView.findViewById(R.id_2.vcf_avatar);
                holder.vcfName = (TextView) convertView.findViewById(R.id_2.vcf_name);
                holder.saveContact = (TextView) convertView.findViewById(R.id_2.tv_save);
                // The save link may be missing from a vCard layout, so its listener is added only
                // when it is present.
                if (holder.saveContact != null)
                    holder.saveContact.setOnClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id_2.l_pic_container);
                holder.pbLoading = (ProgressBar) convertView.findViewById(R.id_2.progress);

                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 15: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }

                holder.replyComment = (TextView) convertView.findViewById(R.id_2.tv_comment);
                holder.positionCommentPreview = (PositionCommentPreview) convertView.findViewById(R.id_2.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                // set UI styles.
                applyReplyCommentColor(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 19: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id_2.tv_text_info);

                bindCommonViews(holder, convertView);
                bindUnsupportedFeed(feed, holder);
                drawable = (GradientDrawable) holder.contentContainer.getBackground();
            }
            break;

            case 30: {
                // Both layouts must provide layout_missed_call and tv_missed_call, because the
                // same ids are looked up either way.
                if (isDirectMeet(feed)) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = convertView.findViewById(R.id_2.layout_missed_call);
                holder.missedCallText = (TextView) convertView.findViewById(R.id_2.tv_missed_call);

                bindCommonViews(holder, convertView);
            }
            break;

        }
        // Every branch, default included, assigns convertView, so it is never null here. The
        // drawable stays null for types 13, 14, 16, 17, 29 and 30 and for the info rows, so any
        // reader of tag_key_1 must allow null.
        convertView.setTag(R.id_2.tag_key_1, drawable);
        // The holder only has the fields its branch filled in. Every other field is null, so code
        // that reads it back must check the fields it uses for that row's type.
        convertView.setTag(R.id_2.tag_key_2, holder);

        // Registration happens after both tags are set, so the registered view already carries its
        // holder and drawable.
        ImageRecycler.addAdapterView(this, convertView);

        return convertView;
    }

}
