/*
 * Holds one caller identity (group id, number, name, active flag and type) and carries it across a
 * Parcel. isSameAs compares all five fields, and two null strings count as equal. The Parcel
 * constructor reads the fields back in the order writeToParcel writes them and turns the stored
 * type name back into a CallerIdType.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerId implements Parcelable {
    private int groupId;
    private String number;
    private String name;
    private boolean active;
    private CallerIdsManager.CallerIdType type;

    public CallerId() {
    }

    /**
     * Number and name match when both are null or equal by equals. Type is compared with ==, so
     * two null types match. A null callerId throws NullPointerException at its first getter call.
     */
    public boolean isSameAs(CallerId callerId){
        return (getGroupId() == callerId.getGroupId()) &&
        ((getNumber() != null) ? getNumber().equals(callerId.getNumber()) : (callerId.getNumber() == null)) &&
        ((getName() != null) ? getName().equals(callerId.getName()) : (callerId.getName() == null)) &&
        getType() == callerId.getType() && isActive() == callerId.isActive();
    }

    public CallerIdsManager.CallerIdType getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNumber() {
        return number;
    }

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setType(CallerIdsManager.CallerIdType type) {
        this.type = type;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CallerId{" +
                "groupdId=" + groupId +
                ", calleridType=" + type +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", active=" + active +
                '}';
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.getGroupId());
        out.writeString(this.getNumber());
        out.writeString(this.getName());
        // The boolean travels as an int, 1 for true; the read side treats any value other than 1
        // as false.
        out.writeInt(this.isActive() ? 1 : 0);
        // A null type is written as an empty string, so the read side always gets a string and can
        // call equals on it.
        out.writeString(this.getType() != null ? this.getType().name() : "");
    }
    /**
     * Must read in exactly the order writeToParcel writes: group id, number, name, active, type.
     */
    public CallerId(Parcel in) {
        this.setGroupId(in.readInt());
        this.setNumber(in.readString());
        this.setName(in.readString());
        this.setActive(in.readInt() == 1);
        // value is compared with each type's toString(), while writeToParcel wrote name(); these
        // agree unless a type overrides toString. A value equal to none of the nine branches
        // leaves type unset, which is null for a new object.
        final String value = in.readString();

        if (value.equals(CallerIdsManager.CallerIdType.ACD.toString())) {
            this.setType(CallerIdsManager.CallerIdType.ACD);
        } else if (value.equals(CallerIdsManager.CallerIdType.ACD_LIGHT.toString())) {
            this.setType(CallerIdsManager.CallerIdType.ACD_LIGHT);
        } else if (value.equals(CallerIdsManager.CallerIdType.ANONYMOUS.toString())) {
            this.setType(CallerIdsManager.CallerIdType.ANONYMOUS);
        } else if (value.equals(CallerIdsManager.CallerIdType.ATTENDANT.toString())) {
            this.setType(CallerIdsManager.CallerIdType.ATTENDANT);
        } else if (value.equals(CallerIdsManager.CallerIdType.SWITCHBOARD.toString())) {
            this.setType(CallerIdsManager.CallerIdType.SWITCHBOARD);
        } else if (value.equals(CallerIdsManager.CallerIdType.OFFICE_FIXED.toString())) {
            this.setType(CallerIdsManager.CallerIdType.OFFICE_FIXED);
        } else if (value.equals(CallerIdsManager.CallerIdType.OFFICE_MOBILE.toString())) {
            this.setType(CallerIdsManager.CallerIdType.OFFICE_MOBILE);
        } else if (value.equals(CallerIdsManager.CallerIdType.PRIVATE_FIXED.toString())) {
            this.setType(CallerIdsManager.CallerIdType.PRIVATE_FIXED);
        } else if (value.equals(CallerIdsManager.CallerIdType.PRIVATE_MOBILE.toString())) {
            this.setType(CallerIdsManager.CallerIdType.PRIVATE_MOBILE);
        }
    }
    /**
     * Used by Parcel to rebuild CallerId objects and arrays; createFromParcel delegates to the
     * Parcel constructor above.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CallerId createFromParcel(Parcel in) {
            return new CallerId(in);
        }

        public CallerId[] newArray(int size) {
            return new CallerId[size];
        }
    };
}
