/*
 * Gson target for the activities object of a configuration; the "activity" array fills a list that
 * starts empty.
 */
package com.evrizo.mobile.android.rx.services.configuration.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ActivitiesDTO {
    @SerializedName("activity")
    public List<ActivityDTO> activityDTOList = new ArrayList<ActivityDTO>();
}
