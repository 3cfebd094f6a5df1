/*
 * Describes one warning entry of an error payload with the same four Gson-named strings as Field,
 * and moves it through a Parcel. Values travel by position, so the constructor must read
 * fieldName, code, description and name in the exact order writeToParcel writes them, or each
 * string lands in a neighbouring field.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Warning
        implements Parcelable {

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
     * Android looks up this static CREATOR when EventError reads its warning list, and the
     * protected constructor rebuilds each entry.
     */
    public static final Creator<Warning> CREATOR = new Creator<Warning>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Warning createFromParcel(Parcel in) {
            return new Warning(in);
        }

        public Warning[] newArray(int size) {
            return (new Warning[size]);
        }

    }
            ;

    /**
     * readValue returns null for a null written by writeValue, so values absent from the JSON
     * survive the trip.
     */
    protected Warning(Parcel in) {
        this.fieldName = ((String) in.readValue((String.class.getClassLoader())));
        this.code = ((String) in.readValue((String.class.getClassLoader())));
        this.description = ((String) in.readValue((String.class.getClassLoader())));
        this.name = ((String) in.readValue((String.class.getClassLoader())));
    }

    public Warning() {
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
        dest.writeValue(fieldName);
        dest.writeValue(code);
        dest.writeValue(description);
        dest.writeValue(name);
    }
}
