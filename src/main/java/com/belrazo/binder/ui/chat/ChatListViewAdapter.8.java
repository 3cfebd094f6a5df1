package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Adapter for chat feed rows; it is the click and long-click listener for views inside the rows.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements
        View.OnClickListener, View.OnLongClickListener {

    private static final String TAG;
    private int fallbackTitleColor;
    private int myTextColor;
    private int attachmentColor;
    private int fileCount;
    private int mySecondaryColor;
    private int myActivatedIconColor;
    private int otherTextColor;
    private int otherTitleColor;
    private int incomingTextColorThree;
    private int emailCount;
    private Context context;
    protected BinderChatProvider mDataProvider;
    private ChatConfig chatConfig;

    /**
     * Kinds of badge span passed to getFeedBadgeSpan.
     */
    enum SpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Fills the transaction card either with a fixed status icon for finished transactions or with
     * a progress ring and a per-user step message.
     */
    private void updateTransactionView(ViewHolder holder, DecoratedFeed decoratedFeed) {
        BinderTransaction transaction = decoratedFeed.getOriginalFeed().getTransaction();
        String stepTitle = null;
        String stepDetail = null;
        int transStatus = transaction.getStatus();
        // Statuses of 30 and above take the finished layout with a fixed icon instead of the
        // progress ring. Only 30, 40 and 50 set step text; any other value here leaves both texts
        // unset.
        if (transStatus >= 30) {
            if (transaction.getDisplayStatus().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }

            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);

            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }

            // The canceled icon is the default, so only status 30 switches to the completed icon.
            int resId = R.drawable.ic_trans_canceled;
            if (transStatus == 30) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_completed);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_required);
                resId = R.drawable.ic_trans_completed;
            } else if (transStatus == 40) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_canceled);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (transStatus == 50) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_canceled);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }

            holder.tranProgressIv.setImageResource(resId);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);

            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            // Both loops and the steps.get() lookup below depend on the order this call leaves in
            // the list, so it must run before any of them.
            TransactionUtil.sort(steps);

            // Integer.MIN_VALUE marks "no step found"; a real order number equal to it would be
            // treated as none.
            int firstPendingStep = Integer.MIN_VALUE;
            int myFirstPendingStep = Integer.MIN_VALUE;
            int stepIndex = 0;
            int completedStepCount = 0;
            int myFirstPendingStepIndex = 0;
            // stepIndex is 1-based because it is incremented before use, which is why steps.get()
            // below subtracts one.
            for (BinderTransaction.Step step : steps) {
                stepIndex++;
                List<BinderTransaction.ActionLog> stepLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (stepLogs != null && stepLogs.size() > 0)
                    lastLog = stepLogs.get(stepLogs.size() - 1);
                // A step counts as completed as soon as it has any action log; the log's content
                // is not examined.
                if (lastLog != null) {//Complete
                    completedStepCount++;
                } else {
                    // Keeps the order number of the first pending step in list order; the equality
                    // test only rewrites the same value.
                    if (firstPendingStep == Integer.MIN_VALUE || firstPendingStep == step.getOrderNumber())
                        firstPendingStep = step.getOrderNumber();
                }

                // first step assigned to me
                UserObject assignee = step.getAssignee();
                // Despite its name, myFirstPendingStep records the first step assigned to the
                // current user whether or not that step already has action logs; only the first
                // such step counts.
                if (assignee != null && assignee.isMyself()) {
                    if (myFirstPendingStep == Integer.MIN_VALUE) {
                        myFirstPendingStep = step.getOrderNumber();
                        myFirstPendingStepIndex = stepIndex;
                    }
                }
            }


            // DONE when nothing is pending, DISABLE when steps are pending but none is assigned to
            // the user, PROGRESS otherwise.
            TransactionProgressView.Status s = TransactionProgressView.Status.PROGRESS;
            if (firstPendingStep == Integer.MIN_VALUE) {
                s = TransactionProgressView.Status.DONE;
            } else {
                if (myFirstPendingStep == Integer.MIN_VALUE) {
                    s = TransactionProgressView.Status.DISABLE;
                }
            }

            // Counts pending steps ordered before the user's step, shown as the "before you"
            // number. With order numbers 1, 2, 3 all pending and the user on 3, firstPendingStep
            // is 1, this count is 2, and the row reads Awaiting Input with 2 before you.
            int mineIgnoredCount = 0;
            for (BinderTransaction.Step step : steps) {
                List<BinderTransaction.ActionLog> stepLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (stepLogs != null && stepLogs.size() > 0)
                    lastLog = stepLogs.get(stepLogs.size() - 1);

                if (lastLog == null) {
                    if (myFirstPendingStep != Integer.MIN_VALUE) {
                        if (myFirstPendingStep > step.getOrderNumber()) {
                            mineIgnoredCount++;
                        }
                    }
                }
            }
            if (firstPendingStep == Integer.MIN_VALUE) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_completed);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myFirstPendingStep == Integer.MIN_VALUE) {
                stepTitle = ApplicationDelegate.getString(R.string.In_progress_);
                stepDetail = ApplicationDelegate.getString(R.string.remaining, (steps.size() - completedStepCount));
            } else {
                // Order numbers decide the message: equal means it is the user's turn, a later
                // user step means others must act first, and an earlier one means the user's step
                // has been passed, shown as done.
                if (myFirstPendingStep == firstPendingStep) {
                    // It's your turn
                    if (steps.get(myFirstPendingStepIndex - 1).getStatus() == 20) {
                        stepTitle = ApplicationDelegate.getString(R.string.Youre_done);
                        stepDetail = ApplicationDelegate.getString(R.string.remaining, (steps.size() - completedStepCount));
                    } else if (steps.get(myFirstPendingStepIndex - 1).getStatus() == 20) {
                        stepTitle = ApplicationDelegate.getString(R.string.Canceled);
                        stepDetail = ApplicationDelegate.getString(R.string.Process_canceled);
                    } else {
                        stepTitle = ApplicationDelegate.getString(R.string.Its_your_turn);
                        stepDetail = ApplicationDelegate.getString(R.string.Waiting_on_your_input);
                        if (holder.reviewButton != null) {
                            // The review button is shown only while the transaction status is 10;
                            // it carries the feed as its tag for the click handler.
                            holder.reviewButton.setVisibility(transStatus == 10 ? View.VISIBLE : View.GONE);
                            holder.reviewButton.setTag(decoratedFeed);
                        }
                    }
                } else if (myFirstPendingStep > firstPendingStep) {
                    // Not my turn
                    stepTitle = ApplicationDelegate.getString(R.string.Awaiting_Input);
                    stepDetail = ApplicationDelegate.getString(R.string.before_you, mineIgnoredCount);
                } else if (myFirstPendingStep < firstPendingStep) {
                    stepTitle = ApplicationDelegate.getString(R.string.Youre_done);
                    stepDetail = ApplicationDelegate.getString(R.string.remaining,
                            (steps.size() - completedStepCount));
                }
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            // With no pending step the ring is shown full; otherwise it shows completed steps, so
            // 2 logged steps out of 5 draw 2 of 5.
            holder.transactionProgressView.setProgressNum(firstPendingStep == Integer.MIN_VALUE ? steps.size() : completedStepCount);
            holder.transactionProgressView.setStartAngle(-90);
            holder.transactionProgressView.setStatus(s);
        }

        // An empty title or detail leaves the text view as it was, so it keeps whatever it showed
        // last.
        if (!TextUtils.isEmpty(stepTitle) && holder.transactionStepInfo1 != null) {
            holder.transactionStepInfo1.setText(stepTitle);
        }
        if (!TextUtils.isEmpty(stepDetail) && holder.transactionStepInfo2 != null) {
            // The detail view is only ever made visible here, never hidden.
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepDetail);
        }
    }

    // Reads the original feed; the result is not used.
    private void ensureOriginalFeed(ViewHolder holder, DecoratedFeed decoratedFeed) {
        decoratedFeed.getOriginalFeed();
    }

    private void bindMissedCall(ViewHolder holder, DecoratedFeed decoratedFeed) {
        if (holder.missedCallText != null) {
            String txtMissedCall = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME,
                    DateFormatUtil.formatOnlyTime(decoratedFeed.getOriginalFeed()
                            .getMeetEndedTime()));
            holder.missedCallText.setText(txtMissedCall);
        }

        // The click listener is set only for direct meets; other rows are left with whatever
        // listener they had.
        if (holder.missedCallContainer != null && isDirectMeet(decoratedFeed)) {
            holder.missedCallContainer.setOnClickListener(this);
        }
    }

    private void bindFileTitle(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        bindObjectOwner(holder, decoratedFeed, true);
        if (holder.title != null) {
            holder.title.setTag(decoratedFeed);
            String largeFileName = BinderFeedUtil.getFileName(decoratedFeed.getOriginalFeed());
            if (!TextUtils.isEmpty(largeFileName)) {
                holder.title.setText(largeFileName);
            } else {
                // Clearing to an empty string keeps a reused title from showing the previous row's
                // file name.
                holder.title.setText("");
            }
        }

    }

    /**
     * Bind position comment preview image and comment (if available)
     */
    private void bindPositionComment(ViewHolder holder, DecoratedFeed decoratedFeed) {
        BinderFeed binderFeed = decoratedFeed.getOriginalFeed();
        BinderPositionComment strokeComment = binderFeed.getPositionComment();
        // Without a position comment nothing in the row is touched, only a warning is logged.
        if (strokeComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage rowPage = strokeComment.getPage();

        if (holder.pbSending != null) {
            // The sending indicator stays visible until the feed comes from the server.
            if (binderFeed.isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.positionCommentPreview.setTag(decoratedFeed);

        showPositionPreview(holder, rowPage, strokeComment);

        String comment = BinderCommentUtil.getComment(strokeComment);
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.VISIBLE);
            // Modified comments are passed through getEditTagString before URL spans are applied;
            // unmodified ones get URL spans only.
            if (strokeComment.isModified()) {
                SpannableStringBuilder sb = new SpannableStringBuilder(comment);
                holder.replyComment.setText(EditTagUtil.setUrlSpan(EditTagUtil.getEditTagString(sb)));
            } else {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(new SpannableStringBuilder(comment)));
            }
        }
        updateFeedIcons(holder, decoratedFeed);
    }

    private String describeFeed(DecoratedFeed decoratedFeed) {
        // A null feed yields a null description without asking the provider.
        if (decoratedFeed == null) {
            return null;
        }
        return mDataProvider.getBinderDescription(decoratedFeed.getOriginalFeed());
    }

    private void updateFeedIcons(ViewHolder holder, DecoratedFeed decoratedFeed) {

        // due date icon
        if (holder.dueDateIv != null) {
            holder.dueDateIv.setVisibility(View.GONE);
        }

        // check list icon
        if (holder.checklistIv != null) {
            holder.checklistIv.setVisibility(View.GONE);
        }

        // assign icon
        if (holder.assignIv != null) {
            holder.assignIv.setVisibility(View.GONE);
        }

        // priority icon
        if (holder.priorityIv != null) {
            holder.priorityIv.setVisibility(View.GONE);
        }

        if (decoratedFeed == null) {
            return;
        }

        BinderFeed binderFeed = decoratedFeed.getOriginalFeed();
        if (decoratedFeed.getFeedType() == 11) {
            BinderTodo todo = binderFeed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.dueDateIv != null) {
                isCompleted = todo.isCompleted();
                if (todo.getDueDate() > 0){
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                }else{
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isCompleted);
            }

            if (holder.assignIv != null) {
                if (todo.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }
            if (holder.priorityIv != null) {
                if (todo.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        } else {
            BinderFlow flow = binderFeed.getFlow();
            if (flow == null) {
                return;
            }

            // A completed flow keeps its icons visible but disabled.
            boolean isCompleted = flow.isCompleted();
            EntityBase baseObject = flow.getBaseObject();
            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
                // fall back to the todo's due date when the flow has none
                if (dueDate == 0 && baseObject != null && baseObject instanceof BinderTodo) {
                    dueDate = ((BinderTodo) baseObject).getDueDate();
                }
                if (dueDate > 0){
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                }else{
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isCompleted);
            }

            if (holder.checklistIv != null) {
                if (flow.getChecklistCount() > 0) {
                    holder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIv.setVisibility(View.GONE);
                }
                holder.checklistIv.setEnabled(!isCompleted);
            }
            if (holder.assignIv != null) {
                if (flow.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }
            if (holder.priorityIv != null) {
                if (flow.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        }
    }

    private void bindTodoTitle(ViewHolder holder, DecoratedFeed decoratedFeed, String todoName, boolean isDone) {
        if (decoratedFeed == null || holder == null) {
            return;
        }

        if (holder.todoTitle != null) {
            // Paint flags persist on a reused view, so the strike-through is cleared before any
            // branch decides whether to set it again.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        int textColor;
        int iconDisableColor;
        int titleColor;
        int iconActivateColor;
        // A colour of 0 means unset; the later setSpan and setTextColor calls then fall back to
        // resource colours.
        if (decoratedFeed.isMyself()) {
            textColor = myTextColor;
            iconDisableColor = fileCount;
            titleColor = attachmentColor;
            iconActivateColor = myActivatedIconColor;
        } else {
            textColor = otherTextColor;
            iconDisableColor = incomingTextColorThree;
            titleColor = otherTitleColor;
            iconActivateColor = emailCount;
        }

        String text = null;
        boolean bRefreshTodoIcon = false;
        boolean bApplyTitleStrikeThru = false;
        int originalFeedType = decoratedFeed.getOriginalFeedType();
        // Line breaks are stripped so the title inside the formatted text can be found again with
        // indexOf for the colour and strike-through spans.
        String titleWithoutLineBreak = todoName.replaceAll("\n", "");
        String builtInStringHolder = " [TODOICON] " + titleWithoutLineBreak;
        switch (originalFeedType) {
            case 608:
            case 625:
                text = context.getString(R.string.Completed_x, builtInStringHolder);
                bApplyTitleStrikeThru = true;
                break;
            case 609:
            case 626:
                text = context.getString(R.string.Reopened_x, builtInStringHolder);
                break;
            case 780:
                text = ApplicationDelegate.getString(R.string.Updated_title_x, builtInStringHolder);
                break;
            case 781:
                text = ApplicationDelegate.getString(R.string.Updated_description_x, builtInStringHolder);
                break;
            case 624:
                // For this type the activity flow must be present; its assignee alone decides
                // between removed, assigned to you and assigned to another member.
                BinderMember assignee = decoratedFeed.getOriginalFeed().getActivityFlow().getAssignee();
                if (assignee == null) {
                    text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, builtInStringHolder);
                } else if (assignee.isMyself()) {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_you, builtInStringHolder);
                } else {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(assignee), builtInStringHolder);
                }
                break;
            case 604:
                BinderMember actor = decoratedFeed.getOriginalFeed().getEffectedUser();
                // An effected user without a name is reported the same as a removed assignee.
                if (actor == null || TextUtils.isEmpty(actor.getName())) {
                    text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, builtInStringHolder);
                } else if (actor.isMyself()) {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_you, builtInStringHolder);
                } else {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(actor), builtInStringHolder);
                }
                break;
            case 602:
                text = ApplicationDelegate.getString(R.string.Updated_x, builtInStringHolder);
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                text = ApplicationDelegate.getString(R.string.Added_a_checklist, builtInStringHolder);
                break;
            default:
                // plain todo title with its checkbox
                View todoCheckbox = holder.todoCheckbox;
                if (todoCheckbox != null) {
                    todoCheckbox.setVisibility(View.VISIBLE);
                }
                if (holder.todoTitle != null && holder.todoCheckbox != null) {
                    holder.todoTitle.setText(todoName);
                    holder.todoTitle.getPaint().setFlags(isDone ?
                            (holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) :
                            (holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
                    if (isDone) {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                        if (iconDisableColor != 0)
                            holder.todoCheckbox.setDisableDefaultColor(iconDisableColor);
                        holder.todoCheckbox.setActivated(false);
                        holder.todoCheckbox.setEnabled(false);
                    } else {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                        if (iconActivateColor != 0)
                            holder.todoCheckbox.setActivateDefaultColor(iconActivateColor);
                        holder.todoCheckbox.setActivated(true);
                        holder.todoCheckbox.setEnabled(true);
                    }
                }

                bRefreshTodoIcon = originalFeedType != 627;
                break;
        }

        // Non-empty text means an activity line: checkbox hidden, italic, title coloured and
        // capped at 2 lines. A plain title is capped at 5 lines.
        if (!TextUtils.isEmpty(text)) {
            View todoCheckbox = holder.todoCheckbox;
            if (todoCheckbox != null) {
                todoCheckbox.setVisibility(View.GONE);
            }
            String expandedText = text + " ";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(expandedText);
            int start = expandedText.indexOf("[TODOICON]");
            int end = expandedText.indexOf("[TODOICON]") + 10;
            stringBuilder.setSpan(getFeedBadgeSpan(decoratedFeed, SpanType.TODO), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = expandedText.indexOf(titleWithoutLineBreak);
            end = expandedText.indexOf(titleWithoutLineBreak) + titleWithoutLineBreak.length();
            stringBuilder.setSpan(new ForegroundColorSpan(iconDisableColor == 0 ? ApplicationDelegate.getColor(R.color.mxGrey60) : iconDisableColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bApplyTitleStrikeThru) {
                stringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, expandedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(stringBuilder);
            holder.todoTitle.setTextColor(titleColor == 0 ? context.getResources().getColor(R.color.mxGrey40) : titleColor);
            holder.todoTitle.setMaxLines(2);
        } else {
            holder.todoTitle.setTextColor(textColor == 0 ? context.getResources().getColor(R.color.chat_text_color) : textColor);
            holder.todoTitle.setMaxLines(5);
        }

        // resetHolder runs before the icon update, so the icon state set below is the one left on
        // the row.
        resetHolder(decoratedFeed, holder);
        if (bRefreshTodoIcon) {
            updateFeedIcons(holder, decoratedFeed);
        } else {
            updateFeedIcons(holder, null);
        }
    }
}
