package app.event.ui;

import android.app.Application;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.DaysOfWeek;
import com.evrizo.mobile.android.rx.services.events.model.WeekPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.call.ui.RangeInputFilter;
import app.diversion.ui.RecurrenceDialog.Month;
import app.diversion.ui.RecurrenceDialog.MonthlyDay;
import app.diversion.ui.RecurrenceDialog.MonthlyPosition;
import app.diversion.ui.RecurrenceDialog.RecurrenceFrequency;
import app.diversion.ui.RecurrenceDialog.WeekOrdinal;

/**
 * Texts, limits and conversions for RecurrenceDialog: the dropdown items (in the order of the
 * dialog's enums), the defaults and maximums of the interval and occurrence fields, and the
 * mapping of the dialog's choices to the Event's week position and day-of-week names.
 */
public class RecurrenceViewModel extends AndroidViewModel {

    private static final int DEFAULT_INTERVAL = 1;
    private static final int MAX_DAY_COUNT = 31;

    public RecurrenceViewModel(@NonNull Application application) {
        super(application);
    }

    private Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * 0 for an empty or non-numeric text.
     */
    public int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An emptied number field is refilled with the default interval.
     */
    public String ensureNonEmpty(String text) {
        return TextUtils.isEmpty(text.trim()) ? String.valueOf(DEFAULT_INTERVAL) : text;
    }

    public int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Period names in RecurrenceFrequency order, singular or plural for the interval ("day" for 1,
     * "days" for 2).
     */
    public List<String> getPeriodItems(int interval) {
        Resources res = getResources();
        return Arrays.asList(
                res.getQuantityString(R.plurals.recurrence_period_day, interval),
                res.getQuantityString(R.plurals.recurrence_period_week, interval),
                res.getQuantityString(R.plurals.recurrence_period_month, interval),
                res.getQuantityString(R.plurals.recurrence_period_year, interval));
    }

    public int getDefaultInterval() {
        return DEFAULT_INTERVAL;
    }

    /**
     * Largest interval: up to a year of days, a year of weeks, ten years of months, ten years.
     */
    public int getIntervalLimit(RecurrenceFrequency frequency) {
        switch (frequency) {
            case DAILY:
                return 365;
            case WEEKLY:
                return 52;
            case MONTHLY:
                return 120;
            default:
                return 10;
        }
    }

    /**
     * Default number of occurrences: about a month of days, a quarter of weeks, a year of months,
     * five years.
     */
    public int getDefaultCount(RecurrenceFrequency frequency) {
        switch (frequency) {
            case DAILY:
                return 30;
            case WEEKLY:
                return 12;
            case MONTHLY:
                return 12;
            default:
                return 5;
        }
    }

    /**
     * Occurrences are limited to 1 through 999.
     */
    public InputFilter[] createLimitFilters(RecurrenceFrequency frequency) {
        return new InputFilter[]{new RangeInputFilter(1, 999)};
    }

    public String getOccurrenceText(int count) {
        return getResources().getQuantityString(R.plurals.recurrence_occurrences, count);
    }

    /**
     * Today moved forward by count periods of the frequency, e.g. 12 weekly occurrences end 12
     * weeks from today.
     */
    public Calendar shiftDateByRecurrence(int count, RecurrenceFrequency frequency) {
        Calendar calendar = Calendar.getInstance();
        switch (frequency) {
            case DAILY:
                calendar.add(Calendar.DAY_OF_MONTH, count);
                break;
            case WEEKLY:
                calendar.add(Calendar.WEEK_OF_YEAR, count);
                break;
            case MONTHLY:
                calendar.add(Calendar.MONTH, count);
                break;
            case YEARLY:
                calendar.add(Calendar.YEAR, count);
                break;
        }
        return calendar;
    }

    public String formatMediumDate(Date date) {
        return DateFormat.getMediumDateFormat(getApplication()).format(date);
    }

    /**
     * The end date is stored in the event's own time zone (see AppUtils.formatIsoInZone); an
     * unreadable one gives today.
     */
    public Date parseEventDate(String isoDate, String timeZone) {
        Date date = isoDate == null ? null : AppUtils.parseIsoInZone(isoDate, timeZone);
        return date != null ? date : new Date();
    }

    public int getMaxDayCount() {
        return MAX_DAY_COUNT;
    }

    public String getTodayDayOfMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Days in the month, in the year of the event's start (this year without one), so February
     * allows 29 in a leap year.
     */
    public int getMaxDayOfMonth(Month month, Date eventDate) {
        Calendar calendar = Calendar.getInstance();
        if (eventDate != null) {
            calendar.setTime(eventDate);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.ordinal());
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's day of the month, lowered to the month's last day where the month is shorter.
     */
    public String getDayOfMonthForMonth(Month month) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return String.valueOf(Math.min(today, getMaxDayOfMonth(month, null)));
    }

    public List<String> getMonthPickerItems() {
        return Arrays.asList(getResources().getStringArray(R.array.months));
    }

    /**
     * "Day" followed by the week numbers, in MonthlyPosition order.
     */
    public List<String> getMonthlyWeekNumberItems() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.recurrence_day));
        Collections.addAll(items, getResources().getStringArray(R.array.recurrence_week_numbers));
        return items;
    }

    /**
     * The week numbers in WeekOrdinal order.
     */
    public List<String> getYearlyWeekNumberItems() {
        return Arrays.asList(getResources().getStringArray(R.array.recurrence_week_numbers));
    }

    /**
     * "Day" followed by Monday to Sunday, in MonthlyDay order.
     */
    public List<String> getWeekDayItems() {
        Resources res = getResources();
        return Arrays.asList(
                res.getString(R.string.recurrence_day),
                res.getString(R.string.monday_fullname),
                res.getString(R.string.tuesday_fullname),
                res.getString(R.string.wednesday_fullname),
                res.getString(R.string.thursday_fullname),
                res.getString(R.string.friday_fullname),
                res.getString(R.string.saturday_fullname),
                res.getString(R.string.sunday_fullname));
    }

    /**
     * The absolute ("On") and relative ("On the") yearly patterns.
     */
    public List<String> getYearlyOptionItems() {
        return Arrays.asList(getResources().getStringArray(R.array.recurrence_yearly_patterns));
    }

    /**
     * MonthlyPosition and WeekPosition share their order (DAY stands where NONE does).
     */
    public WeekPosition toMonthlyWeekPosition(MonthlyPosition position) {
        return WeekPosition.values()[position.ordinal()];
    }

    /**
     * WeekOrdinal has no NONE entry, so it is one behind WeekPosition.
     */
    public WeekPosition toYearlyWeekPosition(WeekOrdinal ordinal) {
        return WeekPosition.values()[ordinal.ordinal() + 1];
    }

    /**
     * The event's day-of-week list for a single dropdown choice: ["Day"] or one of "MO" to "SU".
     */
    public List<String> toDaysOfWeekNames(MonthlyDay day) {
        DaysOfWeek dayOfWeek = day == MonthlyDay.DAY ? DaysOfWeek.Day : DaysOfWeek.values()[day.ordinal() - 1];
        List<String> names = new ArrayList<>();
        names.add(dayOfWeek.toString());
        return names;
    }

    /**
     * The reverse of toDaysOfWeekNames; anything but "MO" to "SU" gives DAY.
     */
    public MonthlyDay parseDayOfWeekOption(String day) {
        DaysOfWeek dayOfWeek = DaysOfWeek.stringToEnum(day);
        if (dayOfWeek.ordinal() <= DaysOfWeek.SU.ordinal()) {
            return MonthlyDay.values()[dayOfWeek.ordinal() + 1];
        }
        return MonthlyDay.DAY;
    }
}
