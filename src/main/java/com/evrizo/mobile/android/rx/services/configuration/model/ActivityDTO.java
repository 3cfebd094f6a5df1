/*
 * Gson target for one configured activity entry.
 */
package com.evrizo.mobile.android.rx.services.configuration.model;

import com.google.gson.annotations.SerializedName;

public class ActivityDTO {
    @SerializedName("available")
    public boolean available;
    /**
     * The JSON key "default" is a Java keyword, so the field carries a trailing underscore.
     */
    @SerializedName("default")
    public boolean default_;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("stateName")
    public String stateName;
}
