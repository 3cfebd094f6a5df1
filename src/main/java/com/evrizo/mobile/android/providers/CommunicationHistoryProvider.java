/*
 * Exposes call history under its own content authority by forwarding every request to
 * ContactsProvider through the content resolver, so it stores no rows itself. A static UriMatcher
 * maps the path segments history, missed_calls, voicemails and history_raw to integer codes. Each
 * operation switches on that code to pick the ContactsProvider URI it calls. Reads use a separate
 * ContactsProvider URI per path. Writes from the history, missed-call and voicemail paths all go
 * to the full history URI, so only their selection decides which rows are touched.
 */
package com.evrizo.mobile.android.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CommunicationHistoryProvider extends ContentProvider {
    public static enum CallType {
        MISSED_CALL,
        INCOMING_CALL,
        OUTGOING_CALL,
        VOICEMAIL,
        FAX,
        RECORDING,
        IM
    }

    /**
     * Filled once in the static block below. match returns NO_MATCH (-1) for any other authority
     * or path, and no switch here lists -1 as a case.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Codes returned by uriMatcher.match; every switch in this class keys on them.
     */
    private static final int HISTORY = 1;
    private static final int MISSED_CALLS = 2;
    private static final int VOICEMAILS = 3;
    private static final int HISTORY_RAW = 4;

    /**
     * The authority and paths in these public URIs are the same strings registered with uriMatcher
     * below, so a change to one must be made in both places.
     */
    public static final Uri HISTORY_URI =
            Uri.parse("content://com.evrizo.mobile.android.tele2latvia.communication_history/history");
    public static final Uri missedCallsUri =
            Uri.parse("content://com.evrizo.mobile.android.tele2latvia.communication_history/missed_calls");
    public static final Uri voicemailsUri =
            Uri.parse("content://com.evrizo.mobile.android.tele2latvia.communication_history/voicemails");
    public static final Uri historyRawUri =
            Uri.parse("content://com.evrizo.mobile.android.tele2latvia.communication_history/history_raw");

    static {
        // With NO_MATCH as the root code, a URI that matches none of the four registered paths
        // yields NO_MATCH rather than one of the codes.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.evrizo.mobile.android.tele2latvia.communication_history",
                "history", HISTORY);
        uriMatcher.addURI("com.evrizo.mobile.android.tele2latvia.communication_history",
                "missed_calls", MISSED_CALLS);
        uriMatcher.addURI("com.evrizo.mobile.android.tele2latvia.communication_history",
                "voicemails", VOICEMAILS);
        uriMatcher.addURI("com.evrizo.mobile.android.tele2latvia.communication_history",
                "history_raw", HISTORY_RAW);
    }

    /**
     * Returns the row count reported by ContactsProvider. History, missed calls and voicemails all
     * delete through HISTORY_URI, so selection alone narrows the rows; history_raw deletes through
     * HISTORY_RAW_URI. An unmatched URI reaches no case, forwards nothing and returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case HISTORY:
            case MISSED_CALLS:
            case VOICEMAILS:
                count = getContext().getContentResolver().delete(
                        ContactsProvider.HISTORY_URI, selection, selectionArgs);
                break;
            case HISTORY_RAW:
                count = getContext().getContentResolver().delete(
                        ContactsProvider.HISTORY_RAW_URI, selection, selectionArgs);
                break;
        }
        return count;
    }

    /**
     * Every known path reports a vnd.android.cursor.dir type, meaning a cursor of many rows. An
     * unmatched URI leaves type at null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case HISTORY:
                type = "vnd.android.cursor.dir/vnd.evrizo.history";
                break;
            case MISSED_CALLS:
                type = "vnd.android.cursor.dir/vnd.evrizo.history.missed_calls";
                break;
            case VOICEMAILS:
                type = "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
                break;
            case HISTORY_RAW:
                type = "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
                break;
        }
        return type;
    }

    /**
     * The uri argument is not consulted: every insert goes to ContactsProvider.HISTORY_URI, and
     * the Uri handed back is whatever ContactsProvider returns.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues valuesToInsert;
        // The values are copied into a fresh ContentValues, and null becomes an empty set, so the
        // forwarded insert always receives a non-null object.
        if (values != null) {
            valuesToInsert = new ContentValues(values);
        } else {
            valuesToInsert = new ContentValues();
        }
        return getContext().getContentResolver().insert(ContactsProvider.HISTORY_URI, valuesToInsert);
    }

    /**
     * No setup is needed, since all storage sits behind ContactsProvider and is reached through
     * getContext() on each call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Each readable path queries its own ContactsProvider URI. history_raw and unmatched URIs fall
     * to the default case and throw IllegalArgumentException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int sqlActionType = uriMatcher.match(uri);
        Cursor cursor;
        switch (sqlActionType) {
            case HISTORY:
                cursor = getContext().getContentResolver().query(
                        ContactsProvider.HISTORY_URI, projection, selection, selectionArgs, sortOrder);
                // All three cases register HISTORY_URI as the notification URI. A change signalled
                // on the full history therefore refreshes cursors opened on missed calls or
                // voicemails as well.
                cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.HISTORY_URI);
                break;
            case MISSED_CALLS:
                cursor = getContext().getContentResolver().query(
                        ContactsProvider.MISSED_CALLS_URI, projection, selection, selectionArgs, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.HISTORY_URI);
                break;
            case VOICEMAILS:
                cursor = getContext().getContentResolver().query(
                        ContactsProvider.VOICEMAILS_URI, projection, selection, selectionArgs, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.HISTORY_URI);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return cursor;
    }

    /**
     * As with delete, the three history paths update through HISTORY_URI. history_raw and
     * unmatched URIs fall through without forwarding and return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case HISTORY:
            case MISSED_CALLS:
            case VOICEMAILS:
                count = getContext().getContentResolver().update(
                        ContactsProvider.HISTORY_URI, values, selection, selectionArgs);
                break;
        }

        return count;
    }
}
