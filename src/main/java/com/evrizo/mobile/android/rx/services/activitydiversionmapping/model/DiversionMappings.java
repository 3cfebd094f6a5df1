package com.evrizo.mobile.android.rx.services.activitydiversionmapping.model;

import java.util.ArrayList;
import java.util.List;

import wb.c_2;

public class DiversionMappings {

    /**
     * Starts as an empty list, so it can be iterated before anything is added.
     */
    @c_2("diversion-mapping")
    public List<DiversionMapping> diversionMappingList = new ArrayList<>();
}
