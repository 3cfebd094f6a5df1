/*
 * Gson wrapper whose callRecordings key holds the list of CallRecordingDTO items; it can also be
 * passed between Android components as a Parcelable. writeToParcel writes the list with writeList.
 * The Parcel constructor reads it back with CallRecordingDTO's class loader, so each element is
 * rebuilt through CallRecordingDTO.CREATOR.
 */
package com.evrizo.mobile.android.rx.services.calls.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CallRecordingsDTO implements Parcelable {

    /**
     * Stays null when the JSON lacks the key. getCallRecordings returns this list itself, not a
     * copy.
     */
    @SerializedName("callRecordings")
    private List<CallRecordingDTO> callRecordings = null;

    public CallRecordingsDTO() {
    }

    protected CallRecordingsDTO(Parcel in) {

        this.callRecordings = in.readArrayList(CallRecordingDTO.class.getClassLoader());
    }

    public static final Creator<CallRecordingsDTO> CREATOR = new Creator<CallRecordingsDTO>() {
        @Override
        public CallRecordingsDTO createFromParcel(Parcel in) {
            return new CallRecordingsDTO(in);
        }

        @Override
        public CallRecordingsDTO[] newArray(int size) {
            return new CallRecordingsDTO[size];
        }
    };

    public List<CallRecordingDTO> getCallRecordings() {
        return callRecordings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(callRecordings);
    }
}
