/*
 * Runs the form for creating or editing one scheduled presence. The form covers start and end date
 * and time, time zone, activity, role, note, and an optional daily, weekly, monthly or yearly
 * recurrence with an end date and weekday choices. onCreateView reads the arguments to choose
 * new-event or edit mode, builds the pickers, spinners and weekday buttons, and in edit mode fills
 * them last through populateFromEvent. The three calendar fields are the shared state: every
 * picker listener changes them and then calls validateEndDate, which may move the end and chains
 * into validateRecurrenceRange. Done runs saveEventDraft, which builds a PresenceEvent and hands
 * it to the target fragment's onActivityResult with code 1 for a new event or 3 for an edit, while
 * delete reports code 2.
 */
package app.diversion.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.call.ui.UiUtils;

import android.animation.ObjectAnimator;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.Recurrence;
import com.evrizo.mobile.android.ui.ExpandingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import logging.Logger2;

import com.wdullaer.materialdatetimepicker.Utils;

import v4.TimeZoneInfo;
import v4.TimeZoneLookup;
import v4.TimeZonePickerDialogFragment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every result is delivered by calling onActivityResult directly on getTargetFragment() with
 * getTargetRequestCode(), so callers must set a target fragment before showing this dialog.
 */
public class SchedulePresenceDialog extends ActionBarDialogFragment {

    /**
     * The initial value is overwritten in onCreateView: false for a new event, true only when the
     * arguments carry an event instead of a selected month. It decides whether delete is visible,
     * which result code is sent, and whether weekday defaults and auto-scrolling apply.
     */
    private boolean editMode = true;
    /**
     * The event being edited, read from the arguments in edit mode and null for a new event. Only
     * edit-mode paths read it, such as populateFromEvent and delete, whose menu item is visible
     * only in edit mode.
     */
    private PresenceEvent presenceEvent = null;
    private TextView recurrenceEndButton, startDateView, startTimeView, endDateView, endTimeView, timeZoneView;
    private LinearLayout recurrenceEndLayout;
    private EditText activityNameEdit, noteEdit;
    private Spinner recurrenceSpinner, recurrenceEndSpinner, activitySpinner, roleSpinner, noteOptionsSpinner;
    /**
     * Height animator built once in the weekGroup pre-draw listener, growing from 0 to the group's
     * measured height; it is null until that first draw.
     */
    private ValueAnimator weekAnimator;
    private ExpandingTextView startTimeErrorView, endTimeErrorView, activityErrorView, recurrenceErrorView;
    private GridLayout weekGroup;

    private DatePickerDialog startDatePicker, endDatePicker, recurrenceEndDatePicker;
    private TimePickerDialog startTimePicker, endTimePicker;
    private TimeZonePickerDialogFragment timeZonePicker;

    /**
     * Working copies in the device default zone. Picker listeners change them in place, validation
     * may move endCalendar, and saveEventDraft formats them with timeZoneId. recurrenceEndCalendar
     * starts at construction time and is read only when the recurrence end spinner is on position
     * 1.
     */
    Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance(), recurrenceEndCalendar = Calendar.getInstance();
    private View errorHeaderBar = null;
    /**
     * Zone used to parse and format every ISO string. It comes from the edited event, else from
     * the device default, and the time zone picker replaces it.
     */
    private String timeZoneId = null;
    /**
     * Display data for the zone label, looked up for timeZoneId at a given instant so the offset
     * can differ on either side of a daylight-saving change. It is refreshed when the start date
     * or time changes.
     */
    private TimeZoneInfo timeZoneInfo;
    private Toolbar toolbar;

    /**
     * Edit rights from the arguments, true when absent. A false flag disables that spinner and
     * keeps setWarningColors from recoloring it.
     */
    private boolean activityEnabled = true, roleEnabled = true, noteEnabled = true;

    /**
     * Unchecks every weekday button. Each child of weekGroup is cast to ToggleButton, so the
     * layout must hold nothing else.
     */
    private void clearWeekGroup() {
        for (int i = 0; i < weekGroup.getChildCount(); i++) {
            ((ToggleButton) weekGroup.getChildAt(i)).setChecked(false);
        }
    }

    // time adjuster: rounds up to the next 30 minute segment.
    private Calendar roundToHalfHour(Calendar calendar) {
        // Adds the minutes left to the next multiple of 30 and changes the passed calendar itself:
        // 10:07 gets 23 minutes and becomes 10:30, while an exact 10:30 gets 30 and becomes 11:00.
        // Seconds and milliseconds stay as they are.
        calendar.add(Calendar.MINUTE, 30 - (calendar.get(Calendar.MINUTE) % 30));
        return calendar;
    }

    // if you supply an int (1-7), CAL day of week, it'll select that day on weekGroup buttons.
    private void checkWeekday(int weekday) {
        // Values outside Calendar.SUNDAY..SATURDAY (1..7) are ignored.
        if (weekday < Calendar.SUNDAY || weekday > Calendar.SATURDAY) {
            return;
        }
        // The buttons run from Monday at child 0 to Sunday at child 6, while Calendar numbers
        // Sunday as 1, so each constant is mapped by hand. Only the one button is checked; the
        // others keep their state.
        switch (weekday) {
            case Calendar.SUNDAY:
                ((ToggleButton) weekGroup.getChildAt(6)).setChecked(true);
                break;
            case Calendar.MONDAY:
                ((ToggleButton) weekGroup.getChildAt(0)).setChecked(true);
                break;
            case Calendar.TUESDAY:
                ((ToggleButton) weekGroup.getChildAt(1)).setChecked(true);
                break;
            case Calendar.WEDNESDAY:
                ((ToggleButton) weekGroup.getChildAt(2)).setChecked(true);
                break;
            case Calendar.THURSDAY:
                ((ToggleButton) weekGroup.getChildAt(3)).setChecked(true);
                break;
            case Calendar.FRIDAY:
                ((ToggleButton) weekGroup.getChildAt(4)).setChecked(true);
                break;
            case Calendar.SATURDAY:
                ((ToggleButton) weekGroup.getChildAt(5)).setChecked(true);
                break;
        }
    }

    /**
     * Sets the done item's icon to full opacity (alpha 255).
     */
    private void updateToolbarDoneIcon() {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            MenuItem done = menu.findItem(R.id.rp_picker_done_item);
            if (done != null) {
                Drawable icon = done.getIcon();
                icon.setAlpha(255);
            }
        }
    }

    /**
     * Copies presenceEvent into the widgets. It needs the adapters, pickers and weekday tags built
     * in onCreateView, which is why it runs near the end of that method. Fields that are empty on
     * the event keep the defaults already shown.
     */
    private void populateFromEvent() {

        // An empty name clears the field. The note only acts when present: it shows the editor and
        // selects option 1 without animation.
        if (!TextUtils.isEmpty(presenceEvent.getName())) {
            activityNameEdit.setText(presenceEvent.getName());
        } else {
            activityNameEdit.setText("");
        }
        if (!TextUtils.isEmpty(presenceEvent.getNote())) {
            noteEdit.setText(presenceEvent.getNote());
            noteEdit.setVisibility(View.VISIBLE);
            noteOptionsSpinner.setSelection(1, false);
        }
        // Activity and role are matched by id against the adapter items; with no match the spinner
        // stays on its placeholder at position 0.
        if (!TextUtils.isEmpty(presenceEvent.getActivity())) {
            for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
                if (((UserActivity) activitySpinner.getAdapter().getItem(i)).getId().equals(presenceEvent.getActivity())) {
                    activitySpinner.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(presenceEvent.getRole())) {
            for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
                if (((Role) roleSpinner.getAdapter().getItem(i)).getId().equals(presenceEvent.getRole())) {
                    roleSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(presenceEvent.getDtStart())) {
            // The ISO string is parsed in timeZoneId, then split into fields by a Calendar in the
            // device zone. Those fields drive the pickers, startCalendar and the labels.
            Date start = AppUtils.parseIsoInZone(presenceEvent.getDtStart(), this.timeZoneId);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);
            int startYear = startCal.get(Calendar.YEAR);
            int startMonth = startCal.get(Calendar.MONTH);
            int startDayOfMonth = startCal.get(Calendar.DAY_OF_MONTH);

            int startHourOfDay = startCal.get(Calendar.HOUR_OF_DAY);
            int startMinute = startCal.get(Calendar.MINUTE);

            startDatePicker.updateDate(startYear, startMonth, startDayOfMonth);
            startTimePicker.updateTime(startHourOfDay, startMinute);

            // Only year, month, day, hour and minute are copied. Seconds already in startCalendar
            // remain until saveEventDraft zeroes them.
            startCalendar.set(startYear, startMonth, startDayOfMonth);
            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
            startCalendar.set(Calendar.HOUR_OF_DAY, startHourOfDay);
            startCalendar.set(Calendar.MINUTE, startMinute);
            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        }

        if (!TextUtils.isEmpty(presenceEvent.getDtEnd())) {
            // Same steps as for the start, applied to the end pickers, endCalendar and the end
            // labels.
            Date end = AppUtils.parseIsoInZone(presenceEvent.getDtEnd(), this.timeZoneId);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);
            int endYear = endCal.get(Calendar.YEAR);
            int endMonth = endCal.get(Calendar.MONTH);
            int endDayOfMonth = endCal.get(Calendar.DAY_OF_MONTH);

            int endHourOfDay = endCal.get(Calendar.HOUR_OF_DAY);
            int endMinute = endCal.get(Calendar.MINUTE);

            endDatePicker.updateDate(endYear, endMonth, endDayOfMonth);
            endTimePicker.updateTime(endHourOfDay, endMinute);

            endCalendar.set(endYear, endMonth, endDayOfMonth);
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            endCalendar.set(Calendar.HOUR_OF_DAY, endHourOfDay);
            endCalendar.set(Calendar.MINUTE, endMinute);
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        }

        Recurrence recurrence = presenceEvent.getRecurrence();
        if (recurrence != null) {
            // Frequency values 0..3 map to spinner positions 1..4, since position 0 means no
            // recurrence; any other value leaves the spinner as it was.
            switch (recurrence.getFrequency()) {
                case 0:
                    recurrenceSpinner.setSelection(1);
                    break;
                case 1:
                    recurrenceSpinner.setSelection(2);
                    break;
                case 2:
                    recurrenceSpinner.setSelection(3);
                    break;
                case 3:
                    recurrenceSpinner.setSelection(4);
                    break;
            }

            // An until date selects the end-date option and loads recurrenceEndCalendar and its
            // picker; without one, position 0 (never) is chosen.
            if (!TextUtils.isEmpty(recurrence.getUntil())) {
                recurrenceEndSpinner.setSelection(1);
                Date end = AppUtils.parseIsoInZone(recurrence.getUntil(), this.timeZoneId);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                int endYear = endCal.get(Calendar.YEAR);
                int endMonth = endCal.get(Calendar.MONTH);
                int endDayOfMonth = endCal.get(Calendar.DAY_OF_MONTH);

                int endHourOfDay = endCal.get(Calendar.HOUR_OF_DAY);
                int endMinute = endCal.get(Calendar.MINUTE);

                recurrenceEndDatePicker.updateDate(endYear, endMonth, endDayOfMonth);

                recurrenceEndCalendar.set(endYear, endMonth, endDayOfMonth);
                recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " +
                        DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
                recurrenceEndCalendar.set(Calendar.HOUR_OF_DAY, endHourOfDay);
                recurrenceEndCalendar.set(Calendar.MINUTE, endMinute);
            } else {
                recurrenceEndSpinner.setSelection(0);
            }

            // The weekday buttons are reset, then rebuilt from the stored mask only for weekly
            // events.
            clearWeekGroup();
            if ((recurrenceSpinner.getSelectedItemPosition() - 1) == Recurrence.Frequency2.WEEKLY.ordinal()) {
                // Day mask: Sunday = 1, Monday = 2, ... Saturday = 64.
                int weekDays = presenceEvent.getRecurrence().getByDayMask();
                // Each bit matches the tag given to a button in onCreateView; for example a mask
                // of 42 (2 + 8 + 32) checks Monday, Wednesday and Friday.
                if ((weekDays & 2) == 2) {
                    checkWeekday(Calendar.MONDAY);
                }
                if ((weekDays & 4) == 4) {
                    checkWeekday(Calendar.TUESDAY);
                }
                if ((weekDays & 8) == 8) {
                    checkWeekday(Calendar.WEDNESDAY);
                }
                if ((weekDays & 16) == 16) {
                    checkWeekday(Calendar.THURSDAY);
                }
                if ((weekDays & 32) == 32) {
                    checkWeekday(Calendar.FRIDAY);
                }
                if ((weekDays & 64) == 64) {
                    checkWeekday(Calendar.SATURDAY);
                }
                if ((weekDays & 1) == 1) {
                    checkWeekday(Calendar.SUNDAY);
                }
            }
        }

        // When the recurring-event warning bar is shown, the scroll view is moved so the bar is in
        // sight.
        if (errorHeaderBar.getVisibility() == View.VISIBLE && getView() != null) {
            getView().findViewById(R.id.schedule_presence_scrollview).scrollTo(0, errorHeaderBar.getTop());
        }
    }

    /**
     * Wires the toolbar: the title, a delete item made visible only in edit mode, and listeners
     * for done, delete and navigation. It runs after onCreateView has decided editMode.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.schedule_presence_title);
        final Menu menu = toolbar.getMenu();
        if (menu != null) {
            MenuItem done = menu.findItem(R.id.rp_picker_done_item);
            MenuItem delete = menu.findItem(R.id.rp_picker_delete_item);

            if (delete != null && editMode) {
                delete.setVisible(true);
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rp_picker_done_item:
                        // Done validates and, only if validation passes, saves and dismisses; on
                        // failure the dialog stays open with the errors shown.
                        saveEventDraft();
                        break;
                    case R.id.rp_picker_delete_item:
                        // Recurring events go through the entry menu first; others go straight to
                        // the delete confirmation.
                        if (presenceEvent.getRecurrence() != null) {
                            showEntryMenu(presenceEvent);
                        } else {
                            confirmDelete();
                        }
                        break;
                }
                // Returning false reports the click to the toolbar as not consumed.
                return false;
            }

        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation closes the dialog without sending any result to the target fragment.
                dismiss();
            }
        });
    }

    /**
     * Sets the selected text of the activity, role and note spinners either to the warning color
     * or back to activityNameEdit's default text color, skipping disabled spinners. It reads each
     * spinner's selected view, so those spinners must already have one.
     */
    private void setWarningColors(boolean showWarning) {
        if (showWarning) {
            if (roleEnabled) {
                ((TextView) roleSpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
            if (activityEnabled) {
                ((TextView) activitySpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
            if (noteEnabled) {
                ((TextView) noteOptionsSpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
        } else {

            if (roleEnabled) {
                ((TextView) roleSpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
            if (activityEnabled) {
                ((TextView) activitySpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
            if (noteEnabled) {
                ((TextView) noteOptionsSpinner.getSelectedView().findViewById(android.R.id.text1)).setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
        }
    }

    private void confirmDelete() {
        // The prompt is the confirmation string plus the quoted event name and a question mark, or
        // just the question mark when the name is empty.
        String message = getString(R.string.schedule_presence_delete_confirmation);
        if (!TextUtils.isEmpty(presenceEvent.getName())) {
            message += " \"" + presenceEvent.getName() + "\"?";
        } else {
            message += "?";
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The result carries the presence id and a start date. The start date stays an
                // empty string for events whose source is INTERNAL, compared upper-cased so case
                // does not matter, and is the event's ISO start otherwise.
                String presenceId = presenceEvent.getPresenceId();
                String startDate = "";
                if (!presenceEvent.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL")) {
                    startDate = presenceEvent.getDtStart();
                }
                intent.putExtra(SchedulePresenceFragment.ARG_PRESENCE_ID, presenceId);
                intent.putExtra(SchedulePresenceFragment.ARG_START_DATE, startDate);

                // Result code 2 marks a delete for the target fragment; the dialog is dismissed
                // after the target has been told.
                SchedulePresenceDialog.this.getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);
                dismiss();
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes only the confirmation and leaves the schedule dialog open.
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Entries of the last menu shown; the click listener reads each entry's code by position from
     * this list.
     */
    private ArrayList<MenuEntry> menuEntries = null;

    /**
     * Shows a list titled with the event name. It holds a delete-all entry (code 100) for
     * recurring events or a single delete (104) otherwise, always followed by cancel (103). Both
     * delete codes lead to the same confirmDelete, so the result sent is the same.
     */
    private void showEntryMenu(PresenceEvent entry) {
        String eventId = entry.getPresenceId();
        menuEntries = new ArrayList<>();
        if (entry.getRecurrence() != null) {
            menuEntries.add(new MenuEntry(getString(R.string.schedule_item_menu_delete_all), 100, eventId));
        } else {
            menuEntries.add(new MenuEntry(getString(R.string.schedule_item_menu_delete), 104, eventId));
        }
        menuEntries.add(new MenuEntry(getString(R.string.button_cancel), 103, eventId));
        final ListAdapter adapter = new SchedulePresenceDialog.MenuEntryAdapter(getActivity(), android.R.layout.select_dialog_item, menuEntries);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(entry.getName())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the list position, matching the order in which the entries were
                        // added.
                        int itemCode = menuEntries.get(which).code;

                        if (itemCode == 103) { // Cancel / dismiss
                            dialog.dismiss();
                        } else if (itemCode == 100) { // Delete all
                            dialog.dismiss();
                            confirmDelete();
                        } else if (itemCode == 101) {
                            dialog.dismiss();
                        } else if (itemCode == 104) { // Not recurring
                            dialog.dismiss();
                            confirmDelete();
                        }
                    }
                });
        AlertDialog alert = builder.show();
    }

    /**
     * Validate that the user has not leaves activity and role as default and that endDate is after startDate.
     * Display errors as necessary for each case, otherwise validation passes.
     *
     * @return True if validation passes, false if not.
     */
    private boolean validateActivity() {
        // Both checks always run, so the activity error and the date errors can show at the same
        // time.
        boolean validated = true;
        // Position 0 is the placeholder in the activity and role spinners and the no-note option
        // in the note spinner; at least one of the three must be changed.
        if (activitySpinner.getSelectedItemPosition() == 0 && roleSpinner.getSelectedItemPosition() == 0 && noteOptionsSpinner.getSelectedItemPosition() == 0) {
            activityErrorView.setText(getString(R.string.schedule_presence_nothing_selected_text));
            activityErrorView.setVisibility(View.VISIBLE);
            setWarningColors(true);
            validated = false;
        } else {
            activityErrorView.setVisibility(View.GONE); // might be shown already
            setWarningColors(false);
        }
        // Passing 0 keeps no earlier duration, so an end not after the start is moved to five
        // minutes past the start.
        if (!validateEndDate(0)) {
            validated = false;
        }
        return validated;
    }

    /**
     * Shrinks the group from its current height to 0 with the UiUtils animator, and sets GONE only
     * when the animation ends so the view stays in the layout while shrinking.
     */
    private void hideWithAnimator(final ViewGroup target) {
        ValueAnimator animAnimator = UiUtils.animateGroupHeight(target, target.getHeight(), 0);
        animAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animAnimator.start();
    }

    private void revealWithAnimator(View target, ValueAnimator animAnimator) {
        // The view is made visible before the animation starts so its growth from zero height can
        // be seen; callers pass weekAnimator.
        target.setVisibility(View.VISIBLE);
        animAnimator.start();
    }

    /**
     * Touching any of the three spinners hides the soft keyboard first. Returning false lets the
     * spinner still handle the touch and open its list.
     */
    private void setupTouchListeners() {
        activitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) EvrizoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
        roleSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) EvrizoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
        noteOptionsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) EvrizoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Requires the end to be strictly after the start and repairs it when it is not. With diff > 0
     * the end becomes start plus diff, which keeps the earlier duration; otherwise it becomes
     * start plus five minutes. For example, start 09:00 and end 10:00 give a diff of one hour, and
     * moving the start to 11:00 puts the end at 12:00. A repaired end is still reported as
     * invalid.
     */
    private boolean validateEndDate(long diff) {
        boolean valid;

        if (endCalendar.getTime().before(startCalendar.getTime()) || endCalendar.getTime().equals(startCalendar.getTime())) {
            valid = false;
            if (diff > 0) {
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + diff);
            } else {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, 5);
            }
            // Only the end date label is refreshed here; callers update the end time label
            // themselves.
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            if (endCalendar.getTime().equals(startCalendar.getTime())) {
                startTimeErrorView.setVisibility(View.VISIBLE);
                startTimeErrorView.setText(getString(R.string.start_and_end_time_the_same_validation_message));
            }
        } else {
            // On a valid range, errors and warning colors left by earlier checks are cleared.
            valid = true;
            startTimeErrorView.setVisibility(View.GONE);
            endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            startDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            startTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
        }

        // With a recurrence chosen, the returned value is the recurrence check's result instead of
        // valid.
        if (recurrenceSpinner.getSelectedItemPosition() > 0) {
            return validateRecurrenceRange();
        }
        return valid;
    }

    /**
     * Checks that the event fits its recurrence, showing errors on the end or recurrence rows.
     * Daily allows at most one day between start and end and weekly at most seven. Monthly and
     * yearly set the range to 0, which turns the length check off.
     */
    private boolean validateRecurrenceRange() {
        int toastText = R.string.button_retry;

        if (recurrenceSpinner.getSelectedItemPosition() == 0) {
            return true;
        }

        boolean passed = false;
        int dayRange = 1000;

        switch (recurrenceSpinner.getSelectedItemPosition()) {
            case 1:
                dayRange = 1;
                toastText = R.string.daily_validation_message;
                break;
            case 2:
                dayRange = 7;
                toastText = R.string.weekly_validation_message;
                break;
            case 3:
                dayRange = 0;
                toastText = R.string.monthly_validation_message;
                break;
            case 4:
                dayRange = 0;
                toastText = R.string.yearly_validation_message;
                break;
        }

        // Example: daily with start Monday 09:00 and end Tuesday 10:00 gives 25 hours, above the
        // 24 allowed, so the daily message goes on the end time row.
        long recurreDiff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        if (recurreDiff > TimeUnit.MILLISECONDS.convert(dayRange, TimeUnit.DAYS) && dayRange > 0) {
            passed = false;
            endTimeErrorView.setText(toastText);
            endTimeErrorView.setVisibility(View.VISIBLE);
            endDateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            endTimeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            endDateView.postInvalidate();

        } else if (recurrenceSpinner.getSelectedItemPosition() - 1 == Recurrence.Frequency2.WEEKLY.ordinal()) {
            // Monday (child 0) and Sunday (child 6) are adjacent across the end of the week, so
            // with both checked any event longer than a day overlaps.
            if (((ToggleButton) weekGroup.getChildAt(0)).isChecked() && ((ToggleButton) weekGroup.getChildAt(6)).isChecked() && recurreDiff > TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) {
                toastText = R.string.weekly_validation_message_overlapping_days;
                passed = false;
            } else {
                passed = true;
            }
            if (passed) {
                // Walks Monday to Sunday. The first checked button sets the allowed gap to one
                // day, each unchecked button after it adds a day, and each later checked button
                // fails if the event is longer than the gap. With Monday and Wednesday checked,
                // Wednesday sees a two-day gap, so a 47-hour event passes and a 49-hour one fails.
                long oneDayMS = 0;
                for (int i = 0; i < weekGroup.getChildCount(); i++) {
                    if (((ToggleButton) weekGroup.getChildAt(i)).isChecked()) {
                        if (oneDayMS == 0) {
                            oneDayMS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                        } else if (recurreDiff > oneDayMS) {
                            toastText = R.string.weekly_validation_message_overlapping_days;
                            passed = false;
                            break;
                        }
                    } else if (oneDayMS > 0) {
                        oneDayMS += TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                    }
                }
            }
            if (!passed) {
                recurrenceErrorView.setVisibility(View.VISIBLE);
                recurrenceErrorView.setText(toastText);
            }
        } else {
            // Monthly and yearly events, and daily events within range, clear all recurrence and
            // end-time errors.
            recurrenceErrorView.setVisibility(View.GONE);
            endTimeErrorView.setVisibility(View.GONE);
            endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            passed = true;
        }

        // Check that recurrence end is after the end date.
        if (recurrenceEndSpinner.getSelectedItemPosition() == 1 && recurrenceEndCalendar.getTime().before(endCalendar.getTime())) {
            // set the recurrence end equal to the end date
            recurrenceEndCalendar.clear();
            // Even after the recurrence end is moved, the check fails, so saveEventDraft stops and
            // the moved date is shown on the button.
            recurrenceEndCalendar.setTime(endCalendar.getTime());
            recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
            passed = false;
        }

        return passed;
    }

    /**
     * Runs validation and, only if it passes, builds a new PresenceEvent from the widgets and
     * sends it to the target fragment. On failure nothing is sent and the dialog stays open.
     */
    private void saveEventDraft() {
        if (validateActivity()) {
            PresenceEvent event = new PresenceEvent();
            Recurrence recurrence = null;
            // Check for recurrence.
            if (recurrenceSpinner.getSelectedItemPosition() > 0) {
                int freq;
                int dayMask = 0;
                // Spinner positions 1..4 map to the Frequency2 ordinals for daily, weekly, monthly
                // and yearly.
                switch (recurrenceSpinner.getSelectedItemPosition()) {
                    case 1:
                        freq = Recurrence.Frequency2.DAILY.ordinal();
                        break;
                    case 2:
                        freq = Recurrence.Frequency2.WEEKLY.ordinal();
                        // The weekday mask is the OR of the checked buttons' tags; for example
                        // Monday (2) and Friday (32) give 34. Other frequencies keep a mask of 0.
                        for (int i = 0; i < weekGroup.getChildCount(); i++) {
                            if (((ToggleButton) weekGroup.getChildAt(i)).isChecked()) {
                                dayMask |= (int) weekGroup.getChildAt(i).getTag();
                            }
                        }
                        break;
                    case 3:
                        freq = Recurrence.Frequency2.MONTHLY.ordinal();
                        break;
                    case 4:
                        freq = Recurrence.Frequency2.YEARLY.ordinal();
                        break;
                    default:
                        freq = 0;
                        break;
                }
                // Check the end times: either never or an end date.
                String endTime = null;
                // Position 0 means the recurrence never ends and leaves endTime null. Position 1
                // formats the recurrence end with its seconds zeroed.
                if (recurrenceEndSpinner.getSelectedItemPosition() == 0) {
                } else if (recurrenceEndSpinner.getSelectedItemPosition() == 1) {
                    recurrenceEndCalendar.set(Calendar.SECOND, 0);
                    endTime = AppUtils.formatIsoInZone(recurrenceEndCalendar, this.timeZoneId);
                }

                recurrence = new Recurrence(freq, endTime, dayMask);
            }

            // The placeholder ids leave role and activity unset on the event.
            if (!((Role) roleSpinner.getSelectedItem()).getId().equals("NO_ROLE_SET")) {
                event.setRole(((Role) roleSpinner.getSelectedItem()).getId());
            }

            if (!((UserActivity) activitySpinner.getSelectedItem()).getId().equals("NO_ACTIVITY_SET")) {
                event.setActivity(((UserActivity) activitySpinner.getSelectedItem()).getId());
            }

            // Reset seconds so isos don't differ.
            startCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.SECOND, 0);

            event.setDtStart(AppUtils.formatIsoInZone(startCalendar, this.timeZoneId));
            event.setDtEnd(AppUtils.formatIsoInZone(endCalendar, this.timeZoneId));

            // An empty name leaves the event's name unset.
            if (!TextUtils.isEmpty(activityNameEdit.getText())) {
                event.setName(activityNameEdit.getText().toString());
            }

            // The note is kept only while the editor is visible, so choosing no note sends null
            // even if text was typed.
            if (noteEdit.getVisibility() == View.VISIBLE) {
                event.setNote(noteEdit.getText().toString());
            } else {
                event.setNote(null);
            }

            event.setRecurrence(recurrence);
            event.setTzid(this.timeZoneId);
            // Edits keep the original id, source and modifiable flag, plus the priority unless it
            // is -1, and report code 3. New events are marked modifiable and report code 1.
            if (editMode) {
                event.setPresenceId(presenceEvent.getPresenceId());
                event.setSource(presenceEvent.getSource());
                if (presenceEvent.getPriority() != -1) {
                    event.setPriority(presenceEvent.getPriority());
                }
                event.setModifiable(presenceEvent.isModifiable());

                Intent intent = new Intent();
                Bundle args = new Bundle();

                args.putParcelable(SchedulePresenceFragment.ARG_PRESENCE_EVENT, event);
                intent.putExtras(args);
                // The dialog is dismissed before the target is told.
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), 3, intent);
            } else {
                event.setModifiable(true);

                Intent intent = new Intent();
                Bundle args = new Bundle();

                args.putParcelable(SchedulePresenceFragment.ARG_PRESENCE_EVENT, event);
                intent.putExtras(args);
                dismiss();
                this.getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
            }
        }
    }

    /**
     * Stores the chosen zone id and shows its name and offset; the timeZoneInfo field keeps its
     * earlier value.
     */
    private final TimeZonePickerDialogFragment.OnTimeZoneSelectedListener timeZoneSelectionListener = new TimeZonePickerDialogFragment.OnTimeZoneSelectedListener() {

        @Override
        public void onTimeZoneSelected(TimeZoneInfo timeZoneInfo) {
            SchedulePresenceDialog.this.timeZoneId = timeZoneInfo.id;
            timeZoneView.setText(timeZoneInfo.displayName + ", " + timeZoneInfo.getOffsetLabel(getActivity()));
        }
    };

    /**
     * Applies a picked end date while keeping the time of day. diff is the duration before the
     * change, so an end now on or before the start is moved to start plus that duration.
     */
    private final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            endCalendar.set(year, monthOfYear, dayOfMonth);

            validateEndDate(diff);

            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            // The pulse animator from the date-time picker library scales the label between 0.95
            // and 1.05 to mark the change.
            ObjectAnimator animator = Utils.getPulseAnimator(endDateView, 0.95f, 1.05f);
            animator.start();
        }
    };

    /**
     * Applies a picked start date while keeping the time of day, then lets validateEndDate move
     * the end if the start has passed it, keeping the earlier duration.
     */
    private final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            startCalendar.set(year, monthOfYear, dayOfMonth);

            validateEndDate(diff);

            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));

            // The end labels are refreshed too, because validation may have moved the end.
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            ObjectAnimator animator = Utils.getPulseAnimator(startDateView, 0.95f, 1.05f);
            animator.start();

            // If week days are checked, check whichever day addition updates.
            if (recurrenceSpinner.getSelectedItemPosition() == 2) {
                // Position 2 is weekly; the weekday choice is replaced by the new start's weekday
                // alone.
                clearWeekGroup();
                checkWeekday(startCalendar.get(Calendar.DAY_OF_WEEK));
            }
            // The zone info is looked up again at the new start instant, so the offset label
            // matches that date, for example across a daylight-saving change.
            TimeZoneLookup timeZoneLookup = new TimeZoneLookup(getActivity(), timeZoneId, startCalendar.getTimeInMillis());
            SchedulePresenceDialog.this.timeZoneInfo = timeZoneLookup.infoAt(timeZoneLookup.indexOfZone(timeZoneId));
            SchedulePresenceDialog.this.timeZoneView.setText(SchedulePresenceDialog.this.timeZoneInfo.displayName + ", " + SchedulePresenceDialog.this.timeZoneInfo.getOffsetLabel(getActivity()));
        }
    };

    /**
     * Sets the recurrence end to 23:59 on the picked day so the whole day counts, and raises it to
     * the event end when that is later.
     */
    private final DatePickerDialog.OnDateSetListener recurrenceEndDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            recurrenceEndCalendar.set(year, monthOfYear, dayOfMonth, 23, 59);

            if (recurrenceEndCalendar.compareTo(endCalendar) < 0) {
                // set the recurrence end equal to the end date
                recurrenceEndCalendar.setTime(endCalendar.getTime());
            }

            recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " +
                    DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
            ObjectAnimator animator = Utils.getPulseAnimator(recurrenceEndButton, 0.95f, 1.05f);
            animator.start();
        }
    };

    /**
     * Applies a picked start time on the current start date. The same diff logic as the date
     * listeners keeps the event length when the start passes the end, and the zone label is
     * refreshed for the new instant.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);

            validateEndDate(diff);

            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            ObjectAnimator animator = Utils.getPulseAnimator(startTimeView, 0.95f, 1.05f);
            animator.start();
            TimeZoneLookup timeZoneLookup = new TimeZoneLookup(getActivity(), timeZoneId, startCalendar.getTimeInMillis());
            SchedulePresenceDialog.this.timeZoneInfo = timeZoneLookup.infoAt(timeZoneLookup.indexOfZone(timeZoneId));
            SchedulePresenceDialog.this.timeZoneView.setText(SchedulePresenceDialog.this.timeZoneInfo.displayName + ", " + SchedulePresenceDialog.this.timeZoneInfo.getOffsetLabel(getActivity()));
        }
    };

    /**
     * Applies a picked end time on the current end date; an end at or before the start is moved to
     * start plus the earlier duration.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);

            validateEndDate(diff);

            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            ObjectAnimator animator = Utils.getPulseAnimator(endTimeView, 0.95f, 1.05f);
            animator.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps these fields, including the calendars and picker dialogs,
        // across configuration changes, while the views are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.presence_add_scheduled_presence, container, false);

        toolbar = root.findViewById(R.id.toolbar);

        activityNameEdit = root.findViewById(R.id.activity_name_value_textview);
        // The done key clears focus and hides the keyboard; returning false lets the editor's
        // default handling run too.
        activityNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activityNameEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });
        // Any scroll moves focus to the content container and hides the keyboard, so a text field
        // does not keep the keyboard open while scrolling.
        ViewTreeObserver treeObserver = root.findViewById(R.id.schedule_presence_scrollview).getViewTreeObserver();
        treeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                root.findViewById(R.id.schedule_presence_content).requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });
        noteEdit = root.findViewById(R.id.note_value_textview);
        noteOptionsSpinner = root.findViewById(R.id.note_options_spinner);

        recurrenceEndLayout = root.findViewById(R.id.pickers_layout_recurrence_end);

        errorHeaderBar = root.findViewById(R.id.error_header_bar);

        Bundle bundle = getArguments();
        // editMode is decided here: false with no arguments or with a selected month, true when
        // the arguments carry an event instead.
        editMode = false;

        if (bundle != null) {
            activityEnabled = bundle.getBoolean(SchedulePresenceFragment.ARG_ACTIVITY_RIGHTS, true);
            roleEnabled = bundle.getBoolean(SchedulePresenceFragment.ARG_ROLE_RIGHTS, true);
            noteEnabled = bundle.getBoolean(SchedulePresenceFragment.ARG_NOTE_RIGHTS, true);

            // -1 marks a missing month and sends the code to the edit branch.
            int month = bundle.getInt(SchedulePresenceFragment.ARG_SELECTED_MONTH, -1);
            if (month != -1) {
                int year = bundle.getInt(SchedulePresenceFragment.ARG_SELECTED_YEAR, -1);

                // For a month other than the current one, the start moves to the 1st at 08:30 and
                // the end to the 1st; in the current month today's date and time are kept.
                // Example: rounding below turns 08:30 into 09:00, and if that month is already
                // past, the five-minute rule then makes it 09:05.
                if (month != startCalendar.get(Calendar.MONTH)) {
                    startCalendar.clear();
                    endCalendar.clear();
                    startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 8);
                    startCalendar.set(Calendar.MINUTE, 30);
                    startCalendar.set(Calendar.SECOND, 00);

                    endCalendar.set(Calendar.DAY_OF_MONTH, 1);

                }
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.YEAR, year);
            } else {
                editMode = true;
                // In edit mode the event must be in the arguments; its zone id, when set, is
                // looked up at instant 0 for the label.
                presenceEvent = bundle.getParcelable(SchedulePresenceFragment.ARG_PRESENCE_EVENT);
                timeZoneId = presenceEvent.getTzid();

                if (!TextUtils.isEmpty(timeZoneId)) {
                    TimeZoneLookup timeZoneLookup = new TimeZoneLookup(getActivity(), timeZoneId, 0);
                    this.timeZoneInfo = timeZoneLookup.infoAt(timeZoneLookup.indexOfZone(timeZoneId));
                }

                // Recurring events show a header warning that changes apply to all occurrences.
                if (presenceEvent.getRecurrence() != null) {
                    errorHeaderBar.setVisibility(View.VISIBLE);
                    ((TextView) errorHeaderBar.findViewById(R.id.error_header_text)).setText(R.string.future_schedule_edit_effect_all_occurences);
                }
            }
        }

        // The toolbar is set up after editMode is known, since the delete item depends on it.
        setupToolbar();
        updateToolbarDoneIcon();

        // The start is rounded up to the next half hour, then pushed five more minutes if that is
        // less than five minutes from now. At 10:27 rounding gives 10:30, only three minutes away,
        // so the start becomes 10:35; at 10:07 it stays 10:30. In edit mode populateFromEvent
        // later replaces these values.
        startCalendar = roundToHalfHour(startCalendar);
        long gap = (startCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
        if (gap < 5 * 60)   //should start at least 5 minutes from current time
            startCalendar.add(Calendar.MINUTE, 5);

        // The default end is one hour after the start (60 * 60 * 1000 ms).
        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + (60 * 60 * 1000));

        activityErrorView = root.findViewById(R.id.activity_role_error);
        startTimeErrorView = root.findViewById(R.id.start_time_error);
        endTimeErrorView = root.findViewById(R.id.end_time_error);
        recurrenceErrorView = root.findViewById(R.id.recurrence_error);

        startDateView = root.findViewById(R.id.start_date_spinner);
        startTimeView = root.findViewById(R.id.start_time_spinner);
        endDateView = root.findViewById(R.id.end_date_spinner);
        endTimeView = root.findViewById(R.id.end_time_spinner);
        timeZoneView = root.findViewById(R.id.timezone_spinner);

        startDateView.setText(
                DateFormat.format("EEE", startCalendar.getTime()) + ", " +
                        DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime())
        );

        endDateView.setText(
                DateFormat.format("EEE", endCalendar.getTime()) + ", " +
                        DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime())
        );

        // Without a zone from the event, the device default zone is used and looked up at the
        // current time; the id is written to the log under the TIMEZONE tag.
        if (TextUtils.isEmpty(timeZoneId)) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            timeZoneId = gregorianCalendar.getTimeZone().getID();
            Logger2.error("TIMEZONE", timeZoneId);
            TimeZoneLookup timeZoneLookup = new TimeZoneLookup(getActivity(), timeZoneId, System.currentTimeMillis());
            this.timeZoneInfo = timeZoneLookup.infoAt(timeZoneLookup.indexOfZone(timeZoneId));
        }
        startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        // One of the two lookups above has set timeZoneInfo, since the default branch runs
        // whenever the event gave no zone id.
        timeZoneView.setText(timeZoneInfo.displayName + ", " + timeZoneInfo.getOffsetLabel(getActivity()));

        // The date dialogs are created without a date and get one either before showing (start and
        // end) or from populateFromEvent (recurrence end). The time dialogs are seeded once with
        // the start and end hour and minute computed above, in 12- or 24-hour form per the device
        // setting.
        endDatePicker = new DatePickerDialog(getContext());
        endDatePicker.setOnDateSetListener(endDateListener);

        startTimePicker = new TimePickerDialog(getContext(), startTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY),
                startCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

        startDatePicker = new DatePickerDialog(getContext());
        startDatePicker.setOnDateSetListener(startDateListener);
        endTimePicker = new TimePickerDialog(getContext(), endTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

        recurrenceEndDatePicker = new DatePickerDialog(getContext());
        recurrenceEndDatePicker.setOnDateSetListener(recurrenceEndDateListener);

        timeZonePicker = new TimeZonePickerDialogFragment();

        activitySpinner = root.findViewById(R.id.activity_spinner);
        // The adapter puts a NO_ACTIVITY_SET placeholder at position 0, which validation and
        // saving treat as no activity chosen.
        ArrayAdapter<UserActivity> adapter1 = new ActivityArrayAdapter(getActivity(), R.layout.modal_view_spinner_item, UserConfigManager.getInstance().getActivities());

        adapter1.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter1);

        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // The shared error clears once either activity or role is off its placeholder. The
                // selected view may not exist yet on the first callback, hence the null check.
                if (pos > 0 || roleSpinner.getSelectedItemPosition() > 0) {
                    activityErrorView.setVisibility(View.GONE);
                    if (activitySpinner.getSelectedView() != null) {
                        setWarningColors(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        roleSpinner = root.findViewById(R.id.role_spinner);
        // The role adapter likewise puts NO_ROLE_SET at position 0.
        ArrayAdapter<Role> adapter2 = new RoleArrayAdapter(getActivity(), R.layout.modal_view_spinner_item, UserConfigManager.getInstance().getRoles());

        adapter2.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);
        roleSpinner.setAdapter(adapter2);

        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos > 0 || activitySpinner.getSelectedItemPosition() > 0) {
                    activityErrorView.setVisibility(View.GONE);
                    if (roleSpinner.getSelectedView() != null) {
                        setWarningColors(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        recurrenceEndSpinner = root.findViewById(R.id.recurrence_end_spinner);
        recurrenceEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 is the end-date option: the date button appears and the range is
                // rechecked, which may pull the recurrence end up to the event end. Otherwise the
                // button is hidden but keeps its space.
                if (pos == 1) {
                    recurrenceEndButton.setVisibility(View.VISIBLE);
                    validateRecurrenceRange();
                } else {
                    recurrenceEndButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePicker.show();
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reset to the current start date each time before it is shown.
                startDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show();
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimePicker.show();
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end picker opens on the start date rather than the current end date, and
                // cannot go before the start instant.
                endDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePicker.getDatePicker().setMinDate(startCalendar.getTime().getTime());
                endDatePicker.show();
            }
        });

        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current instant and the selected zone id, plus a localized
                // search hint, under the keys it reads.
                Bundle args = new Bundle();
                GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(SchedulePresenceDialog.this.timeZoneId));

                args.putLong("bundle_event_start_time", gregorianCalendar.getTimeInMillis());
                args.putString("bundle_event_time_zone", gregorianCalendar.getTimeZone().getID());
                args.putString("searchBoxHint", getResources().getString(R.string.timezone_search));

                timeZonePicker.setArguments(args);
                timeZonePicker.setOnTimeZoneSelectedListener(timeZoneSelectionListener);
                timeZonePicker.show(getParentFragmentManager(), "timeZonePickerDialogFragment");
            }
        });


        weekGroup = root.findViewById(R.id.weekGroup);
        // Runs once before the first draw and removes itself. It hides the weekday group, measures
        // it at its natural height, and builds weekAnimator to grow it from 0 to that height
        // later.
        weekGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                weekGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                weekGroup.setVisibility(View.GONE);
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                weekGroup.measure(widthSpec, heightSpec);
                weekAnimator = UiUtils.animateGroupHeight(weekGroup, 0, weekGroup.getMeasuredHeight());
                return true;
            }
        });

        recurrenceSpinner = root.findViewById(R.id.recurrence_spinner);
        recurrenceEndButton = root.findViewById(R.id.recurrence_end_button);
        // The button first shows the date that recurrenceEndCalendar was created with.
        recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " +
                DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));

        recurrenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Any recurrence shows the end row, and for new events the row is scrolled into
                // view.
                if (pos > 0) {
                    recurrenceEndLayout.setVisibility(View.VISIBLE);
                    if (!editMode) {
                        ScrollView scrollView = root.findViewById(R.id.schedule_presence_scrollview);
                        scrollView.smoothScrollTo(0, recurrenceEndLayout.getTop());
                    }
                }

                // Position 0 (none) resets the end choice and hides every recurrence row and
                // error, and 1 (daily) hides the weekday buttons. 2 (weekly) animates them in and,
                // for new events only, preselects the start's weekday, so days loaded from an
                // edited event are kept. Monthly and yearly collapse the buttons.
                switch (pos) {
                    case 0:
                        recurrenceEndButton.setVisibility(View.INVISIBLE);
                        recurrenceEndSpinner.setSelection(0);

                        recurrenceEndLayout.setVisibility(View.INVISIBLE);

                        recurrenceErrorView.setVisibility(View.GONE);
                        weekGroup.setVisibility(View.GONE);
                        endTimeErrorView.setVisibility(View.GONE);
                        endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                        endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());

                        break;
                    case 1:
                        recurrenceErrorView.setVisibility(View.GONE);
                        weekGroup.setVisibility(View.GONE);
                        break;
                    case 2:
                        endTimeErrorView.setVisibility(View.GONE);
                        endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                        endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());

                        revealWithAnimator(weekGroup, weekAnimator);

                        if (!editMode) {
                            ScrollView scrollView = root.findViewById(R.id.schedule_presence_scrollview);
                            scrollView.smoothScrollTo(0, recurrenceEndLayout.getBottom());
                            checkWeekday(startCalendar.get(Calendar.DAY_OF_WEEK));
                        }
                        break;
                    default:
                        hideWithAnimator(weekGroup);
                        break;
                }
                // Every change rechecks the range with the new frequency.
                validateRecurrenceRange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                validateRecurrenceRange();
            }
        });

        recurrenceEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recurrenceEndDatePicker.show();
            }
        });

        // Each day button is tagged with its bit in the recurrence day mask.
        String buttonDayLabel;
        // Labels come from the default locale's short weekday names, indexed by Calendar
        // constants, with Monday first and Sunday last. The tags are the mask bits that
        // saveEventDraft ORs together and populateFromEvent tests.
        int dayTag;
        for (int dayButtonId = 0; dayButtonId < weekGroup.getChildCount(); dayButtonId++) {
            buttonDayLabel = "";
            dayTag = -1;
            switch (dayButtonId) {
                case 0:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.MONDAY];
                    dayTag = 2;
                    break;
                case 1:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.TUESDAY];
                    dayTag = 4;
                    break;
                case 2:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.WEDNESDAY];
                    dayTag = 8;
                    break;
                case 3:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.THURSDAY];
                    dayTag = 16;
                    break;
                case 4:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.FRIDAY];
                    dayTag = 32;
                    break;
                case 5:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.SATURDAY];
                    dayTag = 64;
                    break;
                case 6:
                    buttonDayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.SUNDAY];
                    dayTag = 1;
                    break;
            }
            ((ToggleButton) weekGroup.getChildAt(dayButtonId)).setTextOn(buttonDayLabel);
            ((ToggleButton) weekGroup.getChildAt(dayButtonId)).setTextOff(buttonDayLabel);
            ((ToggleButton) weekGroup.getChildAt(dayButtonId)).setText(buttonDayLabel);
            weekGroup.getChildAt(dayButtonId).setTag(dayTag);
        }

        noteOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 hides the note editor, which makes saveEventDraft send a null note.
                // Position 1 shows and focuses the editor and clears the nothing-selected error,
                // since a note counts as a choice.
                switch (pos) {
                    case 0: //No note
                        noteEdit.setVisibility(View.GONE);
                        break;
                    case 1: //Note
                        activityErrorView.setVisibility(View.GONE);
                        setWarningColors(false);
                        noteEdit.setVisibility(View.VISIBLE);
                        if (!noteEdit.hasFocus()) {
                            noteEdit.requestFocus();
                        }
                        break;
                    default:
                        recurrenceEndButton.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The event is copied in last, once every widget, adapter and tag exists.
        if (editMode) {
            populateFromEvent();
        }

        setupTouchListeners();

        // Without the HasTimeZones setting, the zone row and its title are hidden, but timeZoneId
        // is still used for every date string.
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.HasTimeZones, false)) {
            timeZoneView.setVisibility(View.GONE);
            View timeZoneTitle = root.findViewById(R.id.timezone_textview);
            timeZoneTitle.setVisibility(View.GONE);
        }

        // Controls which fields are enabled for editing.
        activitySpinner.setEnabled(activityEnabled);
        roleSpinner.setEnabled(roleEnabled);
        noteOptionsSpinner.setEnabled(noteEnabled);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard whenever the dialog resumes.
        InputMethodManager imm = (InputMethodManager) EvrizoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown as an embedded view, so the window
        // animation is set only for a real dialog.
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * Spinner adapter over the configured activities. A NO_ACTIVITY_SET placeholder, labeled with
     * the do-not-change text and marked not enabled, is inserted at position 0 before the others.
     */
    public static class ActivityArrayAdapter extends ArrayAdapter<UserActivity> {
        public ActivityArrayAdapter(Context context, int textViewResourceId, Collection<UserActivity> objects) {
            super(context, textViewResourceId);
            LinkedList<UserActivity> updated = new LinkedList<>(objects);
            updated.add(0, new UserActivity("NO_ACTIVITY_SET", getContext().getString(R.string.do_not_change_acticity), false));
            addAll(updated);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity userActivity = super.getItem(position);
            // The placeholder row always gets a fresh view rather than a recycled one, which could
            // still have its icon shown.
            if (convertView == null || "NO_ACTIVITY_SET".equals(userActivity.getId()))
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_dropdown_item, null);

            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(userActivity.getName());

            // Other rows show a green dot when the activity is enabled and a red one otherwise.
            if (!"NO_ACTIVITY_SET".equals(userActivity.getId())) {
                final CircleImageView imgView = convertView.findViewById(R.id.image1);
                imgView.setVisibility(View.VISIBLE);
                if (userActivity.isEnabled()) {
                    imgView.setImageResource(R.drawable.ic_presence_green);
                } else {
                    imgView.setImageResource(R.drawable.ic_presence_red);
                }

                TextView textView1 = convertView.findViewById(android.R.id.text1);
                textView1.setCompoundDrawablePadding(8);
            }

            // 10dp converted to pixels for the current density, for example 20 px at density 2.0;
            // the right padding is kept.
            int _10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(_10dp, _10dp, convertView.getPaddingRight(), _10dp);

            return convertView;
        }

        /**
         * Builds the closed spinner's view: the status dot is always shown, the placeholder's
         * compound drawables are cleared, and a real activity pulses briefly (100 ms) when bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_item, null);

            UserActivity userActivity = super.getItem(position);
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(userActivity.getName());

            final CircleImageView imgView = convertView.findViewById(R.id.image1);
            imgView.setVisibility(View.VISIBLE);
            if (userActivity.isEnabled()) {
                imgView.setImageResource(R.drawable.ic_presence_green);
            } else {
                imgView.setImageResource(R.drawable.ic_presence_red);
            }

            if ("NO_ACTIVITY_SET".equals(userActivity.getId())) {
                TextView textView1 = convertView.findViewById(android.R.id.text1);
                textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (!"NO_ACTIVITY_SET".equals(userActivity.getId())) {
                final ObjectAnimator animator = Utils.getPulseAnimator(convertView, 0.95f, 1.05f);
                animator.setDuration(100);
                animator.start();
            }
            return convertView;
        }
    }

    /**
     * Same pattern for roles, with a NO_ROLE_SET placeholder at position 0; role rows have no
     * status icon.
     */
    public static class RoleArrayAdapter extends ArrayAdapter<Role> {
        public RoleArrayAdapter(Context context, int textViewResourceId, Collection<Role> objects) {
            super(context, textViewResourceId);
            LinkedList<Role> updated = new LinkedList<>(objects);
            updated.add(0, new Role("NO_ROLE_SET", getContext().getString(R.string.do_not_change_role)));
            addAll(updated);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_dropdown_item, null);

            Role role = super.getItem(position);
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(role.getName());

            int _10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(_10dp, _10dp, convertView.getPaddingRight(), _10dp);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_item, null);

            Role role = super.getItem(position);
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(role.getName());

            // Only real roles pulse; the placeholder stays still.
            if (!"NO_ROLE_SET".equals(role.getId())) {
                final ObjectAnimator animator = Utils.getPulseAnimator(convertView, 0.95f, 1.05f);
                animator.setDuration(100);
                animator.start();
            }

            return convertView;
        }
    }

    /**
     * One row of the entry menu: the label shown, an action code read by the click listener, and
     * the event id.
     */
    static class MenuEntry {
        String eventId;
        String label;
        int code;

        public MenuEntry(String label, int code, String eventId) {
            this.label = label;
            this.code = code;
            this.eventId = eventId;
        }
    }

    /**
     * Shows MenuEntry labels. getView sets the label itself because ArrayAdapter would otherwise
     * show each entry's toString.
     */
    static class MenuEntryAdapter extends ArrayAdapter<MenuEntry> {
        private final ArrayList<MenuEntry> entries;

        public MenuEntryAdapter(Context context, int textViewResourceId, ArrayList<MenuEntry> entries) {
            super(context, textViewResourceId, entries);
            this.entries = entries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = view.findViewById(android.R.id.text1);
            tv.setText(entries.get(position).label);
            return view;
        }

    }
}
