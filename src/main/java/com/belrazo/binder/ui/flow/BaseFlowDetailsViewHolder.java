/*
 * Shows the detail view of a binder flow that can also be a to-do. It finds its child views once,
 * in the constructor. onBindViewHolder fills them from the BinderFlow. Taps and focus changes
 * become calls on an OnItemClickListener; the holder does not change the model itself. Callers set
 * the flow, base object, activity, write permission and binder-name flag through the setters
 * before binding, because the bind code and the click and focus handlers read those fields. Write
 * permission sits in mCanWrite and is read through canEdit, which subclasses can override.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

/**
 * T is the kind of entity held in mBaseObject. When it is a BinderTodo, its note and binder id are
 * used ahead of the flow's.
 */
public class BaseFlowDetailsViewHolder<T extends EntityBase> extends BaseViewHolder
        implements View.OnClickListener {

    protected final Context mContext;
    protected Activity mActivity;

    protected BinderFlow mFlow;
    /**
     * Read by the description focus handler and the binder-name row. A BinderTodo here takes
     * precedence over mFlow in both places.
     */
    protected T mBaseObject;

    /**
     * When true, setClickListener leaves the completed checkbox disabled and attaches no row
     * listeners. The negated value is also passed to the base holder.
     */
    protected final boolean mIsEmbedded;
    /**
     * Gates bindTodoFlow together with the enable_todo_option flag. When false, the to-do rows are
     * never filled from the flow.
     */
    protected final boolean mIsFlowTodoEnable;

    /**
     * Holds the to-do rows. It is hidden when found and shown by setTodoSwitch only while the flow
     * has its to-do flag.
     */
    protected LinearLayout mFlowTodoDetailLayout;

    protected LinearLayout mTodoOwnerLayout;
    protected TextView mTodoActorNameTv;
    protected TextView mTodoTimestampTv;

    /**
     * Set unclickable when found and made clickable again by setCompleted. It reports to the
     * listener only after setClickListener attaches this holder as its click listener.
     */
    protected CheckBox mChkTaskCompleted;

    protected RelativeLayout mDesLayout;
    /**
     * The description has two swapped views: the read-only expandable text shows by default, and
     * this edit box shows after a tap on it.
     */
    protected EditText mDesEd;
    protected ExpandableTextView mDesTv;
    protected BrandingStateImageView mDesIv;
    protected AutoMentionedTextView mTaskNameEd;

    /**
     * Kept in a field so that the filtering callback always reads the adapter given by the latest
     * setMentionedPeopleAdapter call.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Holds the title focus listener built in initTodoViews, so setClickListener can put it back
     * after read-only mode removed it.
     */
    private View.OnFocusChangeListener mTaskNameFocusListener;

    protected View mPriorityLayout;
    protected TextView mPriorityTv;
    protected BrandingStateImageView mPriorityIv;

    protected View mDueDateLayout;
    protected TextView mDueDateTv;
    protected BrandingStateImageView mDueDateIv;

    protected View mAssigneeLayout;
    protected BrandingStateImageView mAssigneeIv;
    protected MXAvatarImageView mAssigneeAvatar;
    protected TextView mAssignedToTv;

    protected View mRemindLayout;
    protected TextView mRemindMeTv;
    protected BrandingStateImageView mRemindIv;

    protected ViewGroup mChecklistLayout;
    protected TextView mChecklistNameTv;
    protected TextView mChecklistCountTv;
    protected BrandingStateImageView mChecklistIconIv;

    protected ViewGroup mAttachmentLayout;
    protected TextView mAttachmentCountTv;

    /**
     * Writable by default until setCanWrite or updateViewsAfterRoleChange changes it.
     */
    protected boolean mCanWrite = true;
    /**
     * Both the expand and the shrink callbacks of mDesTv raise this flag. The tap that toggled
     * read-more is then not also taken as a request to edit, and onClick clears the flag on that
     * tap.
     */
    protected boolean mIsReadMoreBtnClicked = false;

    /**
     * Chooses in onBindViewHolder whether the binder-name row is shown and filled.
     */
    protected boolean mIsShownBinderName = false;

    protected NameAndTimeTextView mNameAndTimeTextView;
    protected ViewGroup mBinderNameLayout;
    protected TextView mBinderNameTv;
    protected ImageView mExtIndicator;

    protected OnItemClickListener mActionListener;

    /**
     * Read by the posted empty-title check, which shows the alert only while this is true. Every
     * title focus change and every posted check set it back to true.
     */
    protected boolean mNeedAlert = true;

    /**
     * True while the description or the title field has focus; their focus handlers keep it
     * current.
     */
    protected boolean mIsEditorMode = false;

    /**
     * Builds a non-embedded holder without flow to-do support.
     */
    public BaseFlowDetailsViewHolder(Context context, View view, OnItemClickListener listener) {
        this(context, view, listener, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View view, OnItemClickListener listener, boolean embedded) {
        this(context, view, listener, embedded, false);
    }

    /**
     * Finds the shared header views, then calls initViews so the to-do views exist before any
     * setter or bind runs. Any view may be missing from a given layout, so each lookup may give
     * null.
     */
    public BaseFlowDetailsViewHolder(Context context, View view, OnItemClickListener listener, boolean embedded, boolean supportFlowTodo) {
        super(view, !embedded);
        mContext = context;
        mIsEmbedded = embedded;
        mIsFlowTodoEnable = supportFlowTodo;

        mActionListener = listener;

        mNameAndTimeTextView = (NameAndTimeTextView) view.findViewById(
                R.id.tv_name_and_time);

        mBinderNameLayout = (ViewGroup) view.findViewById(R.id.layout_binder_name);
        mBinderNameTv = (TextView) view.findViewById(R.id.tv_binder_name);
        // Only the binder name gets a listener here. onClick handles its id before any to-do
        // check.
        if (mBinderNameTv != null) {
            mBinderNameTv.setOnClickListener(this);
        }

        mExtIndicator = (ImageView) view.findViewById(R.id.external_indicator);

        initViews(view);
    }

    /**
     * Defaults to the stored write flag. setClickListener and every row setter use it to enable or
     * disable their views.
     */
    protected boolean canEdit() {
        return mCanWrite;
    }

    protected boolean isEmbedded() {
        return mIsEmbedded;
    }

    /**
     * Finds the to-do views first, then hides the to-do container until a bind shows it.
     */
    private void initViews(View view) {
        initTodoViews(view);

        mFlowTodoDetailLayout = (LinearLayout) view.findViewById(R.id.layout_flow_todo);
        if (mFlowTodoDetailLayout != null) {
            // Returning true marks a long press on the to-do area as handled while doing nothing
            // with it.
            mFlowTodoDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            mFlowTodoDetailLayout.setVisibility(View.GONE);
        }
    }

    protected void initTodoViews(View view) {
        mChkTaskCompleted = (CheckBox) view.findViewById(R.id.chk_task_completed);
        if (mChkTaskCompleted != null) {
            // Stays unclickable until setCompleted runs.
            mChkTaskCompleted.setClickable(false);
        }

        mTodoOwnerLayout = (LinearLayout) view.findViewById(R.id.layout_todo_owner_info);
        mTodoActorNameTv = (TextView) view.findViewById(R.id.tv_todo_actor_name);
        mTodoTimestampTv = (TextView) view.findViewById(R.id.tv_todo_date_time);

        mDesLayout = (RelativeLayout) itemView.findViewById(R.id.layout_description);
        mDesIv = (BrandingStateImageView) view.findViewById(R.id.iv_des_icon);
        mDesEd = (EditText) itemView.findViewById(R.id.ed_todo_des);

        mDesTv = (ExpandableTextView) itemView.findViewById(R.id.tv_todo_des);
        // Long press is turned off. Expanding or shrinking raises mIsReadMoreBtnClicked so that
        // onClick can skip the tap that toggled read-more.
        if (mDesTv != null) {
            mDesTv.setLongClickable(false);
            mDesTv.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }
            });
        }

        if (null != mDesLayout) {
            mDesLayout.setVisibility(View.VISIBLE);
        }

        if (null != mDesTv) {
            mDesTv.setVisibility(View.VISIBLE);
            mDesTv.setOnClickListener(this);
        }

        // The edit box starts hidden. onClick shows it and gives it focus when the read-only text
        // is tapped.
        if (null != mDesEd) {
            mDesEd.setVisibility(View.GONE);
            mDesEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus, the text is compared with the BinderTodo note when the base
                    // object is one, otherwise with the flow note. With neither set, the old value
                    // stays null, and TextUtils.equals treats even empty text as changed. Example:
                    // stored note "a" and typed "a" swaps the views back here; typed "ab" sends
                    // onUpdateTodoDes("ab"), and this handler leaves the edit box showing.
                    if (!hasFocus) {
                        String newDescription = mDesEd.getText().toString();
                        String oldDescription = null;
                        if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                            oldDescription = ((BinderTodo) mBaseObject).getNote();
                        } else if (mFlow != null){
                            oldDescription = mFlow.getNote();
                        }

                        if (!TextUtils.equals(newDescription, oldDescription)) {
                            if (mActionListener != null) {
                                mActionListener.onUpdateTodoDes(newDescription);
                            }
                        } else {
                            if (mDesTv != null) {
                                mDesTv.setVisibility(View.VISIBLE);
                            }
                            if (mDesEd != null) {
                                mDesEd.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (hasFocus) {
                        mIsEditorMode = true;
                    } else {
                        mIsEditorMode = false;
                    }
                    // Resize mode lets the window shrink for the soft keyboard while the
                    // description is edited; this step is skipped when no activity has been set.
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            });
        }

        mTaskNameEd = (AutoMentionedTextView) view.findViewById(R.id.tv_todo_title);
        if (mTaskNameEd != null) {
            mTaskNameEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean hasFocus) {
                    // Same resize handling as the description. The title's commit logic lives in
                    // performTodoTitleEditTextFocusChange so that subclasses can override it.
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    performTodoTitleEditTextFocusChange(view, hasFocus);
                }
            });
            // Reads back the listener just installed, so setClickListener can restore it after
            // clearing it in read-only mode.
            mTaskNameFocusListener = mTaskNameEd.getOnFocusChangeListener();
        }

        // The remaining rows are only looked up here. Their listeners come from setClickListener
        // and their states from the set* methods.
        mPriorityLayout = view.findViewById(R.id.layout_priority);
        mPriorityIv = (BrandingStateImageView) view.findViewById(R.id.iv_priority_icon);
        mPriorityTv = (TextView) view.findViewById(R.id.tv_priority);

        mDueDateLayout = view.findViewById(R.id.layout_due_date);
        mDueDateIv = (BrandingStateImageView) view.findViewById(R.id.iv_due_date_icon);
        mDueDateTv = (TextView) view.findViewById(R.id.tv_due_date);

        mAssigneeLayout = view.findViewById(R.id.layout_assign);
        mAssigneeIv = (BrandingStateImageView) view.findViewById(R.id.iv_assignee_icon);
        mAssigneeAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_assign_avatar);
        mAssignedToTv = (TextView) view.findViewById(R.id.tv_assign_name);

        mRemindLayout = view.findViewById(R.id.layout_remind_me);
        mRemindIv = (BrandingStateImageView) view.findViewById(R.id.iv_remind_icon);
        mRemindMeTv = (TextView) view.findViewById(R.id.tv_remind);

        mChecklistLayout = (ViewGroup) view.findViewById(R.id.layout_add_checklist);
        mChecklistIconIv = (BrandingStateImageView) view.findViewById(R.id.iv_checklist_icon);
        mChecklistNameTv = (TextView) view.findViewById(R.id.tv_checklist_name);
        mChecklistCountTv = (TextView) view.findViewById(R.id.tv_checklist_count);

        mAttachmentLayout = (ViewGroup) view.findViewById(R.id.layout_attachment);
        mAttachmentCountTv = (TextView) view.findViewById(R.id.tv_attachment_count);
    }

    public T getBaseObject() {
        return mBaseObject;
    }

    public void setBaseObject(T baseObject) {
        mBaseObject = baseObject;
    }

    public void setFlow(BinderFlow flow) {
        mFlow = flow;
    }

    /**
     * Needed for the soft-input mode change on focus. While it is null, that step is skipped.
     */
    public void setActivity(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Only stores the flag. The views pick it up on the next bind or setClickListener call, while
     * updateViewsAfterRoleChange applies it at once.
     */
    public void setCanWrite(boolean canWrite) {
        mCanWrite = canWrite;
    }

    public void setShownBinderName(boolean isShownBinderName) {
        mIsShownBinderName = isShownBinderName;
    }

    /**
     * Fills the to-do rows only when the branding reports to-do support, then shows or hides the
     * binder-name row. position is not used.
     */
    @Override
    public void onBindViewHolder(int position) {
        if (Branding.getInstance().hasTodo()) {
            bindTodoFlow();
        }
        if (mIsShownBinderName) {

            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.VISIBLE);
            }

            if (mBinderNameTv != null) {
                // The new BinderObject is given only a binder id, taken from a BinderTodo base
                // object first and the flow second. It is then passed to the title and
                // external-indicator lookups; with neither set, it has no id.
                BinderObject item = new BinderObject();
                if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                    item.setObjectId(((BinderTodo) mBaseObject).getBinderId());
                } else if (mFlow != null){
                    item.setObjectId(mFlow.getBinderId());
                }
                mBinderNameTv.setText(BinderUtil.getDisplayTitle(item));

                if (mExtIndicator != null) {
                    boolean isExt = ExtUtils.canShowExtIndicator(item);
                    mExtIndicator.setVisibility(isExt ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only when the enable_todo_option flag and mIsFlowTodoEnable are both on and a flow is
     * set. setCompleted runs before setPriority, so the priority row ends up enabled by canEdit
     * and not by completion. setClickListener runs last, so the listeners match the current write
     * state.
     */
    private void bindTodoFlow() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)
                && mIsFlowTodoEnable) {

            AbsTodo flow = mFlow;
            if (flow != null) {
                setCompleted(flow.isCompleted());
                setTodoSwitch(flow.hasTodoFlag());
                setPriority(flow.isMarked());
                setDueDate(flow.getDueDate());
                setAssignedTo(flow.getAssignee());
                setRemindMe(flow.getReminderTime());
                setTaskName(flow.getName());
                bindChecklist();
                // The flow's references list must not be null here, because its size is read
                // directly.
                setAttachment(flow.getReferences().size());
                setDescription(flow.getNote());
                setClickListener();
            }
        }
    }

    /**
     * Returns early when the layout has no completed checkbox. Otherwise it expects every to-do
     * row, the title and both description views to exist. An embedded holder gets a disabled
     * checkbox and no row listeners. The attachment and checklist rows stay clickable whatever the
     * write access.
     */
    public void setClickListener() {
        if (mChkTaskCompleted == null) {
            return;
        }

        // The checkbox is enabled only when the holder is not embedded and is writable; for
        // example, embedded=false and canWrite=true gives an enabled box.
        mChkTaskCompleted.setEnabled(!mIsEmbedded && mCanWrite);
        if (!mIsEmbedded) {
            mAttachmentLayout.setOnClickListener(this);
            if (mCanWrite) {
                mChkTaskCompleted.setOnClickListener(this);
            } else {
                mChkTaskCompleted.setOnClickListener(null);
            }
            mChecklistLayout.setOnClickListener(this);
            // mCanWrite gates the checkbox while canEdit gates the other rows, so a subclass that
            // overrides canEdit changes only those rows.
            if (canEdit()) {
                mDueDateLayout.setOnClickListener(this);
                mPriorityLayout.setOnClickListener(this);
                mAssigneeLayout.setOnClickListener(this);
                mRemindLayout.setOnClickListener(this);
                mTaskNameEd.setEnabled(true);
                mTaskNameEd.setOnFocusChangeListener(mTaskNameFocusListener);
                mDesEd.setEnabled(true);
                mDesTv.setEnabled(true);
            } else {
                mDueDateLayout.setOnClickListener(null);
                mPriorityLayout.setOnClickListener(null);
                mAssigneeLayout.setOnClickListener(null);
                mRemindLayout.setOnClickListener(null);
                mTaskNameEd.setEnabled(false);
                // The title focus listener removed here is created in initTodoViews, which runs
                // from the constructor; the writable branch sets it again.
                mTaskNameEd.setOnFocusChangeListener(null);
                mDesEd.setEnabled(false);
                mDesTv.setEnabled(false);
            }
        }
    }

    /**
     * A tap on the binder name is always forwarded. Any other tap is dropped when a flow is set
     * but lacks its to-do flag; with a null flow, taps go through.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_binder_name) {
            if (mActionListener != null) {
                mActionListener.onBinderClick(v);
            }
            return;
        }

        if (mFlow != null) {
            if (!mFlow.hasTodoFlag()) {
                return;
            }
        }

        if (id == R.id.chk_task_completed) {
            if (mActionListener != null) {
                mActionListener.onCompleteTodo(mChkTaskCompleted.isChecked());
            }
        } else if (id == R.id.layout_priority) {
            if (mActionListener != null) {
                mActionListener.onSetPriority();
            }
        } else if (id == R.id.layout_assign) {
            if (mActionListener != null) {
                mActionListener.onSetAssignee();
            }
        } else if (id == R.id.layout_remind_me) {
            if (mActionListener != null) {
                mActionListener.onSetReminderDate();
            }
        } else if (id == R.id.layout_due_date) {
            if (mActionListener != null) {
                mActionListener.onSetDueDate();
            }
        } else if (id == R.id.layout_add_checklist) {
            if (mActionListener != null) {
                mActionListener.onChecklistClick();
            }
        } else if (id == R.id.layout_attachment) {
            if (mActionListener != null) {
                mActionListener.onAttachmentItemClick();
            }
        } else if (id == R.id.tv_todo_des) {
            // The expand listener has already flagged a tap that toggled read-more. That tap is
            // swallowed once and the flag is cleared, so the next tap opens the editor.
            if (mIsReadMoreBtnClicked) {
                mIsReadMoreBtnClicked = false;
                return;
            }
            if (null != mDesTv) {
                mDesTv.setVisibility(View.GONE);
            }

            // Swaps in the edit box, focuses it, puts the caret at the end and opens the keyboard.
            // The change is committed later, in the focus-loss handler.
            if (null != mDesEd) {
                mDesEd.setVisibility(View.VISIBLE);
                mDesEd.requestFocus();
                mDesEd.setSelection(mDesEd.getText().length());
                AndroidUtils.showSoftKeyboard(mDesEd.getContext(), mDesEd);
            }

        }
    }

    /**
     * Left empty; this holder reports through onClick and its focus handlers.
     */
    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Puts the creator's full name and the formatted creation time into the combined name-and-time
     * view, if the layout has one.
     */
    protected void setCreatorAndTime(UserObject creator, long createTime) {
        String name = UserNameUtil.getActorFullName(creator);
        if (null != mNameAndTimeTextView) {
            mNameAndTimeTextView.setValues(name, DateFormatUtil.formatTime(createTime));
        }
    }

    /**
     * A marked flow gets a lit icon and the "Important" label; an unmarked one gets a dim icon and
     * a blank label. The priority icon, text and row must exist in the layout.
     */
    protected void setPriority(boolean marked) {
        if (marked) {
            mPriorityIv.setEnabled(true);
            mPriorityTv.setText(mContext.getResources().getString(R.string.Important));
        } else {
            mPriorityIv.setEnabled(false);
            mPriorityTv.setText("");
        }
        mPriorityLayout.setEnabled(canEdit());
    }

    /**
     * A due date of zero or less means none. A date that is today or already passed shows in the
     * danger colour; for example, a due time later today is not passed, but isToday still makes it
     * the danger colour.
     */
    protected void setDueDate(long dueDate) {
        if (dueDate > 0) {
            mDueDateIv.setEnabled(true);
            String formated = AndroidUtils.formatDueDate(dueDate);
            mDueDateTv.setText(mContext.getString(R.string.due_x, formated));
            if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.mxColorDanger));
            } else {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            mDueDateIv.setEnabled(false);
            mDueDateTv.setText("");
        }
        mDueDateLayout.setEnabled(canEdit());
    }

    /**
     * A team shows the team avatar and the bare team name. A person shows their picture with
     * initials and an "Assigned to" label, and the placeholder icon is made invisible. With no
     * assignee, the avatar is cleared and hidden, and the placeholder icon comes back dimmed.
     */
    protected void setAssignedTo(BinderMember binderMember) {
        if (binderMember != null) {
            mAssigneeIv.setEnabled(true);
            mAssigneeIv.setVisibility(View.INVISIBLE);
            mAssigneeAvatar.setVisibility(View.VISIBLE);
            if (binderMember.isTeam()) {
                mAssigneeAvatar.setAvatarPictureResource(
                        R.drawable.mx_team_avatar);
                mAssignedToTv.setText(binderMember.getTeamName());
            } else {
                String url = binderMember.getPicture();
                String initials = ContactInfo.getInitials(binderMember);
                mAssigneeAvatar.setAvatarPicture(url, initials);
                mAssignedToTv.setText(
                        ApplicationDelegate.getString(R.string.Assigned_to_, binderMember.getName()));
            }
        } else {
            mAssigneeIv.setEnabled(false);
            mAssigneeIv.setVisibility(View.VISIBLE);
            mAssignedToTv.setText("");
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }
        mAssigneeLayout.setEnabled(canEdit());
    }

    /**
     * Any non-zero time counts as set, negatives included, whereas setDueDate needs a positive
     * value.
     */
    public void setRemindMe(long dueDate) {
        if (dueDate != 0) {
            mRemindIv.setEnabled(true);
            String formated = AndroidUtils.formatRemindDate(dueDate);
            mRemindMeTv.setText(mContext.getString(R.string.remind_me_on, formated));
        } else {
            mRemindIv.setEnabled(false);
            mRemindMeTv.setText("");
        }
        mRemindLayout.setEnabled(canEdit());
    }

    /**
     * Gives zero when no flow is set, which setDueDate also treats as no date.
     */
    protected long getDueDate() {
        if (mFlow != null) {
            return mFlow.getDueDate();
        }
        return 0;
    }

    /**
     * Needs mFlow to be set. The title commit uses it to decide whether a to-do's name changed.
     */
    protected String getTaskName() {
        return mFlow.getName();
    }

    /**
     * A null or empty name leaves the field's current text as it is, but the enabled state is
     * still refreshed.
     */
    protected void setTaskName(String name) {
        if (mTaskNameEd != null) {
            if (!TextUtils.isEmpty(name)) {
                mTaskNameEd.setText(name);
            }
            mTaskNameEd.setEnabled(canEdit());
        }
    }

    /**
     * Acts on focus loss only while the activity is not finishing; mContext must be an Activity.
     * An empty title posts an alert and returns, so nothing is sent. Otherwise a flow without the
     * to-do flag is turned into a to-do with this title, and an existing to-do is renamed only
     * when the title differs from getTaskName.
     */
    protected void performTodoTitleEditTextFocusChange(final View view, boolean hasFocus) {
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String todoTitle = mTaskNameEd.getText().toString();
            if (TextUtils.isEmpty(todoTitle)) {
                // Posting to the current thread's looper runs the check after this focus change
                // has finished. mNeedAlert is read at that point and then reset to true whatever
                // its value.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required),
                                    R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    // Cancelling the alert moves focus back to the title and
                                    // reopens the keyboard on it.
                                    mTaskNameEd.requestFocus();
                                    AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                }
                            });
                        }
                        mNeedAlert = true;
                    }
                });
                return;
            }

            if (!mFlow.hasTodoFlag()) {
                if (mActionListener != null) {
                    mActionListener.onMakeTodo(todoTitle);
                }
            } else {
                if (!TextUtils.equals(todoTitle, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(todoTitle);
                    }
                }
            }
        }

        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        // Reset synchronously, before the posted empty-title task runs, so that task reads true
        // unless mNeedAlert is cleared in between.
        mNeedAlert = true;
    }

    /**
     * Applies a new write permission at once: it stores the flag, enables or disables the title
     * and description edit boxes, then rewires the row listeners through setClickListener.
     */
    public void updateViewsAfterRoleChange(boolean canWrite) {
        mCanWrite = canWrite;
        View view = mTaskNameEd;
        if (view != null) {
            view.setEnabled(canEdit());
        }
        view = mDesEd;
        if (view != null) {
            view.setEnabled(canEdit());
        }
        setClickListener();
    }

    /**
     * The holder reports each user action through these callbacks and leaves changes to the flow
     * or to-do to the implementer.
     */
    public interface OnItemClickListener {
        void onBinderClick(View view);

        void onDeleteAttachment(EntityBase object);

        void onAttachmentItemClick();

        void onCompleteTodo(boolean completed);

        void onSetPriority();

        void onSetDueDate();

        void onSetAssignee();

        void onSetReminderDate();

        void onMakeTodo(String todoName);

        void onCloseTodo();

        void onUpdateTodoName(String todoName);

        void onUpdateTodoDes(String des);

        void onChecklistClick();
    }

    /**
     * Shows the box, sets its checked state and makes it clickable. Only the strike-through bit of
     * the title's paint flags is toggled, so the other flags are kept. Completion also disables
     * the priority row, but bindTodoFlow's later setPriority call resets that row from canEdit.
     */
    public void setCompleted(boolean completed) {
        if (mChkTaskCompleted != null) {
            mChkTaskCompleted.setVisibility(View.VISIBLE);
            mChkTaskCompleted.setChecked(completed);
            mChkTaskCompleted.setClickable(true);
        }

        if (mTaskNameEd != null) {
            if (completed) {
                mTaskNameEd.setPaintFlags(
                        mTaskNameEd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTaskNameEd.setPaintFlags(
                        mTaskNameEd.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        if (mPriorityLayout != null) {
            mPriorityLayout.setEnabled(!completed);
        }
    }

    /**
     * Null and empty text both show as empty in the two description views. The icon is lit only
     * for non-empty text.
     */
    public void setDescription(String description) {
        if (mDesTv != null) {
            mDesTv.setText(TextUtils.isEmpty(description) ? "" : description);
            mDesTv.setEnabled(canEdit());
        }

        if (mDesEd != null) {
            mDesEd.setText(TextUtils.isEmpty(description) ? "" : description);
            mDesEd.setEnabled(canEdit());
        }

        if (mDesIv != null) {
            mDesIv.setEnabled(!TextUtils.isEmpty(description));
        }
    }

    /**
     * isPublished is the flow's to-do flag. Only this flag decides whether the to-do area shows.
     */
    protected void setTodoSwitch(boolean isPublished) {
        if (isPublished) {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count of zero or less hides the attachment row. The count text is written in both
     * branches.
     */
    public void setAttachment(int attachmentCount) {
        if (attachmentCount > 0) {

            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.VISIBLE);
            }

            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(attachmentCount));
            }
        } else {
            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.GONE);
            }

            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(attachmentCount));
            }
        }
    }

    /**
     * Shows the checklist row whenever a flow is set; the checklist icon and row views must exist.
     * With a checklist, its name and the completed/total counts show, for example 3 of 5 tasks
     * done gives "3/5", and the row stays enabled even when read-only. With no checklist, the
     * texts are blanked and the row is enabled only when canEdit allows.
     */
    private void bindChecklist() {
        if (mFlow == null) {
            return;
        }
        BinderChecklist lastChecklist = mFlow.getLastChecklist();
        if (mChecklistLayout != null) {
            mChecklistLayout.setVisibility(View.VISIBLE);
        }
        if (lastChecklist == null) {
            mChecklistIconIv.setEnabled(false);
            if (mChecklistNameTv != null) {
                mChecklistNameTv.setText("");
            }

            if (mChecklistCountTv != null) {
                mChecklistCountTv.setText("");
            }
        } else {
            mChecklistIconIv.setEnabled(true);
            if (mFlow != null) {
                if (mChecklistNameTv != null) {
                    mChecklistNameTv.setText(mFlow.getLastChecklist().getName());
                }

                if (mChecklistCountTv != null) {
                    mChecklistCountTv.setText(mFlow.getTotalCompletedTaskCount() + "/"
                            +  mFlow.getTotalTaskCount());
                }
            }
        }

        mChecklistLayout.setEnabled(lastChecklist == null ? canEdit() : true);
    }

    /**
     * Attaches the mention suggestions to the title field. Each filtering pass hands the typed
     * text to the adapter as its filter string.
     */
    public void setMentionedPeopleAdapter(MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
        if (mTaskNameEd != null) {
            mTaskNameEd.setAdapter(mentionedPeopleAdapter);
            mTaskNameEd.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (BaseFlowDetailsViewHolder.this.mentionedPeopleAdapter != null) {
                        BaseFlowDetailsViewHolder.this.mentionedPeopleAdapter.setFilterString(text.toString());
                    }
                }
            });
        }
    }
}
