/*
 * Builds the server endpoint URIs the app calls. Each builder reads its settings anew through
 * AppSettings on every call: server address, user domain, user name and ticket. Most builders
 * first require a non-empty domain, server address and ticket. They then parse the server address
 * plus a fixed API path, append domain and user name as path segments, and add jsonver=2 as a
 * query. On missing settings most builders return null and a few return Uri.EMPTY, so each caller
 * must test for the value its builder gives. The same ticket also feeds the Bearer authorization
 * header.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class ApiUrls {
    /**
     * Reads the ticket on every call, so a ticket stored later is picked up without rebuilding
     * anything; the result is meant as the value of an HTTP Authorization header.
     */
    public static String getAuthorizationHeader(){
        return "Bearer " + getTicket();
    }

    public static Uri getRecordingUri(String id) {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/call/recording/v1/" + id + "/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName()).build();
    }

    /**
     * Each AppSettings getter here falls back to an empty string, so the TextUtils.isEmpty guards
     * treat an unset value the same as an empty one.
     */
    public static String getUserDomain(){
        return AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
    }
    public static String getServerAddress(){
        return AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "");
    }

    /**
     * Unlike the other getters, this reads the EngineSettings shared preferences directly under
     * key server/instance and gives null, not an empty string, when unset; getMvoipSipInstanceUri
     * uses it in both its guard and its path.
     */
    public static String getServerInstance(){
        return EvrizoApplication.getInstance()
                .getSharedPreferences("EngineSettings", Context.MODE_PRIVATE)
                .getString("server/instance", null);
    }
    public static String getTicket(){
        return AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
    }
    public static String getUserName(){
        return AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, "");
    }

    /**
     * Query key that most builders add with value 2; getRecordingUri, getCallStateSseUri and
     * getDeviceActivationUri leave it off.
     */
    private static String versionParam = "jsonver";

    public static Uri getAcdAttendantGroupUri(){
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/user/acd-attendant-group/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getActivityDiversionMappingUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/activitydiversionmapping/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getAddressBookUri() {
        // Returns Uri.EMPTY rather than null when a setting is missing. The guard still requires
        // domain and ticket even though the path carries neither domain nor user.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return Uri.EMPTY;
        String api = "/api/mobile/v1/addressbook/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getUserLineUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/user/line/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getBuddyListUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/buddy_list/";
        Uri out = Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
        return out;
    }

    /**
     * This builder adds no jsonver query, unlike most of its neighbours.
     */
    public static Uri getCallStateSseUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/call/state/v1/sse/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName()).build();
    }

    public static Uri getRecordingsUri() {
        String api = "/api/call/recording/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getCollaborationUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/collaboration/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getCommunicationLogUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/communicationlog/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getConferenceUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/conference/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }
    public static Uri getCurrentCallsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/calls/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath("current").appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }
    public static Uri getCallsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/calls/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    /**
     * The path holds the callId and the server instance, not the domain or user. The guard also
     * covers getServerInstance, which may be null.
     */
    public static Uri getMvoipSipInstanceUri(String callId) {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()) || TextUtils.isEmpty(getServerInstance()))
            return Uri.EMPTY;
        String api = "/api/calls/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(callId).appendPath("mvoip")
        .appendPath("sip-instances").appendPath(getServerInstance())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getUserConfigUri() {
        // Only domain and server address are required here, so this URI can be built before any
        // ticket is stored.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()))
            return null;
        String api = "/api/config/user/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getUserLinksUri() {
        // Like getAddressBookUri and getDiversionUri, this signals missing settings with Uri.EMPTY
        // instead of null.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return Uri.EMPTY;
        String api = "/api/config/v1/user/links/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getContactsInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/contacts/info/";
        // Only the domain is appended here, not the user name.
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getContactsListUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/contacts/list/";
        Uri out = Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
        return out;
    }

    public static Uri getContactsUpdateUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/contacts/update/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getContactsInfoV1Uri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/contacts/v1/info/";
        // The path carries neither domain nor user, yet the guard still needs domain, server
        // address and ticket.
        return Uri.parse(getServerAddress() + api).buildUpon().appendQueryParameter(versionParam,"2").build();
    }
    public static Uri getContactsInfoForUserUri(){
        Uri base = getContactsInfoV1Uri();
        if (base==null)
            return null;
        return base.buildUpon().appendPath(getUserDomain()).build();
    }
    public static Uri getDeviceActivationUri(String address) {
        if (TextUtils.isEmpty(address))
            return Uri.EMPTY;
        String api = "/api/device/activation";
        Uri out = Uri.parse(address + api).buildUpon().build();
        return out;
    }

    public static Uri getDistGroupUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/user/distgroup/";
        // Like getContactsInfoUri, only the domain goes into the path.
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getDiversionUri() {
        // Returns Uri.EMPTY, not null, when a setting is missing.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return Uri.EMPTY;
        String api = "/api/diversion/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getEventUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/event/v1/";
        // A bare path plus the query, with no domain or user segments despite the guard requiring
        // them.
        return Uri.parse(getServerAddress() + api).buildUpon().appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getMobileConfigUri() {
        // Needs only the server address, so it can be built before domain, user or ticket are
        // known.
        if (TextUtils.isEmpty(getServerAddress()))
            return null;
        String api = "/api/mobile/config/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getVoipSettingsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/mobile/voip/settings";
        return Uri.parse(getServerAddress() + api).buildUpon().appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getPersonalContactsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/personal_contacts/user/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();

    }


    public static Uri getPresenceShortcutUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/presence/shortcut/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }

    public static Uri getUserInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) ||
                TextUtils.isEmpty(getTicket()))
            return null;
        String api = "/api/user/info/";
        return Uri.parse(getServerAddress() + api).buildUpon().appendPath(getUserDomain()).appendPath(getUserName())
                .appendQueryParameter(versionParam,"2").build();
    }
}
