/*
 * A presence entry as a mutable bean that crosses process boundaries as a Parcelable. It carries
 * dates as strings, an optional Recurrence, optional per-instance overrides and flags, and
 * PresenceEventJsonMapper fills and reads it. The access right is never set directly: it is
 * derived from the futurePresenceAccess string, both in the setter and when read back from a
 * parcel.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.mobile.android.ContactsManager;

import java.util.ArrayList;

public class PresenceEvent implements Parcelable {
    private String activity = null;
    private String dtEnd = null;
    private String note = null;
    private String name = null;
    private String presenceId = null;
    private String role = null;
    private String dtStart = null;
    private String source = null;
    private Recurrence recurrence = null;
    /**
     * -1 means no priority. The JSON mapper leaves it out when serializing and falls back to -1
     * when parsing.
     */
    private int priority = (int) -1;
    private ArrayList<RecurrenceInstance> recurrenceInstances;
    /**
     * Package-private, so code in the same package can reach these two flags without the setters.
     */
    boolean modifiable = false;
    boolean deleted = false;
    private String tzid = null;
    private String futurePresenceAccess = null;
    /**
     * Derived state that stays NONE until setFuturePresenceAccess or readFromParcel supplies a
     * string to convert.
     */
    private ContactsManager.PresenceAccessRight accessRight = ContactsManager.PresenceAccessRight.NONE;

    public PresenceEvent() {
    }

    /**
     * Stores the raw string and converts it in the same call, which keeps accessRight consistent
     * with it.
     */
    public void setFuturePresenceAccess(String access) {
        this.futurePresenceAccess = access;
        accessRight = ContactsManager.PresenceAccessRight.getEnum(access);
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRecurrence(Recurrence recur) {
        this.recurrence = recur;
    }

    public void setRecurrenceInstances(ArrayList<RecurrenceInstance> instances) {
        this.recurrenceInstances = instances;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDtStart(String dtStart) {
        this.dtStart = dtStart;
    }

    public void setTzid(String tzid) {this.tzid = tzid;}

    public String getActivity() {
        return activity;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public ArrayList<RecurrenceInstance> getRecurrenceInstances() {
        return recurrenceInstances;
    }

    public String getRole() {
        return role;
    }

    public String getSource() {
        return source;
    }

    public String getDtStart() {
        return dtStart;
    }

    public String getTzid() { return tzid;}

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * The read order must match writeToParcel field for field: ten strings, an int, two bytes, the
     * recurrence, then the instance list. Any change to one must be made in the other.
     */
    public void readFromParcel(Parcel source) {
        activity = source.readString();
        note = source.readString();
        name = source.readString();
        presenceId = source.readString();
        role = source.readString();
        dtStart = source.readString();
        dtEnd = source.readString();
        this.source = source.readString();
        tzid = source.readString();
        futurePresenceAccess = source.readString();
        // The enum itself is not written to the parcel; it is rebuilt from the string that was
        // just read.
        accessRight = ContactsManager.PresenceAccessRight.getEnum(futurePresenceAccess);

        priority = source.readInt();
        modifiable = source.readByte() != 0;
        deleted = source.readByte() != 0;
        // Recurrence lives in this package, so this class's loader can find its CREATOR; a
        // recurrence written as null comes back null.
        recurrence = source.readParcelable(getClass().getClassLoader());

        // A new list is always created before reading, so an event written with a null instance
        // list comes back with an empty one.
        recurrenceInstances = new ArrayList<RecurrenceInstance>();
        source.readList(recurrenceInstances, RecurrenceInstance.class.getClassLoader());
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activity);
        dest.writeString(note);
        dest.writeString(name);
        dest.writeString(presenceId);
        dest.writeString(role);
        dest.writeString(dtStart);
        dest.writeString(dtEnd);
        dest.writeString(source);
        dest.writeString(tzid);
        dest.writeString(futurePresenceAccess);

        dest.writeInt(priority);
        dest.writeByte((byte) (modifiable ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeParcelable(recurrence, flags);
        dest.writeList(recurrenceInstances);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDtEnd(String dtEnd) {
        this.dtEnd = dtEnd;
    }

    /**
     * Runs readFromParcel on a freshly default-initialised object, so every field takes its value
     * from the parcel.
     */
    public PresenceEvent(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    /**
     * Parcel rebuilds events through the Parcel constructor.
     */
    public static final Creator<PresenceEvent> CREATOR = new Creator<PresenceEvent>() {
        @Override
        public PresenceEvent createFromParcel(Parcel source) {
            return new PresenceEvent(source);
        }

        @Override
        public PresenceEvent[] newArray(int size) {
            return new PresenceEvent[size];
        }
    };
}
