/*
 * Carries a single meeting id, taken from the JSON key "id" into meet_id, exposed through
 * getMeetId and passed through a Parcel as one string.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebMeetData implements Parcelable
{
    public static final Creator<WebMeetData> CREATOR = new Creator<WebMeetData>() {
        @Override
        public WebMeetData createFromParcel(Parcel in) {
            return new WebMeetData(in);
        }

        @Override
        public WebMeetData[] newArray(int size) {
            return new WebMeetData[size];
        }
    };
    @SerializedName("id")
    public String meet_id;

    public WebMeetData() {
    }

    public WebMeetData(String meet_id) {
        this.meet_id = meet_id;
    }

    protected WebMeetData(Parcel in) {
        // Reads the one string that writeToParcel writes; a null id round-trips as null.
        this.meet_id = in.readString();
    }

    public String getMeetId() {
        return meet_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WebMeetData{" +
                "meet_id='" + meet_id + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.meet_id);
    }
}
