/*
 * Gson model for an analytics entry that keeps only the integer read from "status".
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnalyticsService {

    @SerializedName("status")
    @Expose
    private Integer status;

}
