package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * View Adapter in the Chat stream for binders
 *
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements
        View.OnClickListener, View.OnLongClickListener {
    private int fallbackTitleColor = 0;
    private int attachmentColor = 0;
    private int fileCount = 0;
    private int expandedIndex = 0;
    private int myActivatedIconColor = 0;
    private int myselfDueColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int incomingTextColorThree = 0;
    private int contactCount = 0;
    private int emailCount = 0;
    private ColorFilter incomingColorFilter;
    private ColorFilter disabledFilter;

    private Context context;

    enum FeedSpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    private void bindTransactionStatus(ViewHolder viewHolder, DecoratedFeed feed) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        String statusString = "";
        String stepInfo = "";
        int status = transaction.getStatus();

        // Statuses of 30 and above are final. A static icon replaces the progress ring, and the
        // icon stays "canceled" unless the status is exactly 30.
        if (status >= 30) {
            // The status view is made visible only when there is display text. Otherwise its
            // visibility is left as it was.
            if (transaction.getDisplayStatus().length() > 0) {
                viewHolder.transactionStatusView.setVisibility(View.VISIBLE);
                viewHolder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }
            viewHolder.transactionProgressView.setVisibility(View.GONE);
            viewHolder.tranProgressIv.setVisibility(View.VISIBLE);

            if (viewHolder.transactionStepInfo1 != null) {
                viewHolder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                viewHolder.transactionStepInfo1.setTextColor(context.getResources().getColor(
                        R.color.mxGrey60));
            }
            int iconResId = R.drawable.ic_trans_canceled;
            if (status == 30) {
                statusString = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_required);
                iconResId = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                statusString = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_allowed);
                // Statuses 40 and 50 share the same text and differ only in the style of the
                // status view.
                viewHolder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                statusString = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_allowed);
                viewHolder.transactionStatusView.setExpiredStyle();
            }

            viewHolder.tranProgressIv.setImageResource(iconResId);
        } else {
            viewHolder.transactionStatusView.setVisibility(View.GONE);
            viewHolder.transactionProgressView.setVisibility(View.VISIBLE);
            viewHolder.tranProgressIv.setVisibility(View.GONE);
            if (viewHolder.transactionStepInfo1 != null) {
                viewHolder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.chat_feed_text_size_large));
                viewHolder.transactionStepInfo1.setTextColor(context.getResources().getColor(
                        R.color.mxGrey90));
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);
            // Integer.MIN_VALUE marks "no step found" for both order numbers. Every branch below
            // tests for it before comparing order numbers.
            int inProgressOrderNumber = Integer.MIN_VALUE;
            boolean waitingForResult = false;
            int index = 0;
            int myInProgressOrderNumber = Integer.MIN_VALUE;
            int myInProgressStepIndex = 0;

            // Locate the first pending step and the current user's relevant step
            for (BinderTransaction.Step step : steps) {
                // Incremented before use, so index is 1-based. Every read through steps.get() must
                // subtract one.
                index++;
                int stepStatus = step.getStatus();
                // Statuses 0 and 10 count as pending. After sorting, the first pending step fixes
                // inProgressOrderNumber. Later pending steps only match it again when they share
                // that order number, so it never moves.
                if (stepStatus == 0 || stepStatus == 10) {
                    if (inProgressOrderNumber == Integer.MIN_VALUE
                            || inProgressOrderNumber == step.getOrderNumber()) {
                        inProgressOrderNumber = step.getOrderNumber();
                    }
                } else if (stepStatus == 30 && !waitingForResult) {
                    waitingForResult = true;
                }
                UserObject assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    // Any step assigned to the current user is recorded here, whatever its status.
                    // So DISABLE below means only that the user has no step at all.
                    if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                        myInProgressOrderNumber = step.getOrderNumber();
                        myInProgressStepIndex = index;
                    } else {
                        // myInProgressStepIndex is 1-based, hence the minus one. Once the user's
                        // recorded step has a status above 10, a later step of theirs replaces it.
                        // So the user's first step that has not finished is kept. For example,
                        // with the user's steps at positions 2 and 5 and step 2 at status 20, the
                        // index moves to 5.
                        if (steps.get(myInProgressStepIndex - 1).getStatus() > 10) {
                            myInProgressOrderNumber = step.getOrderNumber();
                            myInProgressStepIndex = index;
                        }
                    }
                }
            }

            TransactionProgressView.Status progressStatus;
            // With no pending step the ring is DONE. With no step of the user's it is DISABLE,
            // otherwise PROGRESS.
            if (inProgressOrderNumber == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DONE;
            } else if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DISABLE;
            } else {
                progressStatus = TransactionProgressView.Status.PROGRESS;
            }
            int nBeforeYou = 0;
            int nDone = 0;

            // nDone counts every step not at status 0 or 10. nBeforeYou counts pending steps whose
            // order number is below the user's. For example, with the user at order 3 and pending
            // steps at orders 1, 2 and 3, nBeforeYou is 2.
            for (BinderTransaction.Step step : steps) {
                if (step.getStatus() == 0
                        || step.getStatus() == 10) {
                    // When the user has no step, pending steps are skipped for nBeforeYou, but
                    // nDone is still counted in the else branch.
                    if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                        continue;
                    }
                    if (myInProgressOrderNumber > step.getOrderNumber()) {
                        nBeforeYou++;
                    } else {
                        @SuppressWarnings("unused")
                        int orderNumber = step.getOrderNumber();
                    }
                } else {
                    nDone++;
                }
            }

            if (inProgressOrderNumber == Integer.MIN_VALUE) {
                statusString = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                statusString = ApplicationDelegate.getString(R.string.In_progress_);
                // Remaining is total minus done. For example, 5 steps with 2 done shows 3.
                stepInfo = ApplicationDelegate.getString(R.string.remaining,
                        (steps.size() - nDone));
            } else if (myInProgressOrderNumber == inProgressOrderNumber) {
                // The user's own step at status 20 means they have finished while others at the
                // same order number are still pending.
                if (steps.get(myInProgressStepIndex - 1).getStatus() == 20) {
                    statusString = ApplicationDelegate.getString(R.string.Youre_done);
                    stepInfo = ApplicationDelegate.getString(R.string.remaining,
                            (steps.size() - nDone));
                } else if (steps.get(myInProgressStepIndex - 1).getStatus() == 20) {
                    statusString = ApplicationDelegate.getString(R.string.Canceled);
                    stepInfo = ApplicationDelegate.getString(R.string.Process_canceled);
                } else {
                    statusString = ApplicationDelegate.getString(R.string.Its_your_turn);
                    stepInfo = ApplicationDelegate.getString(R.string.Waiting_on_your_input);

                    if (null != viewHolder.reviewButton) {
                        viewHolder.reviewButton
                                .setVisibility(
                                        status == 10 ? View.VISIBLE
                                                : View.GONE);
                        viewHolder.reviewButton.setTag(feed);
                    }
                }
            } else if (myInProgressOrderNumber > inProgressOrderNumber) {
                statusString = ApplicationDelegate.getString(R.string.Awaiting_Input);
                stepInfo = ApplicationDelegate.getString(R.string.before_you, nBeforeYou);
            } else if (myInProgressOrderNumber < inProgressOrderNumber) {
                statusString = ApplicationDelegate.getString(R.string.Youre_done);
                stepInfo = ApplicationDelegate.getString(R.string.remaining,
                        (steps.size() - nDone));
            }

            viewHolder.transactionProgressView.setMaxNum(steps.size());
            viewHolder.transactionProgressView
                    .setProgressNum(inProgressOrderNumber == Integer.MIN_VALUE ? steps.size()
                            : nDone);
            viewHolder.transactionProgressView.setStartAngle(-90);
            viewHolder.transactionProgressView.setStatus(progressStatus);
        }
        // An empty string leaves the text view unchanged. The null checks allow layouts that lack
        // these views.
        if (!TextUtils.isEmpty(statusString) && viewHolder.transactionStepInfo1 != null) {
            viewHolder.transactionStepInfo1.setText(statusString);
        }

        // This view is only ever made visible here, never hidden.
        if (!TextUtils.isEmpty(stepInfo) && viewHolder.transactionStepInfo2 != null) {
            viewHolder.transactionStepInfo2.setVisibility(View.VISIBLE);
            viewHolder.transactionStepInfo2.setText(stepInfo);
        }
    }

    /**
     * Show the comment in the layout
     *
     * @param viewHolder
     * @param feed
     */
    private void bindComment(ViewHolder viewHolder, DecoratedFeed feed) {
        // A null feed leaves the comment views untouched.
        if (feed == null) {
            return;
        }

        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        bindCommentBody(viewHolder, feed, comment);
    }

    private void bindFeedContent(final ViewHolder viewHolder, final DecoratedFeed data, Context context) {
        setFlowBaseComment(viewHolder, data, context);
        setFlowAttachment(viewHolder, data, context);
    }

    private void applyIconColorFilter(DecoratedFeed data, ViewHolder viewHolder) {
        if (data == null) {
            return;
        }
        ColorFilter filter = null;
        // Own feeds use the disabled filter, others the incoming filter. If the chosen filter is
        // null, the icons keep whatever filter they already had.
        if (data.isMyself()) {
            filter = disabledFilter;
        } else {
            filter = incomingColorFilter;
        }

        if (filter == null) {
            return;
        }
        if (null != viewHolder.dueDateIv) {
            viewHolder.dueDateIv.setColorFilter(filter);
        }
        if (null != viewHolder.checklistIv) {
            viewHolder.checklistIv.setColorFilter(filter);
        }
        if (null != viewHolder.assignIv) {
            viewHolder.assignIv.setColorFilter(filter);
        }
        if (null != viewHolder.priorityIv) {
            viewHolder.priorityIv.setColorFilter(filter);
        }
    }

    private void updateExternalIndicator(ViewHolder viewHolder, DecoratedFeed data) {
        if (viewHolder.externalIndicator != null) {
            BinderMember actor;
            // Own feeds and feed type 10 never show the external badge.
            if (data.isMyself() || data.getFeedType() == 10) {
                viewHolder.externalIndicator.setVisibility(View.GONE);
            } else {
                actor = data.getOriginalFeed().getActor();
                // The external badge appears only on the last item of a group, with the flag on,
                // for a viewer who belongs to an organisation, when the actor's org differs from
                // the viewer's.
                if (isGroupEnd(getPosition(data))
                        && Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator)
                        && MyProfileInteractorImpl.getInstance().isOrgMember()
                        && !actor.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    viewHolder.externalIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.externalIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Show the comment content in the layout
     *
     * @param viewHolder
     * @param feed
     * @param comment
     */
    private void bindCommentBody(ViewHolder viewHolder, DecoratedFeed feed, BinderComment comment) {
        if (comment != null) {
            // Comments with media are shown through the audio views instead of the reply text.
            if (comment.hasMedia()) {
                if (viewHolder.audioContainer != null) {
                    viewHolder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (viewHolder.voiceCommentHolder != null) {
                    viewHolder.voiceCommentHolder.setNeedFixed(true);
                    viewHolder.voiceCommentHolder.updateAudioState(feed);
                }
            } else {
                // The 7-character "[QUOTE]" prefix is where the badge span goes. Because it is
                // prepended, indexOf finds it at 0 even if the comment text also contains
                // "[QUOTE]".
                String qoute = "[QUOTE]" + BinderCommentUtil.getComment(comment);
                SpannableStringBuilder ssb = new SpannableStringBuilder(qoute);
                ssb.setSpan(getFeedBadgeSpan(feed, FeedSpanType.QUOTE),
                        qoute.indexOf("[QUOTE]"), qoute.indexOf("[QUOTE]") + 7,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (viewHolder.replyComment != null) {
                    viewHolder.replyComment.setVisibility(View.VISIBLE);
                    if (comment.isModified()) {
                        // Edited comments get an edit tag added to the spanned text.
                        viewHolder.replyComment.setText(EditTagUtil.getEditTagString(ssb));
                    } else {
                        viewHolder.replyComment.setText(ssb);
                    }
                    Linkify.addLinks(viewHolder.replyComment, Linkify.EMAIL_ADDRESSES |
                            Linkify.PHONE_NUMBERS);
                    EditTagUtil.addMXWebLinks(viewHolder.replyComment, ssb);
                }
            }
        }
    }

    private void bindDefaultText(ViewHolder viewHolder, DecoratedFeed feed) {
        setFeedPicture(viewHolder, feed, false);
    }

    private void bindFileTitle(ViewHolder viewHolder, DecoratedFeed data) {
        BinderFeed feed = data.getOriginalFeed();
        SignatureFile signFile = feed.getSignatureFile();
        String fileName = SignUtils.getSignatureFileName(feed);
        int color = 0;
        int titleColor = 0;
        // Own feeds and others' feeds take different colour fields. A value of 0 in any of them
        // means use the grey fallback below.
        if (data.isMyself()) {
            color = fileCount;
            titleColor = attachmentColor;
        } else {
            color = incomingTextColorThree;
            titleColor = otherTitleColor;
        }

        String text = "";
        // Newlines are removed so the name stays on one line. The "[TAGICON] " prefix is where the
        // 9-character badge span goes.
        fileName = "[TAGICON] " + fileName.replaceAll("\n", "");
        boolean bFeedPicture = false;
        // Text is built only for feed type 1200, and only some sign statuses fill it.
        if (feed.getType() == 1200) {
            int signStatus = signFile.getSignStatus();
            // A feed picture is kept only for status 20 and for a self-signed status 30. Every
            // other case clears it.
            bFeedPicture = true;
            switch (signStatus) {
            case 0: {
                if (feed.getSignee().isCompleted()) {
                    text = ApplicationDelegate.getString(R.string.Signed_, fileName);
                }
                bFeedPicture = false;
                break;
            }
            case 20: {
                text = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, fileName);
                break;
            }
            case 40: {
                text = ApplicationDelegate.getString(R.string.Declined_to_sign_, fileName);
                bFeedPicture = false;
                break;
            }
            case 30: {
                if (feed.isSelfSigned()) {
                    text = ApplicationDelegate.getString(R.string.Signed_, fileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.Signing_completed_, fileName);
                    bFeedPicture = false;
                }
                break;
            }
            default: {
                bFeedPicture = false;
            }
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(getFeedBadgeSpan(data, FeedSpanType.FILE), text.indexOf("[TAGICON]"),
                text.indexOf("[TAGICON]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span covers everything before the file name, on the rule that the formatted
        // string ends with the name. For example, with 30 characters of text and an 18-character
        // name, the first 12 are coloured. A colour of 0 means unset and falls back to grey.
        ssb.setSpan(new ForegroundColorSpan(color == 0 ? ApplicationDelegate
                .getColor(R.color.mxGrey40) : color), 0, text.length() - fileName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.title.setText(ssb);
        // Resets the title to wrap_content in both directions, replacing whatever params the
        // reused view had.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.title.setLayoutParams(llp);
        viewHolder.title.setTextColor(titleColor == 0 ? context.getResources().getColor(
                R.color.mxGrey60) : titleColor);

        if (bFeedPicture) {
            updateFeedIcons(viewHolder, data);
        } else {
            // Passing null to updateFeedIcons is how the icons are cleared when there is no feed
            // picture.
            updateFeedIcons(viewHolder, null);
        }
    }

    private void bindTodoAttachment(ViewHolder viewHolder, DecoratedFeed data) {
        if (data == null) {
            return;
        }
        BinderReference todoAttachment = data.getOriginalFeed().getTodoReference();
        if (todoAttachment != null) {
            boolean isDeleted = todoAttachment.isDeleted();
            int color = 0;
            if (data.isMyself()) {
                color = isDeleted ? expandedIndex : myActivatedIconColor;
            } else {
                color = isDeleted ? contactCount : emailCount;
            }
            List<EntityBase> files = todoAttachment.getFiles();
            // Only the first attached file is named, and the container stays as it was if there
            // are no files.
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String pageName = BinderPageUtil.getPageName(file);
                    viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
                    viewHolder.attachmentName.setText(pageName);
                }
            }
            if (isDeleted) {
                viewHolder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                viewHolder.attachmentName.setTextColor(color == 0 ? ApplicationDelegate
                        .getColor(R.color.mxGrey20) : color);
            } else {
                viewHolder.attachmentDeleteTv.setVisibility(View.GONE);
                // With no configured colour the organisation branding colour is used.
                if (color == 0) {
                    viewHolder.attachmentName.setTextColor(OrgBranding.getInstance()
                            .getBrandingColor());
                    // setForceDarkAllowed exists only from Android Q. Turning it off keeps the
                    // branding colour from being recoloured in dark mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        viewHolder.attachmentName.setForceDarkAllowed(false);
                    }
                } else {
                    viewHolder.attachmentName.setTextColor(color);
                }
            }
        }
    }

    private void bindFavorite(ViewHolder viewHolder, DecoratedFeed data) {
        if (data == null) {
            return;
        }
        if (viewHolder.favorite != null) {
            viewHolder.favorite.setVisibility(data.getOriginalFeed().isFavorite() ? View.VISIBLE
                    : View.GONE);
        }
    }

}
