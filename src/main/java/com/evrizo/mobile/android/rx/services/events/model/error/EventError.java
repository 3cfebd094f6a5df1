/*
 * Holds an error payload that Gson maps from the keys field, warning and generated-id, and carries
 * it between Android components as a Parcelable. A Parcel has no field names, so writeToParcel and
 * the Parcel constructor must handle the two lists and the id in the same order.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventError implements Parcelable {


    @Expose
    @SerializedName("field")
    private List<Field> field = null;
    @Expose
    @SerializedName("warning")
    private List<Warning> warning = null;
    @Expose
    @SerializedName("generated-id")
    private String generatedId;

    /**
     * Parcelable rebuilds instances through this static CREATOR, which passes the Parcel to the
     * protected constructor.
     */
    public final static Creator<EventError> CREATOR = new Creator<EventError>() {
        @SuppressWarnings({
                "unchecked"
        })
        public EventError createFromParcel(Parcel in) {
            return new EventError(in);
        }

        public EventError[] newArray(int size) {
            return (new EventError[size]);
        }
    };

    protected EventError(Parcel in) {
        // readList fills the given list, so it has to exist first
        this.field = new ArrayList<>();
        // Field's class loader lets readList rebuild the Field items that writeList wrote. A null
        // list written there comes back empty, not null.
        in.readList(this.field, (com.evrizo.mobile.android.rx.services.events.model.error.Field.class.getClassLoader()));
        this.warning = new ArrayList<>();
        in.readList(this.warning, (com.evrizo.mobile.android.rx.services.events.model.error.Warning.class.getClassLoader()));
        this.generatedId = ((String) in.readValue((String.class.getClassLoader())));
    }

    public EventError() {
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("field", field).add("warning", warning).add("generatedId", generatedId).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(field);
        dest.writeList(warning);
        dest.writeValue(generatedId);
    }


}
