/*
 * Models one presence shortcut, whose JSON form goes through Gson and whose in-app form goes
 * through a Parcel. Several fields are stored in wire form and become enums only through
 * accessors: available backs ShortcutAvailability, the durationType string backs DurationType, and
 * applyDiversionNumber with diversionPhoneNumber backs ShortcutActivityDiversionMode. The Parcel
 * carries only the ten JSON fields, so a copy read from a Parcel has viewType Shortcut and
 * diversionMode null.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShortcutDTO implements Parcelable {

    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("activityId")
    String activityId;

    @Expose
    @SerializedName("available")
    boolean available;

    @Expose
    @SerializedName("durationType")
    String durationType;

    @Expose
    @SerializedName("durationMinutes")
    long durationMinutes;

    @Expose
    @SerializedName("order")
    int order;

    @Expose
    @SerializedName("imageId")
    String imageId;

    @Expose
    @SerializedName("diversionPhoneNumber")
    String diversionPhoneNumber;

    @Expose
    @SerializedName("applyDiversionNumber")
    boolean applyDiversionNumber;

    /**
     * This field is not written to the Parcel. Its initializer runs in every constructor, so a
     * parceled copy always holds Shortcut here.
     */
    private PresenceListViewType viewType = PresenceListViewType.Shortcut;

    /**
     * Only setDiversionMode assigns this field. getDiversionMode ignores it and derives the mode
     * from applyDiversionNumber and diversionPhoneNumber.
     */
    ShortcutActivityDiversionMode diversionMode;

    /**
     * Each new instance gets a fresh random UUID as its id. Gson also uses this no-argument
     * constructor, so JSON without an id keeps the generated one.
     */
    public ShortcutDTO() {
        setId(UUID.randomUUID().toString());
    }

    public final static Parcelable.Creator<ShortcutDTO> CREATOR = new Creator<ShortcutDTO>() {
        public ShortcutDTO createFromParcel(Parcel in) {
            return new ShortcutDTO(in);
        }

        public ShortcutDTO[] newArray(int size) {
            return new ShortcutDTO[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes, with each boolean carried as one byte where
     * nonzero means true. No UUID is generated here, so id is whatever was written.
     */
    protected ShortcutDTO(Parcel in) {
        id = in.readString();
        name = in.readString();
        activityId = in.readString();
        available = in.readByte() != 0;
        durationType = in.readString();
        durationMinutes = in.readLong();
        order = in.readInt();
        imageId = in.readString();
        diversionPhoneNumber = in.readString();
        applyDiversionNumber = in.readByte() != 0;

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewType(PresenceListViewType viewType) {
        this.viewType = viewType;
    }

    public String toJson() {
        return toJson(false);
    }

    public String toJson(boolean indent) {
        // A plain Gson instance ignores @Expose, so viewType and diversionMode are serialized too.
        // Gson omits null fields by default.
        Gson gson = indent ? new GsonBuilder().setPrettyPrinting().create() : new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * true maps to Available and false maps to DoNotDisturb.
     */
    public ShortcutAvailability getAvailability() {
        ShortcutAvailability result = ShortcutAvailability.Available;
        if (this.available) {
            result = ShortcutAvailability.Available;
        } else {
            result = ShortcutAvailability.DoNotDisturb;
        }
        return result;
    }

    /**
     * Example: applyDiversionNumber true with a null or empty number gives ClearDiversion, and
     * with "123" gives SetDiversion. When the flag is false the result is DoNotChangeDiversion
     * whatever the number.
     */
    public ShortcutActivityDiversionMode getDiversionMode() {
        ShortcutActivityDiversionMode result = ShortcutActivityDiversionMode.DoNotChangeDiversion;

        if (isApplyDiversionNumber()) {
            if (TextUtils.isEmpty(diversionPhoneNumber)) {
                result = ShortcutActivityDiversionMode.ClearDiversion;
            } else {
                result = ShortcutActivityDiversionMode.SetDiversion;
            }
        }
        return result;
    }

    public String getDiversionPhoneNumber() {
        return diversionPhoneNumber;
    }

    /**
     * Compares the stored text with each constant's text, so a value saved by setDurationType
     * round-trips. Null or any other text gives NoEndTime.
     */
    public DurationType getDurationType() {
        DurationType result = DurationType.NoEndTime;
        if ("MINUTES".equals(durationType)) {
            result = DurationType.Minutes;
        } else if ("UNTIL_NEXT_WORKING_DAY".equals(durationType)) {
            result = DurationType.UntilNextWorkingDay;
        } else if ("NO_END_TIME".equals(durationType)) {
            result = DurationType.NoEndTime;
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDurationMinutes() {
        return durationMinutes;
    }

    public String getImageId() {
        return imageId;
    }

    public PresenceListViewType getViewType() {
        return viewType;
    }

    public boolean isApplyDiversionNumber() {
        return applyDiversionNumber;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Any value other than Available, including null, stores false.
     */
    public void setAvailability(ShortcutAvailability availability) {
        if (availability == ShortcutAvailability.Available) {
            this.available = true;
        } else {
            this.available = false;
        }
    }

    /**
     * diversionMode must not be null, because switching on a null enum throws
     * NullPointerException. ClearDiversion and SetDiversion both set the flag, and which one
     * getDiversionMode later reports depends only on whether diversionPhoneNumber is empty.
     */
    public void setDiversionMode(ShortcutActivityDiversionMode diversionMode) {
        this.diversionMode = diversionMode;
        switch (diversionMode) {
            case ClearDiversion:
            case SetDiversion:
                applyDiversionNumber = true;
                break;
            case DoNotChangeDiversion:
                applyDiversionNumber = false;
                break;
        }
    }

    public void setDiversionPhoneNumber(String divertNumber) {
        this.diversionPhoneNumber = divertNumber;
    }

    public void setDurationMinutes(long durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    @Override
    public String toString() {
        return "ShortcutImpl{"
                + "id='" + id + '\''
                + ", name='" + name + '\''
                + ", activityId=" + activityId
                + ", duration=" + durationType
                + ", order='" + order + '\''
                + ", imageId='" + imageId + '\''
                + ", durationMinutes=" + "'" + durationMinutes + "'"
                + ", availability=" + available
                + ", activityDiversionMode=" + ""
                + ", diversionNumber=" + diversionPhoneNumber
                + '}';
    }

    /**
     * Stores the upper-case text, so Minutes becomes "MINUTES". A null argument throws
     * NullPointerException.
     */
    public void setDurationType(DurationType durationType) {
        this.durationType = durationType.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(activityId);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(durationType);
        dest.writeLong(durationMinutes);
        dest.writeInt(order);
        dest.writeString(imageId);
        dest.writeString(diversionPhoneNumber);
        dest.writeByte((byte) (applyDiversionNumber ? 1 : 0));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
