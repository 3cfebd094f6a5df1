package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonField;

public class PresenceEventsDTO {
    @JsonField("calendar-sync-end-date")
    private String calendarSyncEndDate;
    @JsonField("calendar-sync-status")
    private String calendarSyncStatus;
    /**
     * Starts as an empty list rather than null.
     */
    @JsonField("presence")
    private List<PresenceEventDTO> presence= new ArrayList<>();
}
