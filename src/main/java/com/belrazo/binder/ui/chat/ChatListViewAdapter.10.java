package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    private ChatListViewAdapterNotification notification;
    private Context context;

    /**
     * A color of 0 means "not set". Every setter skips a 0 color and leaves the view's current
     * color, so a color whose int value is 0 can never be applied.
     */
    private int myTextColor = 0;
    private int attachmentColor = 0;
    /**
     * Used as the link color for the user's own feeds.
     */
    private int linkCount = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;

    private int incomingTextColorSix = 0;
    private int defaultTextColor = 0;

    // per position: whether the timestamp is shown
    private List<Boolean> expandedStates;


    /**
     * A null feed is hidden. Type 200 is hidden only for create subtypes 5 and 6. The listed types
     * are always hidden, and every other type is shown.
     */
    private boolean shouldShowFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }
        switch (feed.getType()) {
            case 200:
                int createSubType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                return 5 == createSubType || 6 == createSubType ? false : true;
            case 100:
            case 101:
            case 102:
            case 250:
            case 270:
            case 271:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
            default:
                return true;
        }
    }

    /**
     * set the quoted text before the communication message text
     */
    private void setReplyTitle(ViewHolder holder, String replyTitleStr, boolean hasQuoteContent) {

        if (holder.replyTitle != null) {

            // An empty or null title clears the view, so a recycled row does not keep the previous
            // quote.
            if (!TextUtils.isEmpty(replyTitleStr)) {
                // strip line breaks from the title
                replyTitleStr = replyTitleStr.replaceAll("\n", "");
                holder.replyTitle.setText(replyTitleStr);
            } else {
                holder.replyTitle.setText("");
            }

        }

    }

    /**
     * set a proper color to the voice feed timer base on the feed type - incoming feed and outgoing
     * feed
     */
    private void setVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder voiceFeedView) {

        if (feed == null || voiceFeedView == null)
            return;

        int tempColor = 0;
        if (feed.isMyself()) {
            tempColor = myTextColor;
        } else {
            tempColor = otherTextColor;
        }

        if (tempColor != 0) {
            voiceFeedView.setTimerTextColor(tempColor);
        }

    }

    /**
     * set the proper color of item's text base on the feed type - incoming feed and outgoing feed
     */
    private void setTitleColors(DecoratedFeed feed, final ViewHolder holder) {

        if (feed == null || holder == null)
            return;

        int titleColor = 0;
        // This local shadows the field. For own feeds it takes the value of this.attachmentColor,
        // and for others it takes otherTitleColor.
        int attachmentColor = 0;
        if (feed.isMyself()) {
            titleColor = myTextColor;
            attachmentColor = this.attachmentColor;
        } else {
            titleColor = otherTextColor;
            attachmentColor = otherTitleColor;
        }

        if (holder.title != null && titleColor != 0)
            holder.title.setTextColor(titleColor);
        if (holder.subtext != null && titleColor != 0)
            holder.subtext.setTextColor(titleColor);
        if (holder.weblinkUrl != null && attachmentColor != 0)
            holder.weblinkUrl.setTextColor(attachmentColor);

    }

    private void setFeedPicture(final ViewHolder holder, DecoratedFeed feed, boolean isAnimate) {

        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderFlow todo = binderFeed.getFlow();

        int minWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);

        if (todo != null && todo.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int dateWidth = holder.mNameAndTimeTextView.getRealWidth()
                        + UIDevice.dip2px(context, 40);
                if (dateWidth > minWidth) {
                    holder.picContainer.setMinimumWidth(dateWidth);
                } else {
                    holder.picContainer.setMinimumWidth(minWidth);
                }
            }
        } else {
            holder.picContainer.setMinimumWidth(minWidth);
        }

        if (holder.pageCountTv != null) {
            // Hidden first, so a recycled row does not show a stale count. It becomes visible
            // again only for files with more than one page.
            holder.pageCountTv.setVisibility(View.GONE);
        }

        final BinderPage page = binderFeed.getFirstPage();
        BinderFile file = null;
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        // Feed type 22 previews the original signature file; every other type uses the feed's
        // file.
        if (feed.getFeedType() == 22) {
            file = binderFeed.getOriginalSignatureFile();
        } else {
            file = binderFeed.getFile();
        }
        // With no page, a file-type icon is shown in a container of 1.2x by 1x the minimum width.
        // For example, a 100px minimum gives 120x100.
        if (page == null) {
            // No page: display the file type icon instead.
            holder.picContainer.setMinimumWidth((int) (minWidth * 1.2));
            holder.picContainer.setMinimumHeight(minWidth * 1);
            holder.pic.setVisibility(View.VISIBLE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic
                        .getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource resource = binderFeed.getResource();
            // Falls back to the resource's file only when the feed itself has none.
            if (file == null && resource != null) {
                file = resource.getFile();
            }

            if (file != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }

        } else {
            holder.picContainer.setMinimumWidth(minWidth);
            holder.picContainer.setMinimumHeight(minWidth);
            holder.pic.setVisibility(View.VISIBLE);

            int count = 0;
            if (file != null) {
                count = file.getPageCount();
            }

            if (holder.pageCountTv != null && count > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages,
                        count));
            }
            float imgScale = ImageUtil.getImageRatioForFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int imgViewW = (int) (imgScale * page.getWidth());
            int imgViewH = (int) (imgScale * page.getHeight());

            int maxW = context.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);

            // If the scaled size is zero, a square of maxW is used. If either side exceeds maxW,
            // the longer side is clamped to maxW and the other side keeps the page's aspect ratio.
            // For example, a 2000x1000 page with maxW 600 gives 600x300.
            if (imgViewW == 0 || imgViewH == 0) {
                imgViewW = maxW;
                imgViewH = maxW;
            } else if (imgViewW > maxW || imgViewH > maxW) {
                if (imgViewW > imgViewH) {
                    imgViewW = maxW;
                    imgViewH = (int) ((float) page.getHeight() / page.getWidth() * maxW);
                } else {
                    imgViewW = (int) ((float) page.getWidth() / page.getHeight() * maxW);
                    imgViewH = maxW;
                }
            }
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic
                        .getLayoutParams();
                params.width = imgViewW;
                params.height = imgViewH;
                holder.pic.setLayoutParams(params);
            }

            final Drawable drawable = BinderPageUtil.createWhiteboardHolder(imgViewW,
                    imgViewH);
            // A GIF is loaded at once when on Wi-Fi, when the original is already local, when
            // there is no original resource, or when the original is at most 2097152 bytes (2
            // MiB). Otherwise the play button is shown instead.
            if (isAnimate && page.isGif()) {
                // large GIFs off Wi-Fi wait for the play button
                if (AndroidUtils.isWifiConnected()
                        || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }

                    BinderPageUtil.showOriginalResource(page, holder.pic, drawable);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        // The page and the target image view are kept on the button under
                        // tag_key_1 and tag_key_2, so a later click can reach both.
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, imgViewW, imgViewH);
            }
        }
    }

    /**
     * Builds "<due text> [ICONTAG] <name>". The grey prefix ends where badgeText starts. The
     * 9-character "[ICONTAG]" marker is covered by the badge span, and the strikethrough covers
     * only the name. For example, with the name "Ship" and a due text of length L: grey spans
     * 0..L, the icon spans L+1..L+10, and the strike spans L+11..L+15.
     */
    private void setTodoText(ViewHolder holder, DecoratedFeed feed) {

        BinderFeed binderFeed = feed.getOriginalFeed();

        String badgeText = "";
        SpanType spanType = null;
        String todoText = "";
        boolean isCompleted = false;

        if (binderFeed.getType() == 610) {
            spanType = SpanType.TODO;
            todoText = binderFeed.getActivityTodo().getName();
            badgeText = " [ICONTAG] " + todoText;
            binderFeed.getTodoDueDate();
            isCompleted = binderFeed.getActivityTodo().isCompleted();
        } else {
            AbsTodo flow = binderFeed.getFlow();
            if (flow != null) {
                binderFeed.getDueDate();
                spanType = SpanType.TODO;
                todoText = flow.getName();
                isCompleted = flow.isCompleted();
                if (spanType != null) {
                    badgeText = " [ICONTAG] " + todoText;
                } else {
                    badgeText = " " + todoText;
                }
            }
        }
        String todoDue = ApplicationDelegate.getString(R.string.feed_todo_due_today);

        String text = todoDue + badgeText;
        SpannableString sb = new SpannableString(text);

        // add badge icon
        if (spanType != null) {
            Object quoteFeedSpan = getFeedBadgeSpan(feed, spanType);
            // indexOf returns the first marker, which sits before the name, so a name that
            // contains the same marker cannot move the icon.
            sb.setSpan(quoteFeedSpan, text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sb.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey40)), 0,
                text.length() - badgeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isCompleted) {
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            sb.setSpan(strikethroughSpan, text.length() - todoText.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(sb);
        }

    }

    /**
     * set color of the page count label base on the feed type - income feed or outgoing feed
     */
    private void setPageCountColors(DecoratedFeed feed, ViewHolder holder) {

        if (feed == null || holder == null)
            return;

        // Own feeds use myTextColor and others use otherTextColor. The count label shows white
        // text on that color, and the title takes the same color.
        int pageCountColor = 0;
        if (feed.isMyself()) {
            pageCountColor = this.myTextColor;
        } else {
            pageCountColor = this.otherTextColor;
        }

        if (pageCountColor == 0)
            return;

        if (holder.pageCountTv != null) {
            holder.pageCountTv.setTextColor(context.getResources()
                    .getColor(R.color.white));
            holder.pageCountTv.setBackgroundColor(pageCountColor);
        }

        if (holder.title != null) {
            holder.title.setTextColor(pageCountColor);
        }

    }

    /**
     * Shows the comment's position on the page preview, using the page thumbnail when there is one.
     */
    private void showPositionPreview(final ViewHolder holder, final BinderPage page,
                                     final BinderPositionComment comment) {

        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        String filePath = page.getThumbnailPath();
        if (TextUtils.isEmpty(filePath)) {

            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable holderDrawable = BinderPageUtil
                            .createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(holderDrawable),
                            comment
                                    .getPagePosition(),
                            (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(),
                            page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(filePath,
                            comment
                                    .getPagePosition(),
                            (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(),
                            page.getRotation());
                }
            });
        }
    }

    /**
     * The position preview takes the place of the picture container. The feed is stored as the
     * preview's tag.
     */
    private void setPositionCommentView(final ViewHolder holder, final BinderPage page,
                                        final BinderPositionComment comment, final DecoratedFeed feed) {

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }

        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);

        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, comment);

    }

    /**
     * A null page hides the picture container, the image, and the owner label, then returns. For a
     * type-60 page without a thumbnail, the container wraps a fixed weblink icon.
     */
    private void setFilePreview(final ViewHolder holder, BinderFile file, final BinderPage page, boolean isAnimate) {

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
        }

        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
            return;
        }

        if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.picContainer.setLayoutParams(params);
            holder.pic.setImageResource(R.drawable.weblink);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            float imgScale = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int imgViewW = (int) (imgScale * page.getWidth());
            int imgViewH = (int) (imgScale * page.getHeight());

            // A zero scaled size falls back to the fixed small reply width and height.
            if (imgViewW == 0 || imgViewH == 0) {
                imgViewW = context.getResources().getDimensionPixelSize(
                        R.dimen.chat_reply_page_max_width_s);
                imgViewH = context.getResources().getDimensionPixelSize(
                        R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                int size = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);

                ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
                // Each side is raised to at least chat_reply_page_min_size. For example, with a
                // minimum of 48, a 120x30 image gets a 120x48 container.
                params.width = imgViewW >= size ? imgViewW : size;
                params.height = imgViewH >= size ? imgViewH : size;
                holder.picContainer.setLayoutParams(params);
            }

            final Drawable drawable = BinderPageUtil.createWhiteboardHolder(imgViewW,
                    imgViewH);
            if (isAnimate && page.isGif()) {
                if (AndroidUtils.isWifiConnected()
                        || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }

                    BinderPageUtil.showOriginalResource(page, holder.pic, drawable);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, imgViewW, imgViewH);
            }
        }
    }

    /**
     * Rows whose position is beyond expandedStates are left untouched. The list must be set before
     * binding, and its entries must be non-null because they are unboxed.
     */
    private void setTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        if (holder.timestamp != null && position < expandedStates.size()) {
            if (defaultTextColor != 0) {
                holder.timestamp.setTextColor(defaultTextColor);
            }
            boolean isExpanded = expandedStates.get(position);
            if (isExpanded) {
                long timestamp = feed.getTimestamp();
                String timestampS = DateFormatUtil.formatDate(timestamp);
                holder.timestamp.setText(timestampS);
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    private void setTextViewColors(DecoratedFeed feed, View textView) {

        if (feed == null || textView == null)
            return;

        int textColor = 0;
        int linkColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor;
            linkColor = this.linkCount;
        } else {
            textColor = otherTextColor;
            linkColor = incomingTextColorSix;
        }

        // FlexibleRichTextView is tested before TextView so that its own color setters are used.
        // Views of any other type are left unchanged.
        if (textView instanceof FlexibleRichTextView) {
            if (textColor != 0)
                ((FlexibleRichTextView) textView).setTextColor(textColor);
            if (linkColor != 0)
                ((FlexibleRichTextView) textView).setLinkTextColor(linkColor);
        } else if (textView instanceof TextView) {
            if (textColor != 0)
                ((TextView) textView).setTextColor(textColor);
            if (linkColor != 0)
                ((TextView) textView).setLinkTextColor(linkColor);
        }

    }

    /**
     * A null vCard, or any exception while reading it, changes the feed's type to 8 and refreshes
     * the list so the row is rebound as that type. This happens only when vcfName exists, because
     * the change is posted through that view.
     */
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, VCard vCard) {
        if (vCard == null) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            String formattedName = "";
            String givenName = "";
            String family = "";
            List<Photo> photos;
            if (holder.saveContact != null) {
                // The parsed vCard is kept on the save-contact view under tag_key_2.
                holder.saveContact.setTag(R.id.tag_key_2, vCard);
            }
            feed.setContactVCard(vCard);
            SimpleProperty fn = vCard.getFormattedName();
            if (fn != null) {
                // The formatted-name property's value is cast to String. Any failure here falls
                // into the catch below.
                formattedName = (String) fn.getValue();
            }
            StructuredName name = vCard.getStructuredName();
            if (name != null) {
                givenName = name.getGiven();
                family = name.getFamily();
            }
            photos = vCard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                // Only the first photo is used. The initials from the given and family names serve
                // as the avatar's fallback text.
                Photo photo = photos.get(0);
                byte[] data = photo.getData();
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setImageByte(data, UserNameUtil.getInitials(givenName, family));
                }
            } else {
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setAvatarPicture(null, UserNameUtil.getInitials(givenName, family));
                }
            }
            if (holder.vcfName != null) {
                holder.vcfName.setText(formattedName);
                holder.vcfName.setVisibility(View.VISIBLE);
            }
            if (holder.pbLoading != null) {
                holder.pbLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }
}
