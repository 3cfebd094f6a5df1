/*
 * A contact's presence: activity, role, note, idle and availability flags, capability strings and
 * four access strings, filled by Gson or rebuilt from a Parcel. ContactDTO reads it in
 * toContentValues, isReachable and supportsSms. getActivity hides a missing activity behind an
 * empty ActivityDTO, and equals relies on that, so callers never get null from it.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PresenceDTO implements Parcelable {

    public static final Creator<PresenceDTO> CREATOR = new Creator<PresenceDTO>() {
        @Override
        public PresenceDTO createFromParcel(Parcel in) {
            return new PresenceDTO(in);
        }

        @Override
        public PresenceDTO[] newArray(int size) {
            return new PresenceDTO[size];
        }
    };

    @SerializedName("activity")
    private ActivityDTO activity;
    @SerializedName("activityAccess")
    private String activityAccess;
    @SerializedName("futurePresenceAccess")
    private String futurePresenceAccess;
    @SerializedName("noteAccess")
    private String noteAccess;
    @SerializedName("roleAccess")
    private String roleAccess;
    @SerializedName("available")
    private boolean available;
    @SerializedName("capabilities")
    private List<String> capabilities;
    @SerializedName("idle")
    private boolean idle;
    @SerializedName("role")
    private String role;
    @SerializedName("note")
    private String note;

    public PresenceDTO() {
    }

    /**
     * Returns a new empty ActivityDTO on every call when activity is null. The substitute is not
     * stored, so changes to it are lost and two calls give different objects.
     */
    public ActivityDTO getActivity() {
        return activity == null ? new ActivityDTO() : activity;
    }

    public String getActivityAccess() {
        return activityAccess;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFuturePresenceAccess() {
        return futurePresenceAccess;
    }

    @Override
    public boolean equals(Object other) {
        if ((other == null) || !(other instanceof PresenceDTO))
            return false;
        PresenceDTO model = (PresenceDTO) other;

        if (available != model.isAvailable())
            return false;
        if (idle != model.isIdle())
            return false;
        if (!TextUtils.equals(activityAccess, model.getActivityAccess()))
            return false;
        if (!TextUtils.equals(futurePresenceAccess, model.getFuturePresenceAccess()))
            return false;
        if (!TextUtils.equals(noteAccess, model.getNoteAccess()))
            return false;
        if (!TextUtils.equals(roleAccess, model.getRoleAccess()))
            return false;
        // Compared on both sides. A side with no activity uses its empty substitute from
        // getActivity instead.
        if (!getActivity().equals(model.getActivity()))
            return false;
        if (!TextUtils.equals(role, model.getRole()))
            return false;
        if (!TextUtils.equals(note, model.getNote()))
            return false;
        if (!AppUtils.areStringListsEqual(capabilities, model.getCapabilities()))
            return false;

        return true;
    }

    public String getNote() {
        return note;
    }

    public String getNoteAccess() {
        return noteAccess;
    }

    public String getRole() {
        return role;
    }

    public String getRoleAccess() {
        return roleAccess;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isIdle() {
        return idle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor exactly; activity is written last here and read last
        // there, though it is the first field declared.
        dest.writeString(activityAccess);
        dest.writeString(futurePresenceAccess);
        dest.writeString(noteAccess);
        dest.writeString(roleAccess);
        dest.writeByte((byte) (available ? 1 : 0));
        // Pairs with createStringArrayList in the constructor, which builds a new ArrayList when
        // reading.
        dest.writeStringList(capabilities);
        dest.writeByte((byte) (idle ? 1 : 0));
        dest.writeString(role);
        dest.writeString(note);
        // The raw field is written, so a null activity stays null after the round trip rather than
        // becoming the getActivity substitute.
        dest.writeParcelable(activity, flags);
    }

    protected PresenceDTO(Parcel in) {
        activityAccess = in.readString();
        futurePresenceAccess = in.readString();
        noteAccess = in.readString();
        roleAccess = in.readString();
        available = in.readByte() != 0;
        capabilities = in.createStringArrayList();
        idle = in.readByte() != 0;
        role = in.readString();
        note = in.readString();
        // ActivityDTO's class loader resolves the class name recorded by writeParcelable.
        activity = in.readParcelable(ActivityDTO.class.getClassLoader());
    }
}
