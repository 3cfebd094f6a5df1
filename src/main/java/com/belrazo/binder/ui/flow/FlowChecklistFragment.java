/*
 * Shows one checklist attached to a flow and lets the user create, view or edit it, switching
 * between three modes held in the mode field. In new mode the name and tasks are built up only in
 * the adapter and sent in one presenter call on Create. In normal mode each task add, delete,
 * rename or completion goes to the presenter at once. In edit mode changes are gathered in the
 * adapter and deletedTasks and sent together on Done. The presenter answers through the
 * FlowChecklistView methods, which refill the adapter and action bar; the mentioned-people adapter
 * borrowed from the target fragment drives @-completion and mention id extraction.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FlowChecklistFragment extends MvpFragment<FlowChecklistPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, FlowChecklistView, FlowChecklistAdapter.OnViewsClickListener, MXActivity.IBackPressedListener, AlertDialogFragment.OnDismissListener {
    public static final String TAG = "FlowChecklistFragment";

    /**
     * Values stored in mode; the field starts at 0, which matches none of them, until
     * setChecklistAndTasks sets it.
     */
    public static final int TYPE_NEW = 100;
    public static final int TYPE_NORMAL = 101;
    public static final int TYPE_EDIT = 102;

    public static final int REQUEST_CODE_EXIST_CHECKLIST = 101;

    /**
     * Item id of the single context-menu entry, checked together with group 19 in
     * onContextItemSelected.
     */
    public static final int MENU_ID_SUB_TASK_DELETE = 1001;

    private int mode;

    private LinearLayout checklistLayout;
    private LinearLayout deleteLayout;
    private AutoMentionedTextView checklistNameView;
    private TextView seeExistingView;
    private ContextMenuRecyclerView recyclerView;
    private AutoMentionedTextView addTaskView;
    private FlowChecklistAdapter adapter;
    private ActionBarView actionBar;

    private BinderFlow flow;
    /**
     * Checklist being shown; set only from setChecklistAndTasks and left null in new mode.
     */
    private BinderChecklist checklist;
    /**
     * Tasks removed through the context menu while in edit mode; passed to the presenter on Done
     * and cleared whenever edit mode is left.
     */
    private List<DecorateChecklistTask> deletedTasks = new ArrayList<>();
    /**
     * Set just before this fragment asks for deletion so the presenter's deletion notice does not
     * also raise the deleted dialog.
     */
    private boolean checklistDeleting = false;

    /**
     * One instance, owned by the target fragment, feeds completion for the name field, the
     * add-task field and the task rows.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was started with an AbsFlowDetailsFragment as its target; any
        // other target fails this cast.
        AbsFlowDetailsFragment detailsFragment = (AbsFlowDetailsFragment) getTargetFragment();
        mentionedPeopleAdapter = detailsFragment.getMentionedPeopleAdapter();
        // Arguments must carry the flow under "BinderFlowVO", wrapped with Parceler;
        // showExistingChecklist passes the flow on with the same key.
        BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        flow = flowVO.toBinderFlow();
        mPresenter = new FlowChecklistPresenterImpl();
        // The presenter gets the flow here, but the view is attached only at the end of
        // onViewCreated, once every widget it calls back into exists.
        mPresenter.initialize(flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);

        addTaskView = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // Without the editable argument the add-task field is disabled and hidden, so no new tasks
        // can be typed.
        addTaskView.setEnabled(canEdit());
        addTaskView.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        addTaskView.setAdapter(mentionedPeopleAdapter);
        addTaskView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence str) {
                if(mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(str.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        checklistNameView = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameView.setEnabled(canEdit());
        checklistNameView.setAdapter(mentionedPeopleAdapter);
        checklistNameView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence str) {
                if(mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(str.toString());
                }
            }
        });

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FlowChecklistAdapter(this, mentionedPeopleAdapter);
        adapter.setEditable(canEdit());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        checklistLayout.setVisibility(View.VISIBLE);
        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        checklistNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The "see existing" link appears only when the name field loses focus in new mode
                // with an empty name and no tasks; any other focus change hides it, e.g. typing
                // "A" and leaving keeps it hidden.
                if (!hasFocus && mode == TYPE_NEW && checklistNameView.getText().length() == 0 && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }
            }
        });

        checklistNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the name can enable or disable the Create/Done button.
                updateRightButtonState();
            }
        });

        addTaskView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard hides it and ignores text that is blank after trimming. In
                // normal mode the task is created through the presenter right away; in any other
                // mode it is only added to the adapter and sent later by submitChecklist. The
                // field is cleared only when something was added, and the action is always
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String content = addTaskView.getText().toString();
                    if (!TextUtils.isEmpty(content.trim())) {
                        if (mode == TYPE_NORMAL) {
                            if (mPresenter != null) {
                                mPresenter.createSubTask(checklist, content, getMentionedUserIds(content));
                            }
                        } else {
                            addTaskFromText(content);
                        }
                        addTaskView.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        addTaskView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text left in the add-task field keeps Create/Done disabled, so a typed task
                // must be committed or cleared first.
                updateRightButtonState();
            }
        });

        final View spaceView = view.findViewById(R.id.space);
        // Touching the empty space makes it take focus, which pulls focus off the text fields and
        // fires the name field's focus listener; returning false lets the touch carry on.
        spaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spaceView.setFocusable(true);
                spaceView.setFocusableInTouchMode(true);
                spaceView.requestFocus();
                return false;
            }
        });

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        // Long-press on a task row offers Delete; the rows' position reaches onContextItemSelected
        // through AdapterContextMenuInfo.
        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // group 19 is matched again in onContextItemSelected
                menu.add(19, MENU_ID_SUB_TASK_DELETE, Menu.NONE, ApplicationDelegate.getString(R.string.Delete));
            }
        });
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        // The action bar is known only once the host configures it; until then actionBar is null
        // and every update method skips it.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                FlowChecklistFragment.this.actionBar = actionBar;
                updateActionBar();
            }
        };
    }

    /**
     * Matches the text against the adapter's full, unfiltered people list rather than the current
     * filtered view.
     */
    public List<String> getMentionedUserIds(String content) {
        return MentionedPeopleUtil.getMentionedUserIds(content, mentionedPeopleAdapter.getOriginalValues());
    }

    /**
     * Editing is allowed only when the arguments hold "editable" as true; missing arguments or a
     * missing key both give false.
     */
    private boolean canEdit() {
        if (getArguments() == null) {
            return false;
        }
        else {
            return getArguments().getBoolean("editable");
        }
    }

    @Override
    public void onClick(View v) {
        // Focusing the clicked view first takes focus off any text field being edited.
        v.requestFocus();
        int id = v.getId();
        // Right button: from normal mode it opens edit mode; in new or edit mode it submits and
        // then drops to normal mode.
        if (id == R.id.btn_right_text) {
            if (mode == TYPE_NORMAL) {
                setEditMode(true);
            } else {
                submitChecklist();
                setEditMode(false);
            }
        } else if (R.id.btn_left_text == id) {
            // Left button cancels edit mode, but in new or normal mode it leaves the screen.
            if (mode == TYPE_EDIT) {
                exitEditMode();
            } else {
                onClose();
            }
        } else if (R.id.layout_delete == id) {
            showDeleteConfirmation();
        } else if(R.id.tv_see_existing == id) {
            showExistingChecklist(flow);
        }

        UIDevice.hideSoftKeyboard(getActivity());
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public boolean onBack() {
        // Back in edit mode discards the edits and is consumed; in other modes false lets the
        // activity handle it.
        if (mode == TYPE_EDIT) {
            exitEditMode();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        checklistDeleting = false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is removed from the adapter at once. In normal mode the presenter deletes it, in
        // edit mode it is queued for Done, and in new mode it is simply dropped.
        if (item.getGroupId() == 19 && item.getItemId() == MENU_ID_SUB_TASK_DELETE) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                DecorateChecklistTask task = adapter.remove(menuInfo.position);
                if (task != null) {
                    if (mode == TYPE_NORMAL) {
                        if (mPresenter != null) {
                            mPresenter.deleteChecklistTask(checklist, task);
                        }
                    } else if (mode == TYPE_EDIT) {
                        deletedTasks.add(task);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Entering edit mode shows the name and delete rows and fills the name with the current
     * checklist name; leaving it hides them and throws away queued deletions.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            mode = TYPE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            if (checklist != null) {
                checklistNameView.setText(checklist.getName());
            }
        } else {
            mode = TYPE_NORMAL;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            deletedTasks.clear();
        }
        updateActionBar();
    }

    /**
     * Mode is set back to normal before the reload because setChecklistAndTasks leaves the adapter
     * untouched while in edit mode, so reloaded tasks could not replace the edited list otherwise.
     */
    private void exitEditMode() {
        setEditMode(false);
        if (mPresenter != null) {
            mPresenter.reload();
        }
        if (addTaskView != null) {
            addTaskView.setText("");
        }
    }

    /**
     * Nothing is sent when the name is blank after trimming. New mode sends the name and every
     * task added in the adapter. Edit mode takes the tasks from getAddTasks out of the adapter
     * before sending them together with updated tasks and the queued deletions. Task lists that
     * are empty reach the presenter as null, because attachMentionedUserIds returns null for them.
     */
    private void submitChecklist() {
        String name = checklistNameView.getText().toString();
        if (TextUtils.isEmpty(name.trim()))
            return;
        checklistNameView.requestFocus();

        if (mode == TYPE_NEW) {
            List<DecorateChecklistTask> subTasks = null;
            if (adapter != null) {
                subTasks = adapter.getAddTasks();
            }
            if (mPresenter != null) {
                mPresenter.createCheckList(name, getMentionedUserIds(name), attachMentionedUserIds(subTasks));
            }
        } else if (mode == TYPE_EDIT) {
            List<DecorateChecklistTask> addedTasks = null;
            List<DecorateChecklistTask> updateTasks = null;
            if (adapter != null) {
                addedTasks = adapter.getAddTasks();
                updateTasks = adapter.getUpdateTasks();
                if (addedTasks != null && !addedTasks.isEmpty()) {
                    for (DecorateChecklistTask task : addedTasks) {
                        adapter.remove(task);
                    }
                }
            }
            if (mPresenter != null) {
                mPresenter.updateCheckListAndSubTask(checklist, name, getMentionedUserIds(name),
                        attachMentionedUserIds(addedTasks),
                        attachMentionedUserIds(updateTasks),
                        deletedTasks);
            }
        }
    }

    @Override
    public void setTemplateData(ChecklistTemplate checklistTemplate) {
        if (checklistTemplate == null)
            return;

        checklistNameView.setText(checklistTemplate.getName());

        List<DecorateChecklistTask> taskList = new ArrayList<>();
        List<String> tasks = checklistTemplate.getTasks();
        if (tasks != null && !tasks.isEmpty()) {
            for (String t : tasks) {
                DecorateChecklistTask task = new DecorateChecklistTask(1);
                task.setTaskName(t);
                taskList.add(task);
            }
        }

        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(taskList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks) {
        if (checklist != null) {
            if(mode != TYPE_EDIT) {
                mode = TYPE_NORMAL;
            }

            this.checklist = checklist;
            List<DecorateChecklistTask> taskList = new ArrayList<>();
            if (tasks != null && !tasks.isEmpty()) {
                for (ChecklistTask t : tasks) {
                    taskList.add(DecorateChecklistTask.wrap(t));
                }
            }
            if (mode != TYPE_EDIT && adapter != null && recyclerView != null) {
                adapter.setData(taskList);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (mode != TYPE_EDIT) {
                checklistLayout.setVisibility(View.GONE);
            }

            if (actionBar != null && mode != TYPE_EDIT) {
                if (this.checklist != null) {
                    actionBar.setTitle(this.checklist.getName());
                }
                if (canEdit()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
            }

            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            mode = TYPE_NEW;
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
            updateActionBar();
        }
    }

    @Override
    public void notifyChecklistDeleted() {
        if (!checklistDeleting) {
            showChecklistDeletedDialog();
        }
    }

    @Override
    public void notifyChecklistTaskAdded(List<ChecklistTask> tasks) {
        List<DecorateChecklistTask> taskList = new ArrayList<>();
        if (tasks != null && !tasks.isEmpty()) {
            for (ChecklistTask t : tasks) {
                taskList.add(DecorateChecklistTask.wrap(t));
            }
        }
        if (adapter != null) {
            adapter.addAll(taskList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistTaskDeleted(List<ChecklistTask> tasks) {
        if (adapter != null) {
            for (ChecklistTask t : tasks) {
                adapter.remove(t);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistTaskUpdated(List<ChecklistTask> tasks) {
        // Refresh is skipped while the RecyclerView is computing a layout, because it throws
        // IllegalStateException if notified then; the updated data shows on the next refresh.
        if (adapter != null) {
            for (ChecklistTask t : tasks) {
                adapter.update(t);
            }
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyChecklistUpdated() {
        if (actionBar != null) {
            if (checklist != null) {
                actionBar.setTitle(checklist.getName());
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        super.onClickPositive(dialogFragment);
        String tag = dialogFragment.getTag();
        // Only the delete confirmation acts on its positive button; the deleted notice closes the
        // screen in onDismiss instead.
        if ("delete_checklist_confirm".equals(tag)) {
            deleteChecklist();
        } else if ("notify_delete_checklist_dlg".equals(tag)) {
        }
    }

    public void showDeleteConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(ApplicationDelegate.getString(R.string.this_action_cannot_be_undone));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // The tag is what onClickPositive matches to start the deletion.
        builder.show(getFragmentManager(), "delete_checklist_confirm");
    }

    @Override
    public void onEditSuccess() {

    }

    @Override
    public void onEditFailed() {

    }

    @Override
    public void onDeleteSuccess() {
        // Leaves the screen once this fragment's own delete request succeeds.
        onClose();
    }

    @Override
    public void onUpdateTaskName(DecorateChecklistTask task, String newName) {
        if (task != null) {
            // Only normal mode sends a rename straight away; mention ids are recomputed from the
            // task's current name, not from newName.
            if (mode == TYPE_NORMAL) {
                task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
                if(mPresenter != null) {
                    mPresenter.updateChecklistTask(task);
                }
            }
        }
    }

    @Override
    public void onCompletedTask(DecorateChecklistTask task, boolean complete) {
        // Completion is sent in normal and edit modes; new mode has no saved checklist to update
        // yet.
        if (mPresenter != null && mode != TYPE_NEW) {
            mPresenter.completedChecklistTask(task, complete);
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialogFragment) {
        final String tag = dialogFragment.getTag();
        // Dismissing the deleted notice, by OK or otherwise, leaves the screen.
        if ("notify_delete_checklist_dlg".equals(tag)) {
            onClose();
        }
    }

    private void showChecklistDeletedDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
        builder.setPositiveButton(R.string.OK, this);
        builder.setOnDismissListener(this);
        AlertDialogFragment dialogFragment = builder.create();
        // Shown through the base class with a tag that both onClickPositive and onDismiss match.
        super.showDialog(dialogFragment, "notify_delete_checklist_dlg");
    }

    private void updateRightButtonState() {
        if (actionBar != null) {
            // Normal mode always enables the right button. Otherwise the name must be non-blank
            // and the add-task field exactly empty; untrimmed spaces count, so name "Trip" with
            // add-task "  " stays disabled.
            if (mode == FlowChecklistFragment.TYPE_NORMAL ||
                    (!TextUtils.isEmpty(checklistNameView.getText().toString().trim())
                            && TextUtils.isEmpty(addTaskView.getText().toString()))) {
                actionBar.setRightButtonTextEnable(true);
            } else {
                actionBar.setRightButtonTextEnable(false);
            }
        }
    }

    private void updateActionBar() {
        if (actionBar != null) {
            // Normal mode shows the back button and Edit only when editable; new and edit modes
            // show Cancel on the left and Create or Done on the right. With mode still 0, none of
            // the branches runs.
            if (mode == TYPE_NORMAL) {
                actionBar.showDefaultBackButton(0);
                if (canEdit()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
            } else if (mode == TYPE_NEW) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                updateRightButtonState();
            } else if (mode == TYPE_EDIT) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButtonState();
            }
        }
    }

    private void showExistingChecklist(BinderFlow flow) {
        if (flow == null)
            return;

        Bundle args = new Bundle();
        // Copies the flow into a fresh value object for the arguments of the screen that lists
        // existing checklists.
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));

        ExistChecklistFragment fragment = new ExistChecklistFragment();
        UIDevice.pushFragment(getActivity(), fragment, args, true, TAG);
    }

    private void addTaskFromText(String text) {
        // Local tasks are built with the same constructor argument as template tasks; they stay
        // only in the adapter until submitted.
        DecorateChecklistTask task = new DecorateChecklistTask(1);
        task.setTaskName(text);
        if (adapter != null) {
            adapter.add(task);
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteChecklist() {
        if (mPresenter != null) {
            // Set before the request so a deletion notice that comes back is not shown as a
            // dialog.
            checklistDeleting = true;
            mPresenter.deleteChecklist(checklist);
        }
    }

    private List<DecorateChecklistTask> attachMentionedUserIds(List<DecorateChecklistTask> tasks) {
        // Sets each task's mention ids from its own name in place and returns the same list, or
        // null when the list is null or empty.
        if(tasks == null || tasks.isEmpty()) {
            return null;
        }

        for(DecorateChecklistTask task : tasks) {
            task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
        }

        return tasks;
    }
}
