/*
 * Holds the start and end calendars behind an event form, copies them into the bound event as UTC
 * ISO strings and writes formatted date, time, zone and recurrence text into the binding's labels.
 * Setup runs setBinding, init and setZone before loadFields, because parsing and labels read
 * zone.id and the binding's event. The date and time pickers build a candidate calendar,
 * adjustTimes applies it and moves the end so it stays after the start and within the warning
 * span, and then the event strings are rewritten, the view refreshed and the listener told.
 * isSaveEnabled checks the start against now or maxDate and the recurrence end date against the
 * start day.
 */
package app.event.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceRangeType;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.Reminder;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.ui.binding.EventDetailBinding;
import calendar.events.EventUtils;
import logging.Logger2;
import com.wdullaer.materialdatetimepicker.Utils;
import v4.TimeZoneInfo;

public class CreateEventViewModel extends ViewModel {

    /**
     * Set by init; used for dialogs, resources and locale-aware date and time formats.
     */
    private Context context;

    /**
     * Its id is the zone the event's date strings are parsed in; must be set before loadFields,
     * isSaveEnabled or logTimes.
     */
    private TimeZoneInfo zone;
    private EventDetailBinding binding;
    private EventFormListener listener;

    /**
     * Replaced in initStartCalendar but changed in place by adjustTimes; getStartCalendarValue
     * hands out this same instance, so callers see later edits.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * When set, isSaveEnabled accepts starts from the earlier of now and this date.
     */
    private Date maxDate = null;

    /**
     * Must run after initStartCalendar, since the default end is the start plus one hour; for a
     * start of 10:30 with no stored end, the end becomes 11:30 and is written back to the event.
     */
    private void initEndCalendar()
    {
        if(binding.getEvent().getEndDateTime() != null) {
            endCalendar = AppUtils.getCalendarInZone(binding.getEvent().getEndDateTime(), zone.id);
        } else {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + TimeUnit.HOURS.toMillis(1));
            binding.getEvent().setEndDateTime(AppUtils.formatUtcIso(endCalendar.getTime()));
        }
    }

    private void initStartCalendar() {
        // initialize calendars with a default value. set time to the next half hour
        if(binding.getEvent().getStartDateTime() != null) {
            startCalendar = AppUtils.getCalendarInZone(binding.getEvent().getStartDateTime(), zone.id);
        } else {
            // Only a new event gets the rounded default; its start string is written back so event
            // and calendar agree.
            roundUpToHalfHour(startCalendar);
            binding.getEvent().setStartDateTime(AppUtils.formatUtcIso(startCalendar.getTime()));
        }
    }

    private void setErrorVisible(boolean value) {
        // Shown when isTimeRangeValid fails, that is when the recurrence end date falls on a day
        // before the start.
        binding.descriptionView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void notifyListener() {
        // Read once into a local so the null check and the call use the same reference.
        EventFormListener ref = listener;
        if (ref != null) {
            ref.onEventChanged();
        }
    }

    private void updateTimeZoneText() {
        binding.attendeesLabel.setText(zone.displayName + ", " + zone.getOffsetLabel(context));
    }

    private void updateEndLabels() {
        // End date goes to labelTitle and end time to labelDate; loadFields uses the same mapping.
        binding.labelTitle.setText(formatDate(false));
        binding.labelDate.setText(formatTime(false));
    }

    private void updateStartLabels() {
        // Start date goes to labelTime and start time to labelLocation.
        binding.labelTime.setText(formatDate(true));
        binding.labelLocation.setText(formatTime(true));
    }

    private int getDefaultDurationMinutes() {
        // Used for a new end, for the duration restored when the previous span was not positive,
        // and as the reset span after an end edit.
        return 60;
    }

    // 9 hours 45 minutes
    private long getWarningThresholdMillis() {
        return 35100000L;
    }

    /**
     * oldValue is the live field being edited (startCalendar when start is true, otherwise
     * endCalendar) and newCalendar the picked value; changeDate is true from the date picker and
     * false from the time picker. Only the edited calendar takes newCalendar, and only endCalendar
     * is moved afterwards.
     */
    private void adjustTimes(Calendar oldValue, Calendar newCalendar, boolean start, boolean changeDate) {
        long dif = 0;
        boolean more;
        boolean useSpecialPrompt = false;
        if(start) {
            // dif is the span before the edit, measured before startCalendar takes the new time;
            // more says whether the unchanged end is still after the new start.
            dif = endCalendar.getTimeInMillis() - oldValue.getTimeInMillis();
            more = endCalendar.getTime().after(newCalendar.getTime());

            long endMill = endCalendar.getTimeInMillis();
            long newMill = newCalendar.getTimeInMillis();

            startCalendar.setTime(newCalendar.getTime());
        }
        else
        {
            // When the end is edited, dif is again the old span and more says whether the new end
            // is after the current start.
            dif = oldValue.getTimeInMillis() - startCalendar.getTimeInMillis();
            more = newCalendar.getTime().after(startCalendar.getTime());

            long endMill = newCalendar.getTimeInMillis();
            long newMill = startCalendar.getTimeInMillis();

            // True when the new year or day of year is lower than the old one; moving the end from
            // day 120 to day 119 of the same year sets it.
            boolean movedToEarlierDay = !(oldValue.get(Calendar.YEAR) <= newCalendar.get(Calendar.YEAR) && oldValue.get(Calendar.DAY_OF_YEAR) <= newCalendar.get(Calendar.DAY_OF_YEAR));

            endCalendar.setTime(newCalendar.getTime());

            if(movedToEarlierDay)
                useSpecialPrompt = true;
        }


        // Span after the edit; maxDuration is true when it is at most 9 h 45 min (35,100,000 ms).
        long duration = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        boolean maxDuration = duration <= getWarningThresholdMillis();

        // Normal case: end still after start and the span within the limit.
        if (maxDuration && more)
        {
            if (endCalendar.getTime().equals(startCalendar.getTime())) {
                endCalendar.add(Calendar.MINUTE, 5);
            } else if (start) {
                // Moving the start keeps the old span: start 10:00, end 11:30 (90 min), new start
                // 14:00 gives end 15:30; a span of zero or less falls back to 60 minutes. An end
                // edit in range is left as picked.
                long offset = dif <= 0 ? TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes()) : dif;
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + offset);
            }
        }
        else
        {
            // Reached when the end is not after the start, or the span passed the limit; both
            // inner blocks can run for one edit.
            if (!more)
            {
                // Date edits and start edits restore the old span, except an end moved to an
                // earlier day, which gets 60 minutes after the start or, if that crosses into the
                // next day, 5 minutes.
                if (changeDate || start)
                {
                    if(useSpecialPrompt) {
                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes()));
                        if(tempCalendar.get(Calendar.DAY_OF_YEAR) != startCalendar.get(Calendar.DAY_OF_YEAR))
                        {
                            tempCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                            tempCalendar.add(Calendar.MINUTE, 5);
                        }
                        endCalendar.setTime(tempCalendar.getTime());
                    } else
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + dif);
                }
                else {
                    // Time picker on the end placed it at or before the start: the end resets to
                    // start plus 60 minutes, so start 10:00 with end picked at 09:00 gives 11:00.
                    endCalendar.setTime(startCalendar.getTime());
                    endCalendar.add(Calendar.MINUTE, getDefaultDurationMinutes());
                }
            }
            // not allow to create the meeting more than N hours per day
            if(!maxDuration)
            {
                // A date edit restores the old span (60 minutes if not positive) and warns only
                // when the end was edited.
                if(changeDate) {
                    if(dif <= 0)
                        dif = TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes());

                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + dif);
                    if(!start)
                        EvrizoAlertsManager.getInstance().toastResource(R.string.meeting_time_warning, 1);
                }
                else
                {
                    // A time edit on the start restores the old span silently; on the end it caps
                    // the span at the limit with a warning, so start 08:00 and end picked at 19:00
                    // gives 17:45.
                    if (start)
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + dif);
                    else {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.meeting_time_warning, 1);
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + getWarningThresholdMillis());
                    }
                }
            }
        }
    }

    /**
     * Always moves forward to the next half-hour mark and zeroes seconds: 10:10 becomes 10:30, and
     * 10:30 becomes 11:00 because minute % 30 is 0 and 30 minutes are added.
     */
    private Calendar roundUpToHalfHour(Calendar calendar)
    {
        int minutes = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, 30 - minutes % 30);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    /**
     * Compares calendar days only, in the event zone: a start at 18:00 and an end date on the same
     * day pass because both times are cleared; an empty end date always passes.
     */
    private boolean isTimeRangeValid() {
        if (! TextUtils.isEmpty(binding.getEvent().getEndDate())) {
            Calendar fromDate = AppUtils.getCalendarInZone(binding.getEvent().getStartDateTime(), zone.id);
            AppUtils.clearTimeOfDay(fromDate);

            Calendar toDate =  AppUtils.getCalendarInZone(binding.getEvent().getEndDate(), zone.id);
            AppUtils.clearTimeOfDay(toDate);

            if (fromDate.after(toDate)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes the recurrence end date from the occurrence count before the recurrence text is
     * built from the event.
     */
    private void refreshView()
    {
        updateStartLabels();
        updateEndLabels();
        updateTimeZoneText();
        applyNextOccurrence(binding.getEvent());
        binding.colorLabel.setText(getRecurrenceText());
    }

    public void setBinding(EventDetailBinding binding) {
        this.binding = binding;
    }

    public void init(Context context, EventFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Only the zone object is kept.
     */
    public void setZone(TimeZoneInfo zone, String originalTimeZone) {
        this.zone = zone;
    }

    public void loadFields()
    {
        // Start must come first, since the default end is derived from it.
        initStartCalendar();
        initEndCalendar();

        binding.labelLocation.setText(formatTime(true));
        binding.labelDate.setText(formatTime(false));
        binding.labelTime.setText(formatDate(true));
        binding.labelTitle.setText(formatDate(false));

        logTimes();
    }

    public void showNoteDialog()
    {
        // Pre-filled with the current note when there is one; Cancel leaves label and event
        // unchanged.
        final EditText editText = new EditText(context);
        if(!TextUtils.isEmpty(binding.getEvent().getNote()))
            editText.setText(binding.getEvent().getNote());

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(EvrizoApplication.getInstance().getString(R.string.Note))
                .setView(editText)
                .setPositiveButton(EvrizoApplication.getInstance().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = String.valueOf(editText.getText());
                        // OK writes the text both to repeatLabel and to the event's note before
                        // telling the listener.
                        binding.repeatLabel.setText(value);
                        binding.getEvent().setNote(value);

                        listener.onNoteSaved();
                    }
                })
                .setNegativeButton(EvrizoApplication.getInstance().getString(R.string.button_cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * Keeps the recurrence end's date but gives it the start's time of day, parsed in this form's
     * zone and formatted in the event's own zone: an end date at 00:00 with a start at 14:30
     * becomes that day at 14:30. Nothing changes without an end date, a range type, or a zone id.
     */
    public void fixRecurrenceTimes(Event event)
    {
        if (event == null || event.getRecurrenceRangeType() == RecurrenceRangeType.NONE) {
            return;
        }

        String zoneId = "";
        if(zone != null)
            zoneId = zone.id;

        if (!TextUtils.isEmpty(event.getEndDate()) && !TextUtils.isEmpty(zoneId)) {


            Calendar endDateCalendar = AppUtils.getCalendarInZone(event.getEndDate(), zoneId);
            Calendar calendar = AppUtils.getCalendarInZone(event.getStartDateTime(), zoneId);
            endDateCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            endDateCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            endDateCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            endDateCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
            event.setEndDate(AppUtils.formatIsoInZone(endDateCalendar, event.getTimeZone()));
        }
    }

    public void applyNextOccurrence(Event event)
    {
        // Only counted recurrences (more than zero occurrences) derive an end date here.
        if (event == null || event.getNumberOfOccurrences() <= 0) {
            return;
        }

        Date finalDate = EventUtils.calculateEndDate(event, event.getNumberOfOccurrences());
        if (finalDate != null) {
            Calendar finalDateCalendar = Calendar.getInstance();
            finalDateCalendar.setTime(finalDate);
            // Truncated to midnight in the device's default calendar, written as UTC ISO, then
            // given the start's time of day by fixRecurrenceTimes.
            AppUtils.clearTimeOfDay(finalDateCalendar);

            event.setEndDate(AppUtils.formatUtcIso(finalDateCalendar.getTime()));

            fixRecurrenceTimes(event);
        }
    }

    public Calendar getEndCalendarValue()
    {
        // Returns the live instance, not a copy.
        return endCalendar;
    }

    public String formatDate(boolean isStart)
    {
        Calendar cal = isStart ? startCalendar : endCalendar;

        java.text.DateFormat format = DateFormat.getMediumDateFormat(context);
        // Short weekday name, a comma, then the locale's medium date; the time-of-day is left out.
        return DateFormat.format("EEE", cal.getTime()) + ", " + format.format(cal.getTime());
    }

    public String formatTime(boolean isStart)
    {
        Calendar cal = isStart ? startCalendar : endCalendar;

        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        // Uses the device's 12- or 24-hour setting.
        return format.format(cal.getTime());
    }

    public String getRecurrenceText() {
        // Events without recurrence show that fixed resource string instead of text built by
        // EventUtils.
        if (binding.getEvent().getRecurringType() == RecurringType.NONE) {
            return context.getString(R.string.presence_activity_never_ends);
        }
        return EventUtils.getRecurrenceText(binding.getEvent(), true);
    }

    public String getReminderText(int minutes)
    {
        // The options array is read by index: FIVE to THIRTY map to entries 1 to 6, and any other
        // Reminder value falls back to entry 0, so the array needs at least seven entries.
        String[] strings = getReminderOptions();
        Reminder reminder = Reminder.valueOf(minutes);
        switch (reminder) {
            case FIVE:
                return strings[1];
            case TEN:
                return strings[2];
            case FIFTEEN:
                return strings[3];
            case TWENTY:
                return strings[4];
            case TWENTY_FIVE:
                return strings[5];
            case THIRTY:
                return strings[6];
        }

        return strings[0];
    }

    public String[] getReminderOptions() {
        return context.getResources().getStringArray(R.array.reminder_time);
    }

    public Calendar getStartCalendarValue()
    {
        return startCalendar;
    }

    public boolean hasCollaborationFeatures() {
        // True when either feature flag is set; both default to false.
        return AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms, false) ||
                AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);
    }

    // Checks whether the start time and the recurrence range are valid
    public boolean isSaveEnabled()
    {
        // validForInput is set to true first, but both branches below overwrite it.
        boolean validForInput = false, validRange = false;

        if(startCalendar != null)
        {
            validForInput = true;
            TimeZone deviceTimeZone = TimeZone.getDefault();
            TimeZone eventTZ = TimeZone.getTimeZone(zone.id);
            // The start is converted with the event zone and the device zone before it is compared
            // with the device clock.
            Date calendarTime = AppUtils.convertTimeZone(startCalendar.getTime(), eventTZ, deviceTimeZone);

            // Check for max date
            if (maxDate != null)
            {
                Date now = new Date();

                // With maxDate in the past, the lower bound moves back to it, so starts from
                // maxDate onward pass; equality counts as valid here, unlike the branch without
                // maxDate.
                if (maxDate.before(now)) {
                    now = maxDate;
                }

                if (calendarTime.equals(now) || calendarTime.after(now)) {
                    validForInput = true;
                } else {
                    validForInput = false;
                }
            }
            else
            {
                long now = System.currentTimeMillis();

                // Without maxDate the start must be strictly in the future.
                if (calendarTime.getTime() > now) {
                    validForInput = true;
                } else
                    validForInput = false;
            }

            validRange = isTimeRangeValid();
            // Side effect: shows or hides the error view on each call.
            setErrorVisible(!validRange);
        }

        return validForInput && validRange;
    }

    public void showDatePicker(final boolean isStart) {
        // The live field, so adjustTimes can compare against and update the field itself.
        final Calendar calendar = isStart ? startCalendar : endCalendar;

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int selectedYear, int monthOfYear,
                                          int dayOfMonth) {
                        Logger2.d ("amk", "Selected Date is : Year: " + year + " Month: " + month + " Day: " + day);
                        Calendar tempCalendar = Calendar.getInstance();
                        // Copies the current value, then replaces year, month and day, keeping the
                        // time of day.
                        tempCalendar.setTime(calendar.getTime());
                        tempCalendar.set(Calendar.YEAR, selectedYear);
                        tempCalendar.set(Calendar.MONTH, monthOfYear);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        adjustTimes(calendar, tempCalendar, isStart, true);

                        // A start edit can move the end, so both strings are rewritten; an end
                        // edit only moves the end.
                        if(isStart) {
                            binding.getEvent().setStartDateTime(AppUtils.formatUtcIso(startCalendar.getTime()));
                            binding.getEvent().setEndDateTime(AppUtils.formatUtcIso(endCalendar.getTime()));
                        } else
                            binding.getEvent().setEndDateTime(AppUtils.formatUtcIso(endCalendar.getTime()));

                        refreshView();
                        Utils.getPulseAnimator(isStart ? binding.labelTime : binding.labelTitle, 0.95f, 1.05f).start();
                        notifyListener();
                    }
                }, year, month, day);

        Date now = new Date();
        // The earliest pickable date is the earlier of the start and now, so an existing past
        // start stays selectable; the end picker uses the same bound.
        long minDate = startCalendar.getTime().before(now) ? startCalendar.getTimeInMillis() : now.getTime();

        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }

    public void showTimePicker(final boolean isStart) {
        final Calendar calendar = isStart ? startCalendar : endCalendar;

        final int minute = calendar.get(Calendar.MINUTE);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minuteOfHour) {

                        // Keeps the date and replaces only hour and minute; changeDate false makes
                        // adjustTimes use the time-picker rules.
                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.setTime(calendar.getTime());
                        tempCalendar.set(Calendar.MINUTE, minuteOfHour);
                        tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        adjustTimes(calendar, tempCalendar, isStart, false);

                        // Same write-back as the date picker: both strings for a start edit, only
                        // the end otherwise.
                        if(isStart) {
                            binding.getEvent().setStartDateTime(AppUtils.formatUtcIso(startCalendar.getTime()));
                            binding.getEvent().setEndDateTime(AppUtils.formatUtcIso(endCalendar.getTime()));
                        } else
                            binding.getEvent().setEndDateTime(AppUtils.formatUtcIso(endCalendar.getTime()));

                        refreshView();
                        Utils.getPulseAnimator(isStart ? binding.labelLocation : binding.labelDate, 0.95f, 1.05f).start();
                        notifyListener();
                    }
                }, hour, minute, DateFormat.is24HourFormat(EvrizoApplication.getInstance()));

        timePickerDialog.show();
    }

    public void logTimes()
    {
        // Reads zone.id, so it fails if setZone was not called first.
        Logger2.d("CreateEventViewModel", AppUtils.formatCalendarIso(startCalendar) + " , " + zone.id);
        TimeZone eventTZ = TimeZone.getTimeZone(zone.id);
        TimeZone deviceTimeZone = TimeZone.getDefault();
        Logger2.d("CreateEventViewModel", "After conversion " + AppUtils.formatDateIso(AppUtils.convertTimeZone(startCalendar.getTime(), eventTZ, deviceTimeZone)));
    }

    /**
     * onEventChanged follows each picker edit; onNoteSaved follows OK in the note dialog.
     */
    public interface EventFormListener
    {
        public void onEventChanged();
        public void onNoteSaved();
    }
}
