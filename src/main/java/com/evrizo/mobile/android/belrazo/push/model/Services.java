package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * Groups the three service entries, none of which has a getter.
 */
public class Services {

    @c_2("appinvite_service")
    @a_2
    private AppinviteService appinviteService;
    @c_2("ads_service")
    @a_2
    private AdsService adsService;
    @c_2("analytics_service")
    @a_2
    private AnalyticsService analyticsService;

}
