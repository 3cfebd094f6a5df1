package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;
import org.parceler.Parcels;

/**
 * Adapter for chat feed rows. It also handles clicks and long clicks on the rows' child views and
 * forwards them to the registered listener.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private Context context;
    private ChatConfig chatConfig;
    private ColorFilter disabledFilter;
    private ColorFilter incomingColorFilter;
    private Bitmap bitmap;
    private boolean showAvatars;


    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View anchorView,
                Object clickTag);

        void onProgressbarUpdate(ProgressBar progressBar, TextView progressText, boolean isUploading);
    }

    protected BinderChatProvider mDataProvider;

    private BinderMember currentMember;


    private List<Boolean> expandedStates;

    private int fallbackTitleColor = 0;
    private int highlightColor = 0;
    private int myTextColor = 0;
    private int attachmentColor = 0;

    private int fileCount = 0;
    private int expandedIndex = 0;
    private int myActivatedIconColor = 0;
    private int linkCount = 0;
    private int myselfDueColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;

    private int incomingTextColorThree = 0;
    private int contactCount = 0;
    private int emailCount = 0;
    private int incomingTextColorSix = 0;
    private int errorCount = 0;
    private int defaultTextColor = 0;
    private int actorNameTextColor = 0;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Recomputed on every refresh. The order of priority is external, then avatars (dark),
        // then default. A nonzero myselfDueColor then overrides all three.
        if (mDataProvider.isExternal()) {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else if (showAvatars) {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg_dark);
        } else {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }

        if (myselfDueColor != 0) {
            fallbackTitleColor = myselfDueColor;
        }

        // Only a nonzero errorCount replaces highlightColor. Zero leaves the previous value.
        if (errorCount != 0) {
            highlightColor = errorCount;
        }
    }

    private ChatListViewAdapterNotification notificationListener;

    @Override
    public void onClick(View view) {
        ChatListViewAdapterNotificationType type = null;
        int id = view.getId();

        Object tag = view.getTag();
        if (tag instanceof DecoratedFeed) {
            DecoratedFeed feed = (DecoratedFeed) tag;

            // Cancel is handled before the progress check, so an upload can still be cancelled
            // while it runs.
            if (id == R.id.iv_cancel) {
                if (null != notificationListener) {
                    notificationListener
                            .onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, feed, view,
                                    view.getTag());
                }

                return;
            }

            // Every other click is ignored until the feed's progress is done.
            if (feed != null && feed.isProgressDone() == false) {
                return;
            }

            if (id == R.id.iv_play_btn) {
                type = ChatListViewAdapterNotificationType.AUDIO;
            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_file_name) {
                if (feed.getOriginalFeed().getType() == 250) {
                    return;
                }
                if (feed.getFeedType() == 22) {
                    type = ChatListViewAdapterNotificationType.SIGN;
                } else if (feed.getFeedType() == 7) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (id == R.id.layout_info_container) {
                // clicked a chat feed
                if (feed == null || feed.isDeleted()) {
                    return;
                }
                if (feed.getOriginalFeed().getType() == 250) {
                    return;
                }
                if (feed.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = feed.getOriginalFeed().getTodo();
                    if (null != notificationListener && null != todo) {
                        notificationListener
                                .onItemClick(ChatListViewAdapterNotificationType.TODO, feed, view, todo);
                    }
                } else if (feed.getFeedType() == 7) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else if (feed.getFeedType() == 28) {
                    type = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
                } else if (feed.getFeedType() == 29 || feed.getFeedType() == 15
                        || feed.getFeedType() == 2 || feed.getFeedType() == 31
                        || feed.getFeedType() == 24) {
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else if (feed.getFeedType() == 22) {
                    type = ChatListViewAdapterNotificationType.SIGN;
                } else if (feed.getFeedType() == 9) {
                    if (feed.getOriginalFeed().isMeetDeleted()) {
                        return;
                    }
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else if (feed.getFeedType() != 0
                        && feed.getFeedType() != 1) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                }
            } else if (id == R.id.avatar) {
                type = ChatListViewAdapterNotificationType.AVATAR;
            } else if (id == R.id.tv_add_members) {
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null,
                            view, null);
                }
                return;
            } else if (id == R.id.btn_action) {
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feed, view, view
                            .getTag());
                }

                return;
            } else if (id == R.id.btn_play_layout) {
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, feed,
                            view, view.getTag());
                }
                return;
            } else if (id == R.id.tv_all_pinned_items) {
                // The feed is checked here, but the listener receives null as the feed.
                if (feed == null || feed.isDeleted()) {
                    return;
                }
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, view,
                            view.getTag());
                }
                return;
            } else if (id == R.id.iv_video_play_btn) {
                // Expects the binder to have stored a BinderPage and an ImageView under these tag
                // keys.
                BinderPage page = (BinderPage) view.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
                // A GIF plays in place and its play button is hidden. No notification is sent.
                if (page != null && page.isGif()) {
                    BinderPageUtil.showOriginalResource(page, imageView);
                    view.setVisibility(View.GONE);
                    return;
                } else {
                    type = ChatListViewAdapterNotificationType.VIDEO;
                }
            } else if (id == R.id.tv_reply_title || id == R.id.tv_annotation_title || id == R.id.iv_position_base
                    || id == R.id.iv_position_reply) {
                if (feed.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = feed.getOriginalFeed().getTodo();
                    if (null != notificationListener && null != todo) {
                        notificationListener
                                .onItemClick(ChatListViewAdapterNotificationType.TODO, feed, view, todo);
                    }
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW;
                }
            }
            // flow attachment container
            else if (id == R.id.layout_flow_attachment) {
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed.getType() == 606) {
                    if (!originalFeed.getTodoReference().isDeleted()) {
                        type = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                    }
                } else {
                    if (!originalFeed.getFlowReference().isDeleted()) {
                        type = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                    }
                }
            } else if (id == R.id.iv_reply_base_object_pic_src) {
                if (feed.getFeedType() == 31) {
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (id == R.id.iv_read_status) {
                // Opens the read-receipt details directly with a copy of the original feed. type
                // stays null, so no notification follows.
                DecoratedFeed scr = (DecoratedFeed) view.getTag();
                BinderFeedVO bf = new BinderFeedVO();
                bf.copyFrom(scr.getOriginalFeed());
                Bundle args = new Bundle();
                args.putParcelable("BinderFeedVO", Parcels.c(bf));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                        ReadReceiptsDetailFragment.class.getName(), args);
            } else if (id == R.id.tv_save) {
                // save vCard contact
                type = ChatListViewAdapterNotificationType.SAVE_CONTACT;
            } else if (id == R.id.layout_missed_call) {
                type = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
            } else if (id == R.id.btn_review) {
                type = ChatListViewAdapterNotificationType.FLOW;
            }
            // Shared dispatch for the branches that only set a type. clickTag is always null here.
            if (null != notificationListener && feed != null && type != null) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ChatListViewAdapterNotificationType type = null;
        int id = view.getId();

        // Unlike onClick, the tag is cast without a type check, so it must be a DecoratedFeed.
        DecoratedFeed feed = (DecoratedFeed) view.getTag();
        if (id == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR_LONG;
            if (null != notificationListener) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        } else if (id == R.id.layout_info_container
                || id == R.id.tv_talk_content_flex
                || id == R.id.layout_audio_content
                || id == R.id.tv_reply_title
                || id == R.id.iv_reply_base_object_pic_src
                || id == R.id.iv_position_base
                || id == R.id.iv_pic_src
                || id == R.id.layout_flow_attachment
                || id == R.id.iv_position_reply) {
            type = ChatListViewAdapterNotificationType.CONTAINER_LONG;
            if (null != notificationListener) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        }
        // Always consumes the long press, including for ids that are not handled here.
        return true;
    }

    /**
     * Refreshes only when read receipts are shown and the event is for the member currently
     * tracked by bindReadStatus. Any other member's entry changes nothing.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (!isReadReceiptShown()) {
            return;
        }
        if (currentMember == null || !currentMember.getId().equals(readStatus.member.getId())) {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept. Registering replaces the previous one.
     */
    public void registerNotification(ChatListViewAdapterNotification delegate) {
        notificationListener = delegate;
    }

    public void unregisterNotification() {
        notificationListener = null;
    }

    /**
     * Rebuilds expandedStates, where true means a date separator is shown. It holds getCount()
     * entries: a leading true, then the flags for items 0 through getCount()-2 in item order. For
     * example, three items give [true, flag(0), flag(1)]. An empty adapter leaves it empty.
     */
    public void updateTimeStamp() {
        expandedStates.clear();

        if (getCount() > 0) {
            BinderFeed of2 = getItem(getCount() - 1).getOriginalFeed();
            // The reference time starts at the last item's timestamp, or Long.MAX_VALUE when that
            // item has no original feed.
            long lastFeedTimestamp = (of2 != null) ? of2.getTimestamp() : Long.MAX_VALUE;

            for (int i = getCount() - 2; i >= 0; i--) {
                DecoratedFeed feed = getItem(i);
                BinderFeed of = feed.getOriginalFeed();
                if (of == null) {
                    expandedStates.add(0, false);

                } else if (feed.getFeedType() == 16) {
                    expandedStates.add(0, true);
                } else if (feed.getFeedType() == 14) {
                    expandedStates.add(0, true);
                } else {
                    long timestamp = of.getTimestamp();

                    // A feed on the same day as the reference gets no separator. A new day gets
                    // one and becomes the new reference.
                    if (DateFormatUtil.isSameDay(lastFeedTimestamp, timestamp)) {
                        expandedStates.add(0, false);
                    } else {
                        expandedStates.add(0, true);
                        lastFeedTimestamp = timestamp;
                    }
                }
            }

            expandedStates.add(0, true);
        }
    }

    /**
     * A value of 0 means not configured. Later checks skip applying zero colors.
     */
    private void refreshColors() {
        if (null != chatConfig) {
            actorNameTextColor = chatConfig.getChatActorNameTextColor();
            defaultTextColor = chatConfig.getSystemMessageTextColor();

            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            otherTitleColor =
                    chatConfig.getIncomingChatMessageTextColor();

            incomingTextColorThree = chatConfig.getIncomingChatMessageTextColor();
            contactCount = chatConfig.getIncomingChatMessageTextColor();
            emailCount = chatConfig.getIncomingChatMessageTextColor();
            chatConfig.getIncomingChatMessageTextColor();
            incomingTextColorSix = chatConfig.getIncomingChatMessageTextColor();
            errorCount = chatConfig.getIncomingChatMessageBackgroundColor();
            myTextColor = chatConfig.getOutgoingChatMessageTextColor();

            attachmentColor = chatConfig.getOutgoingChatMessageTextColor();

            fileCount = chatConfig.getOutgoingChatMessageTextColor();

            expandedIndex = chatConfig.getOutgoingChatMessageTextColor();
            myActivatedIconColor = chatConfig.getOutgoingChatMessageTextColor();
            chatConfig.getOutgoingChatMessageTextColor();
            linkCount = chatConfig.getOutgoingChatMessageTextColor();

            myselfDueColor = chatConfig.getOutgoingChatMessageBackgroundColor();
            if (myTextColor != 0) {
                // LightingColorFilter with a zero RGB multiplier and myTextColor as the addend
                // turns every pixel's RGB into that color. Alpha is kept, so icons become solid
                // tints.
                disabledFilter = new LightingColorFilter(0xFF000000, myTextColor);
            }

            if (otherTextColor != 0) {
                incomingColorFilter = new LightingColorFilter(0xFF000000, otherTextColor);
            }
        }
        // Runs after the config block, so when the flag is on, the resource color replaces the
        // configured outgoing colors. The filters built above are left unchanged.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            int myTextColor2 = R.color.mx_chat_feed_outgoing_text_color;
            this.myTextColor = ApplicationDelegate.getColor(myTextColor2);
            this.attachmentColor = ApplicationDelegate.getColor(myTextColor2);
            this.fileCount = ApplicationDelegate.getColor(myTextColor2);
            this.expandedIndex = ApplicationDelegate.getColor(myTextColor2);
            this.myActivatedIconColor = ApplicationDelegate.getColor(myTextColor2);
            ApplicationDelegate.getColor(myTextColor2);
            this.linkCount = ApplicationDelegate.getColor(myTextColor2);
        }
    }

    /**
     * Binds the flow base file first, then the comment.
     */
    private void bindFeedExtras(ViewHolder holder, DecoratedFeed feed, final Context context) {
        setFlowBaseFile(holder, feed, context);
        bindComment(holder, feed);
    }



    private void bindFeedView(ViewHolder holder, DecoratedFeed feed, final Context context) {
        final BinderFeed of = feed.getOriginalFeed();

        // An unparsed vCard is not bound now. The type change to 28 and the refresh are posted to
        // the progress bar's queue, so they run after this binding pass. This needs pbUploading,
        // because post needs a view.
        if (BinderFeedUtil.isVCFFeed(of) && !feed.isVCardHasParse() && holder.pbUploading != null) {
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    feed.mType = 28;
                    ChatListViewAdapter.this.notifyDataSetChanged();
                }
            });

            return;
        }
        boolean isProgressDone = feed.isProgressDone();

        if (null != holder.pbSending) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }

        if (null != holder.cancelButton) {
            holder.cancelButton.setVisibility(
                    feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (null != holder.pbUploading) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // The fractional part of the progress is dropped by the int cast.
            holder.pbUploading.setProgress((int) of.getTotalProgress());
        }


        // The picture, file name, icons and page indicator are bound only after the progress and
        // upload controls are set.
        setFeedPicture(holder, feed, true);
        bindFileName(holder, feed, context);
        updateFeedIcons(holder, feed);
        bindPageIndicator(holder, of);
    }





    @Override
    public boolean isMatched(DecoratedFeed elt, String filterText) {

        // filterText must be non-null. Only "chat" narrows the list. Any other text matches every
        // feed.
        if (filterText.equals("chat")) {
            return elt.isChatFeed();
        }

        return true;
    }

    /**
     * Marks an own feed as read only when the least recent of the other members opened the binder
     * after the feed was created. Otherwise the icon is tinted grey.
     */
    private void bindReadStatus(ViewHolder holder, DecoratedFeed feed) {
        if (!isReadReceiptShown()) {
            return;
        }
        final BinderFeed of = feed.getOriginalFeed();
        BinderObject binderObject = of.getBinderObject();
        boolean b = false;
        if ((binderObject != null) && (feed.isMyself())) {
            if (feed.isMyself()) {
                b = true;
            }
        }
        if (!b) {
            return;
        }
        List<BinderMember> memberList = binderObject.getMembers();
        if ((memberList != null) && (memberList.size() > 0)) {
            // Seeds currentMember with the first member who is not myself, so the next loop can
            // compare against it. If every member is myself, currentMember keeps the value from an
            // earlier row.
            for (BinderMember binderMember : memberList) {
                if (!binderMember.isMyself()) {
                    // currentMember is shared across rows and is also read by onUserEnterBinder.
                    currentMember = binderMember;
                    break;
                }
            }
            for (BinderMember binderMember : memberList) {
                if ((!binderMember.isMyself()) &&
                    (currentMember.getAccessedTime() > binderMember.getAccessedTime())) {
                    currentMember = binderMember;
                }
            }
        }
        if (currentMember == null) {
            return;
        }
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setVisibility(View.VISIBLE);
            holder.ivReadStatus.setImageResource(R.drawable.unread_status);
            if (currentMember.getAccessedTime() > feed.getOriginalFeed().getCreatedTime()) {
                holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                LightingColorFilter filter = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxGrey60));
                holder.ivReadStatus.setColorFilter(filter);
            }
        }
    }

    private void bindReplyTitle(ViewHolder holder, DecoratedFeed feed, BinderTransaction transaction) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = transaction.getTitle();
            // An empty or null title clears the text, so a recycled row does not keep an old
            // title.
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void applyReplyCommentColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed != null && holder != null) {
            // set text color
            int replyCommentColor;

            if (feed.isMyself()) {
                replyCommentColor = myTextColor;
            } else {
                replyCommentColor = otherTextColor;
            }

            // Zero means no configured color, so the current text color is kept. replyComment must
            // be non-null here.
            if (replyCommentColor != 0) {
                holder.replyComment.setTextColor(replyCommentColor);
            }

        }
    }
}
