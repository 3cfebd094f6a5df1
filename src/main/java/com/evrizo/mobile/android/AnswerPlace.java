/*
 * Holds a place's name and address and carries them across a Parcel, writing both strings in order
 * and reading them back in that order through the Parcel constructor that CREATOR calls.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerPlace implements Parcelable {

    private String name = null;
    private String address = null;

    public AnswerPlace(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: name first, then address. writeString also
        // accepts null, so either field may be unset.
        dest.writeString(this.name);
        dest.writeString(this.address);
    }

    public AnswerPlace(Parcel in){
        this.name = in.readString();
        this.address = in.readString();
    }

    public AnswerPlace(String name, String address){
        this.name = name;
        this.address = address;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public AnswerPlace createFromParcel(Parcel in) {
            return new AnswerPlace(in);
        }

        public AnswerPlace[] newArray(int size) {
            return new AnswerPlace[size];
        }
    };
}
