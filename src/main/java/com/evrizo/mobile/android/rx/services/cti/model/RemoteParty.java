/*
 * Holds one remote party of a call as five strings, filled by Gson from the annotated JSON names
 * or rebuilt from a Parcel. Parcel writing and reading walk the fields in one fixed order.
 * Equality and hashing both use the same four fields and leave type out.
 */
package com.evrizo.mobile.android.rx.services.cti.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class RemoteParty implements Parcelable {

    @SerializedName("partyId")
    private String partyId;

    @SerializedName("type")
    private String type;

    @SerializedName("telUri")
    private String telUri;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("displayNumber")
    private String displayNumber;


    /**
     * Android calls this to rebuild instances and arrays on the receiving side of a Parcel, going
     * through the Parcel constructor below.
     */
    public static final Creator<RemoteParty> CREATOR = new Creator<RemoteParty>() {
        @Override
        public RemoteParty createFromParcel(Parcel in) {
            return new RemoteParty(in);
        }

        @Override
        public RemoteParty[] newArray(int size) {
            return new RemoteParty[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: partyId, type, telUri, displayName,
     * displayNumber. Reordering either side would shift every later field into the wrong slot.
     */
    public RemoteParty(Parcel in) {
        this.partyId = (String) in.readValue(String.class.getClassLoader());
        this.type = (String) in.readValue(String.class.getClassLoader());
        this.telUri = (String) in.readValue(String.class.getClassLoader());
        this.displayName = (String) in.readValue(String.class.getClassLoader());
        this.displayNumber = (String) in.readValue(String.class.getClassLoader());
    }

    public enum CallPartyType {
        USER_ID,
        FUNCTION_NUMBER_ID,
        CONTACT_ID,
        SERVICE_ID
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public String getPartyId() {
        return partyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTelUri() {
        return telUri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof RemoteParty)) {
            return false;
        }

        RemoteParty other = (RemoteParty) obj;
        // TextUtils.equals is null-safe and treats two nulls as equal, so two parties that both
        // lack an id can still match.
        if (!TextUtils.equals(this.partyId, other.getPartyId())) {
            return false;
        }

        if (!TextUtils.equals(this.telUri, other.getTelUri())) {
            return false;
        }

        if (!TextUtils.equals(this.displayName, other.getDisplayName())) {
            return false;
        }

        return TextUtils.equals(this.displayNumber, other.getDisplayNumber());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal parties always hash alike
        // whatever their type strings hold.
        return Arrays.hashCode(new Object[]{partyId, telUri, displayName, displayNumber});
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its kind, which lets a null string be written and then
        // read back as null.
        dest.writeValue(partyId);
        dest.writeValue(type);
        dest.writeValue(telUri);
        dest.writeValue(displayName);
        dest.writeValue(displayNumber);
    }
}
