/*
 * Gson target for presence entries plus calendar sync status and end date; the presence list
 * starts empty, never null when absent.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PresenceEventsDTO {
    @SerializedName("calendar-sync-end-date")
    private String calendarSyncEndDate;
    @SerializedName("calendar-sync-status")
    private String calendarSyncStatus;
    @SerializedName("presence")
    private List<PresenceEventDTO> presence= new ArrayList<>();
}
