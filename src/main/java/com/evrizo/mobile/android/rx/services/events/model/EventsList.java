/*
 * Wraps the list of Event objects that Gson reads from the JSON key "events" so the whole list can
 * be passed through a Parcel. The list stays null until Gson or the Parcel constructor sets it.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventsList implements Parcelable {

    public static final Creator<EventsList> CREATOR = new Creator<EventsList>() {
        @Override
        public EventsList createFromParcel(Parcel source) {
            return new EventsList(source);
        }

        @Override
        public EventsList[] newArray(int size) {
            return new EventsList[size];
        }
    };
    /**
     * The events
     */
    @Expose
    @SerializedName("events")
    private List<Event> events = null;

    /**
     * No args constructor
     */
    public EventsList() {
    }

    protected EventsList(Parcel in) {
        // readArrayList rebuilds the elements that writeList stored, using Event's class loader to
        // resolve their Parcelable creator; a null list written by writeList comes back as null.
        this.events = in.readArrayList(Event.class.getClassLoader());

    }

    /**
     * @return The events
     */
    public List<Event> getEvents() {
        // Returns the held list itself, which is null when no "events" key was present.
        return events;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EventsList{" +
                "events=" + events +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.events);
    }
}
