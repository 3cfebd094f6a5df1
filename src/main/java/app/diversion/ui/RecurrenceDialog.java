/*
 * Edits the repeat rule of one event in a full-screen dialog and hands the edited event back to
 * the fragment that opened it. onCreateView reads the event from the arguments, and
 * loadEventRecurrence copies its rule into the dialog's fields. bindAllViews then fills every
 * widget from those fields and attaches listeners that write the user's edits back into the same
 * fields. When the done item is tapped, applyToEvent turns the fields into the event's recurrence
 * properties, clearing those of other patterns, and the event goes to the target fragment through
 * onActivityResult. The fields are the state shared by loading, the widgets and saving, so loading
 * must finish before binding, which reads them for each widget's first text.
 */
package app.diversion.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import app.event.ui.RecurrenceViewModel;
import app.ui.binding.BaseRecurrencePickerBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.DaysOfWeek;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceRangeType;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.WeekPosition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.call.ui.RangeInputFilter;

/**
 * The fields from interval down to endDate hold the rule being edited. They start as a daily rule
 * with interval 1 that never ends, and loadEventRecurrence overwrites only the parts the event
 * defines. Most widget edits reach these fields through listeners, while the month-day and
 * year-day values are read again from their inputs at save time.
 */
public class RecurrenceDialog extends ActionBarDialogFragment {


    /**
     * End condition picked by the three radio buttons; applyToEvent maps NEVER, BY_DATE and
     * BY_COUNT to the range types NONE, END_DATE and NUMBERED, and loadEventRecurrence maps them
     * back.
     */
    private enum EndType {
        NEVER,
        BY_DATE,
        BY_COUNT,
    }

    /**
     * The ordinal doubles as the row index in the frequency dropdown: updateFrequencyText shows
     * the item at frequency.ordinal() and the item listener takes values()[position], so this
     * order has to match the order of getPeriodItems.
     */
    public enum RecurrenceFrequency {
        DAILY, WEEKLY, MONTHLY, YEARLY
    }

    /**
     * The ordinal is both the row in the two month dropdowns and the stored month minus one.
     * applyToEvent writes ordinal + 1, so MARCH (ordinal 2) is saved as 3, and loading 12 selects
     * values()[11], DECEMBER.
     */
    public enum Month {
        JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE,
        JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER,
    }

    /**
     * Rows of the monthly position dropdown, by ordinal. Row 0, DAY, switches the monthly rule to
     * a fixed day number, and any other row switches it to the relative weekday form. Loading uses
     * the event's WeekPosition ordinal unchanged as the index into these values.
     */
    public enum MonthlyPosition {
        DAY, FIRST, SECOND, THIRD, FOURTH, LAST,
    }

    /**
     * Rows of the yearly week dropdown, by ordinal, converted by toYearlyWeekPosition on save; on
     * load a WeekPosition ordinal k selects values()[k - 1], so ordinal 1 gives FIRST.
     */
    public enum WeekOrdinal {
        FIRST, SECOND, THIRD, FOURTH, LAST,
    }

    /**
     * Rows of both the monthly and the yearly weekday dropdowns, by ordinal; toDaysOfWeekNames
     * turns the chosen value into the day-name list stored on the event.
     */
    public enum MonthlyDay {
        DAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY,
    }
    /**
     * ABSOLUTE means a day number in a chosen month, and RELATIVE a weekday in a chosen week of a
     * chosen month. The ordinal is the yearly pattern dropdown row, with row 0 giving ABSOLUTE.
     */
    private enum YearlyPattern {
        ABSOLUTE, RELATIVE,
    }
    /**
     * ABSOLUTE shows the day-number input and RELATIVE the weekday dropdown; the value follows the
     * monthly position row rather than a dropdown of its own.
     */
    private enum MonthlyPattern {
        ABSOLUTE, RELATIVE,
    }

    /**
     * Views of the inflated layout, set in onCreateView before any other method here uses it.
     */
    private BaseRecurrencePickerBinding binding;
    private RecurrenceViewModel viewModel;

    /**
     * Themed wrapper around the activity, used for the dropdown adapters and the date picker so
     * they take the dialog's theme.
     */
    private Context context = null;

    /**
     * applyInterval turns a parsed 0 into 1, and loading keeps this default unless the event's
     * interval is positive.
     */
    private int interval = 1;
    private RecurrenceFrequency frequency = RecurrenceFrequency.DAILY;
    private Month month = Month.JANUARY;
    private EndType endType = EndType.NEVER;
    private MonthlyDay monthlyDay = MonthlyDay.DAY;
    private MonthlyDay yearlyDay = MonthlyDay.DAY;
    private YearlyPattern yearlyPattern = YearlyPattern.ABSOLUTE;
    private MonthlyPattern monthlyPattern = MonthlyPattern.ABSOLUTE;
    private MonthlyPosition monthlyPosition = MonthlyPosition.DAY;
    private WeekOrdinal weekOrdinal = WeekOrdinal.FIRST;
    /**
     * Day codes written as DaysOfWeek names, such as "MO". Loading may replace this list with the
     * one the event returns, and collectWeekDays rebuilds it from the checkboxes at save time.
     */
    private List<String> weekDays = new ArrayList<>();
    /**
     * 0 means no day chosen yet; bindMonthlyViews then shows today's day of the month instead.
     */
    private int monthDay = 0;
    /**
     * 0 means no day chosen yet; updateYearDayField then shows the default day the view model
     * gives for the selected month.
     */
    private int yearDay = 0;
    /**
     * 0 until set; updateOccurrenceLabel raises any value below 1 to 1 before it is shown.
     */
    private int occurrences = 0;
    /**
     * Chosen end date. showEndDatePicker and updateOccurrenceField clear its time of day after
     * they set it, so only the calendar date is shown and saved from those paths.
     */
    private Calendar endDate = Calendar.getInstance();
    /**
     * Null when the dialog was opened without an "event_object" argument; applyToEvent then does
     * nothing.
     */
    private Event event;
    /**
     * Adapter of the frequency dropdown, kept so applyInterval can refill it with the labels
     * getPeriodItems returns for the current interval.
     */
    private OptionsAdapter unitAdapter;

    /**
     * Resets the event properties a monthly rule uses, so a rule of another kind does not keep a
     * stale day, week position or day list.
     */
    private void clearMonthFields(){
        event.setDayOfMonth(null);
        event.setWeekPosition(WeekPosition.NONE);
        event.setDaysOfWeek(null);
    }
    /**
     * Empties both the local day list and the event's days, so the weekday selection of a weekly
     * rule is not kept by another kind of rule.
     */
    private void clearWeekDays(){
        weekDays.clear();
        event.setDaysOfWeek(null);
    }
    /**
     * Resets everything a yearly rule uses, including the month, which only the yearly branches
     * set again.
     */
    private void clearYearFields(){
        event.setDayOfMonth(null);
        event.setMonthOfYear(null);
        event.setWeekPosition(WeekPosition.NONE);
        event.setDaysOfWeek(null);
    }

    /**
     * Dropdown adapter over a fixed list of labels in the material dropdown row layout; each
     * label's position is the ordinal of the enum value it stands for.
     */
    private class OptionsAdapter extends ArrayAdapter<String> {

        OptionsAdapter(@NonNull Context context, @NonNull List<String> objects) {
            super(context, R.layout.material_dropdown_item);
            this.addAll(objects);
        }
    }


    /**
     * Runs on every change to the interval input, and a parsed 0 becomes 1. Only when the value
     * really changes is the frequency adapter refilled and the dropdown text rewritten, because
     * the shown label comes from the adapter and is built for the interval. Example: typing 3
     * while interval is 1 sets interval 3 and reloads getPeriodItems(3); typing 0 while interval
     * is 1 gives val 1 and changes nothing.
     */
    private void applyInterval(String input) {
        int val = viewModel.parseIntSafe(input);
        if (val == 0) {
            val = 1;
        }
        if (interval != val) {
            interval = val;
            unitAdapter.clear();
            unitAdapter.addAll(viewModel.getPeriodItems(interval));
            unitAdapter.notifyDataSetChanged();
            updateFrequencyText();
        }
    }


    /**
     * Shows or hides the whole monthly group; after it is shown, updateMonthlyPattern hides
     * whichever of the weekday dropdown and day input the current pattern does not use.
     */
    private void setMonthlyVisibility(boolean flag) {
        int visibility = (flag) ? View.VISIBLE : View.GONE;
        binding.monthlyLabel.setVisibility(visibility);
        binding.monthlyDayLayout.setVisibility(visibility);
        binding.monthDayLayout.setVisibility(visibility);
        binding.monthlyPositionLayout.setVisibility(visibility);
        binding.monthlySeparator.setVisibility(visibility);
    }

    /**
     * Same for the yearly group; updateYearlyPattern then hides the widgets of the unused yearly
     * pattern.
     */
    private void setYearlyVisibility(boolean flag) {
        int visibility = (flag) ? View.VISIBLE : View.GONE;
        binding.yearlyPatternLayout.setVisibility(visibility);
        binding.yearlyMonthLayout.setVisibility(visibility);
        binding.yearDayLayout.setVisibility(visibility);
        binding.yearlyWeekLayout.setVisibility(visibility);
        binding.yearlyDayLayout.setVisibility(visibility);
        binding.yearlyRelativeMonthLayout.setVisibility(visibility);
        binding.yearlyBottomView.setVisibility(visibility);
    }


    /**
     * Opens a date picker seeded with endDate. It works on a separate Calendar, so cancelling
     * leaves endDate as it was. When a date is chosen, that Calendar becomes endDate, loses its
     * time of day and is shown. Dates before the current moment are blocked by the minimum date.
     */
    private void showEndDatePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTime(endDate.getTime());
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based like Calendar.MONTH, so the value goes
                        // straight into set.
                        c.set(year, monthOfYear, dayOfMonth);
                        endDate = c;
                        AppUtils.clearTimeOfDay(endDate);
                        updateEndDateText();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }


    /**
     * Sets the position dropdown text to row pos without filtering the list, skipped when pos is
     * -1. It then shows the day input for ABSOLUTE or the weekday dropdown for RELATIVE.
     */
    private void updateMonthlyPattern(MonthlyPattern pattern, int pos) {
        if (pos > -1) {
            binding.monthlyPositionDropdown.setText(binding.monthlyPositionDropdown.getAdapter().getItem(pos).toString(), false);
        }
        if (pattern == MonthlyPattern.ABSOLUTE) {
            binding.monthlyDayLayout.setVisibility(View.GONE);
            binding.monthDayLayout.setVisibility(View.VISIBLE);
        } else {
            binding.monthlyDayLayout.setVisibility(View.VISIBLE);
            binding.monthDayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the month and day-number widgets for ABSOLUTE, or the week, weekday and month
     * dropdowns for RELATIVE. The bottom view's top margin moves between 80 and 136 dp, converted
     * to pixels by the view model, so it sits below whichever group is visible.
     */
    private void updateYearlyPattern(YearlyPattern pattern) {
        if (pattern == YearlyPattern.ABSOLUTE) {
            binding.yearlyMonthLayout.setVisibility(View.VISIBLE);
            binding.yearDayLayout.setVisibility(View.VISIBLE);
            binding.yearlyWeekLayout.setVisibility(View.GONE);
            binding.yearlyDayLayout.setVisibility(View.GONE);
            binding.yearlyRelativeMonthLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.yearlyBottomView.getLayoutParams();
            params.topMargin = viewModel.dpToPx(80);
            binding.yearlyBottomView.setLayoutParams(params);

        } else {
            binding.yearlyMonthLayout.setVisibility(View.GONE);
            binding.yearDayLayout.setVisibility(View.GONE);
            binding.yearlyWeekLayout.setVisibility(View.VISIBLE);
            binding.yearlyDayLayout.setVisibility(View.VISIBLE);
            binding.yearlyRelativeMonthLayout.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.yearlyBottomView.getLayoutParams();
            params.topMargin = viewModel.dpToPx(136);
            binding.yearlyBottomView.setLayoutParams(params);
        }
    }

    /**
     * Shows the year-day value and limits what can be typed. A chosen yearDay wins, and 0 falls
     * back to the view model's default for the month. The upper bound comes from the month and the
     * event's start date, parsed from ISO UTC, or null when there is no event or no start date.
     * The filter is replaced each time the month changes.
     */
    private void updateYearDayField() {
        String text = yearDay != 0 ? String.valueOf(yearDay) : viewModel.getDayOfMonthForMonth(month);
        Date eventDate = null;
        if (event != null && !TextUtils.isEmpty(event.getStartDateTime())) {
            eventDate = AppUtils.parseIsoUtc(event.getStartDateTime());
        }
        int max = viewModel.getMaxDayOfMonth(month, eventDate);
        binding.yearDayInput.setFilters(new InputFilter[]{new RangeInputFilter(1, max)});
        binding.yearDayInput.setText(text);
    }

    /**
     * Nothing changes when the toolbar menu or the done item cannot be found. Otherwise done is
     * enabled unless the rule is weekly with no day checked, and a disabled item's icon is drawn
     * at half opacity, alpha 128 of 255.
     */
    private void updateDoneButton() {
        Menu menu = binding.toolbar.getMenu();
        if (menu == null) {
            return;
        }
        MenuItem doneItem = menu.findItem(R.id.rp_picker_done_item);
        if (doneItem == null) {
            return;
        }
        boolean enabled = isAnyWeekDayChecked();
        int alpha = enabled ? 255 : 128;
        doneItem.getIcon().setAlpha(alpha);
        doneItem.setEnabled(enabled);
    }

    /**
     * Keeps the three radios and their inputs in step with endType: only the selected option's
     * input is enabled. The date and count labels become INVISIBLE while their option is selected,
     * which keeps their space in the layout, and are visible otherwise.
     */
    private void updateEndTypeViews() {
        boolean never = endType == EndType.NEVER;
        boolean byDate = endType == EndType.BY_DATE;
        boolean byCount = endType == EndType.BY_COUNT;
        binding.neverRadio.setChecked(never);
        binding.byDateRadio.setChecked(byDate);
        binding.byDateLabel.setVisibility(byDate ? View.INVISIBLE : View.VISIBLE);
        binding.endDateInput.setEnabled(byDate);
        binding.byCountRadio.setChecked(byCount);
        binding.byCountLabel.setVisibility(byCount ? View.INVISIBLE : View.VISIBLE);
        binding.occurrencesInput.setEnabled(byCount);
    }

    /**
     * Shows endDate in medium date format and asks the count input for a new layout pass after the
     * text change.
     */
    private void updateEndDateText() {
        binding.endDateInput.setText(viewModel.formatMediumDate(endDate.getTime()));
        binding.occurrencesInput.requestLayout();
    }

    /**
     * Resets the end values that are not in use. The count input gets the limit filters for the
     * frequency. occurrences resets to the frequency's default count unless the rule ends by
     * count, and endDate is moved by that default count of periods unless the rule ends by date,
     * so the option the user chose keeps its value. Example: with NEVER both are reset, and with
     * BY_COUNT only endDate is.
     */
    private void updateOccurrenceField() {
        binding.occurrencesInput.setFilters(viewModel.createLimitFilters(frequency));

        if (endType != EndType.BY_COUNT) {
            occurrences = viewModel.getDefaultCount(frequency);
        }
        if (endType != EndType.BY_DATE) {
            int count = viewModel.getDefaultCount(frequency);
            endDate = viewModel.shiftDateByRecurrence(count, frequency);
        }
        AppUtils.clearTimeOfDay(endDate);
        binding.occurrencesInput.setText(String.valueOf(occurrences));
        binding.occurrencesInput.requestLayout();
        updateOccurrenceLabel(occurrences);
        updateEndDateText();
    }

    /**
     * Stores the count and clamps it to at least 1 before the label text is built, so an input
     * parsed as 0 shows the label for 1 while the input text itself is left as typed.
     */
    private void updateOccurrenceLabel(int number) {
        occurrences = number;
        if (occurrences <= 0) {
            occurrences = 1;
        }
        binding.occurrencesLabel.setText(viewModel.getOccurrenceText(occurrences));
        binding.occurrencesLabel.requestLayout();
    }

    /**
     * Shows the adapter row at frequency.ordinal(); passing false stops the dropdown from
     * filtering its list by the new text.
     */
    private void updateFrequencyText() {
        binding.frequencyDropdown.setText(binding.frequencyDropdown.getAdapter().getItem(frequency.ordinal()).toString(), false);
        binding.frequencyDropdown.requestLayout();
    }

    /**
     * Closes the keyboard, hides all pattern groups and then shows the one for the current
     * frequency; DAILY has none. The done item is checked last because its state depends on both
     * the frequency and the checkboxes.
     */
    private void refreshRecurrenceViews() {
        binding.frequencyDropdown.requestLayout();
        hideKeyboard(getActivity());
        binding.weekDaysLayout.setVisibility(View.GONE);
        setMonthlyVisibility(false);
        setYearlyVisibility(false);
        switch (frequency) {
            case DAILY:
                break;
            case WEEKLY:
                binding.weekDaysLayout.setVisibility(View.VISIBLE);
                // weekDays may hold the days loaded from the event. Checkboxes are only ever set
                // here, never cleared, so stored days are added to whatever is already checked.
                if (weekDays != null) {
                    for (String day : weekDays) {
                        checkDayOfWeek(day);
                    }
                }
                break;
            case MONTHLY:
                setMonthlyVisibility(true);
                updateMonthlyPattern(monthlyPattern, monthlyPosition.ordinal());
                break;
            case YEARLY:
                setYearlyVisibility(true);
                updateYearlyPattern(yearlyPattern);
                break;
        }
        updateDoneButton();
    }

    /**
     * Limits the interval input to the range from the default interval up to the frequency's
     * limit. A larger current value is lowered to the limit, for example after switching to a
     * frequency with a smaller limit. Once the interval watcher is attached, that setText also
     * runs applyInterval.
     */
    private void updateIntervalMax() {
        int max = viewModel.getIntervalLimit(frequency);
        binding.intervalInput.setFilters(
                new InputFilter[]{
                        new RangeInputFilter(viewModel.getDefaultInterval(), max)
                });
        int current = viewModel.parseIntSafe(binding.intervalInput.getText().toString());
        if (current > max) {
            binding.intervalInput.setText(String.valueOf(max));
        }
    }

    /**
     * Checks the box for a stored day code. Each setChecked also reaches the listener from
     * bindWeekDayChecks, which updates the done item.
     */
    private void checkDayOfWeek(String day) {
        DaysOfWeek dayOfWeek = DaysOfWeek.stringToEnum(day);
        switch (dayOfWeek) {
            case MO:
                binding.mondayCheck.setChecked(true);
                break;
            case TU:
                binding.tuesdayCheck.setChecked(true);
                break;
            case WE:
                binding.wednesdayCheck.setChecked(true);
                break;
            case TH:
                binding.thursdayCheck.setChecked(true);
                break;
            case FR:
                binding.fridayCheck.setChecked(true);
                break;
            case SA:
                binding.saturdayCheck.setChecked(true);
                break;
            case SU:
                binding.sundayCheck.setChecked(true);
                break;
        }
    }

    /**
     * Rebuilds weekDays from the checkboxes in Monday-to-Sunday order; for a non-weekly rule it is
     * left empty.
     */
    private void collectWeekDays() {
        weekDays.clear();
        if (frequency != RecurrenceFrequency.WEEKLY) {
            return;
        }
        if (binding.mondayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.MO.name());
        }
        if (binding.tuesdayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.TU.name());
        }
        if (binding.wednesdayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.WE.name());
        }
        if (binding.thursdayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.TH.name());
        }
        if (binding.fridayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.FR.name());
        }
        if (binding.saturdayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.SA.name());
        }
        if (binding.sundayCheck.isChecked()) {
            weekDays.add(DaysOfWeek.SU.name());
        }
    }

    /**
     * Does nothing when the fragment has no activity. Only the first focused input of the five, in
     * the order checked here, loses focus and has the keyboard closed for its window; with none
     * focused the keyboard is left alone.
     */
    private void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (binding.intervalInput.isFocused()) {
            binding.intervalInput.clearFocus();
            imm.hideSoftInputFromWindow(binding.intervalInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (binding.monthDayInput.isFocused()) {
            binding.monthDayInput.clearFocus();
            imm.hideSoftInputFromWindow(binding.monthDayInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (binding.occurrencesInput.isFocused()) {
            binding.occurrencesInput.clearFocus();
            imm.hideSoftInputFromWindow(binding.occurrencesInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (binding.endDateInput.isFocused()) {
            binding.endDateInput.clearFocus();
            imm.hideSoftInputFromWindow(binding.endDateInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (binding.yearDayInput.isFocused()) {
            binding.yearDayInput.clearFocus();
            imm.hideSoftInputFromWindow(binding.yearDayInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wires the end options. Each option's label and radio share one listener, so tapping either
     * selects it. The count input's watcher keeps occurrences and its label current while typing,
     * and the done action or loss of focus passes the text through ensureNonEmpty. The last steps
     * seed the input and then let updateOccurrenceField replace the values of the options not
     * selected.
     */
    private void bindEndOptions() {
        updateEndTypeViews();
        // Click listeners
        View.OnClickListener neverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endType = EndType.NEVER;
                updateEndTypeViews();
                hideKeyboard(getActivity());
            }
        };
        binding.neverLabel.setOnClickListener(neverClickListener);
        binding.neverRadio.setOnClickListener(neverClickListener);
        View.OnClickListener byDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endType = EndType.BY_DATE;
                updateEndTypeViews();
                hideKeyboard(getActivity());
            }
        };
        binding.byDateLabel.setOnClickListener(byDateClickListener);
        binding.byDateRadio.setOnClickListener(byDateClickListener);

        binding.endDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });
        // Shows the starting endDate; updateOccurrenceField below may replace it.
        updateEndDateText();

        View.OnClickListener byCountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endType = EndType.BY_COUNT;
                updateEndTypeViews();
                hideKeyboard(getActivity());
            }
        };
        binding.byCountLabel.setOnClickListener(byCountClickListener);
        binding.byCountRadio.setOnClickListener(byCountClickListener);
        binding.occurrencesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke updates occurrences; updateOccurrenceLabel raises a parsed 0 to
                // 1.
                final int count = viewModel.parseIntSafe(s.toString());
                updateOccurrenceLabel(count);
            }

        });
        binding.occurrencesInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the done action unconsumed, so the editor still handles
                // it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.occurrencesInput.clearFocus();
                    binding.occurrencesInput.setText(viewModel.ensureNonEmpty(v.getText().toString()));
                }
                return false;
            }
        });
        binding.occurrencesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = "";
                    if (v instanceof TextInputEditText) {
                        final TextInputEditText editText = (TextInputEditText) v;
                        text = editText.getText().toString();
                    }
                    binding.occurrencesInput.setText(viewModel.ensureNonEmpty(text));
                }
            }
        });
        // The watcher is already attached, so this setText also runs updateOccurrenceLabel; a
        // stored count of 0 is shown as 1.
        final int count = occurrences > 0 ? occurrences : 1;
        binding.occurrencesInput.setText(String.valueOf(count));
        // Unless the rule ends by count, this replaces the seeded count with the frequency's
        // default.
        updateOccurrenceField();
    }


    /**
     * Wires the monthly group. Each dropdown gets its listener, then its adapter, then the text of
     * the row for the current field value, which needs the adapter to be set. The day input is
     * limited to 1 through getMaxDayCount and starts at the stored monthDay or today's day.
     */
    private void bindMonthlyViews() {
        binding.monthlyPositionDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.monthlyPositionDropdown.requestLayout();
                monthlyPosition = MonthlyPosition.values()[position];
                hideKeyboard(getActivity());
                // Row 0 is a fixed day number; every other row is a week position used together
                // with a weekday.
                if (position == 0) {
                    monthlyPattern = MonthlyPattern.ABSOLUTE;
                    updateMonthlyPattern(monthlyPattern, monthlyPosition.ordinal());
                } else {
                    monthlyPattern = MonthlyPattern.RELATIVE;
                    updateMonthlyPattern(monthlyPattern, position);
                }
            }
        });

        binding.monthlyPositionDropdown.setAdapter(new OptionsAdapter(context, viewModel.getMonthlyWeekNumberItems()));
        binding.monthlyPositionDropdown.setText(binding.monthlyPositionDropdown.getAdapter().getItem(monthlyPosition.ordinal()).toString(), false);
        binding.monthlyDayDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.monthlyDayDropdown.requestLayout();
                hideKeyboard(getActivity());
                monthlyDay = MonthlyDay.values()[position];
            }
        });

        binding.monthlyDayDropdown.setAdapter(new OptionsAdapter(context, viewModel.getWeekDayItems()));
        binding.monthlyDayDropdown.setText(binding.monthlyDayDropdown.getAdapter().getItem(monthlyDay.ordinal()).toString(), false);

        int max = viewModel.getMaxDayCount();
        // Captured once at bind time; it is also the text put back when the field is left empty.
        final String baseText = monthDay == 0 ? viewModel.getTodayDayOfMonth()
                : String.valueOf(monthDay);
        binding.monthDayInput.setFilters(new InputFilter[]{new RangeInputFilter(1, max)});
        binding.monthDayInput.setText(baseText);
        // Attached after the first setText, so the seeded text does not change monthDay;
        // applyToEvent reads the input again anyway.
        binding.monthDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                monthDay = viewModel.parseIntSafe(s.toString());
            }
        });

        binding.monthDayInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.monthDayInput.clearFocus();
                    String text = v.getText().toString().trim();
                    // An empty field gets the starting text back on done, and the focus listener
                    // below does the same when focus leaves.
                    if (TextUtils.equals(text, "")) {
                        binding.monthDayInput.setText(baseText);
                    }
                }
                return false;
            }
        });
        binding.monthDayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = "";
                    if (v instanceof TextInputEditText) {
                        final TextInputEditText editText = (TextInputEditText) v;
                        text = editText.getText().toString();
                    }
                    text = text.trim();
                    if (TextUtils.equals(text, "")) {
                        binding.monthDayInput.setText(baseText);
                    }
                }
            }
        });
    }


    /**
     * Wires the frequency dropdown and the interval input. The first pass shows the loaded
     * frequency, its pattern group and its interval limit before the watcher is attached. The
     * interval text is set after the watcher, which runs applyInterval with the value already in
     * interval, so nothing more changes.
     */
    private void bindFrequencyAndInterval() {
        binding.frequencyDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index maps straight to the enum by ordinal.
                RecurrenceFrequency newFrequency = RecurrenceFrequency.values()[position];
                // A new frequency resets the end option to NEVER, so updateOccurrenceField below
                // resets both the count and the end date to the new frequency's defaults. Picking
                // the same row again keeps the end option but still refreshes the views.
                if (frequency != newFrequency) {
                    frequency = newFrequency;
                    endType = EndType.NEVER;
                    updateEndTypeViews();
                }
                binding.frequencyDropdown.requestLayout();
                refreshRecurrenceViews();
                updateOccurrenceField();
                updateIntervalMax();
            }
        });
        // Built from the current interval, which loading may have changed, so the first labels
        // match it.
        unitAdapter = new OptionsAdapter(context, viewModel.getPeriodItems(interval));
        binding.frequencyDropdown.setAdapter(unitAdapter);
        updateFrequencyText();
        refreshRecurrenceViews();
        updateIntervalMax();
        binding.intervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyInterval(s.toString());
            }
        });

        binding.intervalInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.intervalInput.clearFocus();
                    binding.intervalInput.setText(viewModel.ensureNonEmpty(v.getText().toString()));
                }
                return false;
            }
        });

        // Set after the watcher is attached, so applyInterval sees it.
        binding.intervalInput.setText(String.valueOf(interval));
        binding.intervalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = "";
                    if (v instanceof TextInputEditText) {
                        final TextInputEditText editText = (TextInputEditText) v;
                        text = editText.getText().toString();
                    }
                    binding.intervalInput.setText(viewModel.ensureNonEmpty(text.toString()));
                }
            }
        });
    }


    /**
     * One listener for all seven boxes keeps the done item's state current whenever a box changes,
     * including changes made by checkDayOfWeek.
     */
    private void bindWeekDayChecks() {
        // day of week checkboxes -- fire updateDoneButton() when changed
        CompoundButton.OnCheckedChangeListener checkChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateDoneButton();
                    }
                };
        binding.mondayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.tuesdayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.wednesdayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.thursdayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.fridayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.saturdayCheck.setOnCheckedChangeListener(checkChangeListener);
        binding.sundayCheck.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Wires the yearly group. The absolute and relative month dropdowns both write the same month
     * field, so changing pattern copies the current month into the dropdown that becomes visible.
     * Only the absolute month dropdown refreshes the year-day input, because only that pattern
     * uses a day number.
     */
    private void bindYearlyViews() {
        binding.yearlyPatternDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.yearlyPatternDropdown.requestLayout();
                hideKeyboard(getActivity());
                if (position == 0) {
                    yearlyPattern = YearlyPattern.ABSOLUTE;
                    updateYearlyPattern(yearlyPattern);
                    binding.yearlyMonthDropdown.setText(binding.yearlyMonthDropdown.getAdapter().getItem(month.ordinal()).toString(), false);
                } else {
                    yearlyPattern = YearlyPattern.RELATIVE;
                    updateYearlyPattern(yearlyPattern);
                    binding.yearlyRelativeMonthDropdown.setText(binding.yearlyRelativeMonthDropdown.getAdapter().getItem(month.ordinal()).toString(), false);
                }
            }
        });
        binding.yearlyPatternDropdown.setAdapter(new OptionsAdapter(context, viewModel.getYearlyOptionItems()));
        binding.yearlyPatternDropdown.setText(binding.yearlyPatternDropdown.getAdapter().getItem(yearlyPattern.ordinal()).toString(), false);

        binding.yearlyMonthDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.yearlyMonthDropdown.requestLayout();
                month = Month.values()[position];
                // A new month changes the day range; a chosen yearDay stays as the text, while 0
                // gives the new month's default.
                updateYearDayField();
                hideKeyboard(getActivity());
            }
        });

        binding.yearlyMonthDropdown.setAdapter(new OptionsAdapter(context, viewModel.getMonthPickerItems()));
        binding.yearlyMonthDropdown.setText(binding.yearlyMonthDropdown.getAdapter().getItem(month.ordinal()).toString(), false);

        binding.yearlyWeekDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.yearlyWeekDropdown.requestLayout();
                weekOrdinal = WeekOrdinal.values()[position];
                hideKeyboard(getActivity());
            }
        });

        binding.yearlyWeekDropdown.setAdapter(new OptionsAdapter(context, viewModel.getYearlyWeekNumberItems()));
        binding.yearlyWeekDropdown.setText(binding.yearlyWeekDropdown.getAdapter().getItem(weekOrdinal.ordinal()).toString(), false);

        binding.yearlyDayDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.yearlyDayDropdown.requestLayout();
                yearlyDay = MonthlyDay.values()[position];
                hideKeyboard(getActivity());
            }
        });
        binding.yearlyDayDropdown.setAdapter(new OptionsAdapter(context, viewModel.getWeekDayItems()));
        binding.yearlyDayDropdown.setText(binding.yearlyDayDropdown.getAdapter().getItem(yearlyDay.ordinal()).toString(), false);

        binding.yearlyRelativeMonthDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binding.yearlyRelativeMonthDropdown.requestLayout();
                month = Month.values()[position];
                hideKeyboard(getActivity());
            }
        });
        binding.yearlyRelativeMonthDropdown.setAdapter(new OptionsAdapter(context, viewModel.getMonthPickerItems()));
        binding.yearlyRelativeMonthDropdown.setText(binding.yearlyRelativeMonthDropdown.getAdapter().getItem(month.ordinal()).toString(), false);

        // Shows the starting day and its range. The watcher below is attached afterwards, so this
        // first text does not set yearDay.
        updateYearDayField();

        binding.yearDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Later calls to updateYearDayField also pass through here, so the default day
                // they show becomes yearDay.
                yearDay = viewModel.parseIntSafe(s.toString());
            }
        });

        binding.yearDayInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.yearDayInput.clearFocus();
                    binding.yearDayInput.setText(viewModel.ensureNonEmpty(v.getText().toString()));
                }
                return false;
            }
        });

        binding.yearDayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = "";
                    if (v instanceof TextInputEditText) {
                        final TextInputEditText editText = (TextInputEditText) v;
                        text = editText.getText().toString();
                    }
                    binding.yearDayInput.setText(viewModel.ensureNonEmpty(text));
                }
            }
        });
    }

    /**
     * Order matters here. The checkbox listener must exist before refreshRecurrenceViews checks
     * the loaded days. The monthly and yearly dropdowns need adapters before
     * bindFrequencyAndInterval refreshes the visible group, since updateMonthlyPattern reads the
     * position adapter. The end options come last.
     */
    private void bindAllViews() {
        bindWeekDayChecks();
        bindMonthlyViews();
        bindYearlyViews();
        bindFrequencyAndInterval();
        binding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.rp_picker_done_item) {
                    // Saves the fields into the event first, then sends it under "event_object"
                    // with result code 1 to the target fragment, if there is one, and closes. With
                    // no event, the extra is null.
                    applyToEvent();
                    Intent intent = new Intent();
                    intent.putExtra("event_object", event);
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
                    }
                    dismiss();
                }
                return false;
            }
        });

        // Back navigation closes without calling applyToEvent, so nothing is written to the event.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bindEndOptions();
    }

    /**
     * True for any non-weekly rule; a weekly rule needs at least one checked day.
     */
    private boolean isAnyWeekDayChecked() {
        return frequency != RecurrenceFrequency.WEEKLY || binding.mondayCheck.isChecked() || binding.tuesdayCheck.isChecked() || binding.wednesdayCheck.isChecked() || binding.thursdayCheck.isChecked() || binding.fridayCheck.isChecked() || binding.saturdayCheck.isChecked() || binding.sundayCheck.isChecked();
    }


    /**
     * Writes the end condition, then the pattern, then the interval. Each pattern first clears the
     * properties of the other patterns, so the event carries only the fields of the chosen rule.
     * Absolute monthly and yearly days are read again from their inputs, so the text on screen is
     * what gets saved. The month is stored 1-based.
     */
    private void applyToEvent() {
        if (event == null) {
            return;
        }

        switch (endType) {
            case NEVER: {
                event.setRecurrenceRangeType(RecurrenceRangeType.NONE);
                event.setNumberOfOccurrences(null);
                event.setEndDate(null);
                break;
            }
            case BY_DATE: {
                event.setEndDate(
                        AppUtils.formatIsoInZone(endDate, event.getTimeZone())
                );
                event.setRecurrenceRangeType(RecurrenceRangeType.END_DATE);
                event.setNumberOfOccurrences(null);
                break;
            }
            case BY_COUNT: {
                event.setNumberOfOccurrences(occurrences);
                event.setEndDate(null);
                event.setRecurrenceRangeType(RecurrenceRangeType.NUMBERED);
                break;
            }
        }
        switch (frequency) {
            case DAILY: {
                clearWeekDays();
                clearMonthFields();
                clearYearFields();
                event.setRecurringType(RecurringType.DAILY);
            }
            break;

            case WEEKLY: {
                clearMonthFields();
                clearYearFields();
                // collectWeekDays runs after the clears, so the days just read from the boxes are
                // what setDaysOfWeek stores.
                collectWeekDays();
                event.setRecurringType(RecurringType.WEEKLY);
                event.setDaysOfWeek(weekDays);

            }
            break;

            case MONTHLY: {
                clearWeekDays();
                clearYearFields();
                switch (monthlyPattern) {
                    case ABSOLUTE: {
                        event.setRecurringType(RecurringType.MONTHLY_ABSOLUTE);
                        monthDay = viewModel.parseIntSafe(binding.monthDayInput.getText().toString());
                        event.setDayOfMonth(monthDay);
                    }
                    break;
                    case RELATIVE: {
                        event.setRecurringType(RecurringType.MONTHLY_RELATIVE);
                        event.setWeekPosition(viewModel.toMonthlyWeekPosition(monthlyPosition));
                        event.setDaysOfWeek(viewModel.toDaysOfWeekNames(monthlyDay));
                    }
                    break;
                }
            }
            break;

            case YEARLY: {
                clearWeekDays();
                clearYearFields();
                switch (yearlyPattern) {
                    case ABSOLUTE: {
                        event.setRecurringType(RecurringType.YEARLY_ABSOLUTE);
                        yearDay = viewModel.parseIntSafe(binding.yearDayInput.getText().toString());
                        event.setDayOfMonth(yearDay);
                        // 1-based month: JANUARY, ordinal 0, is stored as 1.
                        event.setMonthOfYear(month.ordinal() + 1);
                    }
                    break;
                    case RELATIVE: {
                        event.setRecurringType(RecurringType.YEARLY_RELATIVE);
                        event.setWeekPosition(viewModel.toYearlyWeekPosition(weekOrdinal));
                        event.setDaysOfWeek(viewModel.toDaysOfWeekNames(yearlyDay));
                        event.setMonthOfYear(month.ordinal() + 1);
                    }
                    break;
                }
            }
            break;
        }
        // The interval is written for every frequency.
        event.setInterval(interval);
    }


    /**
     * Copies the event's rule into the dialog fields. A rule of NONE returns at once and keeps
     * every default, including the end option NEVER. Values the event does not give, such as a day
     * of 0 or a NONE week position, also leave the defaults in place.
     */
    private void loadEventRecurrence() {
        if (event.getRecurringType() == RecurringType.NONE) {
            return;
        }
        if (event.getInterval() > 0) {
            interval = event.getInterval();
        }
        if (event.getRecurringType() != RecurringType.NONE) {
            switch (event.getRecurringType()) {
                case DAILY:
                    frequency = RecurrenceFrequency.DAILY;
                    break;

                case WEEKLY:
                    frequency = RecurrenceFrequency.WEEKLY;
                    if (event.getDaysOfWeek() != null) {
                        weekDays = event.getDaysOfWeek();
                    }
                    break;

                case MONTHLY_ABSOLUTE:
                    frequency = RecurrenceFrequency.MONTHLY;
                    monthlyPattern= MonthlyPattern.ABSOLUTE;
                    if (event.getDayOfMonth() > 0) {
                        monthDay = event.getDayOfMonth();
                    }
                    break;

                case MONTHLY_RELATIVE:
                    frequency = RecurrenceFrequency.MONTHLY;
                    monthlyPattern= MonthlyPattern.RELATIVE;
                    if (event.getWeekPosition() != WeekPosition.NONE) {
                        // The ordinal is used unchanged as the position index, so a WeekPosition
                        // with ordinal k selects MonthlyPosition.values()[k].
                        final int week = event.getWeekPosition().ordinal();
                        monthlyPosition = MonthlyPosition.values()[week];
                    }
                    List<String> days = event.getDaysOfWeek();
                    if (days != null && days.size() > 0) {
                        // Only the first stored day is kept, since the relative form shows a
                        // single weekday.
                        String day = days.get(0);
                        monthlyDay = viewModel.parseDayOfWeekOption(day);
                    }
                    break;

                case YEARLY_ABSOLUTE:
                    frequency = RecurrenceFrequency.YEARLY;
                    yearlyPattern= YearlyPattern.ABSOLUTE;
                    if (event.getDayOfMonth() > 0) {
                        yearDay = event.getDayOfMonth();
                    }
                    if (event.getMonthOfYear() > 0) {
                        month = Month.values()[event.getMonthOfYear() - 1];
                    }
                    break;

                case YEARLY_RELATIVE:
                    yearlyPattern= YearlyPattern.RELATIVE;
                    frequency = RecurrenceFrequency.YEARLY;
                    if (event.getWeekPosition() != WeekPosition.NONE) {
                        final int weekdIndex = event.getWeekPosition().ordinal();
                        // WeekOrdinal has no DAY entry, so ordinal k maps to k - 1: ordinal 1
                        // selects FIRST.
                        weekOrdinal = WeekOrdinal.values()[weekdIndex - 1];
                    }
                    List<String> yearDays = event.getDaysOfWeek();
                    if (yearDays != null && yearDays.size() > 0) {
                        String day = yearDays.get(0);
                        yearlyDay = viewModel.parseDayOfWeekOption(day);
                    }
                    if (event.getMonthOfYear() > 0) {
                        month = Month.values()[event.getMonthOfYear() - 1];
                    }
                    break;
            }
        }
        // End values restart from 0 and the current time; for the options the event does not use,
        // updateOccurrenceField later replaces them with defaults.
        occurrences = 0;
        endDate = Calendar.getInstance();
        switch (event.getRecurrenceRangeType()) {
            case NONE:
                endType = EndType.NEVER;
                break;

            case END_DATE:
                // The stored end date is parsed in the event's own time zone, the same zone
                // applyToEvent formats it in.
                endDate.setTime(viewModel.parseEventDate(event.getEndDate(), event.getTimeZone()));
                endType = EndType.BY_DATE;
                break;

            case NUMBERED:
                endType = EndType.BY_COUNT;
                occurrences = event.getNumberOfOccurrences();
                break;
        }

        // Derives endType again from the range type: END_DATE gives BY_DATE and any other non-NONE
        // type gives BY_COUNT.
        if (event.getRecurrenceRangeType() != RecurrenceRangeType.NONE) {
            if (event.getRecurrenceRangeType() == RecurrenceRangeType.END_DATE) {
                endType = EndType.BY_DATE;
            } else {
                endType = EndType.BY_COUNT;
            }
        }


    }

    /**
     * Builds the view from a themed inflater, the layout binding and the view model. The event
     * from the arguments is loaded before bindAllViews so the widgets start from its rule. Without
     * that argument the widgets start from the defaults.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = new ContextThemeWrapper(getActivity(), R.style.EvrizoRecurrenceTheme);
        // Cloning the inflater with the wrapper makes the inflated views use the dialog theme.
        inflater = inflater.cloneInContext(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.meeting_recurrence_layout, container, false);
        binding.toolbar.getNavigationIcon();

        // Scoped to this fragment, so the view model lives as long as the dialog.
        viewModel = new ViewModelProvider(this).get(RecurrenceViewModel.class);
        if (getArguments() != null && getArguments().containsKey("event_object")) {
            event = getArguments().getParcelable("event_object");
            loadEventRecurrence();
        }
        bindAllViews();
        return binding.getRoot();

    }

    /**
     * Only delegates to the superclass; nothing is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
