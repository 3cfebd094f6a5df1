/*
 * Gson model grouping the appinvite, ads and analytics service entries of a client, each holding
 * its own status.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Services {

    @SerializedName("appinvite_service")
    @Expose
    private AppinviteService appinviteService;
    @SerializedName("ads_service")
    @Expose
    private AdsService adsService;
    @SerializedName("analytics_service")
    @Expose
    private AnalyticsService analyticsService;

}
