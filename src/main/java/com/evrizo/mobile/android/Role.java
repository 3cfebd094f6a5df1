/*
 * Holds a role's id and name and carries them across a Parcel, writing each as a 1 or 0 presence
 * flag followed by the string only when it is not null.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Role implements Parcelable {
    private String id = null;
    private String name = null;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads flag and string in this same order, id before name;
        // a changed order would mix up the two fields.
        dest.writeInt(this.id == null ? 0 : 1);
        if (this.id != null) {
            dest.writeString(this.id);
        }

        dest.writeInt(this.name == null ? 0 : 1);
        if (this.name != null) {
            dest.writeString(this.name);
        }
    }

    public Role() {
    }

    public Role(String id, String name) {
        this.id = id;
        this.name = name;
    }

    private Role(Parcel in) {
        // A flag other than 1 means no string follows, so nothing is read and the field stays
        // null.
        if (in.readInt() == 1) {
            this.id = in.readString();
        }

        if (in.readInt() == 1) {
            this.name = in.readString();
        }
    }

    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
