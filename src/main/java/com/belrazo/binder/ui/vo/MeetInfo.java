/*
 * Holds a meeting's topic, agenda, rrule string, start and end dates and two option flags, and
 * sends them between Android components as a Parcelable. writeToParcel writes three strings, two
 * longs and two ints in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Every field can also be set one at a time after the no-argument
 * constructor.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {
    private String topic;
    private String agenda;
    private String rrule;
    private Date startDate;
    private Date endDate;
    private boolean addToCalendarEnabled;
    private boolean autoRecordingEnabled;


    /**
     * Any change to the field order here or in writeToParcel must be made on both sides, or every
     * later value is read from the wrong slot.
     */
    public MeetInfo(Parcel in) {
        this.topic = in.readString();
        this.agenda = in.readString();
        this.rrule = in.readString();
        // Dates travel as epoch milliseconds; Long.MIN_VALUE stands for a null date.
        long start = in.readLong();
        long end = in.readLong();
        this.startDate = start == Long.MIN_VALUE ? null : new Date(start);
        this.endDate = end == Long.MIN_VALUE ? null : new Date(end);
        // Booleans travel as ints, so any non-zero value reads as true; writeToParcel only ever
        // writes 1 or 0.
        this.addToCalendarEnabled = in.readInt() != 0;
        this.autoRecordingEnabled = in.readInt() != 0;
    }

    /**
     * Leaves the strings and dates null and both flags false until the setters run.
     */
    public MeetInfo() {

    }

    /**
     * The Parcel framework calls createFromParcel to rebuild an instance; it just passes the
     * Parcel to the constructor above.
     */
    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator<MeetInfo>() {
        @Override
        public MeetInfo createFromParcel(Parcel source) {
            return new MeetInfo(source);
        }

        @Override
        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAgenda() {
        return agenda;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this MeetInfo as well.
     */
    public Date getEndDate() {
        return endDate;
    }

    public String getRRule() {
        return rrule;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isAddToCalendarEnabled() {
        return addToCalendarEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
        this.addToCalendarEnabled = addToCalendarEnabled;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setRRule(String rrule) {
        this.rrule = rrule;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * The flags argument is ignored; the output is the same for every call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topic);
        dest.writeString(this.agenda);
        dest.writeString(this.rrule);
        // A null startDate or endDate is written as Long.MIN_VALUE.
        dest.writeLong(this.startDate == null ? Long.MIN_VALUE : this.startDate.getTime());
        dest.writeLong(this.endDate == null ? Long.MIN_VALUE : this.endDate.getTime());
        dest.writeInt(this.addToCalendarEnabled ? 1 : 0);
        dest.writeInt(this.autoRecordingEnabled ? 1 : 0);
    }
}
