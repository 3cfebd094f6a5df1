/*
 * Binds one BinderTransaction into a flow-details row: creator and time, attachment count, expiry
 * date, title and subtitle, either a card view or rich-text content, a status badge, a progress
 * ring with a count label, a list of step rows and up to two action buttons for the current user's
 * step. onBindViewHolder runs after the base bind and calls updateStatus and then reloadSteps.
 * reloadSteps handles transactions that have a card and hands the rest to bindChecklist, which
 * judges progress by action logs instead of step status. Both paths share the isButtonClicked flag
 * with the button click handlers, and both share animateButtonSwap, which turns the tapped button
 * into the processing spinner. A tap goes to the TransactionButtonActions callback when the
 * transaction has a callback URL, and to the chat controller's listener otherwise.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ProcessingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardsFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are looked up once in the constructor and reused on every bind, so each bind
 * must set every visibility it depends on rather than assume the state a previous transaction
 * left.
 */
public class TransactionViewHolder extends BaseFlowDetailsViewHolder<BinderTransaction> {
    /**
     * Fetched again on every bind from ActionListenerManager, keyed by the transaction's object
     * id, and cast to ChatControllerImpl; the click handlers check it for null before use.
     */
    protected ChatControllerImpl mChatController;
    protected ViewGroup mTransactionAttachmentLayout;
    protected TextView mTransactionAttachmentCountTv;
    protected TextView mExpiryDateTv;
    /**
     * Shared by both action buttons: the first tap sets it and every later tap returns early. Only
     * the pending-step branches of reloadSteps and bindChecklist clear it, and the in-progress
     * branch sets it so the hidden buttons stay inert.
     */
    protected boolean isButtonClicked = Boolean.FALSE;
    private final FlexibleRichTextView mContentView;
    private LinearLayout mStepContainer;


    /**
     * Receives button taps only for transactions whose callback URL is non-empty, and gets the
     * step as well as the built payload.
     */
    public interface TransactionButtonActions {

        void onAction(View v, BinderTransaction.Step step, TransactionData transactionPayload);
    }

    protected TextView mTitleTv;
    protected TextView mSubtitleTv;
    protected TransactionStatusView2 mStatusView2;
    protected TextView mProgressCountTv;
    protected TransactionProgressView mTransactionProgressView;
    protected LinearLayout mButtonsLayout;
    protected TransactionButton mTransactionButton1;
    protected TransactionButton mTransactionButton2;
    private LinearLayout mCardLayout;
    protected ProcessingView mProcessingView;
    private TransactionButtonActions transactionButtonActions;

    /**
     * The attachment strip routes its clicks to this holder's onClick. Long presses on the
     * rich-text content, from either its root view or the view itself, are replayed on the row
     * view so the row's own long-click handling runs; the other content callbacks do nothing.
     */
    public TransactionViewHolder(Context context, View view, OnItemClickListener listener, TransactionButtonActions actions) {
        super(context, view, listener);

        transactionButtonActions = actions;

        mTransactionAttachmentLayout = view.findViewById(R.id.layout_transaction_attachment);
        mTransactionAttachmentLayout.setOnClickListener(this);
        mTransactionAttachmentCountTv = view.findViewById(R.id.tv_transaction_attachment_count);
        mExpiryDateTv = view.findViewById(R.id.tv_expiry_date);
        mContentView = view.findViewById(R.id.tv_transaction_content);
        mContentView.setImgClickable(true);
        mContentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        mContentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        mContentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        mContentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView iv) {

            }

            @Override
            public boolean onRootViewLongClick(View v) {
                if (view != null) {
                    view.performLongClick();
                }
                // Returning true marks the long press as handled, so the content view does not
                // also act on it after the row has.
                return true;
            }

            @Override
            public void onMxButtonClick(View v) {

            }

            @Override
            public void onQuoteButtonClick(View v, boolean isQuoteOpen) {

            }

            @Override
            public void onRootViewClick(View v) {

            }

            @Override
            public void onAttClick(Attachment att) {

            }

        });
        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (view != null) {
                    view.performLongClick();
                }
                return true;
            }
        });


        mStepContainer               = (LinearLayout) view.findViewById(R.id.step_container);
        mTitleTv = view.findViewById(R.id.tv_title);
        mSubtitleTv = view.findViewById(R.id.tv_subtitle);
        mStatusView2 = view.findViewById(R.id.tran_status);
        mProgressCountTv = view.findViewById(R.id.progress_count);
        mTransactionProgressView = view.findViewById(R.id.transaction_progress);
        mButtonsLayout = view.findViewById(R.id.layout_buttons);
        mTransactionButton1 = view.findViewById(R.id.btn_action_1);
        mTransactionButton2 = view.findViewById(R.id.btn_action_2);
        mCardLayout = view.findViewById(R.id.layout_card);
        mProcessingView = view.findViewById(R.id.processingView);
    }

    @Override
    public void onBindViewHolder(int position) {
        // The base bind runs first; everything below reads mBaseObject, and nothing here runs when
        // it is null.
        super.onBindViewHolder(position);

        if (mBaseObject != null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBaseObject.getObjectId(), "ChatController");
            if (mNameAndTimeTextView != null) {
                mNameAndTimeTextView.setNameTextBold(true);
            }
            setCreatorAndTime(mBaseObject.getCreator(), mBaseObject.getCreatedTime());

            // An expiry of zero or less hides the expiry label; only a positive value is formatted
            // and shown.
            long expiryDate = mBaseObject.getExpiryDate();
            List<BinderReference> references = mBaseObject.getReferences();

            // The strip shows the number of references, so a transaction with 3 references shows
            // "3"; an empty list hides the strip entirely.
            if (references.size() > 0) {
                mTransactionAttachmentLayout.setVisibility(View.VISIBLE);
                mTransactionAttachmentCountTv.setText(String.valueOf(references.size()));
            } else {
                mTransactionAttachmentLayout.setVisibility(View.GONE);
            }

            // Status badge first, then progress, buttons and step rows; reloadSteps depends on
            // mBaseObject already being set by the base bind.
            updateStatus();
            reloadSteps();

            if (mExpiryDateTv != null) {
                mExpiryDateTv.setVisibility(expiryDate > 0 ? View.VISIBLE : View.GONE);
            }

            if (expiryDate > 0  && mExpiryDateTv != null) {
                mExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_date) + " - " +
                                              DateFormatUtil.formatDateTime(expiryDate, false));
            }

            if (mTitleTv != null) {
                mTitleTv.setText(mBaseObject.getTitle());
            }

            if (!TextUtils.isEmpty(mBaseObject.getSubtitle())) {
                if (mSubtitleTv != null) {
                    mSubtitleTv.setText(mBaseObject.getSubtitle());
                    mSubtitleTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mSubtitleTv != null) {
                    mSubtitleTv.setVisibility(View.GONE);
                }
            }

            String card = mBaseObject.getCard();

            // A non-empty card string replaces the rich-text content. The branding color is set on
            // CardsFactory before the view is built so the card picks it up, and the last argument
            // passed is whether the transaction status equals 10.
            if (!TextUtils.isEmpty(card)) {
                mContentView.setVisibility(View.GONE);
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());
                View cardView = CardsFactory.createDetailView(mContext, card, mBaseObject.getStatus() == 10, null);
                // Clearing first keeps a reused holder from stacking the previous transaction's
                // card under the new one.
                mCardLayout.removeAllViews();
                mCardLayout.addView(cardView);
                mCardLayout.setVisibility(View.VISIBLE);
            } else {
                if (mContentView != null) {
                    mContentView.setVisibility(View.VISIBLE);
                    mContentView.setText(mBaseObject.getContent());
                }
                mCardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the attachment strip is handled here; every other click falls through to the base
        // class.
        if (v.getId() == R.id.layout_transaction_attachment) {
            if (mActionListener != null) {
                mActionListener.onAttachmentItemClick();
            }
        } else {
            super.onClick(v);
        }
    }

    //Be called after parent's onBindViewHolder
    public void reloadSteps() {
        // Without a card, progress and button rules come from action logs in bindChecklist, and
        // none of the logic below runs.
        if (TextUtils.isEmpty(mBaseObject.getCard())) {
            bindChecklist();
            return;
        }

        // Integer.MIN_VALUE marks "not found yet". firstUnfinishedOrderNum keeps the order number
        // of the first pending or in-progress step. myOrderNum and myOrderIndex record the first
        // step assigned to the current user, the index being its 1-based list position (hence the
        // later get(myOrderIndex - 1)).
        int firstUnfinishedOrderNum = Integer.MIN_VALUE;
        int firstUnfinishedOrderIndex = 0;
        int myOrderNum = Integer.MIN_VALUE;
        int myOrderIndex = 0;
        int orderCount = 0;
        int lastOrderNumber = Integer.MIN_VALUE;
        int totalCount = 0;
        boolean hasAnyApproved = false;
        List<BinderTransaction.Step> steps = mBaseObject.getSteps();
        // Order numbers [1,1,2,3] with statuses done, done, pending, pending give
        // firstUnfinishedOrderNum 2 and firstUnfinishedOrderIndex 2, because step three opens the
        // second group.
        for (BinderTransaction.Step step : steps) {
            totalCount++;
            switch (step.getStatus()) {
                case BinderFlowUtil.STEP_PENDING:
                case BinderFlowUtil.STEP_IN_PROGRESS:
                    // The second condition only reassigns the same value, so the first unfinished
                    // step's order number is the one kept.
                    if (firstUnfinishedOrderNum == Integer.MIN_VALUE || firstUnfinishedOrderNum == step.getOrderNumber()) {
                        firstUnfinishedOrderNum = step.getOrderNumber();
                    }
                    break;
                case BinderFlowUtil.STEP_DONE:
                    if (!hasAnyApproved) {
                        hasAnyApproved = true;
                    }
                    break;
            }

            UserObject assignee = step.getAssignee();
            if (assignee!=null && assignee.isMyself() && myOrderNum == Integer.MIN_VALUE) {
                myOrderNum = step.getOrderNumber();
                myOrderIndex = totalCount;
            }

            // Groups are counted by changes between neighbouring steps, so the count depends on
            // the steps arriving already ordered; this path does not sort them, unlike
            // bindChecklist.
            if (step.getOrderNumber() != lastOrderNumber) {
                orderCount++;
                lastOrderNumber = step.getOrderNumber();
            }
            // This matches only once the first unfinished order number is known, and it records
            // the 1-based rank of that group, not its order number.
            if (step.getOrderNumber() == firstUnfinishedOrderNum) {
                firstUnfinishedOrderIndex = orderCount;
            }
        }

        // every step that is neither pending nor in progress counts as finished
        int finishedCount = 0;
        for (BinderTransaction.Step step : steps) {
            if (step.getStatus() != BinderFlowUtil.STEP_PENDING && step.getStatus() != BinderFlowUtil.STEP_IN_PROGRESS) {
                finishedCount++;
            }
        }

        TransactionProgressView.Status progressStatus;
        // Status 50 and 40 both map to CANCEL with the rejected color, 30 maps to DONE with the
        // approved color, and any other value shows PROGRESS with the expired-border color.
        int status = mBaseObject.getStatus();
        if (status == 50) {
            progressStatus = TransactionProgressView.Status.CANCEL;
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_rejected_border));
        } else if (status == 40) {
            progressStatus = TransactionProgressView.Status.CANCEL;
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_rejected_border));
        } else if (status == 30) {
            progressStatus = TransactionProgressView.Status.DONE;
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_approved_border));
        } else {
            progressStatus = TransactionProgressView.Status.PROGRESS;
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_expired_border));
        }

        // The ring's maximum is every step and its progress is every step counted as finished
        // above, drawn from the top (-90 degrees).
        mTransactionProgressView.setMaxNum(steps.size());
        mTransactionProgressView.setProgressNum(finishedCount);
        mTransactionProgressView.setStartAngle(-90);
        mTransactionProgressView.setStatus(progressStatus);
        if (progressStatus == TransactionProgressView.Status.CANCEL) {
            mProgressCountTv.setText(mContext.getString(R.string.Canceled));
        } else if (progressStatus == TransactionProgressView.Status.DONE) {
            mProgressCountTv.setText(mContext.getString(R.string.Completed));
        } else {
            // When no pending or in-progress step exists, the label reads total of total (4 and 4
            // for four steps); otherwise it reads finished of total, so 2 finished out of 4 gives
            // 2 and 4.
            mProgressCountTv.setText(mContext.getString(R.string.out_of, firstUnfinishedOrderNum == Integer.MIN_VALUE ? steps.size() : finishedCount, steps.size()));
        }
        // Hidden up front; only the pending and in-progress branches below show the layout again.
        mButtonsLayout.setVisibility(View.GONE);


        // Buttons need a step assigned to the current user, a PROGRESS state and a transaction
        // status of exactly 10. Statuses other than 30, 40 and 50 already give PROGRESS, so the
        // check against 10 narrows it further.
        if (myOrderNum == Integer.MIN_VALUE || progressStatus != TransactionProgressView.Status.PROGRESS || status != 10) {
            mButtonsLayout.setVisibility(View.GONE);
        } else {

            // The user's own first step must be in the first unfinished group. Pending means fresh
            // buttons and a cleared tap guard; isOwner is always true here because status 10 was
            // checked above.
            if (firstUnfinishedOrderNum == myOrderNum && steps.get(myOrderIndex - 1).getStatus() == BinderFlowUtil.STEP_PENDING) {
                mButtonsLayout.setVisibility(View.VISIBLE);
                mProcessingView.setVisibility(View.GONE);
                isButtonClicked = false;
                mTransactionButton1.setVisibility(View.VISIBLE);
                mTransactionButton2.setVisibility(View.VISIBLE);
                bindActionButtons(mBaseObject, steps.get(myOrderIndex - 1), status == 10);

            } else if (firstUnfinishedOrderNum == myOrderNum && steps.get(myOrderIndex - 1).getStatus() == BinderFlowUtil.STEP_IN_PROGRESS) {
                mButtonsLayout.setVisibility(View.VISIBLE);
                mProcessingView.setVisibility(View.VISIBLE);
                mProcessingView.startAnimator();
                isButtonClicked = true;
                mTransactionButton1.setVisibility(View.GONE);
                mTransactionButton2.setVisibility(View.GONE);
            } else {
                mButtonsLayout.setVisibility(View.GONE);
            }
        }


        // The step list is optional in the layout. It is rebuilt from scratch on every bind, and
        // the group counters are reset because the first pass left them at their final values.
        if (mStepContainer == null) {
            return;
        }
        mStepContainer.removeAllViews();
        orderCount = 0;
        lastOrderNumber = Integer.MIN_VALUE;

        for (BinderTransaction.Step step : steps) {
            if (step.getOrderNumber() != lastOrderNumber) {
                orderCount++;
                lastOrderNumber = step.getOrderNumber();
            }
            // Each row receives its own group rank and the first unfinished group's order number
            // and rank; the final false distinguishes this path from the checklist path, which
            // passes true.
            BinderFlowUtil.addTransStepView(mContext,
                                            mStepContainer,
                                            mBaseObject,
                                            step,
                                            firstUnfinishedOrderNum,
                                            orderCount,
                                            firstUnfinishedOrderIndex,
                                            false);
        }
    }

    /**
     * Status 50 always shows the expired style and ignores the display status. Otherwise the badge
     * appears only when the display-status JSON has a non-empty "text", since optString returns an
     * empty string for a missing key.
     */
    public void updateStatus() {
        if (mBaseObject != null) {
            if (mBaseObject.getStatus() == 50) {
                mStatusView2.setVisibility(View.VISIBLE);
                mStatusView2.setExpiredStyle();
            } else {
                JSONObject status = mBaseObject.getDisplayStatus();
                if (status != null) {
                    String text = status.optString("text");
                    if (TextUtils.isEmpty(text)) {
                        mStatusView2.setVisibility(View.GONE);
                    } else {
                        mStatusView2.setVisibility(View.VISIBLE);
                        mStatusView2.setStatus(status);
                    }
                } else {
                    mStatusView2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The first and second entries of the step's actions array drive button one and button two. A
     * missing entry, or a JSONException, which is only logged, leaves the object null, so the
     * button hides and its tag becomes null. The id and payload strings are read once per bind and
     * captured by the click handler.
     */
    private void bindActionButtons(final BinderTransaction transaction, final BinderTransaction.Step step, boolean isOwner) {
        JSONArray actionsArray = step.getActions();

        if (mTransactionButton1 != null) {
            JSONObject actionObj = null;
            try {
                if (actionsArray != null && actionsArray.length() > 0) {
                    actionObj = actionsArray.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTransactionButton1.setVisibility(actionObj != null ? View.VISIBLE : View.GONE);
            if (actionObj != null) {
                mTransactionButton1.setUIStyle(actionObj.optString("style"));
                mTransactionButton1.setText(actionObj.optString("text"));
            }
            mTransactionButton1.setTag(actionObj);
            // isOwner only enables or disables the button; visibility comes from whether an action
            // entry exists.
            mTransactionButton1.setEnabled(isOwner);

            final String payload = actionObj!=null?actionObj.optString("payload"):null;
            final String id = actionObj!=null?actionObj.optString("id"):null;

            mTransactionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Both buttons share the guard, so a tap on either one blocks the other until
                    // a rebind clears it.
                    if (isButtonClicked) {
                        return;
                    }
                    // The guard is set before the expiry check, so after the expired dialog
                    // appears further taps do nothing until the next pending-step bind.
                    isButtonClicked = true;
                    if (transaction.getStatus() == 50) {
                        BinderFlowUtil.showExpiredDialog(mContext);
                        return;
                    }
                    // The swap animation starts before the action is dispatched, and dispatch does
                    // not wait for it to finish.
                    animateButtonSwap(mTransactionButton1);

                    // A non-empty callback URL sends the tap to this holder's
                    // TransactionButtonActions along with the step. Otherwise it goes to the chat
                    // controller's listener without the step. Both receive TransactionData built
                    // from the transaction, step, action id and payload.
                    if (transaction.getCallbackUrl() != null && !TextUtils.isEmpty(transaction.getCallbackUrl())) {
                        if (transactionButtonActions != null) {
                            transactionButtonActions.onAction(view, step, MethodWrapper.getTransactionData(transaction, step, id, payload));
                        }
                    } else {
                        if (mChatController != null && mChatController.getOnTransactionButtonClickedListener() != null) {
                            mChatController.getOnTransactionButtonClickedListener().onAction(view, MethodWrapper.getTransactionData(transaction, step, id, payload));
                        }
                    }
                }
            });
        }

        if (mTransactionButton2 != null) {
            JSONObject actionObj = null;
            try {
                // Needs at least two entries; with a single action only button one shows.
                if (actionsArray != null && actionsArray.length() > 1) {
                    actionObj = actionsArray.getJSONObject(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTransactionButton2.setVisibility(actionObj != null ? View.VISIBLE : View.GONE);
            if (actionObj != null) {
                mTransactionButton2.setUIStyle(actionObj.optString("style"));
                mTransactionButton2.setText(actionObj.optString("text"));
            }
            mTransactionButton2.setTag(actionObj);
            mTransactionButton2.setEnabled(isOwner);

            final String payload = actionObj!=null?actionObj.optString("payload"):null;
            final String id = actionObj!=null?actionObj.optString("id"):null;

            mTransactionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (isButtonClicked) {
                        return;
                    }
                    isButtonClicked = true;
                    if (transaction.getStatus() == 50) {
                        BinderFlowUtil.showExpiredDialog(mContext);
                        return;
                    }
                    animateButtonSwap(mTransactionButton2);

                    if (transaction.getCallbackUrl() != null && !TextUtils.isEmpty(transaction.getCallbackUrl())) {
                        if (transactionButtonActions != null) {
                            transactionButtonActions.onAction(view, step, MethodWrapper.getTransactionData(transaction, step, id, payload));
                        }
                    } else {
                        if (mChatController != null && mChatController.getOnTransactionButtonClickedListener() != null) {
                            mChatController.getOnTransactionButtonClickedListener().onAction(view, MethodWrapper.getTransactionData(transaction, step, id, payload));
                        }
                    }

                }
            });
        }
    }

    /**
     * Sorts the list returned by getSteps with TransactionUtil.sort and then treats a step as done
     * when it has at least one action log, whatever its status. currentOrderNum and
     * currentOrderIndex locate the first step without logs and its group rank. lastStepOrderNum
     * and lastOrderNum hold the order number and 1-based list position of the first step assigned
     * to the current user.
     */
    private void bindChecklist() {
        List<BinderTransaction.Step> steps = mBaseObject.getSteps();
        TransactionUtil.sort(steps);
        int currentOrderIndex = 0;
        int currentOrderNum = Integer.MIN_VALUE;
        int lastOrderNum = Integer.MIN_VALUE;
        int progress = 0;
        int totalStepCount = 0;
        int orderCount = 0;
        int lastStepOrderNum = Integer.MIN_VALUE;
        int lastOrderNumber = Integer.MIN_VALUE;
        for (BinderTransaction.Step step : steps) {
            totalStepCount++;

            List<BinderTransaction.ActionLog> logs = step.getActionLogs();
            // Only the presence of a last log matters; its contents are not read.
            BinderTransaction.ActionLog log = logs != null && logs.size() > 0 ? logs.get(logs.size() - 1) : null;
            if (log != null) {
                progress += 1;
            } else {
                // currentOrderIndex is first set to the list position and then overwritten with
                // the group rank a few lines below, when the same step matches currentOrderNum.
                if (currentOrderNum == Integer.MIN_VALUE) {
                    currentOrderNum = step.getOrderNumber();
                    currentOrderIndex = totalStepCount;
                }
            }

            UserObject assignee = step.getAssignee();
            if (assignee!=null && assignee.isMyself() && lastStepOrderNum == Integer.MIN_VALUE) {
                lastStepOrderNum = step.getOrderNumber();
                lastOrderNum = totalStepCount;
            }

            // Sorted order numbers [1,2,2] with logs on only the first step give progress 1,
            // currentOrderNum 2 and currentOrderIndex 2. If the user owns step three,
            // lastStepOrderNum is 2 and lastOrderNum is 3.
            if (step.getOrderNumber() != lastOrderNumber) {
                orderCount++;
                lastOrderNumber = step.getOrderNumber();
            }
            if (step.getOrderNumber() == currentOrderNum) {
                currentOrderIndex = orderCount;
            }
        }

        mTransactionProgressView.setMaxNum(steps.size());
        mTransactionProgressView.setProgressNum(progress);
        mTransactionProgressView.setStartAngle(-90);

        // Status 50 shows CANCEL. Otherwise the ring is DONE only when every step has a log, and
        // the label always reads logged of total with the same color, whether done or not.
        if (mBaseObject.getStatus() == 50) {
            mTransactionProgressView.setStatus(TransactionProgressView.Status.CANCEL);
            mProgressCountTv.setText(mContext.getString(R.string.Canceled));
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_rejected_border));
        } else {
            if (progress == steps.size()) {
                mTransactionProgressView.setStatus(TransactionProgressView.Status.DONE);
            } else {
                mTransactionProgressView.setStatus(TransactionProgressView.Status.PROGRESS);
            }

            mProgressCountTv.setText(mContext.getString(R.string.out_of, progress, steps.size()));
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_expired_border));
        }

        // Buttons need an unlogged step whose group matches the user's first step's group, a
        // status of 10, and no logs on the user's own step. In the example above steps.get(2) has
        // no logs, so its actions are bound.
        if (currentOrderNum != Integer.MIN_VALUE && currentOrderNum == lastStepOrderNum && mBaseObject.getStatus() == 10
                && (steps.get(lastOrderNum - 1).getActionLogs() == null || steps.get(lastOrderNum - 1).getActionLogs().isEmpty())) {
            mButtonsLayout.setVisibility(View.VISIBLE);
            // Unlike the card path, there is no in-progress branch: the spinner is hidden and the
            // guard cleared whenever buttons show.
            mProcessingView.setVisibility(View.GONE);
            isButtonClicked = false;

            BinderTransaction.Step step = steps.get(lastOrderNum - 1);
            bindActionButtons(mBaseObject, step, mBaseObject.getStatus() == 10);
        } else {
            mButtonsLayout.setVisibility(View.GONE);
        }

        if (mStepContainer == null) {
            return;
        }
        // Rebuilt on every bind, with the counters reset after the first pass; true marks these
        // rows as checklist rows.
        mStepContainer.removeAllViews();
        orderCount = 0;
        lastOrderNumber = Integer.MIN_VALUE;

        for (BinderTransaction.Step step : steps) {
            if (step.getOrderNumber() != lastOrderNumber) {
                orderCount++;
                lastOrderNumber = step.getOrderNumber();
            }

            BinderFlowUtil.addTransStepView(mContext, mStepContainer, mBaseObject, step, currentOrderNum, orderCount, currentOrderIndex, true);
        }
    }

    /**
     * The tapped button widens from its width to twice (width + 8dp) over 500 ms while the other
     * button slides the same distance away, right if button one was tapped and left otherwise. For
     * a 300 px button with 8dp at 24 px, the distance is 324, the width grows 300 to 648 and the
     * neighbour moves 324 px.
     */
    private void animateButtonSwap(final View button) {
        final int EXPANSION_THRESHOLD = UIDevice.dip2px(ApplicationDelegate.getContext(), 8);
        final LinearLayout.LayoutParams buttonLP;
        final View neighbourButton;
        int translationX;

        // Weight-1 params with 8dp side margins; they go to the untapped button during the
        // animation and to both buttons afterwards.
        buttonLP = new LinearLayout.LayoutParams(
                0, UIDevice.dip2px(ApplicationDelegate.getContext(), 40), 1);

        buttonLP.setMargins(EXPANSION_THRESHOLD, 0, EXPANSION_THRESHOLD, 0);

        // Despite its name, these fixed-width params go to the tapped button, because a weighted
        // width of 0 would ignore the animated width values.
        final android.widget.LinearLayout.LayoutParams neighbourButtonLP = new LinearLayout.LayoutParams(
                button.getWidth(), UIDevice.dip2px(ApplicationDelegate.getContext(), 40));
        neighbourButtonLP.setMargins(EXPANSION_THRESHOLD, 0, EXPANSION_THRESHOLD, 0);


        int distance = button.getWidth() + UIDevice.dip2px(ApplicationDelegate.getContext(), 8);
        if (button.getId() == R.id.btn_action_1) {
            mTransactionButton2.setLayoutParams(buttonLP);
            mTransactionButton1.setLayoutParams(neighbourButtonLP);
            neighbourButton = mTransactionButton2;
            translationX = distance;
        } else {
            translationX = - distance;
            mTransactionButton1.setLayoutParams(buttonLP);
            mTransactionButton2.setLayoutParams(neighbourButtonLP);
            neighbourButton = mTransactionButton1;
        }

        ValueAnimator va = ValueAnimator.ofInt(button.getWidth(), (distance * 2));
        final int duration = 500; //in millis
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a width in pixels, applied directly to the tapped button's
                // current layout params.
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                layoutParams.width = val;
                button.requestLayout();
            }
        });

        // Slides the untapped button out of the way while the tapped one grows; both animators use
        // the same 500 ms duration.
        ObjectAnimator anim = ObjectAnimator.ofFloat(neighbourButton, "translationX", 0, translationX);
        anim.setDuration(500);
        anim.start();

        va.start();

        final int transX = translationX;
        final View finalNeighbourButton = neighbourButton;
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Subtracting the slide distance from getX returns the neighbour's translation to
                // zero, so the button sits in place if it is shown again on a later bind.
                finalNeighbourButton.setX(finalNeighbourButton.getX() - transX);
                // Both buttons hide and get equal weight-1 params again, and the spinner takes
                // their place; isButtonClicked stays set, so only a rebind brings the buttons
                // back.
                mTransactionButton2.setVisibility(View.GONE);
                mTransactionButton1.setVisibility(View.GONE);

                mTransactionButton1.setLayoutParams(buttonLP);

                mTransactionButton2.setLayoutParams(buttonLP);

                mProcessingView.setVisibility(View.VISIBLE);
                mProcessingView.startAnimator();
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }
}
