/*
 * Turns calendar Event objects into display data: local start and end dates, a localized sentence
 * describing the recurrence, the next occurrence that has not ended, and dates found by expanding
 * the event's recurrence rule. Rule expansion goes through RecurrenceRuleBuilder.buildRRule, which
 * reads the first day of the week that syncFirstDayOfWeek stores in AppSettings ("MO" by default).
 * The resulting string is parsed and iterated with the rfc5545 RecurrenceRule library.
 * checkEnhancedConferences and syncFirstDayOfWeek query EventsManager on the io scheduler and
 * write their results into AppSettings. syncFirstDayOfWeek only sends its query while the
 * enhanced-conference flag is true, and checkEnhancedConferences sets that flag on a positive
 * answer. All methods are static, and the AppSettings values are the only state they share.
 */
package calendar.events;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.DaysOfWeek;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.WeekPosition;
import com.evrizo.mobile.android.ui.adapter.EventView;

import app.events.EventsManager;
import io.reactivex.schedulers.Schedulers;
import callbacks.AuthorizationCallback;
import logging.Logger2;
import org.dmfs.rfc5545.DateTime;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

public class EventUtils {

    /**
     * Log tag passed to every Logger2 call in this class.
     */
    private static String TAG = "EventsUtil";

    /**
     * Reports through callback whether enhanced conferences are available. When the flag is
     * already stored as true, the answer comes at once on the caller's thread and no request is
     * made. Otherwise EventsManager.isSupported is queried on the io scheduler, and the callback
     * then runs on an io thread rather than the caller's thread. A null callback is allowed, and
     * the settings are still updated.
     */
    public static void checkEnhancedConferences(final AuthorizationCallback callback) {
        Logger2.debug(TAG, "checkIfEnhancedConferences");
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
            //already supported
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            //check
            EventsManager.getInstance(EvrizoApplication.getInstance()).isSupported()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(final Boolean isSupported) {
                            if (isSupported) {
                                // Only a positive answer is stored; a false answer or an error
                                // leaves the flag unset, so the next call asks again.
                                AppSettings.getInstance().setBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, true);
                                // Both flags are written together so the old conference feature
                                // and the enhanced one are not switched on at the same time.
                                AppSettings.getInstance().setBoolean(AppSettings.SettingKey.FeatureConference, false); //disable the old one

                                if (callback != null) callback.onResult(true);
                            } else {
                                //not supported
                                if (callback != null) callback.onResult(false);
                            }
                        }

                        // A failed request is reported the same way as a false answer, and nothing
                        // is written to the settings.
                        @Override
                        public void onError(Throwable e) {
                            //not supported
                            if (callback != null) callback.onResult(false);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }
    }

    /**
     * Builds a Calendar in the device's default zone that keeps the time of day of date but takes
     * its year, month and day from the occurrence value, moving an event's clock time onto the day
     * of a recurrence occurrence.
     */
    private static Calendar createCalendar(Date date, DateTime value) {
        Calendar result = Calendar.getInstance();
        result.clear();
        result.setTime(date);
        result.set(value.getYear(), value.getMonth(), value.getDayOfMonth());
        return result;
    }

    /**
     * Wraps item in an EventView whose start and end are the ISO strings parsed as UTC instants.
     * The recurrence text is formatted from the UTC end date, with no conversion to the event's
     * zone. The Calendar round trip leaves each instant unchanged.
     */
    public static EventView createEventView(Event item) {
        //Fill local time

        EventView result = new EventView(item);

        Calendar startDateLocalTime = Calendar.getInstance();
        startDateLocalTime.clear();
        startDateLocalTime.setTime(AppUtils.parseIsoUtc(item.getStartDateTime()));

        result.setStartDate(startDateLocalTime.getTime());

        Calendar endDateLocalTime = Calendar.getInstance();
        endDateLocalTime.clear();
        endDateLocalTime.setTime(AppUtils.parseIsoUtc(item.getEndDateTime()));

        result.setEndDate(endDateLocalTime.getTime());

        result.setFormattedRecurrenceText(getRecurrenceText(item, false));
        return result;
    }

    /**
     * Fetches the first day of the week and stores it in the settings when enhanced conferences are enabled
     */
    public static void syncFirstDayOfWeek() {
        // Without the enhanced flag no request is made, and the stored value (or the "MO" default
        // used by calculateEndDate and getRecurringStartTime) stays as it is.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
            EventsManager.getInstance(EvrizoApplication.getInstance()).getFirstDayOfWeek()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            // The stream emits Object, so the value is cast to String. An empty or
                            // null string is ignored and keeps the previous setting.
                            String dayOfWeek = (String) o;
                            if (!TextUtils.isEmpty(dayOfWeek)) {
                                AppSettings.getInstance().setPendingString(AppSettings.SettingKey.FirstDayOfWeek, dayOfWeek);
                                AppSettings.getInstance().commitPendingChanges();
                            }
                        }

                        // Errors are ignored, and the previously stored first day of the week, or
                        // the "MO" default, remains in use.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }
    }

    /**
     * Returns midnight of the day of the last occurrence of a recurring event, counting from
     * occurrence number days. Returns null in these cases: a null event, days of zero or less, an
     * empty time zone, start or end string, a non-recurring event, a rule the library rejects, or
     * fewer than days occurrences.
     */
    public static Date calculateEndDate(Event event, int days) {
        Calendar result = null;

        if (event == null || days <= 0
                || TextUtils.isEmpty(event.getTimeZone())
                || TextUtils.isEmpty(event.getStartDateTime())
                || TextUtils.isEmpty(event.getEndDateTime())) {
            //invalid input data
            return null;
        }

        Logger2.info(TAG, "calculateEndDayOfEvent -> " + event.getRecurringType() + " , EventObject : " + event.toJson());

        if (event.getRecurringType() != RecurringType.NONE) {
            // The rule is rebuilt from the event's fields rather than taken from event.getRRule().
            // The stored first day of the week only affects the monthly-relative BYDAY expansion.
            String recurrenceRuleStr = RecurrenceRuleBuilder.buildRRule(event, AppSettings.getInstance().getString(AppSettings.SettingKey.FirstDayOfWeek, "MO"));
            try {
                RecurrenceRule recurrenceRule = new RecurrenceRule(recurrenceRuleStr);
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(AppUtils.parseIsoUtc(event.getStartDateTime()));


                // Occurrences are generated in the event's own time zone, starting at its UTC
                // start instant, so weekday and month-day rules follow the event's local calendar.
                RecurrenceRuleIterator rit = recurrenceRule.iterator(
                        new DateTime(TimeZone.getTimeZone(event.getTimeZone()), startTime.getTimeInMillis()));

                // skip(days - 1) drops the first days-1 occurrences, and the loop then walks all
                // remaining ones and keeps the last. Example: with COUNT=5 and days=3, occurrences
                // 1 and 2 are skipped, the loop visits 3, 4 and 5, and lastDate is the fifth. With
                // days=6 nothing remains, so lastDate stays null and null is returned.
                rit.skip(days - 1);

                DateTime lastDate = null;
                while (rit.hasNext()) {
                    lastDate = rit.nextDateTime();
                }

                if (lastDate != null) {
                    // The day comes from lastDate and the time from the event's end. The four set
                    // calls below then zero that time, so the returned Date is local midnight of
                    // that day.
                    result = createCalendar(AppUtils.parseIsoUtc(event.getEndDateTime()), lastDate);

                    result.set(Calendar.HOUR_OF_DAY, 0);
                    result.set(Calendar.MINUTE, 0);
                    result.set(Calendar.SECOND, 0);
                    result.set(Calendar.MILLISECOND, 0);
                }
            } catch (InvalidRecurrenceRuleException | IllegalArgumentException e) {
                // A malformed built rule or other rejected input is logged and yields null instead
                // of propagating.
                e.printStackTrace();
                result = null;
            }

        }

        // Non-recurring events never set result, so they also return null here.
        return (result == null) ? null : result.getTime();
    }


    /**
     * Joins the localized names of the given day codes with ", ", and counter keeps the separator
     * off the last entry. Example: ["MO", "FR"] gives the monday string, ", ", then the friday
     * string. The "Day" code maps to the enumerated-day-of-month string. A null or empty list
     * gives an empty string.
     */
    private static String formatDaysOfWeek(final List<String> daysOfWeek) {
        StringBuilder result = new StringBuilder();
        int counter = 1;
        if (daysOfWeek != null && daysOfWeek.size() > 0) {
            for (String day : daysOfWeek) {
                switch (DaysOfWeek.stringToEnum(day)) {
                    case SU:
                        result.append(EvrizoApplication.getInstance().getString(R.string.sunday));
                        break;
                    case MO:
                        result.append(EvrizoApplication.getInstance().getString(R.string.monday));
                        break;
                    case TU:
                        result.append(EvrizoApplication.getInstance().getString(R.string.tuesday));
                        break;
                    case WE:
                        result.append(EvrizoApplication.getInstance().getString(R.string.wednesday));
                        break;
                    case TH:
                        result.append(EvrizoApplication.getInstance().getString(R.string.thursday));
                        break;
                    case FR:
                        result.append(EvrizoApplication.getInstance().getString(R.string.friday));
                        break;
                    case SA:
                        result.append(EvrizoApplication.getInstance().getString(R.string.saturday));
                        break;
                    case Day:
                        result.append(EvrizoApplication.getInstance().getString(R.string.enumarated_day_of_month));
                        break;
                }

                if (counter < daysOfWeek.size()) {
                    result.append(", ");
                }
                counter++;
            }
        }
        return result.toString();
    }

    private static String formatDate(Date date) {
        // Uses the device's locale short date format from android.text.format.DateFormat and
        // prints the date in the default time zone.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(EvrizoApplication.getInstance());
        String dateOfRepeat = dateFormat.format(date);
        return dateOfRepeat;
    }

    private static String getMonthName(int month) {
        String[] monthNames = EvrizoApplication.getInstance().getResources().getStringArray(R.array.months);
        // month is 1-based: 1 maps to the first entry of the months array and 12 to the twelfth.
        // Zero or a negative value gives an empty string.
        if (month > 0)
            return monthNames[month - 1];
        else
            return "";
    }

    private static String getWeekPositionName(final WeekPosition weekPosition) {
        String[] buffer = EvrizoApplication.getInstance().getResources().getStringArray(R.array.week_position);
        // Ordinal 0 gives an empty string. Ordinal n picks entry n - 1 of the week_position array,
        // so the array lines up with the enum from its second constant on.
        if (weekPosition.ordinal() > 0)
            return buffer[weekPosition.ordinal() - 1];
        else return "";
    }

    /**
     * Returns an EventView for the first occurrence whose start or end is still in the future. It
     * returns null when no such occurrence is found, the organizer is missing, or the stored rule
     * cannot be parsed. Recurring events use the event's own RRULE string, not
     * RecurrenceRuleBuilder. An event with a recurring type but an empty rule is handled as a
     * single occurrence.
     */
    public static EventView getNextOccurrence(Event event) {
        Logger2.info(TAG, "getNextOccurrence -> " + event.getRecurringType() + " , EventObject : " + event.toString());

        EventParticipant organizer = event.getOrganizer();
        if (organizer == null) {
            //invalid data
            return null;
        }

        String recurrenceRuleStr = event.getRRule();
        TimeZone eventTimeZone = TimeZone.getTimeZone(event.getTimeZone());

        Date startTime = AppUtils.parseIsoUtc(event.getStartDateTime());
        // Every occurrence gets the same length as the original event, measured in milliseconds
        // between the parsed start and end.
        long eventDuration = AppUtils.parseIsoUtc(event.getEndDateTime()).getTime() - startTime.getTime();

        if (event.getRecurringType() != RecurringType.NONE && !TextUtils.isEmpty(recurrenceRuleStr)) {
            try {
                RecurrenceRule recurrenceRule = new RecurrenceRule(recurrenceRuleStr);

                startTime = AppUtils.parseIsoUtc(event.getStartDateTime());

                // Expansion begins at the event's first start, in the event's time zone.
                RecurrenceRuleIterator rit = recurrenceRule.iterator(new DateTime(eventTimeZone, startTime.getTime()));

                Calendar yesterdayCal = Calendar.getInstance();
                yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

                // Jumping to one day before now avoids generating every past occurrence while
                // still reaching one that started within the last day and may not have ended.
                // Example: a two-hour meeting that started one hour ago ends one hour from now, so
                // it passes isTimeValid and is returned.
                rit.fastForward(yesterdayCal.getTimeInMillis());
                while (rit.hasNext()) {
                    DateTime occurrence = rit.nextDateTime();
                    //get next occurrence start in UTC
                    Calendar nextOccurrenceStart = Calendar.getInstance();
                    nextOccurrenceStart.setTimeInMillis(occurrence.getTimestamp());

                    //get next occurrence end in UTC
                    Calendar nextOccurrenceEnd = Calendar.getInstance();
                    nextOccurrenceEnd.setTimeInMillis(nextOccurrenceStart.getTimeInMillis() + eventDuration);

                    //check if still valid
                    if (isTimeValid(nextOccurrenceStart, nextOccurrenceEnd)) {
                        // createEventView fills in the event's first start and end, and these are
                        // then replaced with this occurrence's times.
                        EventView result = createEventView(event);
                        result.setStartDate(nextOccurrenceStart.getTime());
                        result.setEndDate(nextOccurrenceEnd.getTime());

                        return result;
                    }
                }
            } catch (InvalidRecurrenceRuleException | IllegalArgumentException  e) {
                // On a bad rule the error is only logged, and the method falls through to return
                // null.
                e.printStackTrace();
            }

        } else {
            //not recurring event
            DateTime nextOccurrenceStart = new DateTime(startTime.getTime());

            //get next occurrence start in UTC
            Calendar nextOccurrenceStartCal = Calendar.getInstance();
            nextOccurrenceStartCal.setTimeInMillis(nextOccurrenceStart.getTimestamp());

            //get next occurrence end in UTC
            Calendar nextOccurrenceEndCal = Calendar.getInstance();
            nextOccurrenceEndCal.setTimeInMillis(nextOccurrenceStartCal.getTimeInMillis() + eventDuration);

            //check if still valid
            if (isTimeValid(nextOccurrenceStartCal, nextOccurrenceEndCal)) {
                EventView result = createEventView(event);
                result.setStartDate(nextOccurrenceStartCal.getTime());
                result.setEndDate(nextOccurrenceEndCal.getTime());

                return result;
            }
        }

        return null;
    }

    /**
     * Builds a localized recurrence sentence. The format string is chosen by the recurring type,
     * whether an end date exists, whether the interval is 1 or larger, and whether the pattern
     * uses a day of month or a week position. NONE, and combinations that match no branch, return
     * an empty string.
     */
    public static String getRecurrenceText(Event event, boolean convertToEventTimeZone) {
        String result = "";
        Date endOfRepeat=null;
        if (!TextUtils.isEmpty(event.getEndDate())) {
            // When convertToEventTimeZone is true, the end date is read in the event's zone
            // through getCalendarInZone; otherwise it is parsed as a UTC instant. Either way,
            // formatDate prints it in the device's zone.
            if(convertToEventTimeZone) {
                Calendar calendar = AppUtils.getCalendarInZone(event.getEndDate(), event.getTimeZone());
                endOfRepeat=calendar.getTime();
            }else
                endOfRepeat = AppUtils.parseIsoUtc(event.getEndDate());
        }
        switch (event.getRecurringType()) {
            case NONE:
                break;
            case DAILY:
                // An interval of 1, or any value below 1, takes the plain every-day wording; only
                // values above 1 name the interval.
                if (!TextUtils.isEmpty(event.getEndDate())) {
                    //DAILY WITH END TIME


                    if (event.getInterval() > 1) {
                        //EVERY x DAY
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_days),
                                event.getInterval(),
                                formatDate(endOfRepeat));
                    } else {
                        //EVERY DAY
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_day), formatDate(endOfRepeat));
                    }
                } else {

                    if (event.getInterval() > 1) {
                        //EVERY x DAY NO END TIME
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_days_no_end),
                                event.getInterval());
                    } else {
                        //EVERY DAY
                        result = EvrizoApplication.getInstance().getString(R.string.occurs_every_day_no_end);
                    }
                }
                break;
            case WEEKLY:
                // Only an interval of exactly 1 or above 1 produces text. An interval of 0 or less
                // leaves the result empty.
                if (event.getInterval() == 1) {
                    if (TextUtils.isEmpty(event.getEndDate())) {
                        //EVERY WEEK NO END
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_week_x_days_no_end_time),
                                formatDaysOfWeek(event.getDaysOfWeek()));
                    } else {
                        //Every week with end
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_week_x_days),
                                formatDaysOfWeek(event.getDaysOfWeek()),
                                formatDate(endOfRepeat));
                    }
                } else if (event.getInterval() > 1) {
                    if (TextUtils.isEmpty(event.getEndDate())) {
                        //EVERY X WEEKS NO END
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_week_days_no_end_time),
                                event.getInterval(),
                                formatDaysOfWeek(event.getDaysOfWeek()));
                    } else {
                        //Every x weeks with end
                        result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_week_days),
                                event.getInterval(),
                                formatDaysOfWeek(event.getDaysOfWeek()),
                                formatDate(endOfRepeat));
                    }
                }
                break;
            // The three monthly types share one wording path, driven by the event's fields rather
            // than by the type.
            case MONTHLY_ABSOLUTE:
            case MONTHLY_RELATIVE:
            case MONTHLY:
                if (TextUtils.isEmpty(event.getEndDate())) {
                    // A positive day of month takes precedence over a week position, and with
                    // neither set the result stays empty. Example: interval 1, day 15 and no end
                    // date select the every-month-on-day format filled with 15.
                    if (event.getInterval() == 1) {
                        //EVERY MONTH
                        if (event.getDayOfMonth() != null && event.getDayOfMonth() > 0) {
                            //EVERY MONTH ON X DAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_month_on_x_day_no_end),
                                    event.getDayOfMonth());
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS Every FIRST SUNDAY OF EVERY MONTH
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_month_on_weekday_no_end),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()));
                        }
                    } else {
                        if (event.getDayOfMonth() != null && event.getDayOfMonth() > 0) {
                            //X MONTH ON X DAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_x_months_on_x_day_no_end),
                                    event.getInterval(),
                                    event.getDayOfMonth());
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS Every X MONTH ON SECOND TUESDAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_monthz_on_x_day_no_end),
                                    event.getInterval(),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()));
                        }
                    }


                } else {
                    // The end-dated branches mirror the ones above and add the formatted end of
                    // repeat as the last argument.
                    if (event.getInterval() == 1) {
                        if (event.getDayOfMonth() != null && event.getDayOfMonth() > 0) {
                            //EVERY MONTH ON X DAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_month_on_x_day_with_end),
                                    event.getDayOfMonth(),
                                    formatDate(endOfRepeat));
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS EVERY FIRST SUNDAY OF EVERY MONTH
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_month_on_weekday_with_end),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    formatDate(endOfRepeat));
                        }
                    } else {
                        if (event.getDayOfMonth() != null && event.getDayOfMonth() > 0) {
                            //X MONTH ON X DAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_x_months_on_x_day_with_end),
                                    event.getInterval(),
                                    event.getDayOfMonth(),
                                    formatDate(endOfRepeat));
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS Every X MONTH ON SECOND TUESDAY
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_monthz_on_x_day_with_end),
                                    event.getInterval(),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    formatDate(endOfRepeat));
                        }
                    }
                }
                break;
            // The yearly types use the same three-way grouping as the monthly ones.
            case YEARLY_ABSOLUTE:
            case YEARLY_RELATIVE:
            case YEARLY:
                if (TextUtils.isEmpty(event.getEndDate())) {
                    if (event.getInterval() == 1) {
                        // The date wording needs week position NONE plus a positive day and month.
                        // Otherwise a set week position gives the relative wording, and if neither
                        // holds the result stays empty. Example: month 11 and day 4 select the
                        // every-year format with the eleventh month name and 4.
                        if (event.getWeekPosition() == WeekPosition.NONE && event.getDayOfMonth() != null && event.getMonthOfYear() != null &&
                                event.getDayOfMonth() > 0 && event.getMonthOfYear() > 0) {
                            //EVERY MONTH EVERY YEAR
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_year_no_end_time),
                                    getMonthName(event.getMonthOfYear()),
                                    event.getDayOfMonth());
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS THE SECOND MONDAY IN NOV
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_year_on_the_no_end_time),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    getMonthName(event.getMonthOfYear()));
                        }
                    } else {
                        if (event.getWeekPosition() == WeekPosition.NONE && event.getDayOfMonth() != null && event.getMonthOfYear() != null &&
                                event.getDayOfMonth() > 0 && event.getMonthOfYear() > 0) {
                            //EVERY X YEAR NO END TIME
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_year_no_end_time),
                                    event.getInterval(),
                                    getMonthName(event.getMonthOfYear()),
                                    event.getDayOfMonth());
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //THE SECOND TUESDAY IN NOV NO END
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_year_on_the_no_end_time),
                                    event.getInterval(),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    getMonthName(event.getMonthOfYear()));
                        }
                    }
                } else {
                    //WITH END TIME
                    if (event.getInterval() == 1) {
                        if (event.getWeekPosition() == WeekPosition.NONE && event.getDayOfMonth() != null && event.getMonthOfYear() != null &&
                                event.getDayOfMonth() > 0 && event.getMonthOfYear() > 0) {
                            //EVERY MONTH EVERY YEAR WITH END TIME
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_year_with_end_time),
                                    getMonthName(event.getMonthOfYear()),
                                    event.getDayOfMonth(),
                                    formatDate(endOfRepeat));
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //OCCURS THE SECOND MONDAY IN NOV
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_year_on_the_with_end_time),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    getMonthName(event.getMonthOfYear()),
                                    formatDate(endOfRepeat));
                        }
                    } else {
                        if (event.getWeekPosition() == WeekPosition.NONE && event.getDayOfMonth() != null && event.getMonthOfYear() != null &&
                                event.getDayOfMonth() > 0 && event.getMonthOfYear() > 0) {
                            //EVERY X YEAR WITH END TIME
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_year_with_end_time),
                                    event.getInterval(),
                                    getMonthName(event.getMonthOfYear()),
                                    event.getDayOfMonth(),
                                    formatDate(endOfRepeat));
                        } else if (event.getWeekPosition() != WeekPosition.NONE) {
                            //THE SECOND TUESDAY IN NOV WITH END
                            result = String.format(EvrizoApplication.getInstance().getString(R.string.occurs_every_x_year_on_the_with_end_time),
                                    event.getInterval(),
                                    getWeekPositionName(event.getWeekPosition()),
                                    formatDaysOfWeek(event.getDaysOfWeek()),
                                    getMonthName(event.getMonthOfYear()),
                                    formatDate(endOfRepeat));
                        }
                    }
                }
                break;
        }

        return result;
    }


    /**
     * Returns the start of the first occurrence of the rule built from the event's fields, taking
     * the day from that occurrence and the time of day from the event's start. Unlike
     * calculateEndDate, the start string is parsed with parseIsoDateTime and the iterator is given
     * no time zone. Returns null for a null event, a missing start or end, a non-recurring type or
     * a rejected rule.
     */
    public static Date getRecurringStartTime(Event event) {
        Calendar result = null;

        if (event == null
                || TextUtils.isEmpty(event.getStartDateTime())
                || TextUtils.isEmpty(event.getEndDateTime())) {
            //invalid input data
            return null;
        }

        Logger2.info(TAG, "getStartTimeOfRecurringEvent -> " + event.getRecurringType() + " , EventObject : " + event.toJson());

        if (event.getRecurringType() != RecurringType.NONE) {
            String recurrenceRuleStr = RecurrenceRuleBuilder.buildRRule(event, AppSettings.getInstance().getString(AppSettings.SettingKey.FirstDayOfWeek, "MO"));
            try {
                RecurrenceRule recurrenceRule = new RecurrenceRule(recurrenceRuleStr);
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(AppUtils.parseIsoDateTime(event.getStartDateTime()));


                RecurrenceRuleIterator rit = recurrenceRule.iterator(
                        new DateTime(startTime.getTimeInMillis()));

                // Only the first generated occurrence is read; when the rule yields none, result
                // stays null.
                if (rit.hasNext()) {
                    DateTime oldDate = rit.nextDateTime();

                    result = createCalendar(AppUtils.parseIsoDateTime(event.getStartDateTime()), oldDate);
                }
            } catch (InvalidRecurrenceRuleException | IllegalArgumentException  e) {
                e.printStackTrace();
                result = null;
            }
        }

        return (result == null) ? null : result.getTime();
    }


    /**
     * True when either the start or the end is after the current time, so occurrences in progress
     * count as valid, and a null argument gives false. Example: a start one hour ago with an end
     * in one hour gives true; a start and end both in the past give false.
     */
    private static boolean isTimeValid(Calendar start, Calendar end) {
        boolean result = false;
        if (start != null && end != null) {
            result = start.getTimeInMillis() > System.currentTimeMillis() || end.getTimeInMillis() > System.currentTimeMillis();
            Logger2.info(TAG, "isTimeValid Start : " + AppUtils.formatCalendarIso(start) + " , End : " + AppUtils.formatCalendarIso(end) + " -> " + result);
        }
        return result;
    }
}
