/*
 * Builds an RFC 5545 RRULE value string from an Event's recurrence fields. buildRRule joins three
 * pieces in order: FREQ with an optional INTERVAL, the BY parts for the recurring type, and an
 * optional COUNT or UNTIL end. Example: a WEEKLY event with interval 2, days MO and WE and a
 * NUMBERED range of 10 gives "FREQ=WEEKLY;INTERVAL=2" + ";BYDAY=MO,WE" + ";COUNT=10". Each piece
 * returns an empty string for the types or range types it does not handle. Only the
 * monthly-relative BY parts depend on the first day of the week passed in.
 */
package calendar.events;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.Week;
import com.evrizo.mobile.android.rx.services.events.model.WeekPosition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class RecurrenceRuleBuilder {
    private static final Integer[] monthsWith30Days = new Integer[]{4, 6, 9, 11};
    private static final Integer[] monthsWith31Days = new Integer[]{1, 3, 5, 7, 8, 10, 12};

    /**
     * Adds the end of the rule. NUMBERED gives ";COUNT=n" and END_DATE gives ";UNTIL=" with the
     * end date written in UTC. Any other range type leaves the rule without an
     * end.
     */
    private static String buildRecurrenceEnd(Event mEvent) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (mEvent.getRecurrenceRangeType()) {
            case NUMBERED:
                stringBuilder.append(";");
                stringBuilder.append("COUNT=");
                stringBuilder.append(mEvent.getNumberOfOccurrences());
                break;
            case END_DATE:
                stringBuilder.append(";");
                stringBuilder.append("UNTIL=");
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                // The value is formatted in UTC to match the trailing "Z".
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The end date is parsed as a UTC instant before formatting, so the UNTIL value
                // names that same instant.
                stringBuilder.append(dateFormat.format(AppUtils.parseIsoUtc(mEvent.getEndDate())));
                stringBuilder.append("Z");
                break;
            default:
                return  "";
        }

        return stringBuilder.toString();
    }

    /**
     * Maps the recurring type to a FREQ value, with absolute and relative monthly types sharing
     * MONTHLY and absolute and relative yearly types sharing YEARLY. Any other type, including
     * NONE, returns an empty string without an INTERVAL.
     */
    private static String buildFrequency(Event mEvent) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("FREQ=");

        switch (mEvent.getRecurringType()) {
            case DAILY:
                // A DAILY event with a null interval is written as WEEKLY, and one with an
                // interval stays DAILY.
                if (mEvent.getInterval() != null)
                    stringBuilder.append("DAILY");
                else
                    stringBuilder.append("WEEKLY");
                break;
            case WEEKLY:
                stringBuilder.append("WEEKLY");
                break;
            case MONTHLY_ABSOLUTE:
            case MONTHLY_RELATIVE:
                stringBuilder.append("MONTHLY");
                break;
            case YEARLY_ABSOLUTE:
            case YEARLY_RELATIVE:
                stringBuilder.append("YEARLY");
                break;
            default:
                return "";

        }

        // INTERVAL is added only when the event has one; a missing INTERVAL is treated as 1 under
        // RFC 5545.
        if (mEvent.getInterval() != null) {
            stringBuilder.append(";");
            stringBuilder.append("INTERVAL=");
            stringBuilder.append(mEvent.getInterval());
        }
        return stringBuilder.toString();
    }

    /**
     * weekFirstDay must not be null when the event is MONTHLY_RELATIVE with WeekDay or WeekendDay
     * items, because it is then compared with equalsIgnoreCase.
     */
    public static String buildRRule(Event mEvent,String weekFirstDay) {
        return buildFrequency(mEvent) + buildByRules(mEvent,weekFirstDay) + buildRecurrenceEnd(mEvent);
    }

    /**
     * Adds the BY parts for the recurring type, each starting with ';' so the result can follow
     * the FREQ piece directly. Unhandled types return an empty string.
     */
    private static String buildByRules(Event mEvent,String weekFirstDay) {
        StringBuilder stringBuilder = new StringBuilder();

        switch (mEvent.getRecurringType()) {
            case DAILY:
                List<String> daysOfWeek = mEvent.getDaysOfWeek();
                // DAILY adds BYDAY only when a day list exists. An item equal to "WeekDay",
                // ignoring case, appends the weekday set from Week.WeekName.DayType, and every
                // other item appends the weekend set.
                if (daysOfWeek != null) {
                    stringBuilder.append(";");
                    stringBuilder.append("BYDAY=");
                    boolean dayComma = false;
                    for (String item : daysOfWeek) {
                        if (dayComma) {
                            stringBuilder.append(",");
                        }
                        dayComma = true;
                        if (item.equalsIgnoreCase("WeekDay")) {
                            //get days
                            stringBuilder.append(Week.WeekName.DayType.getWeekDays(Week.WeekName.DayType.WEEK_DAY));
                        } else
                            stringBuilder.append(Week.WeekName.DayType.getWeekDays(Week.WeekName.DayType.WEEKEND_DAY));
                    }

                }
                break;
            case WEEKLY:
                stringBuilder.append(";");
                stringBuilder.append("BYDAY=");
                boolean atLeastOne = false;
                // WEEKLY copies the day codes as given, and the flag puts a comma before every
                // item except the first.
                for (String day : mEvent.getDaysOfWeek()) {
                    if (atLeastOne) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(day);
                    atLeastOne = true;
                }
                break;
            case MONTHLY_ABSOLUTE:
                stringBuilder.append(";");
                stringBuilder.append("BYMONTHDAY=");
                stringBuilder.append(mEvent.getDayOfMonth());
                break;
            case MONTHLY_RELATIVE:
                stringBuilder.append(";");
                stringBuilder.append("BYSETPOS=");
                // LAST becomes -1, which counts from the end of the set; any other position is
                // written as its enum ordinal.
                stringBuilder.append(mEvent.getWeekPosition() == WeekPosition.LAST ? -1 : mEvent.getWeekPosition().ordinal());
                stringBuilder.append(";");
                stringBuilder.append("BYDAY=");
                List<String> weekList = mEvent.getDaysOfWeek();
                boolean needComma = false;
                for (String item : weekList) {
                    if (needComma) {
                        stringBuilder.append(",");
                    }
                    needComma = true;
                    // Day expands to all seven codes, while WeekDay and WeekendDay expand
                    // according to weekFirstDay. Example: with "MO", WeekDay gives MO,TU,WE,TH,FR
                    // and WeekendDay gives SA,SU; with any other value they give SU,MO,TU,WE,TH
                    // and FR,SA. Other items are copied unchanged.
                    if (item.equalsIgnoreCase("Day")) {
                        //add all the days
                        stringBuilder.append("SU,MO,TU,WE,TH,FR,SA");
                    } else if (item.equalsIgnoreCase("WeekDay")) {
                        if (weekFirstDay.equalsIgnoreCase("MO")) {
                            stringBuilder.append("MO,TU,WE,TH,FR");
                        } else
                            stringBuilder.append("SU,MO,TU,WE,TH");

                    } else if (item.equalsIgnoreCase("WeekendDay")) {
                        if (weekFirstDay.equalsIgnoreCase("MO")) {
                            stringBuilder.append("SA,SU");
                        } else
                            stringBuilder.append("FR,SA");

                    } else
                        stringBuilder.append(item);
                }

                break;
            // Yearly absolute fixes both the month and the day of month; for example, month 11 and
            // day 4 give ";BYMONTH=11;BYMONTHDAY=4".
            case YEARLY_ABSOLUTE:
                stringBuilder.append(";");
                stringBuilder.append("BYMONTH=");
                stringBuilder.append(mEvent.getMonthOfYear());
                stringBuilder.append(";");
                stringBuilder.append("BYMONTHDAY=");
                stringBuilder.append(mEvent.getDayOfMonth());

                break;
            // Yearly relative builds BYSETPOS and BYDAY like monthly relative but takes the
            // weekday and weekend sets from Week.WeekName.DayType, ignoring weekFirstDay, and then
            // adds BYMONTH.
            case YEARLY_RELATIVE:
                stringBuilder.append(";");
                stringBuilder.append("BYSETPOS=");
                stringBuilder.append(mEvent.getWeekPosition() == WeekPosition.LAST ? -1 : mEvent.getWeekPosition().ordinal());
                stringBuilder.append(";");
                stringBuilder.append("BYDAY=");
                List<String> week = mEvent.getDaysOfWeek();
                boolean weekComma = false;
                for (String item : week) {
                    if (weekComma) {
                        stringBuilder.append(",");
                    }
                    weekComma = true;
                    if (item.equalsIgnoreCase("Day")) {
                        //append all the days immediately, no need for weekDay list
                        stringBuilder.append("SU,MO,TU,WE,TH,FR,SA");

                    } else if (item.equalsIgnoreCase("WeekDay")) {
                        //get days and append them
                        stringBuilder.append(Week.WeekName.DayType.getWeekDays(Week.WeekName.DayType.WEEK_DAY));
                    } else if (item.equalsIgnoreCase("WeekendDay")) {
                        //get weekEnd days and append them
                        stringBuilder.append(Week.WeekName.DayType.getWeekDays(Week.WeekName.DayType.WEEKEND_DAY));
                    } else
                        stringBuilder.append(item);
                }
                stringBuilder.append(";");
                stringBuilder.append("BYMONTH=");
                stringBuilder.append(mEvent.getMonthOfYear());
                break;
            default:
                return "";
        }

        return stringBuilder.toString();
    }
}
