/*
 * Carries one call recording, parsed by Gson from the JSON keys named in @SerializedName and
 * passed between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means editing both
 * together. equals and hashCode cover the eight string fields, the three flags, and allowedActions
 * as an unordered multiset. They leave out duration and recordDuration, so recordings that differ
 * only in those values compare equal. The nested enum lists action names and turns a string back
 * into its constant.
 */
package com.evrizo.mobile.android.rx.services.calls.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CallRecordingDTO implements Parcelable {


    /**
     * Null until JSON or setAllowedActions supplies a list. equals treats a null list and an empty
     * list as different.
     */
    @SerializedName("allowedActions")
    private List<String> allowedActions = null;
    @SerializedName("callId")
    private String callId;
    @SerializedName("calledNumber")
    private String calledNumber;
    @SerializedName("contactId")
    private String contactId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("duration")
    private int duration;
    @SerializedName("id")
    private String id;
    @SerializedName("isLocalDevice")
    private boolean isLocalDevice;
    @SerializedName("isPaused")
    private boolean isPaused;
    @SerializedName("isSaved")
    private boolean isSaved;
    @SerializedName("number")
    private String number;
    @SerializedName("recordDuration")
    private int recordDuration;
    @SerializedName("mobileNumber")
    private String mobileNumber;

    /**
     * Used by Gson, which fills the fields from JSON after construction. Until then they hold Java
     * defaults: null, 0 and false.
     */
    public CallRecordingDTO() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order. Strings come through
     * readValue, so a null written by writeValue returns as null. Each boolean is read as a byte
     * where any non-zero value means true. Reading one field out of order would shift every field
     * after it.
     */
    protected CallRecordingDTO(Parcel in) {
        this.setAllowedActions(in.readArrayList(String.class.getClassLoader()));
        this.callId = (String) in.readValue(String.class.getClassLoader());
        this.calledNumber = (String) in.readValue(String.class.getClassLoader());
        this.contactId = (String) in.readValue(String.class.getClassLoader());
        this.setDeviceType(((String) in.readValue(String.class.getClassLoader())));
        this.setDisplayName(((String) in.readValue(String.class.getClassLoader())));
        this.setDuration(in.readInt());
        this.setId(((String) in.readValue(String.class.getClassLoader())));
        this.setLocalDevice(in.readByte() != 0);
        this.setPaused(in.readByte() != 0);
        this.setSaved(in.readByte() != 0);
        this.number = (String) in.readValue(String.class.getClassLoader());
        this.setRecordDuration(in.readInt());
        this.mobileNumber = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android rebuilds parcelled instances through this static field, which must be named CREATOR.
     * newArray only allocates the array.
     */
    public static final Creator<CallRecordingDTO> CREATOR = new Creator<CallRecordingDTO>() {
        @Override
        public CallRecordingDTO createFromParcel(Parcel in) {
            return new CallRecordingDTO(in);
        }

        @Override
        public CallRecordingDTO[] newArray(int size) {
            return new CallRecordingDTO[size];
        }
    };

    public List<String> getAllowedActionsList() {
        return allowedActions;
    }

    public String getCallId() {
        return callId;
    }
    public String getCalledNumber() {
        return calledNumber;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Compares field by field and returns false at the first difference. Strings use
     * TextUtils.equals, so two nulls count as equal. Any object that is not a CallRecordingDTO,
     * including null, gives false.
     */
    @Override
    public boolean equals(Object otherObject) {

        if(otherObject instanceof CallRecordingDTO) {
            CallRecordingDTO otherCRDTO = (CallRecordingDTO) otherObject;
            if(!TextUtils.equals(this.getId(), otherCRDTO.getId())) {
                return false;
            }

            if(!TextUtils.equals(this.getCallId(), otherCRDTO.getCallId())) {
                return false;
            }

            if(!TextUtils.equals(this.getCalledNumber(), otherCRDTO.getCalledNumber())) {
                return false;
            }

            if(!TextUtils.equals(this.getContactId(), otherCRDTO.getContactId())) {
                return false;
            }

            if(!TextUtils.equals(this.getDeviceType(), otherCRDTO.getDeviceType())) {
                return false;
            }

            if(!TextUtils.equals(this.getDisplayName(), otherCRDTO.getDisplayName())) {
                return false;
            }

            if(this.isLocalDevice() != otherCRDTO.isLocalDevice()) {
                return false;
            }

            if(this.isPaused() != otherCRDTO.isPaused()) {
                return false;
            }

            if(this.isSaved() != otherCRDTO.isSaved()) {
                return false;
            }

            if(!TextUtils.equals(this.getNumber(), otherCRDTO.getNumber())) {
                return false;
            }

            if(!TextUtils.equals(this.getMobileNumber(), otherCRDTO.getMobileNumber())) {
                return false;
            }

            // Each entry of this list removes one matching entry from the copy; a missing match or
            // a leftover entry means the lists differ. Example: [SAVE, PAUSE] vs [PAUSE, SAVE]
            // empties the copy, so they are equal; [SAVE, SAVE] vs [SAVE, PAUSE] finds no second
            // SAVE, which makes them unequal.
            if(this.allowedActions != null && otherCRDTO.getAllowedActionsList() != null) {

                // Copied so the removals leave the other object's list untouched.
                List<String> copyOfOtherAllowedActionsList = new ArrayList<>(otherCRDTO.getAllowedActionsList());
                for (String action : this.allowedActions) {
                    if (!copyOfOtherAllowedActionsList.remove(action)) {
                        return false;
                    }
                }

                if(!copyOfOtherAllowedActionsList.isEmpty()) {
                    return false;
                }
            }else if((this.allowedActions == null && otherCRDTO.getAllowedActionsList() != null) ||
                    (this.allowedActions != null &&  otherCRDTO.getAllowedActionsList() == null)){
                return false;
            }

            return true;

        } else {
            return false;
        }

    }

    /**
     * Folds the eight strings in a fixed order with factor 31, then each flag as 1 or 0, then a
     * plain sum of the action hashes. Because a sum ignores order, [SAVE, PAUSE] and [PAUSE, SAVE]
     * hash alike, which keeps hashCode consistent with equals. A null list and an empty list both
     * add 0, which is allowed because equal hashes need not mean equal objects. With every string
     * null, every flag false and no actions, each step computes 31*0+0, so the hash is 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        for (String value : new String[] {id, callId, calledNumber, contactId, deviceType,
                displayName, number, mobileNumber}) {
            result = 31 * result + (value != null ? value.hashCode() : 0);
        }
        result = 31 * result + (isLocalDevice ? 1 : 0);
        result = 31 * result + (isPaused ? 1 : 0);
        result = 31 * result + (isSaved ? 1 : 0);
        int actionsHash = 0;
        if (allowedActions != null) {
            for (String action : allowedActions) {
                actionsHash += action != null ? action.hashCode() : 0;
            }
        }
        result = 31 * result + actionsHash;
        return result;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNumber() {
        return number;
    }

    public int getRecordDuration() {return recordDuration; }

    public boolean isLocalDevice() {
        return isLocalDevice;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isSaved() {
        return isSaved;
    }

    /***** Setters ******/

    public void setId(String id) {
        this.id = id;
    }
    /**
     * Stores the caller's list itself rather than a copy. Later changes the caller makes to that
     * list show up in equals, hashCode and writeToParcel.
     */
    public void setAllowedActions(List<String> allowedActions) {
        this.allowedActions = allowedActions;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public void setLocalDevice(boolean localDevice) {
        isLocalDevice = localDevice;
    }
    public void setPaused(boolean paused) {
        isPaused = paused;
    }
    public void setSaved(boolean saved) {
        isSaved = saved;
    }
    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    /**
     * This write order is the contract the Parcel constructor reads back. Booleans go out as
     * single bytes, which the constructor turns back into booleans.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(allowedActions);
        dest.writeValue(callId);
        dest.writeValue(calledNumber);
        dest.writeValue(contactId);
        dest.writeValue(deviceType);
        dest.writeValue(displayName);
        dest.writeInt(duration);
        dest.writeValue(id);
        dest.writeByte((byte) (isLocalDevice ? 1 : 0));
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeByte((byte) (isSaved ? 1 : 0));
        dest.writeValue(number);
        dest.writeInt(recordDuration);
        dest.writeValue(mobileNumber);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Possible actions on a call recording, with their string names.
     */
    public static enum CallReordingActions {

        SAVE("SAVE"),
        DISCARD("DISCARD"),
        PAUSE("PAUSE"),
        RESUME("RESUME");

        private final String text;

        private CallReordingActions(String text) {
            this.text = text;
        }

        /**
         * Looks up the constant by its exact, case-sensitive name and returns null instead of
         * throwing when no name matches. For example, "PAUSE" gives PAUSE, while "pause" or "STOP"
         * gives null.
         */
        public static CallReordingActions stringToEnum(String text) {

            CallReordingActions actionValue = null;

            try {
                actionValue = CallReordingActions.valueOf(text);
            } catch (IllegalArgumentException ignored) {}

            return actionValue;
        }

        /**
         * Returns the stored text, which for each of the four constants equals its name, so
         * stringToEnum(action.toString()) returns the same constant.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
