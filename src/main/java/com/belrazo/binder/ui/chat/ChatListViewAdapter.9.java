package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.List;

/**
 * Adapter for the chat feed list. Consecutive feeds from the same actor form a group: the actor
 * name and time show only at a group's start, and the avatar only at its end.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private ChatListViewAdapterNotification notificationListener;
    /**
     * For every color field here, 0 means "not configured": callers skip setting the color or fall
     * back to a resource color, so fully transparent black can never be applied.
     */
    private int highlightColor = 0;
    private int myTextColor = 0;
    private int attachmentColor = 0;
    private int fileCount = 0;
    private int expandedIndex = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int incomingTextColorThree = 0;
    private int contactCount = 0;
    private int emailCount = 0;
    private int defaultTextColor = 0;
    private int actorNameTextColor = 0;
    private Context context;
    /**
     * One entry per adapter position. An expanded item always begins a new group, so it must hold
     * an entry for every position that isGroupStart or isGroupEnd reads.
     */
    private List<Boolean> expandedStates;
    private ChatConfig chatConfig;

    /**
     * Badge kinds passed to getFeedBadgeSpan to pick the icon drawn in place of a placeholder tag.
     */
    enum FeedSpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface ChatListViewAdapterNotification {
        public void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feeds, View view, Object obj);
        public void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean cancelable);
    }

    /**
     * Sender-dependent colors for the reply title, owner line and deleted-attachment text. A zero
     * color leaves the view's own color untouched.
     */
    private void applyTitleColors(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        int textColor = 0;
        int iconColor = 0;
        if (df.isMyself()) {
            textColor = attachmentColor;
            iconColor = fileCount;
        } else {
            textColor = otherTitleColor;
            iconColor = incomingTextColorThree;
        }

        if (h.reKeyTitle != null && 0 != iconColor) {
            h.reKeyTitle.setTextColor(iconColor);
        }
        if (h.replyTitle != null&&0 != textColor) {
            h.replyTitle.setTextColor(textColor);
        }
        if (h.objectOwner != null&&0 != iconColor) {
            h.objectOwner.setTextColor(iconColor);
        }
        if (h.attachmentDeleteTv != null&&0 != textColor) {
            h.attachmentDeleteTv.setTextColor(textColor);
        }
        if(null != h.voiceCommentHolder){
            setVoiceTimerColor(df, h.voiceCommentHolder);
        }
        setTextViewColors(df, h.replyComment);
    }

    private void bindHeader(ViewHolder h, DecoratedFeed feed, Context context) {
        setFlowBaseComment(h,feed,context);
        setFlowComment(h, feed);
    }

    private void bindComment(ViewHolder h, DecoratedFeed feed, BinderComment bc) {
        bindCommentBody(h, feed, bc);
    }

    private void bindAvatar(ViewHolder holder, DecoratedFeed df) {
        if (holder.avatar == null) {
            return;
        }
        if(df.isMyself()) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            // Tagging with the feed lets a click on the avatar find its feed. This also runs for
            // email feeds.
            holder.avatar.setTag(df);
            if(df.getFeedType() == 10) {
                holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
            } else {
                BinderMember actor = df.getOriginalFeed().getActor();
                if (actor != null) {
                    String url = actor.getPicture();
                    holder.avatar.setAvatarPicture(url, UserNameUtil.getInitials(actor));
                    if (TextUtils.isEmpty(url)) {
                        // The tag includes the picture sequence, so a changed picture gives a new
                        // tag and the loader does not reuse the old image. Example: "b1/f7/3".
                        String tag = String.format("%s/%s/%s", df.getOriginalFeed().getObjectId(), df.getOriginalFeed().getId(), actor.getPictureSequence());
                        holder.avatar.setTag(R.id.glide_image_view_tag, tag);
                        MXImageLoader.loadBinderMemberAvatar(df, actor, holder.avatar);
                    }
                } else {
                    holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
                }
                if (actor != null) {
                    boolean showPresence = actor.isOnline();
                    holder.avatar.showPresence(showPresence && MXUIFeatureConfig.hasOnLineIndicator());
                }
            }
            // Only the last feed of a run shows the avatar, so a run of three messages shows it
            // once, beside the third.
            holder.avatar.setVisibility(isGroupEnd(getPosition(df)) ? View.VISIBLE : View.GONE);
        }
    }

    private void bindNoteTitle(ViewHolder holder, DecoratedFeed feed) {
        //Updated a note
        String noteName = "[TAGICON] " + BinderFeedUtil.getFileName(feed.getOriginalFeed()).replaceAll("\n", "");
        String content = ApplicationDelegate.getString(R.string.Updated_a_note_, noteName);
        int color=fileCount;
        int titleColor = attachmentColor;
        if (!feed.isMyself()) {
            color = incomingTextColorThree;
            titleColor = otherTitleColor;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The placeholder "[TAGICON]" is 9 characters long. The badge span covers exactly that
        // placeholder.
        style.setSpan(getFeedBadgeSpan(feed, FeedSpanType.FILE), content.indexOf("[TAGICON]"), content.indexOf("[TAGICON]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(0 == color){
            color = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(color);
        // This colors everything before the note name, which assumes the localized string ends
        // with it. Example: "Updated note [TAGICON] Report" (29 chars) with noteName "[TAGICON]
        // Report" (16) colors 0..13.
        style.setSpan(timeColorSpan, 0, content.length() - noteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(style);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParam);
        if (0 == titleColor) {
            titleColor = context.getResources().getColor(R.color.mxGrey60);
        }
        holder.title.setTextColor(titleColor);
    }

     private void bindText(ViewHolder h, DecoratedFeed feed) {
        if (h.flexibleRichTextView == null) {
            return;
        }
        BinderFeed bf = feed.getOriginalFeed();
        BinderFlow flow = bf.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (h.mNameAndTimeTextView != null) {
                int w = UIDevice.dip2px(context, 10.0f+10.0f)+h.mNameAndTimeTextView.getRealWidth();
                h.flexibleRichTextView.setMinWidth(w);
            }

        } else
            h.flexibleRichTextView.setMinWidth(0);
        BinderComment bc = bf.getBinderComment();
        if (null != bc) {
            String comment = bc.getRichText();
            if (TextUtils.isEmpty(comment)) {
                comment = bc.getText();
            }
            if (bc.isModified()) {
                // mark edited
                comment += "~!@#_EDIT_TAG_~!@#";

            }
            h.flexibleRichTextView.setText(comment);
        } else {
            h.flexibleRichTextView.setText("");
        }
        h.flexibleRichTextView.setTag(feed);
        if (null != h.pbSending) {
            // The sending spinner stays visible until the feed comes from the server.
            h.pbSending.setVisibility(bf.isServerFeed() ? View.GONE : View.VISIBLE);
        }
         updateFeedIcons(h, feed);
    }

    private boolean isGroupEnd(int position) {
        // Last item
        if (position >= (getCount()-1)) {
            return true;
        }
        BinderFeed fi = getItem(position+1).getOriginalFeed();
        BinderFeed fi2 = getItem(position).getOriginalFeed();
        int type = getItem(position+1).getFeedType();
        // Feed types 20, 21, 3 and 30 after this item, a different actor, or an expanded next item
        // all end the current group.
        if (type != 20
                && type != 21
                && type != 3
                && type != 30
                && TextUtils.equals(fi.getActor().getUserId(), fi2.getActor().getUserId())
                && !this.expandedStates.get(position+1)) {
            return false;
        }
        return true;
    }

    private boolean isReadReceiptShown() {
        // A non-null chatConfig overrides the feature flag completely.
        boolean isEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        if (chatConfig != null) {
            return chatConfig.isReadReceiptEnabled();
        }

        return isEnabled;
    }

    private void bindObjectOwner(ViewHolder holder, DecoratedFeed feed, boolean showsThumbnail) {
        BinderFeed bf = feed.getOriginalFeed();
        BinderPage page = bf.getFirstPage();
        BinderFile file = bf.getFile();
        // The owner is looked up on the feed's first page, then on the file's first page, and last
        // on the file's original resource.
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        UserObject owner = null;
        if (null != page) {
            owner = page.getCreator();
        }
        if (null == owner && file != null) {
            BinderResource res = file.getOriginalResource();
            if (res != null) {
                owner = res.getCreator();
            }
        }
        if (holder.objectOwner != null) {
            String name = UserNameUtil.getActorFullName(owner);
            // An empty owner name hides the "Uploaded by" line instead of showing it with a blank
            // name.
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            holder.objectOwner.setVisibility(visibility);
            if (!TextUtils.isEmpty(name)) {
                // Uploaded by {0}
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
            }
        }

        setFilePreview(holder, file, page, showsThumbnail);
    }

    private void bindFileFeed(ViewHolder holder, DecoratedFeed feed) {
        // Views are recycled, so every optional section is hidden first. Otherwise a file feed
        // could show another feed's audio, attachments or picture.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment bc = feed.getOriginalFeed().getPageComment();
        BinderPage bp = feed.getOriginalFeed().getFirstPage();

        // Pages of type 60 get a preview only when they have a thumbnail. Every other page type
        // always gets one.
        if (null != bp && (bp.getType() != 60 || bp.hasThumbnail())) {
            bindObjectOwner(holder, feed, true);
        }
        setReplyTitle(holder, BinderFeedUtil.getFileName(feed.getOriginalFeed()), true);
        bindCommentBody(holder, feed, bc);
    }

     private void bindContentWidth(ViewHolder h, DecoratedFeed df) {
        BinderFlow flow = df.getOriginalFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (h.contentContainer != null) {
                // Same rule as bindText, with a wider margin: 40dp plus the name/time width.
                int w = UIDevice.dip2px(context, 10.0f+30.0f)+h.mNameAndTimeTextView.getRealWidth() ;
                h.contentContainer.setMinimumWidth(w);
            }
        } else
            h.contentContainer.setMinimumWidth(0);

        if (h.voiceCommentHolder != null) {
            h.voiceCommentHolder.updateAudioState(df);
        }
         updateFeedIcons(h, df);
    }

    private void bindPreview(ViewHolder h, DecoratedFeed feed, Context context) {
        setFlowBaseFile(h, feed, context);
        setFlowAttachment(h, feed, context);
    }
    
    /**
     * Applies the sender-dependent text and icon colors to the message text,
     * the email indicator and the attachment icons.
     */
    private void applyViewColors(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        int textColor = 0;
        int iconColor = 0;
        if (df.isMyself()) {
            textColor = myTextColor;
            iconColor = fileCount;
        } else {
            textColor = otherTextColor;
            iconColor = incomingTextColorThree;
        }
        if (h.text != null && 0 != textColor) {
            h.text.setTextColor(textColor);
        }

        if (h.emailIndicator != null && 0 != iconColor) {
            h.emailIndicator.setDefaultColor(iconColor);
        }
        if (h.attachmentContainer == null) {
            return;
        }
        // With no icon color set, the attachment icons keep their own tint.
        if (0 == iconColor) {
            return;
        }
        ViewGroup view = h.attachmentContainer;
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every child of attachmentContainer must be a ViewGroup, or this cast throws
            // ClassCastException.
            ViewGroup v = (ViewGroup) h.attachmentContainer.getChildAt(i);
            View iconView = v.findViewById(R.id.iv_file_icon);
            View nameView = v.findViewById(R.id.tv_attachment_name);
            //设置新颜色
            if(null != iconView && iconView instanceof BrandingStateImageView)
            {
                ((BrandingStateImageView) iconView).setDefaultColor(iconColor);
                // Multiplying by black zeroes each RGB channel, then iconColor is added. Every
                // opaque pixel becomes iconColor and alpha is kept, so the icon is tinted solid.
                LightingColorFilter lcf = new LightingColorFilter(Color.BLACK, iconColor);
                ((BrandingStateImageView) iconView).setColorFilter(lcf);
            }
            if (null != nameView && nameView instanceof TextView) {

            }
        }
    }

    /**
     * Notifies the listener that an email attachment is to be shared.
     * @param feed the feed.
     * @param resourceIndex index of the attachment.
     */
    private void notifyEmailShare(DecoratedFeed feed, Integer resourceIndex) {
        // Without a listener or a feed, nothing is sent. The view argument is always null for this
        // notification.
        if (null != notificationListener) {
            if (null != feed) {
                this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, resourceIndex);
            }
        }
    }

     /**
      * Positions at or beyond getCount() count as a group start, so getItem is never asked for
      * them.
      */
     private boolean isGroupStart(int position) {
        if (position <= 1 || position >= getCount()) {
            return true;
        }
        BinderFeed fi = getItem(position-1).getOriginalFeed();
        BinderFeed fi2 = getItem(position).getOriginalFeed();
        int type = getItem(position-1).getFeedType();
        // Mirrors isGroupEnd, but reads the expanded state of this item rather than the
        // neighbour's. An expanded item therefore breaks the run before it.
        if (type != 20
                && type != 21
                && type != 3
                && type != 30
                && TextUtils.equals(fi.getActor().getUserId(), fi2.getActor().getUserId())
                && !this.expandedStates.get(position)) {
            return false;
        }
        return true;
    }

    private void applyTextColor(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        if (h.text != null && 0 != this.defaultTextColor) {
            h.text.setTextColor(this.defaultTextColor);
        }
    }

    /**
     * Direct meet check.
     */
    private static boolean isDirectMeet(DecoratedFeed feed) {
        int feedType = feed.getFeedType();
        if (feedType != 30) {
            return false;
        }
        BinderFeed bf = feed.getOriginalFeed();
        if (bf == null || bf.getMeet() == null) {
            return false;
        }

        UserBinder meet = bf.getMeet();
        // A UC meet counts as direct without checking its members.
        if(meet.isUCMeet()){
            return true;
        }
        BinderObject binder = meet.getInnerBinder();
        if (binder == null) {
            return false;
        }

        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return false;
        }

        boolean is2Members = (members.size() == 2);
        long meetTime = meet.getScheduledStartTime();
        // Otherwise it is direct only with exactly two members and a scheduled start time of 0. A
        // three-member meet, or one with a start time, is not direct.
        return is2Members && meetTime == 0;
    }

    private void bindEmailAttachments(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }
        List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
        if (attachments != null && attachments.size() > 0) {
            // Old attachment views are cleared before adding, so rebinding a recycled row does not
            // duplicate them.
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < attachments.size(); i++) {
                // Each view receives the attachment's index in the list, the same index used for
                // the share notification.
                addAttachmentView(holder.attachmentContainer, attachments.get(i), feed, i);
            }
            if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
                holder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindUnsupportedMessage(ViewHolder holder) {
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    private void bindTodoTitle(DecoratedFeed feed, ViewHolder holder, String todoText, boolean isCompleted, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(todoText)) {
                String newTodoText = todoText.replaceAll("\n", "");
                String content = "[TODOICON] " + newTodoText;
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(this.getFeedBadgeSpan(feed, FeedSpanType.TODO), content.indexOf("[TODOICON]"), content.indexOf("[TODOICON]") + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    StrikethroughSpan ss = new StrikethroughSpan();
                    style.setSpan(ss, content.length() - newTodoText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(style);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Update display name and msg send time
     */
    private void bindNameAndTime(ViewHolder h, DecoratedFeed feed) {
        BinderFeed bf = feed.getOriginalFeed();
        long time = bf.getTimestamp();
        String actorName;
        if (feed.getFeedType() == 10) {
            actorName = feed.getOriginalFeed().getSenderName();
            if (TextUtils.isEmpty(actorName)) {
                actorName = feed.getOriginalFeed().getSenderEmail();
            }
        } else {
            actorName = BinderFeedUtil.getActorFullName(bf);
        }

        if (h.mNameAndTimeTextView != null) {
            // The width is reset to WRAP_CONTENT because a recycled view may carry a width from an
            // earlier layout.
            ViewGroup.LayoutParams layoutParams = h.mNameAndTimeTextView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            h.mNameAndTimeTextView.setLayoutParams(layoutParams);

            if (0 != this.defaultTextColor) {
                h.mNameAndTimeTextView.setTimeTextColor(this.defaultTextColor);
            }

            //actor time in same line, if first item and not myself(不是自己)
            if (!feed.isMyself() && isGroupStart(getPosition(feed))) {
                if (0 != this.actorNameTextColor) {
                    h.mNameAndTimeTextView.setNameTextColor(this.actorNameTextColor);
                }
                h.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                h.mNameAndTimeTextView.setValues(actorName, " - " + DateFormatUtil.formatOnlyTime(time));
            } else {
                h.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                // Own messages and mid-group messages show only the time, with no separator.
                h.mNameAndTimeTextView.setValues("", DateFormatUtil.formatOnlyTime(time));
            }
        }
    }

    private void bindPageIndicator(ViewHolder h, BinderFeed bf) {
        if (h.pageIndicator == null || bf == null) {
            return;
        }

        if (!shouldShowFeed(bf)) {
            h.pageIndicator.setVisibility(View.GONE);
            return;
        }

        BinderPage bp = bf.getFirstPage();
        if (bp == null) {
            h.pageIndicator.setVisibility(View.GONE);
            return;
        }

        // The indicator is shown only when the first page has type 20.
        int visibility = bp.getType() == 20 ? View.VISIBLE : View.GONE;
        h.pageIndicator.setVisibility(visibility);
    }
}
