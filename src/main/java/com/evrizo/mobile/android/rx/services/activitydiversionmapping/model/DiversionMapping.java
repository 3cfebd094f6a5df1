/*
 * Gson model that pairs an activity id with a phone number under the JSON keys activityId and
 * phoneNumber.
 */
package com.evrizo.mobile.android.rx.services.activitydiversionmapping.model;

import com.google.gson.annotations.SerializedName;

public class DiversionMapping {

    @SerializedName("activityId")
    public String activityId;
    @SerializedName("phoneNumber")
    public String phoneNumber;

    public DiversionMapping(String activityId, String phoneNumber) {
        this.activityId = activityId;
        this.phoneNumber = phoneNumber;
    }
}
