/*
 * Describes one field-level entry of an error payload as four strings named for Gson, and moves it
 * through a Parcel. The constructor reads fieldName, code, description and name in the order
 * writeToParcel writes them. Changing one side without the other shifts every value into the wrong
 * field.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Field
        implements Parcelable {

    public static final Creator<Field> CREATOR = new Creator<Field>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        public Field[] newArray(int size) {
            return (new Field[size]);
        }

    }
            ;
    @Expose
    @SerializedName("fieldName")
    private String fieldName;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * writeValue and readValue tag each value with its type, so a null string written here comes
     * back as null.
     */
    protected Field(Parcel in) {
        this.fieldName = ((String) in.readValue((String.class.getClassLoader())));
        this.code = ((String) in.readValue((String.class.getClassLoader())));
        this.description = ((String) in.readValue((String.class.getClassLoader())));
        this.name = ((String) in.readValue((String.class.getClassLoader())));
    }

    public Field() {
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("fieldName", fieldName).add("code", code).add("description", description).add("name", name).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that the Parcel constructor reads back.
        dest.writeValue(fieldName);
        dest.writeValue(code);
        dest.writeValue(description);
        dest.writeValue(name);
    }

}
