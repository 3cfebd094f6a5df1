/*
 * Presence activity of a contact, filled by Gson from JSON or restored from an Android Parcel.
 * writeToParcel and the Parcel constructor must handle available, expiration and id in the same
 * order, since Parcel data carries no field names. equals compares all three fields, and
 * TextUtils.equals treats two nulls as equal.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ActivityDTO implements Parcelable {

    public static final Creator<ActivityDTO> CREATOR = new Creator<ActivityDTO>() {
        @Override
        public ActivityDTO createFromParcel(Parcel in) {
            return new ActivityDTO(in);
        }

        @Override
        public ActivityDTO[] newArray(int size) {
            return new ActivityDTO[size];
        }
    };

    @SerializedName("available")
    private boolean available;
    @SerializedName("expiration")
    private String expiration;
    @SerializedName("id")
    private String id;

    /**
     * An instance built here has every field at its default (false, null, null);
     * PresenceDTO.getActivity hands out one of these when no activity is set.
     */
    public ActivityDTO() {
    }

    protected ActivityDTO(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        available = in.readByte() != 0;
        expiration = in.readString();
        id = in.readString();
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if ((other == null) || !(other instanceof ActivityDTO))
            return false;
        ActivityDTO model = (ActivityDTO) other;

        if (available != model.isAvailable())
            return false;
        if (!TextUtils.equals(expiration, model.getExpiration()))
            return false;
        if (!TextUtils.equals(id, model.getId()))
            return false;
        return true;
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(expiration);
        dest.writeString(id);
    }
}
