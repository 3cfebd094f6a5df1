/*
 * Week holds day names and an optional week position, and its nested WeekName enum maps between
 * java.util.Calendar day numbers, two-letter day codes and three-letter schedule names. Two static
 * maps are built once from the enum constants and back the lookup methods. getByDay turns a Week
 * into a position number followed by comma-separated two-letter codes. DayType splits the days
 * into weekdays and weekend days and can list the codes of either group.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Week {
    /**
     * Full day names such as "monday" in any case, plus an optional WeekPosition name; this class
     * has only getters for them.
     */
    private Collection<String> weekNames;
    private String             weekPos;

    public Collection<String> getWeekNames() {
        return weekNames;
    }

    public String getWeekPos() {
        return weekPos;
    }

    public enum WeekName {
        SUNDAY(java.util.Calendar.SUNDAY, "SU", "SUN", DayType.WEEKEND_DAY),
        MONDAY(java.util.Calendar.MONDAY, "MO", "MON", DayType.WEEK_DAY),
        TUESDAY(java.util.Calendar.TUESDAY, "TU", "TUE", DayType.WEEK_DAY),
        WEDNESDAY(java.util.Calendar.WEDNESDAY, "WE", "WED", DayType.WEEK_DAY),
        THURSDAY(java.util.Calendar.THURSDAY, "TH", "THU", DayType.WEEK_DAY),
        FRIDAY(java.util.Calendar.FRIDAY, "FR", "FRI", DayType.WEEK_DAY),
        SATURDAY(java.util.Calendar.SATURDAY, "SA", "SAT", DayType.WEEKEND_DAY),;
        /**
         * indexMap maps a Calendar day number to its two-letter code, and nameMap maps that code
         * to the three-letter schedule name.
         */
        private static final Map<Integer, String> indexMap = new HashMap<>();
        private static final Map<String, String> nameMap  = new HashMap<>();
        private int     dayIndex;
        private String name;
        private String scheduleName;
        private DayType dayType = DayType.WEEK_DAY;

        static {
            // Runs after every constant has been constructed and after both maps are created, so
            // all seven days are present in each map.
            for (WeekName weekName : EnumSet.allOf(WeekName.class)) {
                Week.WeekName.indexMap.put(weekName.dayIndex, weekName.name);
                Week.WeekName.nameMap.put(weekName.name, weekName.scheduleName);
            }
        }

        WeekName(final int dayIndex, final String name, final String scheduleName, final DayType dayType) {
            this.dayIndex = dayIndex;
            this.name = name;
            this.scheduleName = scheduleName;
            this.dayType = dayType;
        }

        /**
         * Scans all seven entries ignoring case, so "mo" returns Calendar.MONDAY (2); an unknown
         * or null name returns null.
         */
        public static Integer findDayIndexByName(final String name) {
            for (Integer dayIndex : Week.WeekName.indexMap.keySet()) {
                if (Week.WeekName.indexMap.get(dayIndex).equalsIgnoreCase(name)) {
                    return dayIndex;
                }
            }
            return null;
        }

        public static String findNameByDayIndex(final int dayIndex) {
            // Returns null for any number outside the seven Calendar day constants, e.g. 0 or 8.
            return Week.WeekName.indexMap.get(dayIndex);
        }

        public static String findScheduleNameByName(final String name) {
            // The lookup is exact-case: "MO" gives "MON", while "mo" and full names give null.
            return Week.WeekName.nameMap.get(name);
        }

        /**
         * Example: weekPos "second" and weekNames ["monday", "friday"] give "2MO,FR"; with a null
         * weekPos the result is "MO,FR". An unrecognised day or position name throws
         * IllegalArgumentException from valueOf, and a null weekNames throws NullPointerException.
         */
        public static String getByDay(final Week week) {
            String byDay = "";

            if (week.getWeekPos() != null) {
                // Uses the constant's ordinal, so the number depends on WeekPosition's declaration
                // order: NONE is 0, FIRST 1, LAST 5.
                byDay += WeekPosition.valueOf(week.getWeekPos().toUpperCase()).ordinal();
            }

            StringBuilder toString = new StringBuilder();
            for (String name : week.getWeekNames()) {

                toString.append(WeekName.valueOf(name.toUpperCase()).getName());
                toString.append(",");
            }
            String result = toString.toString();
            // Removes the trailing comma left by the loop; an empty day collection yields just the
            // position part.
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            return byDay != null ? byDay + result : byDay;
        }

        public int getDayIndex() {
            return this.dayIndex;
        }

        public DayType getDayType() {
            return this.dayType;
        }

        public String getName() {
            return this.name;
        }

        public String getScheduleName() {
            return this.scheduleName;
        }

        public enum DayType {
            WEEK_DAY,
            WEEKEND_DAY;

            /**
             * EnumSet iterates in declaration order, so WEEK_DAY gives "MO,TU,WE,TH,FR" and
             * WEEKEND_DAY gives "SU,SA"; a null dayType throws NullPointerException.
             */
            public static String getWeekDays(final DayType dayType) {
                StringBuilder weekDays = new StringBuilder();
                for (WeekName weekName : EnumSet.allOf(Week.WeekName.class)) {
                    if (dayType.equals(weekName.getDayType())) {
                        weekDays.append(weekName.getName());
                        weekDays.append(",");
                    }
                }
                String result = weekDays.toString();
                if (result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
                return result;
            }
        }
    }
}
