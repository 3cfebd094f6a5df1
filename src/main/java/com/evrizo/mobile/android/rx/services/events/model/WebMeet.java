/*
 * Pairs a code string with a nested WebMeetData, read from the JSON keys "code" and "data" and
 * passed through a Parcel by writing the code first and then the nested object.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebMeet implements Parcelable
{
    public static final Creator<WebMeet> CREATOR = new Creator<WebMeet>() {
        @Override
        public WebMeet createFromParcel(Parcel in) {
            return new WebMeet(in);
        }

        @Override
        public WebMeet[] newArray(int size) {
            return new WebMeet[size];
        }
    };
    @SerializedName("code")
    public String code;
    @SerializedName("data")
    public WebMeetData data;

    public WebMeet() {
    }

    /**
     * Sets only the nested data; code stays null.
     */
    public WebMeet(WebMeetData data) {
        this.data = data;
    }

    /**
     * Reads in writeToParcel's order; readParcelable uses WebMeetData's class loader to find its
     * CREATOR, and a null data field comes back as null.
     */
    protected WebMeet(Parcel in) {
        this.code = in.readString();
        this.data = in.readParcelable(WebMeetData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WebMeet{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // The flags are passed on so the nested object is written under the same write conditions
        // as this one.
        dest.writeParcelable(this.data, flags);
    }
}
