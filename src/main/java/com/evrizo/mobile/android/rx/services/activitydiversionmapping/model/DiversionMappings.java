/*
 * Gson wrapper whose diversion-mapping key holds the mappings. The list starts as an empty
 * ArrayList rather than null.
 */
package com.evrizo.mobile.android.rx.services.activitydiversionmapping.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DiversionMappings {

    @SerializedName("diversion-mapping")
    public List<DiversionMapping> diversionMappingList = new ArrayList<>();
}
