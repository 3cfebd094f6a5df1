package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * Holds a nullable Integer status, which no accessor exposes.
 */
public class AnalyticsService {

    @c_2("status")
    @a_2
    private Integer status;

}
