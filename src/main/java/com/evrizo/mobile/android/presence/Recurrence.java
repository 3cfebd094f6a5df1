/*
 * A recurrence rule: a frequency stored as a Frequency2 ordinal, an optional end string and a
 * weekday bit mask. The mask converts to a comma-separated day list for JSON. It travels as a
 * Parcelable with three fields in fixed order.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class Recurrence implements Parcelable {
    /**
     * The ordinal of a Frequency2 constant, so 1 means WEEKLY. It must stay within 0 to 3 for
     * getFrequencyName to work.
     */
    private int frequency;
    private String until = null;
    /**
     * Bit 0x1 is Sunday, then 0x2 Monday up through 0x40 Saturday, so weekdays only is 0x3E.
     */
    private int byDayMask = (int) 0;

    public Recurrence(int freq, String until, int byDayMask) {
        this.frequency = freq;
        this.until = until;
        this.byDayMask = byDayMask;
    }

    /**
     * Frequencies are stored by ordinal, so reordering or inserting constants changes the meaning
     * of values already parsed or parcelled.
     */
    public enum Frequency2 {// daily, weekly, monthly, yearly
        DAILY, WEEKLY, MONTHLY, YEARLY;

        /**
         * valueOf is case-sensitive. Any unknown name returns DAILY, while a null name makes
         * valueOf throw NullPointerException, which this catch does not handle.
         */
        public static Frequency2 stringToEnum(String frequencyName) {
            try {
                return Frequency2.valueOf(frequencyName);
            } catch (IllegalArgumentException iae) {
                return Frequency2.DAILY;
            }
        }
    }

    public int getByDayMask() {
        return byDayMask;
    }

    /**
     * Days are emitted Sunday first, joined by commas without spaces: 0x23 gives "SU,MO,FR". A
     * zero mask gives "", and bits above 0x40 are ignored.
     */
    public String getByDay() {
        String byday = "";
        if ((byDayMask & 0x1) == 0x1)
            byday = byday + "SU";
        if ((byDayMask & 0x2) == 0x2) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "MO";
        }
        if ((byDayMask & 0x4) == 0x4) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "TU";
        }
        if ((byDayMask & 0x8) == 0x8) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "WE";
        }
        if ((byDayMask & 0x10) == 0x10) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "TH";
        }
        if ((byDayMask & 0x20) == 0x20) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "FR";
        }
        if ((byDayMask & 0x40) == 0x40) {
            if (byday.length() != 0)
                byday = byday + ",";
            byday = byday + "SA";
        }
        return byday;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if frequency is negative or above 3.
     */
    public String getFrequencyName() {
        return Frequency2.values()[frequency].name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getUntil() {
        return until;
    }

    /**
     * Reads frequency, until, then the mask, the order writeToParcel writes them.
     */
    public void readFromParcel(Parcel source) {
        frequency = source.readInt();
        until = source.readString();
        byDayMask = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frequency);
        dest.writeString(until);
        dest.writeInt(byDayMask);
    }

    /**
     * Overwrites the field defaults with the three values read from the parcel.
     */
    public Recurrence(Parcel source) {
        super();
        readFromParcel(source);
    }

    public static final Creator<Recurrence> CREATOR = new Creator<Recurrence>() {
        @Override
        public Recurrence createFromParcel(Parcel source) {
            return new Recurrence(source);
        }

        @Override
        public Recurrence[] newArray(int size) {
            return new Recurrence[size];
        }
    };
}
