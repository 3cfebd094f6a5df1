package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the presenter's view, the click listener for the tappable rows, the action bar
 * configuration source, and the listener for attachment changes and for the date picker's custom
 * button.
 */
public class TodoFlowEditorFragment extends MvpFragment<TodoFlowEditorPresenterImpl>
        implements TodoFlowEditorView, TodoAttachmentsFragment.TodoAttachmentsListener,
        View.OnClickListener, SimpleBarConfigurationFactory, TodoDatePickerDialog.OnCustomButtonListener {

    public static final String TAG = "TodoFlowEditorFragment";
    /**
     * These are FragmentManager tags for the pickers. The two date tags also tell
     * onCustomButtonClick which value to clear, and let onViewCreated find date dialogs the
     * FragmentManager already holds.
     */
    public static final String REMIND_DATE_PICKER_DLG = "REMIND_DATE_PICKER";
    public static final String REMIND_TIME_PICKER_DLG = "REMIND_TIME_PICKER_DLG";
    public static final String DUE_DATE_PICKER_DLG = "DUE_DATE_PICKER_DLG";

    private AutoMentionedTextView titleView;
    private EditText descriptionView;
    private RelativeLayout dueDateLayout;
    /**
     * Its tag holds the pending due date as a Long in milliseconds, or null when none is set.
     * taskDueDateClicked and doneClicked read the pending value from this tag rather than from the
     * to-do.
     */
    private TextView dueDateText;
    private BrandingSwitch prioritySwitch;
    private View assignLayout;
    /**
     * Its tag carries the pending assignee object that doneClicked passes to the presenter; the
     * text only shows a name.
     */
    private TextView assigneeView;
    private RelativeLayout attachmentLayout;
    private TextView attachmentCountView;
    private View copyToView;
    private View moveView;
    private View deleteView;

    private RelativeLayout remindLayout;
    /**
     * Its tag holds the pending reminder time as a Long in milliseconds, or null for none, read
     * the same way as the due date tag.
     */
    private TextView remindText;

    /**
     * Pending attachment changes reported by the attachments screen. They stay null until the
     * first report, and doneClicked applies and empties them.
     */
    private List<EntityBase> addedAttachments;
    private List<EntityBase> removedAttachments;

    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Rebuilds a bare entity from the arguments. The Parceler-wrapped EntityVO under
     * arg_base_object supplies the object and item ids, and the int type code picks the class; for
     * example, 40 gives a BinderTodo and 70 a BinderFile. It returns null when there are no
     * arguments or no wrapped VO.
     */
    private EntityBase createEntityBase() {
        if (getArguments() == null)
            return null;
        EntityVO entityVO = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
        int bo_type = getArguments().getInt("arg_base_object_type");
        EntityBase bo = null;
        if (entityVO != null) {
            if (bo_type == 10) {
                bo = new BinderComment();
            } else if (bo_type == 20) {
                bo = new BinderPage();
            } else if (bo_type == 70) {
                bo = new BinderFile();
            } else if (bo_type == 40) {
                bo = new BinderTodo();
            }
            bo.setObjectId(entityVO.getObjectId());
            bo.setId(entityVO.getItemId());
        }
        return bo;
    }

    /**
     * Returns null until onCreate has created the presenter.
     */
    private BinderTodo getTodo() {
        if (mPresenter != null) {
            return mPresenter.getTodo();
        }
        return null;
    }

    /**
     * Zero is the no-value marker: setDueDate blanks the text and clears the tag, so doneClicked
     * later saves 0.
     */
    private void clearDueDate() {
        setDueDate(0);
    }

    /**
     * Uses the same zero marker as clearDueDate, here for the reminder text and tag.
     */
    private void clearRemindOn() {
        setRemindOn(0);
    }

    /**
     * Tears down the activity's adaptive UI container, whereas onClose only pops this fragment.
     */
    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Each view is null-checked, so the presenter can call this before onViewCreated has bound
     * them. Copy, move and delete are left alone here; updateViewsAfterRoleChange sets their
     * visibility.
     */
    @Override
    public void enableEditing(boolean enabled) {
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
        if (descriptionView != null) {
            descriptionView.setEnabled(enabled);
        }
        if (prioritySwitch != null) {
            prioritySwitch.setEnabled(enabled);
        }
        if (dueDateLayout != null) {
            dueDateLayout.setEnabled(enabled);
        }
        if (assignLayout != null) {
            assignLayout.setEnabled(enabled);
        }
        if (remindLayout != null) {
            remindLayout.setEnabled(enabled);
        }
        if (attachmentLayout != null) {
            attachmentLayout.setEnabled(enabled);
        }
    }

    /**
     * onClick routes btn_right_text to doneClicked and btn_left_text to onClose, matching the Done
     * and Cancel buttons set up here.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean animateFirstCall) {
        SimpleBarConfiguration barConfiguration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsNormal(R.string.Done);
                actionBarView.setRightImageButtonPadding(
                        UIDevice.dip2px(getContext(), 10));
                actionBarView.setTitle(getString(R.string.Edit_x, getString(R.string.To_Do_)));
            }
        };

        return barConfiguration;
    }

    /**
     * Matches mentions in the text against the adapter's full, unfiltered member list. It requires
     * mentionedPeopleAdapter, which onCreate takes from the target fragment.
     */
    public List<String> getMentionedUserIds(String text) {
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    /**
     * Request code 100 is the one assigneeClicked uses. With RESULT_OK, the chooser's
     * Parceler-wrapped vo extra is converted to a BinderMember or TeamMember, stored on the
     * assignee tag for Done, and passed to the presenter. RESULT_OK with no data clears the tag
     * and the shown name, so Done saves no assignee. Any other result or vo type leaves the
     * current choice unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Parcelable parcelable = data.getParcelableExtra("vo");
                        Object result = Parcels.unwrap(parcelable);
                        if (result instanceof BinderMemberVO) {
                            BinderMember member = ((BinderMemberVO) result).toBinderMember();
                            if (assigneeView != null)
                                assigneeView.setTag(member);
                            if (mPresenter != null)
                                mPresenter.selectAssignee(member);
                        } else if (result instanceof TeamMemberVO) {
                            TeamMember member = ((TeamMemberVO) result).toTeamMember();
                            if (assigneeView != null)
                                assigneeView.setTag(member);
                            if (mPresenter != null)
                                mPresenter.selectAssignee(member);
                        }
                    } else {
                        if (assigneeView != null)
                            assigneeView.setTag(null);
                        setAssigneeName("");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Routes clicks by view id; an id without a branch is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            doneClicked();
        } else if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.layout_due_date == viewId) {
            taskDueDateClicked();
        } else if (R.id.layout_remind_me == viewId) {
            taskReminderClicked();
        } else if (R.id.layout_attachment == viewId) {
            attachmentsClicked();
        } else if (viewId == R.id.layout_assign) {
            assigneeClicked();
        } else if (viewId == R.id.tv_copy_to) {
            copyToClicked();
        } else if (viewId == R.id.tv_move) {
            moveClicked();
        } else if (viewId == R.id.tv_delete) {
            deleteClicked();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * Requires a target fragment that is an AbsFlowDetailsFragment, whose mention adapter is
     * shared with the title field. The presenter is initialized here, before any view exists, with
     * the entity rebuilt from the arguments, which may be null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbsFlowDetailsFragment fragment = (AbsFlowDetailsFragment) getTargetFragment();
        mentionedPeopleAdapter = fragment.getMentionedPeopleAdapter();
        mPresenter = new TodoFlowEditorPresenterImpl();
        mPresenter.initialize(createEntityBase());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_flow_edit, container, false);
    }

    /**
     * Fired by a date picker's custom button, which the pickers only request when a value already
     * exists. The dialog tag decides whether the reminder or the due date is cleared.
     */
    @Override
    public void onCustomButtonClick(String tag, View view) {
        if (REMIND_DATE_PICKER_DLG.equals(tag)) {
            clearRemindOn();
        } else if (DUE_DATE_PICKER_DLG.equals(tag)) {
            clearDueDate();
        }
    }

    /**
     * Hides the soft keyboard so it does not stay open once the editor's views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIDevice.hideSoftKeyboard(getActivity());
    }

    /**
     * Receives the attachments screen's results. The shown count is the size of all attachments,
     * and it is skipped when that list is null. The added and removed lists replace any earlier
     * ones and wait for Done.
     */
    @Override
    public void onTodoAttachmentsChanged(List<EntityBase> allAttachments, List<EntityBase> addedAttachments, List<EntityBase> removedAttachments) {
        if (allAttachments != null) {
            setTotalAttachmentCount(allAttachments.size());
        }
        this.addedAttachments = addedAttachments;
        this.removedAttachments = removedAttachments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Title
        titleView = (AutoMentionedTextView) view.findViewById(R.id.et_todo_title);
        // Shares the target fragment's adapter, so typing a mention filters its people list
        // through onPerformFiltering.
        titleView.setAdapter(mentionedPeopleAdapter);
        titleView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence cs) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(cs.toString());
                }
            }
        });

        descriptionView = (EditText) view.findViewById(R.id.et_todo_des);
        // due date
        dueDateLayout = (RelativeLayout) view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateLayout.setVisibility(View.VISIBLE);
        dueDateLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), dueDateLayout);
                popup.getMenu().add(R.string.Remove);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return true;
                    }
                });
                popup.show();
                return true;
            }
        });
        dueDateLayout.setLongClickable(false);
        dueDateText = (TextView) view.findViewById(R.id.tv_due_date);

        // mark as high priority
        prioritySwitch = (BrandingSwitch) view.findViewById(R.id.swt_priority);
        prioritySwitch.setOnClickListener(this);

        //assign
        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);
        assigneeView = (TextView) view.findViewById(R.id.tv_assignee);
        // Seeds the tag with the current assignee, so Done saves it back unchanged when the
        // chooser is never opened.
        BinderTodo todo = getTodo();
        if (todo != null) {
            assigneeView.setTag(todo.getAssignee());
        } else {
            assigneeView.setTag(null);
        }

        // remind me
        remindLayout = (RelativeLayout) view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindText = (TextView) view.findViewById(R.id.tv_remind_me);

        // attachment list
        attachmentLayout = (RelativeLayout) view.findViewById(R.id.layout_attachment);
        attachmentLayout.setOnClickListener(this);
        attachmentCountView = (TextView) view.findViewById(R.id.tv_attachments_count);

        copyToView = view.findViewById(R.id.tv_copy_to);
        copyToView.setOnClickListener(this);
        moveView = view.findViewById(R.id.tv_move);
        moveView.setOnClickListener(this);
        deleteView = view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        // Reattaches this fragment as the custom-button listener of any date picker the
        // FragmentManager already holds under these tags, such as one restored along with the
        // activity.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog datePicker = (TodoDatePickerDialog) fm.findFragmentByTag(REMIND_DATE_PICKER_DLG);
                if (datePicker != null) {
                    datePicker.setOnCustomButtonListener(this);
                }

                datePicker = (TodoDatePickerDialog) fm.findFragmentByTag(DUE_DATE_PICKER_DLG);
                if (datePicker != null) {
                    datePicker.setOnCustomButtonListener(this);
                }
            }
        }

        // Runs after all views are bound, so any setter the presenter calls finds them non-null.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Opens the binder chooser in a container activity. The to-do's binder id is passed as
     * sourceBoardId only when a to-do is loaded.
     */
    @Override
    public void selectTargetBinder(boolean showCurrentBinder) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        args.putBoolean("show_current_binder", !showCurrentBinder);
        BinderTodo todo = getTodo();
        if (todo != null) {
            args.putString("sourceBoardId", todo.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                ForwardBinderFragment.class, args);
    }

    /**
     * Only the text changes; the assignee tag that doneClicked saves is set separately.
     */
    @Override
    public void setAssigneeName(String assigneeName) {
        Log.i(TAG, "setAssigneeName: name={}", assigneeName);
        if (assigneeView != null) {
            assigneeView.setText(assigneeName);
        }
    }

    @Override
    public void setDescription(String desc) {
        if (descriptionView != null) {
            descriptionView.setText(desc);
        }
    }

    /**
     * Keeps text and tag together. A positive time is formatted and stored as a Long tag; zero or
     * less blanks both, which the pickers and doneClicked read as no date.
     */
    @Override
    public void setDueDate(long dueDate) {
        if (dueDateText != null) {
            if (dueDate > 0) {
                String dueDateString = AndroidUtils.formatDueDate(dueDate);
                dueDateText.setText(dueDateString);
                dueDateText.setTag(dueDate);
            } else {
                dueDateText.setText("");
                dueDateText.setTag(null);
            }
        }
    }

    @Override
    public void setMarked(boolean checked) {
        if (prioritySwitch != null) {
            prioritySwitch.setChecked(checked);
        }
    }

    @Override
    public void setRemindOn(long remindTime) {
        if (remindText != null) {
            if (remindTime > 0) {
                String dueDateString = AndroidUtils.formatRemindDate(remindTime);
                remindText.setText(dueDateString);
                remindText.setTag(remindTime);
            } else {
                remindText.setText("");
                remindText.setTag(null);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        Log.i(TAG, "setTitle: title={}", title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTotalAttachmentCount(int count) {
        Log.i(TAG, "setTotalAttachmentCount: count={}", count);
        if (attachmentCountView != null) {
            attachmentCountView.setText(String.valueOf(count));
        }
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the picker at the pending due date from the tag, falling back to the to-do's saved
     * due date, or at today when neither is positive. showCustomButton is set only when a date
     * exists, so clearing is offered only then.
     */
    public void taskDueDateClicked() {
        final TodoDatePickerDialog date_dlg = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        BinderTodo todo = getTodo();
        if (todo != null) {
            long dueDate = todo.getDueDate();
            if (dueDateText != null && dueDateText.getTag() != null) {
                dueDate = (Long) dueDateText.getTag();
            }
            if (dueDate > 0) {
                calendar.setTimeInMillis(dueDate);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showCustomButton", true);
                date_dlg.setArguments(bundle);
            }
        }
        date_dlg.setOnCustomButtonListener(this);
        date_dlg.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields change, so the time of day comes from the
                        // calendar's starting value. With a saved due date at 14:30, picking the
                        // 9th gives the 9th at 14:30; with no date, it keeps the time the picker
                        // opened.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if (dueDateText != null) {
                            long dueDate = calendar.getTimeInMillis();
                            dueDateText.setTag(dueDate);
                            setDueDate(dueDate);
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Set minimum date to today
        Calendar todo_cal = Calendar.getInstance();
        todo_cal.setTime(new Date());
        date_dlg.setMinDate(todo_cal);
        // Shown under DUE_DATE_PICKER_DLG so onCustomButtonClick and onViewCreated can identify
        // it.
        date_dlg.show(getActivity().getSupportFragmentManager(), DUE_DATE_PICKER_DLG);
    }

    /**
     * Picking happens in two steps: a set date opens a time dialog, and only the time step writes
     * the reminder. The starting value follows the same tag-then-to-do fallback as the due date.
     */
    public void taskReminderClicked() {

        final TodoDatePickerDialog date_dlg = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();

        AbsTodo todo = getTodo();
        if (todo != null) {
            long remindTime = todo.getReminderTime();
            if (remindText != null && remindText.getTag() != null) {
                remindTime = (Long) remindText.getTag();
            }
            if (remindTime > 0) {
                calendar.setTimeInMillis(remindTime);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showCustomButton", true);
                date_dlg.setArguments(bundle);
            }
        }
        date_dlg.setOnCustomButtonListener(this);

        date_dlg.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // The date is fixed on the shared calendar first, and the time dialog then
                        // starts from that calendar's hour and minute.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog radialPickerLayout, int hourOfDay, int minute, int second) {
                                        // Only hour and minute are set, so seconds and
                                        // milliseconds keep whatever the calendar started with:
                                        // either the saved reminder's or those of the moment the
                                        // picker opened.
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        if (remindText != null) {
                                            long remindTime = calendar.getTimeInMillis();
                                            setRemindOn(remindTime);
                                            remindText.setTag(remindTime);
                                        }
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                DateFormat.is24HourFormat(getContext()));
                        // The dialog stays open across pause, and minute choices are limited to
                        // steps of five. Its theme follows dark mode and its accent follows the
                        // organization branding color.
                        timePickerDialog.dismissOnPause(false);
                        timePickerDialog.setTimeInterval(1, 5);
                        timePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
                        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
                        timePickerDialog.show(getActivity().getSupportFragmentManager(), REMIND_TIME_PICKER_DLG);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Set minimum date to today
        Calendar todo_cal = Calendar.getInstance();
        todo_cal.setTime(new Date());
        date_dlg.setMinDate(todo_cal);
        date_dlg.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        date_dlg.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        date_dlg.show(getActivity().getSupportFragmentManager(), REMIND_DATE_PICKER_DLG);
    }

    /**
     * Editing needs both rights. Move and delete show only with manage rights, while this method
     * never hides copy.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean canWrite, boolean canManage) {
        enableEditing(canWrite && canManage);
        if (moveView != null) {
            moveView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the assignee chooser for result with request code 100, which onActivityResult handles.
     * Nothing opens when no to-do is loaded.
     */
    private void assigneeClicked() {
        Log.i(TAG, "clickOnAssignee");
        //show choose binder member screen.
        BinderTodo todo = getTodo();
        if (todo != null) {
            Bundle args = new Bundle();
            args.putString("todo_id", todo.getId());
            args.putString("todo_object_id", todo.getObjectId());
            args.putString("binder_id", todo.getBinderId());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    SelectAssigneeFragment.class.getName(), args);
        } else {
            Log.w(TAG, "clickOnAssignee: no to-do object!");
        }
    }

    /**
     * Pushes the attachments screen with a BinderTodoVO snapshot under arg_base_object and this
     * fragment as its target. Changes come back through onTodoAttachmentsChanged.
     */
    private void attachmentsClicked() {
        Log.i(TAG, "clickOnAttachments");
        if (getTodo() != null) {
            Fragment attachmentListFragment = new TodoAttachmentsFragment();
            attachmentListFragment.setTargetFragment(this, 0x100);
            Bundle args = new Bundle();
            BinderTodoVO todo = new BinderTodoVO();
            todo.copyFrom(getTodo());
            Parcelable parcelable = Parcels.wrap(todo);
            args.putParcelable("arg_base_object", parcelable);
            UIDevice.pushFragment(getActivity(), attachmentListFragment, args, true, TodoAttachmentsFragment.TAG);
        }
    }

    /**
     * false asks the presenter to copy; moveClicked passes true.
     */
    private void copyToClicked() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    private void deleteClicked() {
        Log.i(TAG, "clickOnDelete");
        // The dialog is shown with this fragment's activity, which provides the window it needs.
        MXAlertDialog.showConfirmDialog(getActivity(), null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onCancelled() {
                    }

                    // The presenter deletes only after the user confirms; cancelling does nothing.
                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.delete();
                        }
                    }
                });

    }

    /**
     * Without write rights, this shows an alert naming the binder and keeps the editor open.
     * Otherwise it saves the title with its mentioned user ids and the description, then the
     * priority, due date, reminder, assignee and attachment changes, and closes.
     */
    private void doneClicked() {
        Log.i(TAG, "clickOnDone");
        if (mPresenter != null) {
            if (mPresenter.canWrite()) {
                if (mPresenter != null) {
                    String title = titleView.getText().toString();
                    mPresenter.save(title, getMentionedUserIds(title), descriptionView.getText().toString());
                    mPresenter.savePriority(prioritySwitch.isChecked());

                    // A null tag means no value and is sent as 0, for example after the custom
                    // button cleared the date.
                    long dueDate = dueDateText.getTag() != null ? (Long) dueDateText.getTag() : 0;
                    mPresenter.saveDueDate(dueDate);

                    long remindTime = remindText.getTag() != null ? (Long) remindText.getTag() : 0;
                    mPresenter.saveRemindOn(remindTime);

                    if (assigneeView != null) {
                        mPresenter.saveAssignee((UserObject) assigneeView.getTag());
                    }

                    // Each list is emptied after being handed over, so the fragment keeps no
                    // pending changes of its own.
                    if (addedAttachments != null && !addedAttachments.isEmpty()) {
                        mPresenter.addAttachments(addedAttachments);
                        addedAttachments.clear();
                    }

                    if (removedAttachments != null && !removedAttachments.isEmpty()) {
                        mPresenter.removeAttachments(removedAttachments);
                        removedAttachments.clear();
                    }
                }

                onClose();
            } else {
                MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, mPresenter.getBinderName()),
                        null);
            }
        }
    }

    /**
     * Passes true to the presenter for a move, where copyToClicked passes false.
     */
    private void moveClicked() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(true);
        }
    }
}
