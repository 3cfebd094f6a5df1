/*
 * One occurrence of a recurring presence event, with its own id, start and end strings and a
 * deleted flag. The JSON mapper fills it through setters, and it is carried inside PresenceEvent's
 * parcelled list.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class RecurrenceInstance implements Parcelable {
    private String instanceId = null;
    private String dtStart = null;
    private String dtEnd = null;
    /**
     * Parcelled as an int, 1 or 0, not as a byte. Any nonzero value reads back as true.
     */
    private boolean deleted = false;

    /**
     * Used by the JSON mapper; every field stays at its default until set.
     */
    public RecurrenceInstance() {
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public String getDtStart() {
        return dtStart;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads dtStart, dtEnd, instanceId then deleted, the order writeToParcel uses.
     */
    public void readFromParcel(Parcel source) {
        dtStart = source.readString();
        dtEnd = source.readString();
        instanceId = source.readString();
        deleted = source.readInt() != 0;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDtEnd(String dtEnd) {
        this.dtEnd = dtEnd;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setDtStart(String dtStart) {
        this.dtStart = dtStart;
    }

    /**
     * Writes the two date strings, the id and the deleted flag in the order readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dtStart);
        dest.writeString(dtEnd);
        dest.writeString(instanceId);
        dest.writeInt(deleted ? 1 : 0);
    }

    /**
     * Restores all four fields in the order writeToParcel wrote them.
     */
    public RecurrenceInstance(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    /**
     * Parcel uses this when PresenceEvent reads its instance list back.
     */
    public static final Creator<RecurrenceInstance> CREATOR = new Creator<RecurrenceInstance>() {
        @Override
        public RecurrenceInstance createFromParcel(Parcel source) {
            return new RecurrenceInstance(source);
        }

        @Override
        public RecurrenceInstance[] newArray(int size) {
            return new RecurrenceInstance[size];
        }
    };
}
