package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Adapter for the chat feed list. It binds each DecoratedFeed into a recycled ViewHolder, so every
 * bind method must reset any view it may have shown for an earlier feed.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG;

    private int highlightColor = 0;
    private int highlightTodoNameColor = 0;
    private Bitmap cachedBitmap;
    private ChatConfig chatConfig;
    /**
     * Colors default to 0, which means "not configured". setFlowAttachment treats 0 as a signal to
     * fall back to the grey or branding color instead of applying it.
     */
    private int myTextColor = 0;
    private int myAttachmentIndicatorColor = 0;
    private int myDeletedAttachmentColor = 0;
    private int myAttachmentColor = 0;
    private int linkCount = 0;
    private int myselfDueColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int otherAttachmentIndicatorColor = 0;
    private int otherDeletedAttachmentColor = 0;
    private int otherAttachmentColor = 0;
    private int defaultTextColor = 0;

    /**
     * Badge kinds passed to getFeedBadgeSpan. MEET is the badge used for binder flow titles.
     */
    enum FeedSpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * Binds the pinned-item banner. Before this is called, holder and feed may be null; both are
     * logged and skipped.
     */
    private void setFeedPin2(ViewHolder holder, DecoratedFeed feedObject, Context context) {
        if (holder == null || feedObject == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feedObject);
            return;
        }

        BinderFeed feed = feedObject.getOriginalFeed();
        if (feed == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        // The feed is stored as the view tag so it can be read back from the view when it is
        // clicked.
        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(feedObject);
        }

        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(feedObject);
        }

        // The subtitle, audio, picture and content views are hidden first, because the holder may
        // still show views from a different pin type. Each branch below re-shows only what it
        // needs.
        int contentType = feed.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null) {
            holder.tvPinSubtitle.setVisibility(View.GONE);
        }

        if (holder.pinAudioContainer != null) {
            holder.pinAudioContainer.setVisibility(View.GONE);
        }

        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }

        if (holder.tvPinContent != null) {
            holder.tvPinContent.setVisibility(View.GONE);
        }

        // 102: pinned comment, 200: pinned file
        if (contentType == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }

            BinderComment comment = feed.getBinderComment();
            if (comment != null) {
                //pin audio
                if (comment.hasMedia()) {
                    if (holder.pinAudioContainer != null) {
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    }

                    if (holder.voiceCommentHolder != null) {
                        holder.voiceCommentHolder.updateAudioState(feedObject);
                    }

                } else {
                    if (holder.tvPinContent != null) {
                        holder.tvPinContent.setVisibility(View.VISIBLE);
                        // Plain comments are shown wrapped in double quotes, e.g. "hello" with the
                        // quote marks included.
                        holder.tvPinContent.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String creator = UserNameUtil.getActorFullName(comment.getCommenter());
                // A missing name becomes "", so the subtitle reads "・time" rather than
                // "null・time".
                if (creator == null) {
                    creator = "";
                }

                final int hourFlag = AndroidUtils.getSystemHourFormat(getContext());
                // The hour flag follows the system 12/24-hour setting. It is OR-ed with the date
                // and time flags so both parts appear.
                String time = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), hourFlag | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    // Joins creator and time with a katakana middle dot, e.g. "Ann・Mar 3, 10:15
                    // AM".
                    holder.tvPinSubtitle.setText(String.format("%s\u30fb%s", creator, time));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feed)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feed));
            }
        } else if (contentType == 200) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }

            BinderPage page = feed.getFirstPage();
            BinderResource resource = feed.getResource();

            String name = null;
            if (resource != null) {
                name = resource.getName();
            }

            // The resource name is preferred; the first page's name is used only when the resource
            // name is null or empty.
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(name)) {
                    holder.tvPinSubtitle.setText(name);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }

            // A thumbnail is shown only when the feed has a first page.
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                MXImageLoader.loadPageThumbnail(page, holder.pic);
            }
        }
    }

    /**
     * Refreshes the upload, send and playback controls for a feed. feed and its original feed must
     * be non-null, because they are dereferenced without checks.
     */
    private void updateFeedControls(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindDefaultText(holder, feed);
        bindFileName(holder, feed, context);

        if (holder.playButton != null) {
            // The play button is hidden while the file is uploading; the cancel button and upload
            // progress bar are shown instead.
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }

        Object tag = feed.getTag();
        if (tag instanceof AudioFeedState) {
            AudioFeedState audioFeedState = (AudioFeedState) tag;
            if (holder.playButton != null) {
                // The icon reflects the audio state stored as the feed tag: stop while PLAYING,
                // play otherwise.
                if (audioFeedState == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.pbSending != null) {
            BinderFeed originalFeed = feed.getOriginalFeed();
            BinderPage firstPage = originalFeed.getFirstPage();
            boolean isVisible;
            // A feed whose first page is missing or not yet a server page counts as still sending.
            // In that case the spinner is shown and play is disabled.
            if (firstPage == null || !firstPage.isServerPage()) {
                isVisible = true;
            } else {
                isVisible = false;
            }
            holder.pbSending.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (holder.playButton != null) {
                holder.playButton.setEnabled(!isVisible);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // Total progress is truncated to an int for the progress bar, e.g. 42.9 becomes 42.
            holder.pbUploading.setProgress((int) feed.getOriginalFeed().getTotalProgress());
        }

        updateFeedIcons(holder, feed);
    }

    private void setFlowComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        bindCommentBody(holder, feed, feed.getOriginalFeed().getFlowComment());
    }

    /**
     * Shows the first file of the flow reference as an attachment. Colors depend on whether the
     * current user sent the feed and whether the referenced file is deleted.
     */
    private void setFlowAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFeed feedObject = feed.getOriginalFeed();

        FlowReference flowReference = feedObject.getFlowReference();
        if (flowReference != null) {
            boolean isRefFileDeleted = flowReference.isDeleted();
            int textColor;
            int rightColor;
            if (feed.isMyself()) {
                if (isRefFileDeleted) {
                    textColor = myDeletedAttachmentColor;
                } else {
                    textColor = myAttachmentColor;
                }
                rightColor = myAttachmentIndicatorColor;
            } else {
                if (isRefFileDeleted) {
                    textColor = otherDeletedAttachmentColor;
                } else {
                    textColor = otherAttachmentColor;
                }
                rightColor = otherAttachmentIndicatorColor;
            }
            List<EntityBase> files = flowReference.getFiles();
            // Only the first file is shown. When its page name is empty, a default name is derived
            // from the file's first page.
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String fileName = BinderPageUtil.getPageName(file);
                    if (TextUtils.isEmpty(fileName) && (file instanceof BinderFile)) {
                        fileName = BinderPageUtil.getDefaultFileName(((BinderFile) file).getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }

            if (isRefFileDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                // If no deleted color is configured, grey is used.
                holder.attachmentName.setTextColor(textColor == 0 ? ApplicationDelegate.getColor(R.color.mxGrey20) : textColor);
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                if (textColor == 0) {
                    // If no attachment color is configured, the org branding color is used. On
                    // Android Q and later, force dark is turned off for this view so the branding
                    // color is not recolored by the automatic dark theme.
                    holder.attachmentName.setTextColor(OrgBranding.getInstance().getBrandingColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        holder.attachmentName.setForceDarkAllowed(false);
                    }
                } else {
                    holder.attachmentName.setTextColor(textColor);
                }
            }

            // The indicator keeps its current colors when no indicator color is configured.
            // Deleted files use the plain default color and the inactive state.
            if (holder.attachmentIndicator != null && rightColor != 0) {
                if (isRefFileDeleted) {
                    holder.attachmentIndicator.setDefaultColor(rightColor);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(rightColor);
                    holder.attachmentIndicator.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feedObject);
        }
    }

    private void setFlowBaseComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderComment) {
            BinderComment binderComment = (BinderComment) entity;

            String text;
            if (binderComment.hasMedia()) {
                text = "[" + ApplicationDelegate.getString(R.string.audio) + "]";
            } else {
                text = binderComment.getText();
            }

            setReplyTitle(holder, text, false);
        }
    }

    private void setFlowBaseFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        BinderFile file = null;
        BinderPage binderPage = null;
        UserObject owner = null;
        String fileName = "";

        // The base object may be a file or a single page. Either way, both the file and a page are
        // resolved so the preview and owner can be found.
        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            binderPage = file.getFirstPage();
            fileName = file.getName();
        } else if (entity instanceof BinderPage) {
            binderPage = (BinderPage) entity;
            file = binderPage.getFile();
            fileName = file.getName();
        }

        // use the binderPage and file objects that got above to get the creator.
        if (binderPage != null) {
            owner = binderPage.getCreator();
        }

        if (owner == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null)
                owner = resource.getCreator();
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }
        setReplyTitle(holder, fileName, true);
        if (holder.objectOwner != null) {
            String creator = UserNameUtil.getActorFullName(owner);
            // The "Uploaded by" line is hidden when no creator name can be resolved.
            if (TextUtils.isEmpty(creator)) {
                holder.objectOwner.setVisibility(View.GONE);
            } else {
                holder.objectOwner.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(creator)) {
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, creator));
            }
        }

        setFilePreview(holder, file, binderPage, true);

    }

    private void setFlowBasePositionComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderPositionComment) {
            BinderPositionComment binderComment = (BinderPositionComment) entity;

            BinderPage page = binderComment.getPage();

            String text = BinderCommentUtil.getComment(binderComment);
            // The reply title is left unchanged when the comment text is empty.
            if (!TextUtils.isEmpty(text))
                setReplyTitle(holder, text, true);

            // The position-comment preview needs a live page, so a missing or deleted page only
            // logs a warning.
            if (page == null || page.isDeleted()) {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            } else {
                setPositionCommentView(holder, page, binderComment, feed);
            }
        }
    }

    private void setFlowAbsTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        AbsTodo flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        String text = flowObject.getName();
        // The title is bound only when the name is non-empty; the completion state is passed so
        // the title can reflect it.
        if (!TextUtils.isEmpty(text)) {
            bindTodoTitle(feed, holder, text, flowObject.isCompleted(), context);
        }

    }

    private void setFlowBinder(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        UserBinder binder = null;
        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof UserBinder) {
            binder = (UserBinder) entity;
        }

        if (binder == null) {
            return;
        }

        String text = binder.getName();
        if (!TextUtils.isEmpty(text)) {
            // Newlines are removed from the name, and a "[ICONTAG] " placeholder is put in front
            // of it. The 9-character placeholder is then covered by the MEET badge span. For
            // example, name "Team" gives "[ICONTAG] Team", with the span over indices 0 to 9.
            text = "[ICONTAG] " + text.replaceAll("\n", "");
            SpannableString titleString = new SpannableString(text);
            titleString.setSpan(getFeedBadgeSpan(feed, FeedSpanType.MEET), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(titleString)) {
                    holder.replyTitle.setText(titleString);
                } else {
                    holder.replyTitle.setText("");
                }
            }
        }
    }

    private void setFlowSignature(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObject = flow.getBaseObject();
        SignatureFile signatureFile = null;
        if (baseObject instanceof SignatureFile) {
            signatureFile = (SignatureFile) baseObject;
        }
        if (signatureFile == null) {
            return;
        }
        String title = signatureFile.getName();
        // The title is set only when the signature file has a name; the "Created by" line is
        // always shown.
        if (!TextUtils.isEmpty(title)) {
            setReplyTitle(holder, title, true);
        }
        BinderFile binderFile = (BinderFile) baseObject;
        BinderPage binderPage = binderFile.getFirstPage();
        BinderMember creator = signatureFile.getCreator();

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String owner = UserNameUtil.getActorFullName((UserObject) creator);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, owner));
        }
        setFilePreview(holder, binderFile, binderPage, false);
    }


    private void setFlowBinderTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;
        BinderTodo todo = null;
        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderTodo) {
            todo = (BinderTodo) entity;
        }

        if (todo == null) {
            return;
        }

        String text = todo.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoTitle(feed, holder, text, todo.isCompleted(), context);
        }

    }

    private void setFlowTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null)
            return;
        BinderTransaction transaction = null;
        EntityBase entity = flow.getBaseObject();
        if (entity instanceof BinderTransaction) {
            transaction = (BinderTransaction) entity;
        }
        if (transaction == null) {
            return;
        }
        String title = transaction.getTitle();
        // An empty title is written as "" so a recycled holder does not keep an earlier feed's
        // title.
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }

        // Transactions show a fixed logo instead of a thumbnail. The container background is
        // cleared so no earlier preview background remains behind the logo.
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String owner = UserNameUtil.getActorFullName(transaction.getCreator());
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, owner));
        }
    }
}
