package com.evrizo.mobile.android.rx.services.contacts.model;

import serialization.JsonField;

public class PresenceEventDTO {
    @JsonField("activity")
    private String activity;
    @JsonField("activityAccess")
    private String activityAccess;
    @JsonField("busyType")
    private String busyType;
    private boolean deleted;
    /**
     * The hyphenated keys dt-end and dt-start map to the camel-case fields dtEnd and dtStart.
     */
    @JsonField("dt-end")
    private String dtEnd;
    @JsonField("dt-start")
    private String dtStart;
    @JsonField("futurePresenceAccess")
    private String futurePresenceAccess;
    @JsonField("modifiable")
    private boolean modifiable;
    @JsonField("noteAccess")
    private String noteAccess;
    @JsonField("presenceId")
    private String presenceId;
    @JsonField("priority")
    private int priority;
    @JsonField("private")
    private boolean privateFlag;
    @JsonField("roleAccess")
    private String roleAccess;
    @JsonField("source")
    private String source;
}
