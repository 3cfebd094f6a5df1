/*
 * Gson target for one presence entry with a time span, access strings, priority and flags;
 * "dt-start" and "dt-end" stay raw strings.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import com.google.gson.annotations.SerializedName;

public class PresenceEventDTO {
    @SerializedName("activity")
    private String activity;
    @SerializedName("activityAccess")
    private String activityAccess;
    @SerializedName("busyType")
    private String busyType;
    /**
     * Has no SerializedName, so Gson binds it by its field name.
     */
    private boolean deleted;
    @SerializedName("dt-end")
    private String dtEnd;
    @SerializedName("dt-start")
    private String dtStart;
    @SerializedName("futurePresenceAccess")
    private String futurePresenceAccess;
    @SerializedName("modifiable")
    private boolean modifiable;
    @SerializedName("noteAccess")
    private String noteAccess;
    @SerializedName("presenceId")
    private String presenceId;
    @SerializedName("priority")
    private int priority;
    /**
     * "private" is a Java keyword, hence the field name privateFlag.
     */
    @SerializedName("private")
    private boolean privateFlag;
    @SerializedName("roleAccess")
    private String roleAccess;
    @SerializedName("source")
    private String source;
}
