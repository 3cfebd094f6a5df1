/*
 * Holds one directory entry field (id, title, subtitle, number, note and a visible flag) and
 * carries it across a Parcel. Each string is written as a presence flag, 1 or 0, followed by the
 * string only when present. The private Parcel constructor reads the same sequence back, so fields
 * that were null stay null.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryField implements Parcelable {
    private String id = null;
    private String title = null;
    private String subtitle = null;
    private String number = null;
    private String note = null;
    private boolean visible = false;

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNumber() {
        return this.number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True for any non-null number, including an empty string.
     */
    public boolean hasNumber() {
        return this.number != null;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public String getId(){
        return this.id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNumber(String number){
        this.number = number;
    }

    public DirectoryField() {
    }

    public DirectoryField(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is fixed: id, title, subtitle, number, note, then visible as 1 or 0. The
        // Parcel constructor must read in this same order. Example: id "a" with everything else
        // null or false writes 1, "a", 0, 0, 0, 0, 0.
        dest.writeInt(this.id == null ? 0 : 1);
        if (this.id != null) {
            dest.writeString(this.id);
        }

        dest.writeInt(this.title == null ? 0 : 1);
        if (this.title != null) {
            dest.writeString(this.title);
        }

        dest.writeInt(this.subtitle == null ? 0 : 1);
        if (this.subtitle != null){
            dest.writeString(this.subtitle);
        }

        dest.writeInt(this.number == null ? 0 : 1);
        if (this.number != null) {
            dest.writeString(this.number);
        }

        dest.writeInt(this.note == null ? 0 : 1);
        if (this.note != null) {
            dest.writeString(this.note);
        }

        dest.writeInt(this.visible ? 1 : 0);
    }

    private DirectoryField(Parcel in) {
        // A flag other than 1 means no string was written, so nothing is read and the field keeps
        // its null default. Reading a string anyway would shift every later field.
        if (in.readInt() == 1) {
            this.id = in.readString();
        }
        if (in.readInt() == 1){
            this.title = in.readString();
        }
        if (in.readInt() == 1){
            this.subtitle = in.readString();
        }
        if (in.readInt() == 1){
            this.number = in.readString();
        }
        if (in.readInt() == 1){
            this.note = in.readString();
        }
        // visible starts false, so only a 1 sets it.
        if (in.readInt() == 1) {
            this.visible = true;
        }
    }

    public static final Parcelable.Creator<DirectoryField> CREATOR = new Parcelable.Creator<DirectoryField>() {
        public DirectoryField createFromParcel(Parcel in) {
            return new DirectoryField(in);
        }

        public DirectoryField[] newArray(int size) {
            return new DirectoryField[size];
        }
    };
}
