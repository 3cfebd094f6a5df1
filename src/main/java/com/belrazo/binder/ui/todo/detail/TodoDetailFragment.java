package com.belrazo.binder.ui.todo.detail;

import widget.action.sheet.ActionSheet;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter> implements TodoDetailView,
        SimpleBarConfigurationFactory,
        View.OnClickListener,
        TodoAttachmentAdapter.OnActionsListener, TextView.OnEditorActionListener,
        ActionSheet.Listener {

    /**
     * Passed as the footer's data object in addFooterView, with the footer marked selectable, so
     * the footer row reports this string as its item.
     */
    public static final String FOOTER = "FOOTER";
    /**
     * onStop dismisses it if it is showing, so it does not stay up after the fragment stops.
     */
    protected DateTimePicker builder;

    private static final String TAG = TodoDetailFragment.class.getSimpleName();
    @State
    String mTodoId;
    @State
    String mTodoObjectId;
    @State
    String mBinderId;
    private BinderTodo todo;
    private ListView detailsList;
    private View headerView;
    private View footerView;
    private TextView createdByText;
    private TextView deleteTopicText;
    private View deleteItemView;
    private TextView noteText;
    private TextView copyOrMoveText;
    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;
    private TextView assigneeText;
    private TextView dueDateText;
    private TextView reminderText;
    private View addCommentView;
    private TextView titleText;
    private EditText titleEdit;
    private MXAvatarImageView assigneeAvatarView;
    private EmojiconTextView activityDescriptionText;
    private MXAvatarImageView senderAvatarView;
    private TextView senderNameText;
    private TextView activitiesCountText;
    private TextView createDateText;
    private TodoAttachmentAdapter attachmentAdapter;
    private BinderObject binderObject;
    /**
     * Starts true and is recomputed from BinderObject.canWrite whenever binderObject is rebuilt
     * from the binder id. It gates the editing controls in updateEnabledState, the Move option in
     * showCopyOrMoveMenu and the Delete entry of the attachment context menu.
     */
    private boolean writable = true;
    private OnAnimationActionCallback animationCallback;

    private TodoController.TodoDetailActionListener actionListener;

    /**
     * Removes this fragment through UIDevice from whatever adaptive container holds it.
     */
    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity(),
                TodoDetailFragment.this);
    }

    public interface OnOpenTodoListener {
        void openTodo(AbsTodo todo, boolean openCommentVIew);
    }

    public interface OnAnimationActionCallback {

        /**
         * Called when this Fragment's enter animation (when it is
         * entering the scene) has started.
         */
        void onEnterAnimationStarted();

        /**
         * Called when this Fragment's exit animation (when it is
         * leaving the scene) has ended.
         */
        void onExitAnimationEnded();
    }

    /**
     * Swaps the read-only title for the EditText, puts the caret at the end of the text and raises
     * the keyboard. Completed items stay read-only. The read-only title is restored by
     * saveTitleEdit on Done, or by finishPendingEdits, which treats a GONE titleText as the sign
     * that an edit is open.
     */
    public void enableTaskNameEdit() {
        if (todo.isCompleted()) {
            return;
        }

        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }

        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            // The caret goes at the end of the text: for "Buy milk" (length 8) it sits after the
            // final k.
            titleEdit.setSelection(titleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    /**
     * The only bar change is a Close button on the right; its btn_right_text id is handled in
     * onClick, which calls onClose.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean is_right_menu_opened) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Commits any open title edit before notifying the listener, so a name that was typed but
     * never confirmed with Done still reaches the presenter.
     */
    @Override
    public void hideTodoDetails() {
        finishPendingEdits();
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    @Override
    public boolean isCompleted() {
        if (todo != null) {
            return todo.isCompleted();
        }
        return false;
    }

    @Override
    public void onAddFileClick(View v) {
        if (todo != null && !todo.isCompleted()) {
            Bundle arg = new Bundle();
            arg.putInt("action_id", 113);
            arg.putString("binder_id", mBinderId);
            arg.putInt("arg_start_from_tag", getStartFromTag());
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    SelectFilesFragment.class,
                    arg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click, Close included, first saves an open title edit, so navigating away never
        // drops a typed name.
        finishPendingEdits();
        if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.tv_add_comment == id ||
                R.id.last_comment_container == id) {
            Bundle bundle = createTodoArgs();

            // The Add comment button opens the comments screen with the keyboard raised; tapping
            // the last-comment preview opens it for reading only.
            if (id == R.id.tv_add_comment) {
                bundle.putBoolean("openKeyboard", true);
            } else {
                bundle.putBoolean("openKeyboard", false);
            }

            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    TodoCommentsFragment.class.getName(), bundle);
        } else if (R.id.tv_set_assignee == id) {
            // A completed item cannot be reassigned. finishPendingEdits has already run at this
            // point.
            if (todo.isCompleted()) {
                return;
            }
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    TodoAssigneeListFragment.class.getName(),
                    createTodoArgs());
        } else if (R.id.chk_task_completed == id) {
            // The checkbox has already toggled when the click arrives, so isChecked is the new
            // state being requested, not the old one.
            mPresenter.completeTodo(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.title_text == id) {
            enableTaskNameEdit();
        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    TodoDescriptionEditFragment.class.getName(),
                    createTodoArgs());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 2, item 0 is the Delete entry added by the list's context-menu listener in
        // onViewCreated; other menu items fall through to super.
        if (item.getGroupId() == 2) {
            switch (item.getItemId()) {
                case 0: {
                    AdapterView.AdapterContextMenuInfo info =
                            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    // the list has a header view, so shift to the adapter position
                    int dataPosition = info.position - 1;
                    Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPosition);
                    if (dataPosition >= 0 && dataPosition < attachmentAdapter.getCount()) {
                        BinderReference todoReference = (BinderReference) attachmentAdapter.getItem(dataPosition);
                        mPresenter.deleteAttachment(todoReference);
                    }
                    break;
                }
            }
        }
        // The call always reaches super, even after handling the Delete entry, so the return value
        // is super's result.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icepick restores first, so a recreated fragment keeps the last ids it had, including
        // ones set by showTodoDetails. The arguments are read only on a fresh start.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.d(TAG, "onCreate");
        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mBinderId = getArguments().getString("binder_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
        }

        if (!TextUtils.isEmpty(mTodoId) && null != mBinderId) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);
            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            writable = binderObject.canWrite();
        }

        // A new presenter is created on every onCreate; it must exist before onViewCreated calls
        // onViewCreate(this) and before any click handler uses mPresenter.
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(todo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of zero or less means no animation resource was given; returning null leaves
        // the transition unanimated.
        if (nextAnim <= 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only the start of an enter animation and the end of an exit animation reach the
        // callback; repeats are ignored.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter && animationCallback != null) {
                    animationCallback.onExitAnimationEnded();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (enter && animationCallback != null) {
                    animationCallback.onEnterAnimationStarted();
                }
            }
        });
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action commits the title. Returning false lets the editor's default
        // handling still run.
        if (UIDevice.isActionDone(actionId, event)) {
            saveTitleEdit();
        }
        return false;
    }

    @Override
    public void onItemClicked(BinderPage page) {
        // binderObject is rebuilt from mBinderId before opening the page viewer, because the
        // current one may belong to the ids from before the presenter's update.
        Log.d(TAG, "onItemClicked: page = {}", page);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The action-sheet index matches the position in the item list built by
        // showCopyOrMoveMenu: Copy is always 0 and Move is 1 when present. These are the same ids
        // handleCopyOrMove expects.
        handleCopyOrMove(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateEnabledState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        // The picker is closed before super.onStop so it does not stay attached after the fragment
        // stops.
        if (this.builder != null && this.builder.isShown()) {
            this.builder.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        detailsList = (ListView) view.findViewById(R.id.details_content);
        // When a file row is scrapped, its Glide load is cleared so the recycled view neither
        // shows a stale thumbnail nor keeps a pending request. Rows of other holder types are left
        // alone.
        detailsList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.BaseFileViewHolder fileViewHolder =
                            (TodoAttachmentAdapter.FileViewHolder) tag;
                    Glide.with(ApplicationDelegate.getContext()).clear(fileViewHolder.fileThumbImageView);
                }
            }
        });
        // The menu is offered for any long-pressed row, header and footer included. Only open
        // items in writable binders get the Delete entry, and onContextItemSelected then rejects
        // header and footer positions.
        detailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (!todo.isCompleted() && writable) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });

        // The header is inflated without a parent and added with addHeaderView, which makes it
        // list position 0. That is why onContextItemSelected shifts positions by one.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header,
                null);

        assigneeText = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatarView = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatarView.setBorder(1, 0xFFdddddd);
        assigneeText.setOnClickListener(this);
        dueDateText = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateText.setOnClickListener(this);
        // A long press offers Remove, which sends a due date of 0. updateDueDateText treats 0 as
        // unset, showing the "Set due date" text and turning long-click off.
        dueDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setDueDate(0);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        reminderText = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderText.setOnClickListener(this);
        // Same pattern as the due date: Remove sends a reminder time of 0, which
        // updateReminderText shows as the "Remind me" text with long-click off.
        reminderText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), reminderText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setRemindMe(0);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        // The header and footer are added before setAdapter below, which older Android ListView
        // versions require.
        detailsList.addHeaderView(headerView);

        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);
        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer,
                null);

        detailsList.addFooterView(footerView, FOOTER, true);
        createdByText = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopicText = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItemView = footerView.findViewById(R.id.delete_item);
        deleteItemView.setOnClickListener(this);
        noteText = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteText.setOnClickListener(this);

        copyOrMoveText = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveText.setOnClickListener(this);

        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);

        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);

        senderAvatarView = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderNameText = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescriptionText = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDateText = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesCountText = (TextView) view.findViewById(R.id.tv_activities_number);

        // The adapter survives view recreation; it is created only the first time a view is built.
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }

        // The presenter is attached only after every view field is bound, so its callbacks into
        // showTodoDetails and the other view methods find the views ready.
        mPresenter.onViewCreate(this);
        if (todo != null) {
            refreshTodoDetails();
        }

        FragmentManager fm = getFragmentManager();
        // Dismisses an action sheet left under the "action_sheet" tag by showCopyOrMoveMenu, for
        // example one the fragment manager restored along with this fragment.
        Fragment fragment = fm.findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).dismiss();
        }
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback callback) {
        this.animationCallback = callback;
    }

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener
                                                    todoDetailActionListener) {
        this.actionListener = todoDetailActionListener;
    }

    @Override
    public void showActivities(BinderFeed modelFeed, int modeActivitiesNum) {
        // Shows the latest activity entry, then the count through a plural resource: with 1 the
        // resource's singular form is chosen, with 3 the plural form is formatted with 3.
        bindFeed(modelFeed);

        activitiesCountText.setText(ApplicationDelegate.getQuantityString(R.plurals.activities,
                modeActivitiesNum, modeActivitiesNum));
    }

    @Override
    public void showBinderSelectView() {
        // Opens the binder chooser for the copy or move with action id 110, leaving the current
        // binder out of the list.
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", 110);
        bundle.putInt("arg_start_from_tag", getStartFromTag());
        bundle.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                ForwardBinderFragment.class,
                bundle);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDeleteConfirmDialog() {
        // Only the confirm path acts; cancelling leaves the item untouched.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.deleteTodo();
                        }
                    }
                });
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showReferences(List<BinderReference> listModelReferences) {
        attachmentAdapter.addAll(listModelReferences);
    }

    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        mTodoId = todo.getId();
        mTodoObjectId = this.todo.getObjectId();
        mBinderId = this.todo.getBinderId();
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        writable = binderObject.canWrite();
        refreshTodoDetails();
    }

    public void taskDueDateClicked() {
        // Opens a date picker preset to the current due date, or to today when none is set. Only
        // the date fields change, so the time of day comes from the calendar. Example: with no due
        // date at 14:30, picking the 5th gives the 5th at 14:30 local time.
        if (todo == null || todo.isCompleted()) {
            return;
        }

        finishPendingEdits();
        final Calendar calendar = Calendar.getInstance();
        // A due date of 0 or less counts as unset, so the calendar keeps the current time.
        if (todo.getDueDate() > 0) {
            calendar.setTimeInMillis(todo.getDueDate());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view,
                                          int year, int month, int day) {
                        calendar.set(year, month, day);
                        mPresenter.setDueDate(calendar.getTimeInMillis());
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    public void taskReminderClicked() {

        // A two-step pick: the date picker's callback opens a time picker, and only the time
        // picker sends the reminder. Hour and minute are set, while seconds and milliseconds keep
        // the calendar's values from now or from the old reminder.
        if (todo.isCompleted()) {
            return;
        }

        finishPendingEdits();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getReminderTime());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view,
                                          int year, int month, int day) {
                        calendar.set(year, month, day);
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                                                          int second) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        mPresenter.setRemindMe(calendar.getTimeInMillis());
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                android.text.format.DateFormat.is24HourFormat(getContext())
                        );
                        // The time picker stays open across a pause so the second step is not
                        // lost. setTimeInterval(1, 5) offers every hour but minutes only in steps
                        // of 5.
                        timePickerDialog.dismissOnPause(false);
                        timePickerDialog.setTimeInterval(1, 5);

                        timePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
                        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
                        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private Bundle createTodoArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        return bundle;
    }

    private void showNote(BinderTodo todo) {
        if (todo != null) {
            String note = todo.getNote();
            if (noteText != null) {
                noteText.setText(note);
            }
        }
    }

    private void updateEnabledState() {
        if (titleText != null) {
            titleText.setEnabled(writable && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeAvatarView != null) {
            assigneeAvatarView.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeText != null) {
            assigneeText.setEnabled(writable && !todo.isCompleted());
        }
        if (reminderText != null) {
            reminderText.setEnabled(writable && !todo.isCompleted());
        }
        if (completedCheckBox != null) {
            completedCheckBox.setEnabled(writable);
        }
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(writable && !todo.isCompleted());
        }
        if (dueDateText != null) {
            dueDateText.setEnabled(writable && !todo.isCompleted());
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.setReadOnly(!writable);
            attachmentAdapter.notifyDataSetChanged();
        }
        if (deleteItemView != null) {
            deleteItemView.setEnabled(writable);
        }

        if (deleteTopicText != null) {
            deleteTopicText.setEnabled(writable);
        }
        if (createdByText != null) {
            createdByText.setEnabled(writable);
        }
        if (addCommentView != null)
            addCommentView.setVisibility(writable ? View.VISIBLE : View.GONE);
    }

    /**
     * Trims the text and sends it only when it differs from the current name. Example: "  Buy milk
     * " becomes "Buy milk", and if that already is the name nothing is sent, but edit mode still
     * closes. An empty result returns early and leaves the edit open.
     */
    private void saveTitleEdit() {
        if (titleEdit == null) return;

        String newName = titleEdit.getText().toString().trim();
        String oldName = todo.getName();

        if (TextUtils.isEmpty(newName)) {
            return;
        }

        if (!TextUtils.equals(oldName, newName)) {
            mPresenter.updateName(newName);
        }

        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
    }

    private void refreshTodoDetails() {
        Log.d(TAG, "showTaskDetails");
        if (todo == null) {
            return;
        }
        bindTodo(todo);
    }

    /**
     * The avatar is set even without an actor, using a null picture. Name and description are
     * written only when non-empty, so earlier text stays otherwise.
     */
    private void bindFeed(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        String picture = null;

        UserObject user = feed.getActor();
        if (user != null) {
            picture = user.getPicture();
        }

        if (senderAvatarView != null) {
            senderAvatarView.setAvatarPicture(picture, ContactInfo.getInitials(user));
        }

        String name = UserNameUtil.getActorFirstName(user);
        if (!TextUtils.isEmpty(name) && senderNameText != null) {
            senderNameText.setText(name);
        }

        // 605 is the feed type of a to-do comment
        if (feed.getType() == 605) {
            BinderComment comment = feed.getTodoComment();
            if (comment != null) {
                String commentText = comment.getText();
                if (!TextUtils.isEmpty(commentText) && activityDescriptionText != null) {
                    activityDescriptionText.setText(commentText);
                }
            }
        } else {
            // Every other feed type gets its text from BinderUtil rather than from a comment.
            String descText = BinderUtil.getTodoActivityDescription(feed);
            if (!TextUtils.isEmpty(descText) && activityDescriptionText != null) {
                activityDescriptionText.setText(descText);
            }
        }

        if (createDateText != null) {
            createDateText.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
        }
    }

    private int getStartFromTag() {
        // Needs arguments to exist; getInt gives 0 when the key is absent.
        return getArguments().getInt("arg_start_from_tag");
    }

    @Override
    public void onItemClicked(BinderFile file) {
        Log.d(TAG, "onItemClicked: file = {}", file);
        // Same rebuild of binderObject as the page variant before opening the file viewer.
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, file);
    }

    private void updateDueDateText(BinderTodo todo) {
        // A due date of 0 is shown as the "Set due date" text.
        if (dueDateText == null) return;

        if (todo.getDueDate() != 0) {
            CharSequence date = AndroidUtils.formatDueDate(todo.getDueDate());
            dueDateText.setText(date);
        } else {
            dueDateText.setText(R.string.Set_due_date);
        }
        dueDateText.setVisibility(View.GONE);
        dueDateText.setVisibility(View.VISIBLE);
        dueDateText.setEnabled(!todo.isCompleted());
        // Long-press Remove is offered only while the item is open and a due date exists.
        dueDateText.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
    }

    private void showCopyOrMoveMenu(View anchor) {
        // Copy is always offered (action id 0) and Move (id 1) only in a writable binder. Phones
        // with the action-sheet flag on get an ActionSheet; tablets and everything else get a
        // PopupMenu anchored to the clicked view. Both send the same ids to handleCopyOrMove.
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, R.string.Copy_to));
        if (writable) {
            items.add(new ActionItem(1, R.string.Move_to));
        }
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.newBuilder(getActivity(), getFragmentManager());
            builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelable(true);
            builder.setListener(this);
            builder.setItems(items);
            // The tag lets onViewCreated find and dismiss this sheet later.
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu contentMenu = new PopupMenu(getActivity(), anchor);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                contentMenu.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
            }

            contentMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    handleCopyOrMove(item.getItemId());
                    // Returns false even though the item was handled.
                    return false;
                }
            });

            contentMenu.show();
        }
    }

    private void bindTodo(BinderTodo todo) {
        if (todo == null) {
            return;
        }
        String taskName = todo.getName();
        if (this.titleText != null) {
            if (!TextUtils.isEmpty(taskName)) {
                this.titleText.setText(taskName);
            }
            // A completed item gets the strike-through bit ORed into the paint flags; an open one
            // has it masked out. Either way the other flags are kept.
            if (todo.isCompleted()) {
                this.titleText.setPaintFlags(titleText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                this.titleText.setPaintFlags(titleText.getPaintFlags()
                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (this.titleEdit != null) {
            // An empty name puts the "Unknown" text in the edit box, while titleText keeps its
            // previous text.
            if (TextUtils.isEmpty(taskName)) {
                this.titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(taskName);
            }
        }

        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }
        attachmentAdapter.addAll(this.todo.getReferences());

        showCreatedBy(todo);
        updateDueDateText(todo);
        updateReminderText(todo.getReminderTime());
        showNote(todo);

        // The assignee text is hidden while it is rebound and shown again at the end. A team gets
        // the team drawable and team name; a person gets their picture or initials and their name.
        // With no assignee the avatar is hidden and the text reads "Assign to".
        assigneeText.setVisibility(View.GONE);
        BinderMember member = todo.getAssignee();
        if (member != null && !TextUtils.isEmpty(member.getId())) {
            assigneeAvatarView.setVisibility(View.GONE);
            if (member.isTeam()) {
                assigneeAvatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeText.setText(member.getTeamName());
            } else {
                String avatar = member.getPicture();
                assigneeAvatarView.setAvatarPicture(avatar, ContactInfo.getInitials(member));
                assigneeText.setText(member.getName());
            }
            assigneeAvatarView.setVisibility(View.VISIBLE);
        } else {
            assigneeText.setText(R.string.Assign_to);
            assigneeAvatarView.setAvatarPictureResource(0);
            assigneeAvatarView.setVisibility(View.GONE);
        }
        assigneeText.setVisibility(View.VISIBLE);
        assigneeText.setEnabled(!this.todo.isCompleted());

        completedCheckBox.setChecked(todo.isCompleted());
        Log.d(TAG, "task.isCompleted()=" + todo.isCompleted());
        favoriteCheckBox.setChecked(todo.isMarked());
        favoriteCheckBox.setEnabled(!todo.isCompleted());

        updateEnabledState();
    }

    private void showCreatedBy(BinderTodo todo) {
        CharSequence createdTime = AndroidUtils.formatTimeStampString(
                ApplicationDelegate.getContext(),
                todo.getCreatedTime(),
                false);
        // Without a creator the text keeps its previous content but is still made visible.
        if (todo.getCreator() != null) {
            createdByText.setText(
                    ApplicationDelegate.getString(
                            R.string.Created_by,
                            UserNameUtil.getActorFirstName(todo.getCreator()),
                            createdTime));
        }
        createdByText.setVisibility(View.VISIBLE);
    }

    private void updateReminderText(long reminderTime) {

        if (reminderText == null) return;

        // A reminder of 0 is shown as the "Remind me" text; any other value is shown as a relative
        // time.
        if (reminderTime != 0) {
            CharSequence date = AndroidUtils.formatRelativeTimeStampString(
                    ApplicationDelegate.getContext(),
                    reminderTime);
            reminderText.setText(date);
        } else {
            reminderText.setText(R.string.Remind_me);
        }
        reminderText.setVisibility(View.GONE);
        reminderText.setVisibility(View.VISIBLE);
        reminderText.setEnabled(!todo.isCompleted());
        // Long-click depends only on a reminder being set; the enabled flag above is what blocks a
        // completed item.
        reminderText.setLongClickable(reminderTime != 0);
    }

    private void finishPendingEdits() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }

        // A GONE titleText means enableTaskNameEdit opened an edit. The edit box is hidden before
        // saving, so even when saveTitleEdit returns early on an empty name the edit is closed and
        // the old title shown.
        if (titleText != null
                && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTitleEdit();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void handleCopyOrMove(int actionId) {
        // Action id 1 means move; any other id, including 0, means copy.
        boolean move = actionId == 1;
        mPresenter.onCopyOrMove(move);
    }
}
