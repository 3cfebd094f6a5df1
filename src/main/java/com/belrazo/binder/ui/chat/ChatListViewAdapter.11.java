package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;

    private ChatConfig chatConfig;
    private ChatListViewAdapterNotification notificationListener;

    /**
     * These colours start at 0. getFeedBadgeSpan treats 0 as "don't tint", so badges stay untinted
     * until the fields are given a value.
     */
    private int attachmentColor = 0;
    private int incomingTextColor = 0;
    private int otherTitleColor = 0;
    private int incomingTextColorThree = 0;
    private int linkColor = 0;

    public enum FilterType {
        NONE,
        CHAT
    }

    public static class ViewHolder {

        public ViewGroup itemView;

        public MXAvatarImageView avatar;
        public ImageView externalIndicator;
        public TextView title;
        public FlexibleRichTextView flexibleRichTextView;
        public TextView text;
        public TextView subtext;
        public TextView saveContact;

        public TextView replyTitle;
        public TextView replyComment;

        public ImageView ivReadStatus;

        public ImageView checklistIv;

        public ImageView favorite;
        public ImageView ivPlay;

        public BrandingStateImageView todoCheckbox;
        public TextView todoTitle;
        public TextView tranExpiryDateTv;
        public ImageView tranProgressIv;
        public TransactionProgressView transactionProgressView;
        public TransactionStatusView2 transactionStatusView;
        public TextView transactionStepInfo1;
        public TextView transactionStepInfo2;
        public TextView attachmentName;
        public TextView attachmentDeleteTv;
        public BrandingStateImageView emailIndicator;
        public BrandingStateImageView attachmentIndicator;
        public TextView pageCountTv;
        public TextView weblinkUrl;
        public TextView objectOwner;
        public TextView extraInfo1;
        public BrandingTextView updateLatestVersion;
        public BrandingStateButton actionButton;
        public TextView timestamp;
        public NameAndTimeTextView mNameAndTimeTextView;
        public ProgressBar pbLoading;
        public LinearLayout pinContainer;
        public TextView tvPinTitle;
        public TextView tvPinContent;
        public TextView tvPinSubtitle;
        public TextView tvMediaLen;
        public ViewGroup picContainer;
        public ViewGroup pinPicContainer;
        public ViewGroup pinAudioContainer;
        public ViewGroup meetContainer;
        public ViewGroup meetSubInfoContainer;
        public TextView meetRepeat;
        public TextView meetScheduledTime;
        public TextView meetCancelInfo;
        public TextView meetRecordTv;
        public ViewGroup joinContainer;
        public ImageView pic;
        public ImageView pageIndicator;
        public ImageView note;
        public TextView tvAllPinnedItems;
        public TextView tvDescription;
        public TextView tvBinderTopic;
        public TextView tvMembersCount;
        public TextView tvAddMembers;
        public ProgressBar pbSending;
        public ProgressBar pbUploading;
        public ProgressBar pbAudioProgress;
        public ImageView playButton;
        public Button reviewButton;
        public ImageView cancelButton;
        public ImageView share;
        public ImageView picSmall;
        public LinearLayout assignContainer;
        public ImageView priorityIv;
        public ImageView dueDateIv;
        public ImageView assignIv;
        public Space space;
        public View[] dividers;
        public PositionCommentPreview positionCommentPreview;
        public View lineView;

        public LinearLayout tranCardsLayout;
        public TextView reKeyTitle;
        public View reContainer;
        public View missedCallContainer;
        public TextView missedCallText;

        public MXAvatarImageView vcfAvatar;
        public TextView vcfName;
        public ViewGroup layoutInfoHolder;
        public ViewGroup attachmentContainer;
        public ViewGroup contentContainer;
        public ViewGroup playContainer;
        public LinearLayout audioContainer;

        public VoiceFeedHolder voiceCommentHolder;

        /**
         * Releases only the main picture and the avatar. Other image views in the holder are left
         * as they are.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    public enum ChatListViewAdapterNotificationType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE,
        TODO, TODO_ACTIVITIES, NOTE, CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE, BEGINNING_EMAIL_TO_BINDER, PLAY_MEET_RECORDING, JOIN_MEET,
        ALL_PINNED_ITEMS, CANCEL_UPLOADING, MXBUTTON, SIGN, FLOW, FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE, SAVE_CONTACT,
        SHOW_CONTACT_DETAILS, INITIATE_AUDIO_CALL
    }

    public interface ChatListViewAdapterNotification {
        /**
         * data depends on the type. For EMAIL_RESOURCE and EMAIL_RESOURCE_SHARE raised from
         * attachment rows, it is the row position as an Integer.
         */
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed vo, View viewClicked, Object data);

        void onProgressbarUpdate(ProgressBar pb, TextView sizeTV, boolean isNetworkAvailable);
    }

    /**
     * Each lookup may return null because row layouts differ. Only views that exist get
     * configured.
     */
    private void bindCommonViews(ViewHolder holder, View v) {
        // External indicator
        holder.externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);

        holder.pbSending = (ProgressBar) v.findViewById(R.id.pb_chat_sending);

        holder.contentContainer = (ViewGroup) v.findViewById(R.id.layout_info_container);

        holder.avatar = (MXAvatarImageView) v.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            // 2 is the border width passed to MXAvatarImageView, drawn in white around the avatar.
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            // Avatar taps and long presses are routed to this adapter's own onClick/onLongClick,
            // not to a per-row listener.
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }

        holder.timestamp = (TextView) v.findViewById(R.id.tv_timer_stamp);

        holder.mNameAndTimeTextView = (NameAndTimeTextView) v.findViewById(R.id.tv_actor_name);

        holder.ivReadStatus = (ImageView) v.findViewById(R.id.iv_read_status);
        if (holder.ivReadStatus != null) {
            // The read-status icon is clickable, but only for click, not long click.
            holder.ivReadStatus.setOnClickListener(this);
        }

        // Is it bookmark
        holder.favorite = (ImageView) v.findViewById(R.id.iv_chat_bookmark);
    }

    /**
     * Looks up the four indicator icons before bindFeedIndicators, so that call sees this row's
     * views. Any of them may be null.
     */
    private void bindFeedViews(DecoratedFeed ct, ViewHolder holder, View v) {
        holder.priorityIv = (ImageView) v.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = (ImageView) v.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = (ImageView) v.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = (ImageView) v.findViewById(R.id.ic_chat_feed_checklist);
        bindFeedIndicators(ct, holder);
    }

    /**
     * clear attachment container
     */
    private void clearAttachments(ViewHolder holder) {
        // Null-safe, so a holder whose layout lacks an attachment container or dividers can still
        // be passed.
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }
        if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
            // Only the first divider is hidden. Any others keep their current visibility.
            holder.dividers[0].setVisibility(View.GONE);
        }
    }

    /**
     * add attachment's view
     */
    private void addAttachmentView(ViewGroup parentView, BinderResource resource, final DecoratedFeed ct, final int position) {
        View v = null;
        // The layout variant follows the sender: the user's own feeds inflate the "to" row, and
        // everyone else's inflate the "from" row.
        if (ct.isMyself()) {
            v = View.inflate(parentView.getContext(), R.layout.row_attachment_to, null);
        } else {
            v = View.inflate(parentView.getContext(), R.layout.row_attachment_from, null);
        }
        if (v != null) {

            // attachment name
            TextView attNameTV = (TextView) v.findViewById(R.id.tv_attachment_name);
            if (attNameTV != null) {
                attNameTV.setText(resource.getName());
                // The listener captures ct and position as they were at inflation. A row built for
                // one feed keeps reporting that feed.
                attNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResource(ct, position);
                    }
                });
            }

            // share button
            ImageView share = (ImageView) v.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailShare(ct, position);
                    }
                });
                // The share button shows only if branding offers sharing and chatConfig allows
                // file sharing. When chatConfig is null, branding alone decides.
                boolean isBrandingEnable = Branding.getInstance().hasShareOption();
                if (chatConfig != null) {
                    if (isBrandingEnable && chatConfig.isShareFileEnabled()) {
                        isBrandingEnable = true;
                    } else {
                        isBrandingEnable = false;
                    }
                }
                if (!isBrandingEnable) {
                    share.setVisibility(View.GONE);
                }
            }
            parentView.addView(v);
            // Called once per attachment added, so adding N attachments refreshes the list N
            // times.
            notifyDataSetChanged();
        }
    }

    /**
     * The row position travels as the listener's data argument, and viewClicked is always null
     * here. Nothing is sent when there is no listener or no feed.
     */
    private void notifyEmailResource(final DecoratedFeed ct, Integer data) {
        if (notificationListener != null && ct != null) {
            notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, ct, null, data);
        }
    }

    /**
     * Builds the badge image span for a feed, tinted by feed type and sender.
     */
    private ImageSpan getFeedBadgeSpan(DecoratedFeed ct, SpanType spanType) {
        BitmapDrawable drawable = null;
        int color = 0;

        // Colour choice keys on the raw feed type, not on spanType. Feeds from the current user
        // get the "my" colour; others get the title colour or the quote colour.
        switch (ct.getFeedType()) {
            case 3:
            case 20:
            case 21:
            case 23:
                color = linkColor;
                break;
            case 2:
            case 24:
            case 25:
                if (spanType == SpanType.QUOTE) {
                    color = (ct.isMyself()) ? incomingTextColor : incomingTextColorThree;
                } else {
                    color = (ct.isMyself()) ? attachmentColor : otherTitleColor;
                }
                break;
            default:
                color = ct.isMyself() ? attachmentColor : otherTitleColor;
                break;
        }
        // Only QUOTE badges sit on the line bottom. Every other badge aligns to the text baseline.
        int alignment = ImageSpan.ALIGN_BASELINE;
        switch (spanType) {
            case QUOTE: {
                alignment = ImageSpan.ALIGN_BOTTOM;
                if (ct.isMyself()) {
                    // Each cached badge is one instance per (spanType, sender) pair and is shared
                    // by every row that shows it. failedDrawable holds the quote badge for the
                    // user's own feeds.
                    if (failedDrawable == null) {
                        failedDrawable = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    // With color 0 no filter is set here, so the shared drawable keeps whatever
                    // filter an earlier call left on it.
                    if (color != 0) {
                        // Multiplying by black zeroes RGB, and adding the colour then paints every
                        // opaque pixel that colour while alpha is kept. Pixel (200,100,50) with
                        // colour 0x336699 becomes (0x33,0x66,0x99).
                        failedDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = failedDrawable;
                } else {
                    if (quoteBadgeOther == null) {
                        quoteBadgeOther = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        quoteBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = quoteBadgeOther;
                }
            }
            break;
            case TRANSACTION: {
                if (ct.isMyself()) {
                    if (failedDrawable2 == null) {
                        failedDrawable2 = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        failedDrawable2.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = failedDrawable2;
                } else {
                    if (linkIconDrawable == null) {
                        linkIconDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        linkIconDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = linkIconDrawable;
                }
            }
            break;
            case MEET:
                if (ct.isMyself()) {
                    if (imageIconDrawable == null) {
                        imageIconDrawable = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        imageIconDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = imageIconDrawable;
                } else {
                    if (fileIconDrawable == null) {
                        fileIconDrawable = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        fileIconDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = fileIconDrawable;
                }
                break;
            case FILE: {
                BinderFeed feed = ct.getOriginalFeed();
                SignatureFile signatureFile = feed.getSignatureFile();
                // This path builds a new drawable on every call instead of using the cache. The
                // branding filter therefore stays off clockDrawable and checkDrawable, which other
                // rows share.
                if (feed.getType() == 1200 && signatureFile != null
                        && signatureFile.getSignStatus() == 30
                        && !feed.isSelfSigned()) {
                    drawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else if (ct.isMyself()) {
                    if (clockDrawable == null) {
                        clockDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        clockDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = clockDrawable;
                } else {
                    if (checkDrawable == null) {
                        checkDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        checkDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = checkDrawable;
                }
            }
            break;
            case TODO:
                if (ct.isMyself()) {
                    if (attachmentDrawable == null) {
                        attachmentDrawable = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        attachmentDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = attachmentDrawable;
                } else {
                    if (audioDrawable == null) {
                        audioDrawable = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        audioDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = audioDrawable;
                }
        }

        // Returns null rather than an ImageSpan with no drawable.
        if (drawable == null)
            return null;

        return new ImageSpan(drawable, alignment);
    }

    /**
     * load the badge drawable from id
     */
    private BitmapDrawable loadBadgeDrawable(int id) {
        // Bounds must be set by hand, because ImageSpan draws the drawable at its bounds and the
        // default bounds are empty.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id));
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // A resource that does not decode to a bitmap gives an intrinsic size of -1. Clamping to 0
        // leaves an empty badge rather than negative bounds.
        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
        return drawable;
    }

    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * Lazily created badge caches, one per span type and sender side. Names do not match their
     * contents; see getFeedBadgeSpan for which badge each holds.
     */
    private BitmapDrawable imageIconDrawable;
    private BitmapDrawable audioDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable clockDrawable;
    private BitmapDrawable quoteBadgeOther;
    private BitmapDrawable checkDrawable;
    private BitmapDrawable linkIconDrawable;
    private BitmapDrawable attachmentDrawable;
    private BitmapDrawable failedDrawable;
    private BitmapDrawable failedDrawable2;
}
