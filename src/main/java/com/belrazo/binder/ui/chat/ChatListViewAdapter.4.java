package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import dh.g_2;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chat list adapter over DecoratedFeed items. Each feed type gets two view types, one per bubble
 * side, and the adapter also serves as the click and long-click listener for its rows.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {

    private ColorFilter disabledFilter;
    private ColorFilter incomingColorFilter;
    private BinderMember currentMember;
    private Bitmap cachedBitmap;
    private Bitmap groupAvatarBitmap;
    private Bitmap pdfThumbBitmap;
    private Bitmap audioThumbBitmap;
    private BitmapDrawable quoteBadgeOther;
    private BitmapDrawable failedDrawable;
    private BitmapDrawable checkDrawable;
    private BitmapDrawable clockDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable imageIconDrawable;
    private BitmapDrawable audioDrawable;
    private BitmapDrawable attachmentDrawable;
    private BitmapDrawable linkIconDrawable;
    private BitmapDrawable failedDrawable2;

    private ChatListViewAdapterNotification notificationListener;

    private int fallbackTitleColor = 0;
    private int highlightColor = 0;
    private int myTextColor = 0;
    private int attachmentColor = 0;
    private int expandedIndex = 0;
    private int myActivatedIconColor = 0;
    private int otherTextColor = 0;
    private int actorNameTextColor = 0;
    private int otherActivatedIconColor = 0;
    private int myLinkColor = 0;
    private int otherLinkColor = 0;
    private int myQuoteColor = 0;
    private int otherQuoteColor = 0;
    private int timestampColor = 0;
    private int unreadColor = 0;
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
    private Context adapterContext;
    private List<Boolean> expandedStates;
    private ChatConfig chatConfig;
    private boolean showAvatars;

    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    public enum FilterType {
        NONE, CHAT
    }

    /**
     * Recycled bitmaps must not be drawn again, so the fields are nulled to keep them from being
     * reused. Tasks are cancelled with interruption allowed. When any tasks were pending,
     * pendingTasks ends up null, so later users of the map must check it for null.
     */
    public void cleanup() {
        if (null != cachedBitmap) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        if (null != groupAvatarBitmap) {
            groupAvatarBitmap.recycle();
            groupAvatarBitmap = null;
        }


        if (null != pdfThumbBitmap) {
            pdfThumbBitmap.recycle();
            pdfThumbBitmap = null;
        }

        if (null != audioThumbBitmap) {
            audioThumbBitmap.recycle();
            audioThumbBitmap = null;
        }


        if (null != pendingTasks && !pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> e : pendingTasks.entrySet()) {
                e.getValue().cancel(true);
            }
            pendingTasks = null;
        }
        quoteBadgeOther = null;
        failedDrawable = null;
        clockDrawable = null;
        checkDrawable = null;
        imageIconDrawable = null;
        fileIconDrawable = null;
        attachmentDrawable = null;
        audioDrawable = null;
        failedDrawable2 = null;
        linkIconDrawable = null;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest value getItemViewType can return. Feed types run up to 31,
        // so 31 * 2 + 1 = 63 is the top index, and 64 types are needed.
        return 64;
    }


    /**
     * Each feed type has two view types, one for each bubble side.
     *
     * @param position position of item in the list
     * @return item view type
     */
    @Override
    public int getItemViewType(int position) {
        // Worked example: a type 5 feed from someone else gives 5 * 2 + 1 = 11, and the same feed
        // sent by the current user gives 10. Type 16 always gets side 0. Type 30 picks its side
        // from isDirectMeet rather than from who sent it.
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so a row with no item is never handed a
            // recycled view.
            return -1;
        }

        int baseType = 0;
        if (feed.getFeedType() != 16) {
            if (feed.getFeedType() == 30) {
                baseType = isDirectMeet(feed) ? 0 : 1;
            } else if (!feed.isMyself()) {
                baseType = 1;
            }
        }

        return feed.getFeedType() * 2 + baseType;
    }


    @Override
    protected void bindView(View view, Context context, int pos) {

        // The row view must carry a ViewHolder under tag_key_2, because holder is dereferenced
        // without a null check. The bubble background under tag_key_1 may be absent.
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
        GradientDrawable bgDrawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
        DecoratedFeed feed = getItem(pos);
        if (feed == null) {
            return;
        }

        //set feed as tag to each control
        if (null != holder.pic) {
            holder.pic.setTag(feed);
        }

        if (null != holder.ivPlay) {
            holder.ivPlay.setTag(feed);
        }

        if (null != holder.layoutInfoHolder) {
            holder.layoutInfoHolder.setTag(feed);
        }

        if (null != holder.cancelButton) {
            holder.cancelButton.setTag(feed);
        }

        if (null != holder.text) {
            holder.text.setTag(feed);
        }

        if (null != holder.contentContainer) {
            holder.contentContainer.setTag(feed);
        }
        if (null != holder.replyTitle) {
            holder.replyTitle.setTag(feed);
        }

        if (null != holder.flexibleRichTextView) {
            holder.flexibleRichTextView.setTag(feed);
        }


        if (null != holder.attachmentContainer) {
            holder.attachmentContainer.setTag(feed);
        }

        if (null != holder.pageIndicator) {
            holder.pageIndicator.setTag(feed);
        }

        if (null != holder.tvAddMembers) {
            holder.tvAddMembers.setTag(feed);
        }
        if (null != holder.pbUploading) {
            holder.pbUploading.setTag(feed);
        }
        if (null != holder.ivReadStatus) {
            holder.ivReadStatus.setTag(feed);
        }
        if (null != holder.missedCallContainer) {
            holder.missedCallContainer.setTag(feed);
        }

        setTimestamp(holder, pos, feed.getOriginalFeed());

        boolean applyRadius = false;
        bindAvatar(holder, feed);

        updateExternalIndicator(holder, feed);
        bindNameAndTime(holder, feed);
        bindReadStatus(holder, feed);
        bindFavorite(holder, feed);
        switch (feed.getFeedType()) {
            case 0: {
                bindText(holder, feed);
            }
            break;

            case 1: {
                bindFileFeed(holder, feed);
            }
            break;

            case 2: {
                bindTodoTitle(holder, feed);
            }
            break;

            case 3:
            case 20:
            case 21:
            case 23: {
                bindDeletedFeedText(holder, feed, context);
            }
            break;

            case 5: {
                bindPreview(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 6: {
                bindTodo(holder, feed, context);
            }
            break;

            case 7: {
                bindEmail(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 8:
            case 12: {
                bindBookmark(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 9: {
                bindTransaction(holder, feed, context);
            }
            break;

            case 10: {
                bindVoiceFeed(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 11: {
                bindFileTitle(holder, feed, context);
            }
            break;

            case 14: {
                bindBinderInfo(holder, feed);
            }
            break;

            case 15: {
                bindMissedCall(holder, feed);
            }
            break;

            case 17: {
                bindTodoComment(holder, feed, context);
            }
            break;

            case 18: {
                bindMeetFeed(holder, feed, context);
            }
            break;

            case 19: {
                bindNoteTitle(holder, feed);
            }
            break;

            case 22:
                bindPositionComment(holder, feed);
                break;

            case 24:
                bindFeedContent3(holder, feed, context);
                break;

            case 25:
                bindPinnedPageFeed(holder, feed, context);
                break;

            case 26:
                bindNoteEditFeed(holder, feed);
                break;

            case 27:
                bindPinnedFileFeed(holder, feed, context);
                break;

            case 28: {
                bindContactVCard(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 29: {
                bindTransactionDetail(holder, feed, context);
            }
            break;

            case 30: {
                bindDirectMeetFeed(holder, feed);
            }
            break;

            case 31: {
                bindTransactionFeed(holder, feed);
            }
            break;

            default: {
                bindUnsupportedMessage(holder);
            }
            break;
        }

        // The bubble's top-left and top-right values, radius and rtlBottomRightRadius, are reused
        // below for the top corners of the picture. That is why radius is set to 0 in some
        // branches.
        float radius = adapterContext.getResources().getDimension(R.dimen.chat_bubble_radius);
        float rtlBottomRightRadius;

        if (null != bgDrawable) {
            float[] radiusArray;
            // Own bubbles always take fallbackTitleColor. Their right-hand corners go square
            // according to where the row sits in its group: in the middle, both right corners are
            // square; for the last row, only the top-right; for the first or a single row, only
            // the bottom-right.
            if (feed.isMyself()) {
                bgDrawable.setColor(fallbackTitleColor);
                if (!isGroupStart(pos) || isGroupEnd(pos)) {
                    if (!isGroupStart(pos) && !isGroupEnd(pos)) {
                        // Corner array order follows GradientDrawable: top-left, top-right,
                        // bottom-right, bottom-left, as x and y pairs.
                        radiusArray = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                        rtlBottomRightRadius = 0;
                    } else if (isGroupStart(pos) || !isGroupEnd(pos)) {
                        radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                        rtlBottomRightRadius = radius;
                    } else {
                        radiusArray = new float[]{radius, radius, 0, 0, radius, radius, radius, radius};
                        rtlBottomRightRadius = 0;
                    }
                } else {
                    radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                    rtlBottomRightRadius = radius;
                }
            } else {
                // A highlight color of 0 means unset, and the drawable keeps its current color. A
                // fully transparent color therefore cannot be applied here.
                if (0 != highlightColor) {
                    bgDrawable.setColor(highlightColor);
                }

                // Other users' bubbles square off the left-hand corners instead: both in the
                // middle, top-left for the last row, and bottom-left for the first or a single
                // row.
                if (!isGroupStart(pos) || isGroupEnd(pos)) {
                    if (!isGroupStart(pos) && !isGroupEnd(pos)) {
                        radiusArray = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                        rtlBottomRightRadius = radius;
                        radius = 0;
                    } else if (isGroupStart(pos) || !isGroupEnd(pos)) {
                        radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                        rtlBottomRightRadius = radius;
                    } else {
                        radiusArray = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
                        rtlBottomRightRadius = radius;
                        radius = 0;
                    }
                } else {
                    radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                    rtlBottomRightRadius = radius;
                }
            }
            bgDrawable.setCornerRadii(radiusArray);
        } else {
            // With no bubble background, pictures and titles below get square top corners.
            radius = 0;
            rtlBottomRightRadius = 0;
        }

        //Change radius if needed.
        if (applyRadius) {
            if (null != holder.picContainer && null != holder.picContainer.getBackground()) {
                // The picture container's background must be a GradientDrawable, and for these
                // types holder.pic must be a RoundImageView. Otherwise the casts throw.
                GradientDrawable picContainerDrawable = (GradientDrawable) holder.picContainer.getBackground();
                picContainerDrawable.setCornerRadii(new float[]{radius, radius, rtlBottomRightRadius, rtlBottomRightRadius, 0, 0, 0, 0});
            }

            if (null != holder.pic) {
                RoundImageView riv = (RoundImageView) holder.pic;
                riv.setRadius(radius, rtlBottomRightRadius, 0, 0);
            }
        }

        if (feed.getFeedType() == 29) {
            if(holder.title != null && holder.title.getBackground() != null) {
                // A fresh drawable is built on each bind, so the branding color and the corners
                // match the current row. It is only applied when the title already has a
                // background.
                GradientDrawable transTitleDrawable = new GradientDrawable();
                transTitleDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
                transTitleDrawable.setCornerRadii(new float[]{radius, radius, rtlBottomRightRadius, rtlBottomRightRadius, 0, 0, 0, 0});
                holder.title.setBackgroundDrawable(transTitleDrawable);
            }
        }
    }

    private void bindFeedContent3(ViewHolder holder, DecoratedFeed feed, Context context) {
        // Recycled rows may carry visibility from a previous feed, so every optional part is
        // hidden first. Only the branch chosen below shows what it needs. audioContainer,
        // attachmentContainer and replyComment must exist in this layout, because they are used
        // without a null check.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        if (null != holder.pbSending) {
            // The sending spinner stays visible until the feed comes from the server.
            if (feed.getOriginalFeed().isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }
        if (null != holder.pic) {
            holder.pic.setVisibility(View.GONE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if(null != holder.attachmentDeleteTv){
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if(null != holder.positionCommentPreview) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        switch (originalFeed.getType()) {
            // Dispatch is on the flow's base object type. A null flow, or an unlisted base type,
            // leaves the row with everything above hidden.
            case 102: {
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null)
                    return;
                final int baseObjectType = flow.getBaseObjectType();
                if (baseObjectType == 10) {
                    bindTextFeed(holder, feed, context);
                } else if (baseObjectType == 70) {
                    bindLinkFeed(holder, feed, context);
                } else if (baseObjectType == 60) {
                    bindTodoFeed(holder, feed, context);
                } else if (baseObjectType == 50) {
                    bindDefaultContent(holder, feed, context);
                } else if (baseObjectType == 80) {
                    bindDocumentFeed(holder, feed, context);
                }
                break;
            }
            case 260: {
                // Type 260 feeds that are not position-comment replies bind nothing beyond the
                // hidden defaults.
                if (originalFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentReplyFeed(holder, feed, context);
                }
            }
            break;
            case 630: {
                bindTextFeed(holder, feed, context);
            }
            break;
            case 632: {
                bindOverlayFeed(holder, feed, context);
            }
            break;
            case 635: {
                bindTodoFeed(holder, feed, context);
            }
            break;
            case 636: {
                bindDefaultContent(holder, feed, context);
            }
            break;
            case 637: {
                bindHeader(holder, feed, context);
            }
            break;
            case 640:
            case 720: {
                bindVideoFeed(holder, feed, context);
            }
            break;
            case 641:
            case 642:
            case 721:
            case 722: {
                bindImagePreview(holder, feed, context);
            }
            break;
            case 645: {
                bindAudioTextFeed(holder, feed, context);
            }
            break;
            case 646:
            case 726: {
                bindLinkedFeed(holder, feed, context);
            }
            break;
            case 647: {
                bindSpecialFeed(holder, feed, context);
            }
            break;
            case 724: {
                bindImageTextFeed(holder, feed, context);
            }
            break;
            // Unlisted feed types show only the cleared row.
            default:
                break;
        }
    }

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {

        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if (null != holder.pbSending) {
            if (feed.getOriginalFeed().isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }
        // The owner line and its text depend on a transaction being present. With no transaction,
        // the types below bind nothing more.
        BinderTransaction item = feed.getOriginalFeed().getTransaction();
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(item != null ? View.VISIBLE : View.GONE);
            if (item != null) {
                String ownerName = UserNameUtil.getActorFullName(item.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, ownerName));
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }
        if (null != holder.pic) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if(null != holder.attachmentDeleteTv){
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if(null != holder.positionCommentPreview) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        switch (originalFeed.getType()) {
            case 1222: {
                if (item == null)
                    return;
                bindReplyTitle(holder, feed, item);
                List<BinderTransaction.Step> steps = originalFeed.getSteps();
                if (originalFeed.isTransactionStatusUpdated() && steps != null) {
                    int i = 0;
                    String[] assigneeNames = new String[steps.size()];
                    for (BinderTransaction.Step step : steps) {
                        // Each step's assignee becomes an "@" mention, in step order. An empty
                        // step list yields no mentions.
                        assigneeNames[i] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        i++;
                    }
                    // The "[QUOTE]" marker is prefixed so a badge span can replace it. It is 7
                    // characters long, so the span always covers 0 to 7. For example,
                    // "[QUOTE]Updated" puts the badge over the first 7 characters, ahead of
                    // "Updated".
                    String status = "[QUOTE]" + ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, g_2.o(assigneeNames, " "));
                    SpannableStringBuilder builder = new SpannableStringBuilder(status);
                    builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                } else {
                    JSONObject statusObj = originalFeed.getTransactionDisplayStatus();
                    // Without a display status, no status line is shown, and replyComment stays
                    // hidden from the reset above.
                    if (statusObj == null) {
                        break;
                    }
                    String status = "[QUOTE]" + ApplicationDelegate.getString(R.string.Transaction_Updated, statusObj.optString("text"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(status);
                    builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                }
            }
            break;
            case 1225:
                if (item == null) {
                    break;
                }
                bindReplyTitle(holder, feed, item);
                String status = "[QUOTE]" + BinderFeedUtil.getSubmittedFeedMsg(originalFeed);
                SpannableStringBuilder builder = new SpannableStringBuilder(status);
                builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    holder.replyComment.setText(builder);
                }
                break;
            case 1227:
                if(item == null) {
                    break;
                }
                bindReplyTitle(holder, feed, item);
                String str = "[QUOTE]" + ApplicationDelegate.getString(R.string.Transaction_expired);
                SpannableStringBuilder builder1 = new SpannableStringBuilder(str);
                builder1.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), str.indexOf("[QUOTE]"), str.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    holder.replyComment.setText(builder1);
                }
                break;
        }
    }

    private void bindOverlayFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseFile(holder, feed, context);
        setFlowComment(holder, feed);
    }

    private void bindPositionCommentReplyFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBasePositionComment(holder, feed, context);
        setFlowComment(holder, feed);
    }

    private void bindSpecialFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowAbsTodo(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    /**
     * Filter chat list.
     */
    public void filter(FilterType type) {
        // Any type other than CHAT falls to the default branch.
        switch (type) {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
        }
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    /**
     * Matches by reference, not equals. Returns null when the feed is last or not in the list. The
     * scan is linear in the item count.
     */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        for (int i = 0; i < getCount(); i++) {
            if (feed != getItem(i)) {
                continue;
            }
            if (i == getCount() - 1) {
                return null;
            }
            return getItem(i + 1);
        }
        return null;
    }
}
