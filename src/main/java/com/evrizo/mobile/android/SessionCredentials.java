/*
 * Holds the ticket, user id and server address that identify a session, plus a VoIP flag, usually
 * filled from app settings. equals compares only the three strings with TextUtils.equals, which
 * treats null and "" as different. As a result, an instance built from settings with "" defaults
 * does not equal one made by the no-arg constructor, whose fields are null. isEmpty treats null
 * and "" alike.
 */
package com.evrizo.mobile.android;

import android.text.TextUtils;

public class SessionCredentials {
    private String ticket;
    private String userId;
    private String serverAddress;
    /**
     * Defaults to true, so the no-arg constructor and a null settings object both report VoIP as
     * enabled.
     */
    private boolean voipEnabled = true;

    public String getServerAddress() {
        return serverAddress;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * True only when all three fields are null or empty; one non-empty field makes it false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(ticket) && TextUtils.isEmpty(userId) && TextUtils.isEmpty(serverAddress);
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Ticket, server address and user id must each match; the VoIP flag is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof  SessionCredentials)) {
            return false;
        }
        SessionCredentials object = (SessionCredentials) obj;
        if (!TextUtils.equals(this.ticket, object.getTicket())) {
            return false;
        }
        if (!TextUtils.equals(this.serverAddress, object.getServerAddress())) {
            return false;
        }
        if (!TextUtils.equals(this.userId, object.getUserId())) {
            return false;
        }
        return true;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Ticket, user id and server address come from settings, defaulting to "". A null appSettings
     * leaves every field null.
     */
    public SessionCredentials(AppSettings appSettings) {
        if (appSettings != null) {
            ticket = appSettings.getString(AppSettings.SettingKey.Ticket, "");
            userId = appSettings.getString(AppSettings.SettingKey.ticket_bound_to_device, "");
            serverAddress = appSettings.getString(AppSettings.SettingKey.ServerAddress, "");
            voipEnabled = !appSettings.getBoolean(AppSettings.SettingKey.VoipDisabled, false);
        }
    }

    /**
     * False when the settings this was read from had VoIP turned off. Not part of equals.
     */
    public boolean isVoipEnabled() {
        return voipEnabled;
    }

    public SessionCredentials() {
    }
}
