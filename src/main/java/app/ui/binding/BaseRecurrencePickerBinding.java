/*
 * Declares the typed view references of the recurrence picker layout as final public fields and
 * stores them in one protected constructor. It performs no lookups itself. A subclass finds the
 * views and passes them up in the constructor's fixed parameter order, together with the binding
 * component and the count of observed local fields, which go straight to ViewDataBinding. Because
 * the class declares no variables, setVariable declines every id. Every field is set once at
 * construction and never reassigned.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of meeting_recurrence_layout, the recurrence picker of an event: the frequency
 * and interval, the weekday toggles, the monthly and yearly patterns, and how the series ends
 * (never, on a date, after a number of occurrences). It has no variables; RecurrenceDialog reads
 * and fills the views itself. RecurrencePickerBinding is the binding the layout inflates to.
 */
public abstract class BaseRecurrencePickerBinding extends ViewDataBinding {
    /**
     * A guideline only positions other views, so it has no value to read or set.
     */
    public final androidx.constraintlayout.widget.Guideline endGuideline;
    /**
     * Most inputs and dropdowns here are followed by their TextInputLayout wrapper. Hints and
     * errors are shown on the wrapper, while text is read from the inner field.
     */
    public final com.google.android.material.textfield.TextInputEditText monthDayInput;
    public final com.google.android.material.textfield.TextInputLayout monthDayLayout;
    public final android.widget.TextView monthlyLabel;
    /**
     * The dropdowns are AutoCompleteTextView fields, so their entries come from adapters that the
     * caller sets. This class sets none.
     */
    public final android.widget.AutoCompleteTextView monthlyPositionDropdown;
    public final com.google.android.material.textfield.TextInputLayout monthlyPositionLayout;
    public final android.widget.AutoCompleteTextView monthlyDayDropdown;
    public final com.google.android.material.textfield.TextInputLayout monthlyDayLayout;
    /**
     * Count used by the end-after-occurrences choice, read as text. Turning it into a number, and
     * handling empty input, is up to the caller.
     */
    public final com.google.android.material.textfield.TextInputEditText occurrencesInput;
    public final com.google.android.material.textfield.TextInputLayout occurrencesLayout;
    public final android.widget.TextView byCountLabel;
    /**
     * The three end choices are separate MaterialRadioButton fields (byCountRadio, byDateRadio,
     * neverRadio). No RadioGroup is among these fields, so keeping only one of them checked is the
     * caller's job.
     */
    public final com.google.android.material.radiobutton.MaterialRadioButton byCountRadio;
    public final android.widget.TextView occurrencesLabel;
    /**
     * byCountView, byDateView and neverView are typed only as View. Only View methods such as
     * setOnClickListener or setVisibility apply to them without a cast.
     */
    public final android.view.View byCountView;
    public final android.view.View byDateSeparator;
    /**
     * The end date is entered through a text field. Parsing it into a date, and checking it
     * against the event start, is not done here.
     */
    public final com.google.android.material.textfield.TextInputEditText endDateInput;
    public final com.google.android.material.textfield.TextInputLayout endDateLayout;
    public final android.widget.TextView byDateLabel;
    public final com.google.android.material.radiobutton.MaterialRadioButton byDateRadio;
    public final android.view.View byDateView;
    public final android.widget.TextView endLabel;
    public final android.view.View neverSeparator;
    public final android.widget.TextView neverLabel;
    public final com.google.android.material.radiobutton.MaterialRadioButton neverRadio;
    public final android.view.View neverView;
    /**
     * Interval between repetitions, read as text. Zero, empty or negative input reaches the caller
     * unchanged.
     */
    public final com.google.android.material.textfield.TextInputEditText intervalInput;
    public final com.google.android.material.textfield.TextInputLayout intervalLayout;
    /**
     * The ConstraintLayout that holds the picker's rows. It sits alongside scrollView and the
     * toolbar fields.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout pickerLayout;
    public final android.view.View monthlySeparator;
    public final android.view.View periodSeparator;
    /**
     * Frequency choice. Which of the weekly, monthly and yearly groups a caller shows is decided
     * outside this class.
     */
    public final android.widget.AutoCompleteTextView frequencyDropdown;
    public final com.google.android.material.textfield.TextInputLayout frequencyLayout;
    public final android.widget.TextView periodLabel;
    public final androidx.core.widget.NestedScrollView scrollView;
    public final android.widget.TextView weeklyLabel;
    /**
     * Seven ToggleButtons, one per weekday, declared in alphabetical rather than calendar order.
     * Code that maps them to days must name each field instead of relying on declaration order.
     */
    public final android.widget.ToggleButton fridayCheck;
    public final android.widget.ToggleButton mondayCheck;
    public final android.widget.ToggleButton saturdayCheck;
    public final android.widget.ToggleButton sundayCheck;
    public final android.widget.ToggleButton thursdayCheck;
    public final android.widget.ToggleButton tuesdayCheck;
    public final android.widget.ToggleButton wednesdayCheck;
    public final android.view.View weeklySeparator;
    /**
     * A ConstraintLayout Group: a visibility set on it applies to every view it references, so the
     * weekday row can be shown or hidden through this one field.
     */
    public final androidx.constraintlayout.widget.Group weekDaysLayout;
    /**
     * App bar container with the toolbar field last in the list. Navigation and menu handling are
     * left to caller code.
     */
    public final com.google.android.material.appbar.AppBarLayout toolbarLayout;
    /**
     * Day number for the yearly pattern, paired with yearDayLayout and read as text.
     */
    public final com.google.android.material.textfield.TextInputEditText yearDayInput;
    public final com.google.android.material.textfield.TextInputLayout yearDayLayout;
    public final android.view.View yearlyBottomView;
    /**
     * Yearly pattern dropdown, with separate month, relative-month, day and week dropdowns, each
     * with its own wrapper. Which ones apply depends on the chosen pattern.
     */
    public final android.widget.AutoCompleteTextView yearlyPatternDropdown;
    public final com.google.android.material.textfield.TextInputLayout yearlyPatternLayout;
    public final android.widget.AutoCompleteTextView yearlyMonthDropdown;
    public final com.google.android.material.textfield.TextInputLayout yearlyMonthLayout;
    public final android.widget.AutoCompleteTextView yearlyRelativeMonthDropdown;
    public final com.google.android.material.textfield.TextInputLayout yearlyRelativeMonthLayout;
    public final android.widget.AutoCompleteTextView yearlyDayDropdown;
    public final com.google.android.material.textfield.TextInputLayout yearlyDayLayout;
    public final android.widget.AutoCompleteTextView yearlyWeekDropdown;
    public final com.google.android.material.textfield.TextInputLayout yearlyWeekLayout;
    public final com.google.android.material.appbar.MaterialToolbar toolbar;

    /**
     * bindingComponent is typed Object and passed on unchanged. The long parameter list must match
     * the field list in both order and type, because many neighbours share a type and a swapped
     * argument still compiles.
     */
    protected BaseRecurrencePickerBinding(Object bindingComponent, View root, int localFieldCount
            , androidx.constraintlayout.widget.Guideline endGuideline
            , com.google.android.material.textfield.TextInputEditText monthDayInput
            , com.google.android.material.textfield.TextInputLayout monthDayLayout
            , android.widget.TextView monthlyLabel
            , android.widget.AutoCompleteTextView monthlyPositionDropdown
            , com.google.android.material.textfield.TextInputLayout monthlyPositionLayout
            , android.widget.AutoCompleteTextView monthlyDayDropdown
            , com.google.android.material.textfield.TextInputLayout monthlyDayLayout
            , com.google.android.material.textfield.TextInputEditText occurrencesInput
            , com.google.android.material.textfield.TextInputLayout occurrencesLayout
            , android.widget.TextView byCountLabel
            , com.google.android.material.radiobutton.MaterialRadioButton byCountRadio
            , android.widget.TextView occurrencesLabel
            , android.view.View byCountView
            , android.view.View byDateSeparator
            , com.google.android.material.textfield.TextInputEditText endDateInput
            , com.google.android.material.textfield.TextInputLayout endDateLayout
            , android.widget.TextView byDateLabel
            , com.google.android.material.radiobutton.MaterialRadioButton byDateRadio
            , android.view.View byDateView
            , android.widget.TextView endLabel
            , android.view.View neverSeparator
            , android.widget.TextView neverLabel
            , com.google.android.material.radiobutton.MaterialRadioButton neverRadio
            , android.view.View neverView
            , com.google.android.material.textfield.TextInputEditText intervalInput
            , com.google.android.material.textfield.TextInputLayout intervalLayout
            , androidx.constraintlayout.widget.ConstraintLayout pickerLayout
            , android.view.View monthlySeparator
            , android.view.View periodSeparator
            , android.widget.AutoCompleteTextView frequencyDropdown
            , com.google.android.material.textfield.TextInputLayout frequencyLayout
            , android.widget.TextView periodLabel
            , androidx.core.widget.NestedScrollView scrollView
            , android.widget.TextView weeklyLabel
            , android.widget.ToggleButton fridayCheck
            , android.widget.ToggleButton mondayCheck
            , android.widget.ToggleButton saturdayCheck
            , android.widget.ToggleButton sundayCheck
            , android.widget.ToggleButton thursdayCheck
            , android.widget.ToggleButton tuesdayCheck
            , android.widget.ToggleButton wednesdayCheck
            , android.view.View weeklySeparator
            , androidx.constraintlayout.widget.Group weekDaysLayout
            , com.google.android.material.appbar.AppBarLayout toolbarLayout
            , com.google.android.material.textfield.TextInputEditText yearDayInput
            , com.google.android.material.textfield.TextInputLayout yearDayLayout
            , android.view.View yearlyBottomView
            , android.widget.AutoCompleteTextView yearlyPatternDropdown
            , com.google.android.material.textfield.TextInputLayout yearlyPatternLayout
            , android.widget.AutoCompleteTextView yearlyMonthDropdown
            , com.google.android.material.textfield.TextInputLayout yearlyMonthLayout
            , android.widget.AutoCompleteTextView yearlyRelativeMonthDropdown
            , com.google.android.material.textfield.TextInputLayout yearlyRelativeMonthLayout
            , android.widget.AutoCompleteTextView yearlyDayDropdown
            , com.google.android.material.textfield.TextInputLayout yearlyDayLayout
            , android.widget.AutoCompleteTextView yearlyWeekDropdown
            , com.google.android.material.textfield.TextInputLayout yearlyWeekLayout
            , com.google.android.material.appbar.MaterialToolbar toolbar
    ) {
        // The super call must come first. The assignments that follow perform no null checks, so a
        // null passed in becomes a null field.
        super(bindingComponent, root, localFieldCount);
        this.endGuideline = endGuideline;
        this.monthDayInput = monthDayInput;
        this.monthDayLayout = monthDayLayout;
        this.monthlyLabel = monthlyLabel;
        this.monthlyPositionDropdown = monthlyPositionDropdown;
        this.monthlyPositionLayout = monthlyPositionLayout;
        this.monthlyDayDropdown = monthlyDayDropdown;
        this.monthlyDayLayout = monthlyDayLayout;
        this.occurrencesInput = occurrencesInput;
        this.occurrencesLayout = occurrencesLayout;
        this.byCountLabel = byCountLabel;
        this.byCountRadio = byCountRadio;
        this.occurrencesLabel = occurrencesLabel;
        this.byCountView = byCountView;
        this.byDateSeparator = byDateSeparator;
        this.endDateInput = endDateInput;
        this.endDateLayout = endDateLayout;
        this.byDateLabel = byDateLabel;
        this.byDateRadio = byDateRadio;
        this.byDateView = byDateView;
        this.endLabel = endLabel;
        this.neverSeparator = neverSeparator;
        this.neverLabel = neverLabel;
        this.neverRadio = neverRadio;
        this.neverView = neverView;
        this.intervalInput = intervalInput;
        this.intervalLayout = intervalLayout;
        this.pickerLayout = pickerLayout;
        this.monthlySeparator = monthlySeparator;
        this.periodSeparator = periodSeparator;
        this.frequencyDropdown = frequencyDropdown;
        this.frequencyLayout = frequencyLayout;
        this.periodLabel = periodLabel;
        this.scrollView = scrollView;
        this.weeklyLabel = weeklyLabel;
        this.fridayCheck = fridayCheck;
        this.mondayCheck = mondayCheck;
        this.saturdayCheck = saturdayCheck;
        this.sundayCheck = sundayCheck;
        this.thursdayCheck = thursdayCheck;
        this.tuesdayCheck = tuesdayCheck;
        this.wednesdayCheck = wednesdayCheck;
        this.weeklySeparator = weeklySeparator;
        this.weekDaysLayout = weekDaysLayout;
        this.toolbarLayout = toolbarLayout;
        this.yearDayInput = yearDayInput;
        this.yearDayLayout = yearDayLayout;
        this.yearlyBottomView = yearlyBottomView;
        this.yearlyPatternDropdown = yearlyPatternDropdown;
        this.yearlyPatternLayout = yearlyPatternLayout;
        this.yearlyMonthDropdown = yearlyMonthDropdown;
        this.yearlyMonthLayout = yearlyMonthLayout;
        this.yearlyRelativeMonthDropdown = yearlyRelativeMonthDropdown;
        this.yearlyRelativeMonthLayout = yearlyRelativeMonthLayout;
        this.yearlyDayDropdown = yearlyDayDropdown;
        this.yearlyDayLayout = yearlyDayLayout;
        this.yearlyWeekDropdown = yearlyWeekDropdown;
        this.yearlyWeekLayout = yearlyWeekLayout;
        this.toolbar = toolbar;
    }

    /** The layout has no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the data-binding runtime that the id was not handled, whatever
        // value is passed.
        return false;
    }
}
