package com.evrizo.mobile.android.rx.services.activitydiversionmapping.model;

import wb.c_2;

public class DiversionMapping {

    @c_2("activityId")
    public String activityId;
    @c_2("phoneNumber")
    public String phoneNumber;

    /**
     * No checks here; either field may be null.
     */
    public DiversionMapping(String activityId, String phoneNumber) {
        this.activityId = activityId;
        this.phoneNumber = phoneNumber;
    }
}
