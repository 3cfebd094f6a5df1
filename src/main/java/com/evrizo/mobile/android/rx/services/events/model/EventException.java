/*
 * Holds one exception to a recurring event: an occurrence with its own start and end, name, note,
 * update and cancel flags, parent event id, organizer, participants and previous date-time. Gson
 * maps the fields through the annotated JSON names. The Parcelable side writes and reads the same
 * eleven values in one fixed order. equals and hashCode both cover every field, so two exceptions
 * are equal only when all eleven match, with nulls counting as equal to nulls.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EventException implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("dateTimeStart")
    private String dateTimeStart;

    @Expose
    @SerializedName("dateTimeEnd")
    private String dateTimeEnd;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("note")
    private String note;

    @Expose
    @SerializedName("isUpdated")
    private Boolean isUpdated;

    @Expose
    @SerializedName("isCancelled")
    private Boolean isCancelled;

    @Expose
    @SerializedName("eventId")
    private Integer eventId;

    @Expose
    @SerializedName("organizer")
    private EventParticipant organizer;

    /**
     * Starts as null, not as an empty list, and the Parcel constructor keeps it null unless the
     * parcel carried at least one participant.
     */
    @Expose
    @SerializedName("eventParticipants")
    private List<EventParticipant> eventParticipants = null;

    @Expose
    @SerializedName("dateTimeOld")
    private String dateTimeOld;

    /**
     * Must read values in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side only would misalign every value after it.
     */
    protected EventException(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dateTimeStart = (String) in.readValue(String.class.getClassLoader());
        this.dateTimeEnd = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.note = (String) in.readValue(String.class.getClassLoader());
        // The flags are boxed, so a missing flag stays null through the parcel instead of turning
        // into false.
        this.isUpdated = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isCancelled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.eventId = (Integer) in.readValue(Integer.class.getClassLoader());
        // The class loader is passed so that readValue can resolve the organizer's class when it
        // rebuilds the object.
        this.organizer = (EventParticipant) in.readValue(EventParticipant.class.getClassLoader());
        // read into a fresh list, the field may still be null here
        List<EventParticipant> tempParticipants = new ArrayList<>();
        in.readList(tempParticipants, EventParticipant.class.getClassLoader());
        // Only a non-empty list replaces the field. A null list and an empty list therefore both
        // read back as null.
        if (!tempParticipants.isEmpty()) {
            this.eventParticipants = tempParticipants;
        }
        this.dateTimeOld = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android uses this to recreate single instances and arrays from a Parcel, delegating to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<EventException> CREATOR = new Parcelable.Creator<EventException>() {
        @Override
        public EventException createFromParcel(Parcel source) {
            return new EventException(source);
        }

        @Override
        public EventException[] newArray(int size) {
            return new EventException[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // plain EventException.
        if (o == null || getClass() != o.getClass()) return false;

        EventException that = (EventException) o;

        return
                Objects.equals(id, that.id) &&
                Objects.equals(dateTimeStart, that.dateTimeStart) &&
                Objects.equals(dateTimeEnd, that.dateTimeEnd) &&
                Objects.equals(name, that.name) &&
                Objects.equals(note, that.note) &&
                Objects.equals(isUpdated, that.isUpdated) &&
                Objects.equals(isCancelled, that.isCancelled) &&
                Objects.equals(eventId, that.eventId) &&
                Objects.equals(organizer, that.organizer) &&
                Objects.equals(eventParticipants, that.eventParticipants) &&
                Objects.equals(dateTimeOld, that.dateTimeOld);
    }

    @Override
    public int hashCode() {
        // Hashes all eleven fields that equals compares, so instances that compare equal produce
        // the same hash.
        return Objects.hash(
            id,
            dateTimeStart,
            dateTimeEnd,
            name,
            note,
            isUpdated,
            isCancelled,
            eventId,
            organizer,
            eventParticipants,
            dateTimeOld
        );
    }

    @Override
    public String toString() {
        return "EventException{" +
                "id=" + id +
                ", dateTimeStart='" + dateTimeStart + '\'' +
                ", dateTimeEnd='" + dateTimeEnd + '\'' +
                ", name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", isUpdated=" + isUpdated +
                ", isCancelled=" + isCancelled +
                ", eventId=" + eventId +
                ", organizer=" + organizer +
                ", eventParticipants=" + eventParticipants +
                ", dateTimeOld='" + dateTimeOld + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.dateTimeStart);
        dest.writeValue(this.dateTimeEnd);
        dest.writeValue(this.name);
        dest.writeValue(this.note);
        dest.writeValue(this.isUpdated);
        dest.writeValue(this.isCancelled);
        dest.writeValue(this.eventId);
        dest.writeValue(this.organizer);
        // writeList accepts a null list and records it with a length of -1, which readList turns
        // into no elements on the other side.
        dest.writeList(this.eventParticipants);
        dest.writeValue(this.dateTimeOld);
    }

    /**
     * The no-argument constructor gives Gson and other callers an instance with every field null.
     */
    public EventException() {}
}
