package com.evrizo.mobile.android.rx.services.events.model;

/**
 * The reminder times an event offers (Event.minutesBeforeMeetingReminder), in minutes before the
 * start; NONE for any other value.
 */
public enum Reminder {
    NONE(0),
    FIVE(5),
    TEN(10),
    FIFTEEN(15),
    TWENTY(20),
    TWENTY_FIVE(25),
    THIRTY(30);

    private final int minutes;

    Reminder(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    /** The reminder of these minutes, or NONE when no reminder has them. */
    public static Reminder valueOf(int minutes) {
        for (Reminder r : values()) {
            if (r.minutes == minutes) {
                return r;
            }
        }
        return NONE;
    }
}
