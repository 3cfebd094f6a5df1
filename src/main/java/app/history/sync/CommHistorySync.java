/*
 * Keeps the local communication history (calls, voicemails, recordings) in step with a server
 * endpoint using blocking Volley requests. performSync is the entry point. It fills in default
 * item types, then either hands a delete, read or played action to deleteItems, markSeen or
 * markPlayed, or builds a GET query with buildQueryUri, waits up to 30 seconds and passes the
 * parsed rows to applyRemoteItems. applyRemoteItems merges those rows into the history provider,
 * adds placeholder contacts, and counts new unseen missed calls and voicemails against a persisted
 * set of already-notified ids, then shows one notification or updates badges. Every server action
 * changes local rows only after its request future returns, and all methods are driven by keys in
 * the same Bundle.
 */
package app.history.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.ApiUrls;

import badge.BadgeSettings;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.JsonBodyRequest;
import app.network.StringRequest;

/*
 * History Syncer
 * Syncs the communication history log with the server.
 */
class CommHistorySync {

    /**
     * Reads only the itemId column. getEarliestTime and getSinceValue both use it, so what they
     * return is the itemId of a row chosen by startTime order, not a time value.
     */
    private static final String[] itemIdProjection = new String[] {"itemId"};
    /**
     * Set lazily by getInstance and reused for every later call.
     */
    private static CommHistorySync instance = null;

    /**
     * Private, so the class can only be obtained through getInstance.
     */
    private CommHistorySync() {
    }

    /**
     * Resolves to the application object on every call instead of keeping a reference, so provider
     * access always goes through the application's content resolver.
     */
    private Context getContext() {
        return EvrizoApplication.getInstance();
    }

    /**
     * Merges server rows into the history table. Each ContentValues is either a control row (it
     * has the key general) or a history item. The method is synchronized on the shared instance so
     * two merges cannot interleave their state marking, notified-set edits and counts.
     */
    private synchronized void applyRemoteItems(ArrayList<ContentValues> remoteItemsValues,
            SyncResult syncResult, Bundle bundle) {

        final ContentResolver providerClient = getContext().getContentResolver();

        // Mark all local items as old
        ContentValues valuesForCleaning = new ContentValues();
        // Each merged row is later written with sync_state "updated", so after a full pass the
        // rows still marked "old" are the ones the response did not contain.
        valuesForCleaning.put("sync_state", "old");

        // Marking only happens for a request with no olderThan, since or contactId key. Paged and
        // per-contact requests, and a null bundle, leave existing sync states as they are.
        if (bundle != null && !bundle.containsKey("olderThan") &&
                !bundle.containsKey("since") &&
                !bundle.containsKey("contactId")) {
            // With an explicit itemType only that type's rows are marked. performSync only adds
            // the indexed itemType0..n keys, so a default sync takes the else branch and marks
            // every row.
            if (bundle.containsKey("itemType")) {
                providerClient.update(CommunicationHistoryProvider.HISTORY_URI, valuesForCleaning,
                        "itemType = ?",
                        new String[] {bundle.getString("itemType")});
            }
            else {
                providerClient.update(CommunicationHistoryProvider.HISTORY_URI, valuesForCleaning, null, null);
            }
        }

        // These hold the type and name of the last unseen item inserted. msgType is overwritten
        // from the set sizes before it is used for a notification.
        String displayName = "";
        String msgType = "";

        // Ids already notified in earlier syncs. The loop adds to and removes from this set, and
        // it is saved back at the end, so an item is counted only in the sync where it first
        // appears unseen.
        Set<String> notifiedList = NotificationHandler.getInstance(getContext()).getHistory().getCallLogs();
        Logger2.debug("ComHistSync", "notifiedList : " + notifiedList);
        Iterator<ContentValues> iterator = remoteItemsValues.iterator();

        // Ids of unseen missed calls and voicemails found new in this pass. tempNames maps each id
        // to its display name for the single-notification case.
        Set<String> tempMCallList = new HashSet<String>();
        Set<String> tempVMailList = new HashSet<String>();
        Map<String, String> tempNames = new HashMap<String, String>();

        while (iterator.hasNext()) {
            ContentValues values = iterator.next();

            //Check if its a message to take some actions
            if (values.containsKey("general")) {
                // hintCount is compared with the number of item rows, which is the list size minus
                // this control row. Example: hintCount 50 and 31 rows gives 50 > 30, so
                // moreRecordsToGet is set. A missing or non-integer value throws on unboxing, is
                // swallowed, and leaves the flag unchanged.
                if(values.containsKey("hintCount")) {
                    try {
                        int hint_count = values.getAsInteger("hintCount");
                        if (hint_count > (remoteItemsValues.size() -1)) {
                            syncResult.moreRecordsToGet = true;
                        }
                    } catch(Exception e) {
                        // do nothing
                    }
                }

                // Only the exact string "true" triggers the flush. The flush deletes every raw
                // history row, because the selection is null.
                if (values.containsKey("flushCache")) {
                    if ("true".equals(values.getAsString("flushCache"))) {
                        Logger2.error("ComHistSync", "flush cache");
                        providerClient.delete(ContactsProvider.HISTORY_RAW_URI, null, null);

                    }
                }
                // Control rows are never written to the history table and never counted in the
                // stats.
                continue;
            }

            // Set before the update or insert so the written row replaces the "old" mark with
            // "updated".
            values.put("sync_state", "updated");

            String contactId = null;
            // contactId is assigned inside the condition. A missing or empty value skips contact
            // creation, and the item is still merged.
            if (values.containsKey("contactId")
                    && !TextUtils.isEmpty(contactId = values.getAsString("contactId"))) {
                //insert to contact raw table
                final Uri rawUri = ContactsProvider.RAW_CONTACTS_URI;
                final String contactIdCondition = "id = ?";
                int contactCount = 0;
                // Counts raw contacts that already have this id. A null cursor counts as zero,
                // which leads to an insert attempt.
                Cursor contactCursor = providerClient.query(rawUri, null, contactIdCondition, new String[]{contactId}, null);
                if (contactCursor != null) {
                    contactCount = contactCursor.getCount();
                    contactCursor.close();
                }
                // The placeholder contact takes its name and number from the history item, gets
                // version "1" for image and vcard, and has both sync states set to UPDATING.
                if (contactCount == 0) {
                    ContentValues contactItem = new ContentValues();
                    contactItem.put("id", contactId);
                    contactItem.put("fname", values.getAsString("displayName"));
                    contactItem.put("pnumber", values.getAsString("number"));
                    contactItem.put("imgver", "1");
                    contactItem.put("vcaver", "1");
                    contactItem.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    contactItem.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                    // If the insert hits a constraint, for example a contact with the same id that
                    // the count did not find, the error is logged and the merge carries on.
                    try {
                        providerClient.insert(ContactsProvider.CONTACTS_URI, contactItem);
                    } catch (SQLiteConstraintException exception) {
                        Logger2.debug("evrizo.debug",exception.getMessage());
                    }
                }
            }

            final String isSeen = values.getAsString("isSeen");
            final String itemType = values.getAsString("itemType");
            // These values are read before the write. The update matches on itemId, and an update
            // that touches no row means the item is new locally.
            final String itemId = values.getAsString("itemId");

            // We will update the call log
            int updatedCount = providerClient.update(CommunicationHistoryProvider.HISTORY_URI, values,
                    "itemId = ?",
                    new String[] {itemId});

            // If no row was updated we then create a new
            // entry
            if (updatedCount < 1) {
                Uri insertItemUri = null;

                // An item with an empty or missing itemType is neither inserted nor counted, and
                // it adds nothing to the stats.
                String iType = values.getAsString("itemType");

                if (!TextUtils.isEmpty(iType)) {
                    insertItemUri = providerClient.insert(CommunicationHistoryProvider.HISTORY_URI, values);

                    // Only the exact string "false" counts as unseen. Null or any other value goes
                    // to the else branch, which drops the id from the notified set.
                    if ("false".equals(isSeen)) {
                        // the name is kept per counted item; the single notification uses the counted one
                        msgType = itemType;
                        // Falls back to the number when no display name was sent.
                        displayName = values.getAsString("displayName");

                        if (TextUtils.isEmpty(displayName)) {
                            displayName = values.getAsString("number");
                        }

                        // An id already in the notified set is not counted again. itemType is
                        // non-null here because iType was checked, and uppercasing lets
                        // "missed_call" match MISSED_CALL.
                        if (!notifiedList.contains(itemId) &&
                                CommunicationHistoryProvider.CallType.MISSED_CALL.name()
                                        .equals(itemType.toUpperCase())) {
                            tempMCallList.add(itemId);
                            tempNames.put(itemId, displayName);

                        } else if (!notifiedList.contains(itemId) &&
                                CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(
                                        itemType.toUpperCase())) {
                            tempVMailList.add(itemId);
                            tempNames.put(itemId, displayName);
                        }

                    } else {
                        // already seen, so drop it from the local notification list
                        notifiedList.remove(itemId);

                    }

                    // A null URI from the provider counts as a skipped entry, not an insert.
                    if (insertItemUri != null) {
                        syncResult.stats.numInserts++;
                    } else {
                        syncResult.stats.numSkippedEntries++;
                    }
                }

            } else {
                // The row already existed locally, so it counts as an update and never as a new
                // notification.
                syncResult.stats.numUpdates++;
                // An item seen on the server is removed from the notified set so the saved set
                // does not keep it.
                if (notifiedList.contains(itemId) && "true".equals(isSeen)) {
                    notifiedList.remove(itemId);
                }
                // containsKey is checked before getAsBoolean, and an empty itemId is excluded. A
                // hidden item is taken out of the pending missed-call set.
                if (values.containsKey("hidden") &&
                        values.getAsBoolean("hidden")
                        && !TextUtils.isEmpty(itemId)) {
                    tempMCallList.remove(itemId);
                }
            }
        }

        // New ids join the notified set before it is saved, so the next sync treats them as
        // already notified.
        notifiedList.addAll(tempMCallList);
        notifiedList.addAll(tempVMailList);

        int totalNewVMail = tempVMailList.size();
        int totalNewMissed = tempMCallList.size();

        // Exactly one new item gives a named single notification. Any other total goes to
        // updateBadges. Examples: 1 missed and 0 voicemails shows a MISSED_CALL notification; 2
        // missed and 1 voicemail calls updateBadges(2, 1); 0 and 0 calls updateBadges, which does
        // nothing.
        if (totalNewMissed + totalNewVMail == 1) {
            // Exactly one of the two sets holds one id, and this takes it from whichever set is
            // non-empty.
            String countedId = totalNewMissed == 1
                    ? tempMCallList.iterator().next() : tempVMailList.iterator().next();
            msgType = totalNewMissed == 1
                    ? CommunicationHistoryProvider.CallType.MISSED_CALL.name()
                    : CommunicationHistoryProvider.CallType.VOICEMAIL.name();
            showNotification(tempNames.get(countedId), msgType);
        } else {
            updateBadges(totalNewMissed, totalNewVMail);
        }

        // Observers are notified once, after all rows are written.
        providerClient.notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);

        Logger2.debug("ComHistSync", "notifiedList saving back : " + notifiedList);
        NotificationHandler.getInstance(getContext()).getHistory().saveCallLogs(notifiedList);
    }


    /**
     * Builds the GET URI from bundle keys, adding a parameter only for keys with non-empty values.
     * Calls from performSync always carry type_count or itemType, so the limit=30 default is used
     * only for an empty bundle.
     */
    private Uri buildQueryUri(Uri uri, Bundle bundle) {
        Uri.Builder builder = uri.buildUpon();
        if (!bundle.isEmpty()) {
            if (bundle.containsKey("limit") && bundle.getString("limit") != null
                    && !"".equals(bundle.getString("limit"))) {
                builder.appendQueryParameter("limit", bundle.getString("limit"));
            }
            if (bundle.containsKey("contactId") && bundle.getString("contactId") != null
                    && !"".equals(bundle.getString("contactId"))) {
                builder.appendQueryParameter("contactId", bundle.getString("contactId"));
            }

            // A single itemType and the indexed itemType0..n keys both become repeated itemType
            // parameters. Example: the defaults from performSync, type_count 5, add five itemType
            // parameters.
            if (bundle.containsKey("itemType") && bundle.getString("itemType") != null
                    && !"".equals(bundle.getString("itemType"))) {
                builder.appendQueryParameter("itemType",
                        bundle.getString("itemType"));
            }

            if (bundle.containsKey("type_count")) {
                int item_type_count = bundle.getInt("type_count");

                for(int i = 0; i < item_type_count; i++) {
                    builder.appendQueryParameter("itemType",bundle.getString(
                            "itemType" + i));
                }
            }

            // A since key with an empty value is filled from getSinceValue, the itemId of the
            // newest matching local row. If nothing is found, no since parameter is sent.
            if (bundle.containsKey("since")) {
                String time = bundle.getString("since");
                if (time == null || "".equals(time)) {
                    time = getSinceValue(bundle);
                }
                if (time != null) {
                    builder.appendQueryParameter("since", time);
                }
            }

            // An empty olderThan is filled from getEarliestTime, the itemId of the oldest matching
            // local row. A null result leaves the parameter out.
            if (bundle.containsKey("olderThan")) {
                String time = bundle.getString("olderThan");
                if (time == null || "".equals(time)) {
                    time = getEarliestTime(bundle);
                }
                if (time != null) {
                    builder.appendQueryParameter("olderThan", time);
                }
            }

        } else {
            builder.appendQueryParameter("limit", "30");
        }
        return builder.build();
    }

    /**
     * Deletes on the server first and changes the local table only after the server answers within
     * 30 seconds. Item selection takes priority in this order: a single itemId, then count (itemId0..n), then type_count
     * (itemType0..n), then a single itemType.
     */
    private void deleteItems(Bundle bundle) {
        // The outer catch handles IllegalArgumentException only. Request failures are handled by
        // the inner catch.
        try {
            Uri deleteUri = ApiUrls.getCommunicationLogUri();

            // Without an endpoint the method returns before sending anything or touching local
            // rows.
            if (deleteUri == null) {
                return;
            }

            Uri.Builder builder = deleteUri.buildUpon();
            if (bundle.containsKey("itemId")) {
                builder.appendQueryParameter("itemId", bundle.getString("itemId"));

            } else if (bundle.containsKey("count")) {
                String[] item_ids = getItemIds(bundle);
                for (String id : item_ids) {
                    builder.appendQueryParameter("itemId", id);
                }

            } else if (bundle.containsKey("type_count")) {
                int item_type_count = bundle.getInt("type_count");
                String[] item_type_ids = getItemTypes(bundle);
                for (String typeid : item_type_ids) {
                    builder.appendQueryParameter("itemType", typeid);
                }

                // The updateCallItem flag is added only when the sole type is VOICEMAIL.
                if (item_type_count == 1
                        && CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(
                        bundle.getString("itemType0"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }

            } else if (bundle.containsKey("itemType")) {
                builder.appendQueryParameter("itemType",
                        bundle.getString("itemType"));
                if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            }

            // untilItemId is added whatever selection branch was taken.
            if (bundle.containsKey("untilItemId")) {
                builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
            }

            String url = builder.toString();
            // The future is both the success and the error listener, so get() below blocks the
            // calling thread until the response arrives, the request fails or the timeout passes.
            RequestFuture<String> future = RequestFuture.newFuture();

            // Will send the DELETE request
            StringRequest deleteRequest =
                    new StringRequest(Request.Method.DELETE, url, future, future);
            // Add the delete request
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(deleteRequest);
            try {
                // Reached only after the server answers. A failure or a timeout jumps to the
                // catch, and no local rows are deleted.
                Logger2.debug("CommHistorySyncService", "done delete: " + future.get(30, TimeUnit.SECONDS));
                //update raw table
                StringBuilder history_where = new StringBuilder("itemType = ?");
                // The type-based delete limits rows to itemId <= untilItemId when untilItemId is
                // given, and binds it as the second argument.
                final String untilItemId = bundle.getString("untilItemId");
                final boolean hasUntilItemId = bundle.containsKey("untilItemId") && untilItemId != null;
                if (bundle.containsKey("untilItemId")) {
                    history_where.append(hasUntilItemId ? " and itemId <= ?" : " and itemId <= NULL");
                }
                // delete_count holds the result of the most recent delete only. It decides whether
                // to notify observers after each single delete.
                int delete_count = 0;
                if (bundle.containsKey("itemId")) {
                    delete_count = getContext().getContentResolver().delete(ContactsProvider.HISTORY_RAW_URI, "itemId = ?",
                            new String[] {bundle.getString("itemId")});
                    if(delete_count > 0) {
                        Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ID  ");
                        EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                    }
                }
                else if (bundle.containsKey("count")) {
                    // Deletes each id separately and notifies observers after every delete that
                    // removed a row.
                    String[] item_ids = getItemIds(bundle);
                    for (String id : item_ids) {
                        delete_count = getContext().getContentResolver().delete(ContactsProvider.HISTORY_RAW_URI, "itemId = ?",
                                new String[] {id});
                        if(delete_count > 0) {
                            Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ID_COUNT  ");
                            EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                        }
                    }
                }
                else if (bundle.containsKey("type_count")) {
                    String[] item_type_ids = getItemTypes(bundle);
                    // Each type is deleted on its own with the shared where clause. Example: types
                    // [VOICEMAIL] and untilItemId "40" bind ["VOICEMAIL", "40"].
                    for (String typeid : item_type_ids) {
                        delete_count = getContext().getContentResolver().delete(ContactsProvider.HISTORY_RAW_URI, history_where.toString(),
                                hasUntilItemId ? new String[] {typeid, untilItemId} : new String[] {typeid});
                        if(delete_count > 0) {
                            Logger2.debug("CommHistorySyncService", "Calling notifychange : EXTRA_ITEM_TYPE_COUNT  ");
                            EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                        }
                    }
                } else {
                    // This branch covers a single itemType or no selection. It deletes only by
                    // itemId <= untilItemId, without a type filter, and always notifies observers.
                    if (untilItemId != null) {
                        getContext().getContentResolver().delete(ContactsProvider.HISTORY_RAW_URI,
                                "itemId <= ?", new String[] {untilItemId});
                    }
                    Logger2.debug("CommHistorySyncService", "Calling notifychange : ELSE {}  ");
                    EvrizoApplication.getInstance().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException exception) {
                // On failure, rows for a single itemId or a count list are reset to hidden=false
                // and sync_state "updated". Type-based selections leave local rows unchanged, and
                // DELETE_LOG_FAILED is broadcast in every case.
                Logger2.error("CommHistorySyncService", "Failed to delete: " + exception.getMessage());
                //update raw table
                ContentValues valuesForCleaning = new ContentValues();
                valuesForCleaning.put("hidden", false);
                valuesForCleaning.put("sync_state", "updated");
                if (bundle.containsKey("itemId")) {
                    getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, valuesForCleaning,
                            "itemId = ?",
                            new String[] {bundle.getString("itemId")});
                    getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
                }
                else if (bundle.containsKey("count")) {
                    String[] item_ids = getItemIds(bundle);
                    for (String id : item_ids) {
                        getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, valuesForCleaning, "itemId = ?",
                                new String[] {id});
                        getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);

                    }
                }

                Intent deleteLogFailedIntent = new Intent("DELETE_LOG_FAILED");
                getContext().sendBroadcast(deleteLogFailedIntent);
            }
        } catch (IllegalArgumentException iae) {
            // Logged with its stack trace. No local change is made and nothing is broadcast.
            Logger2.error("CommHistorySyncService", "cant reach mobileconfig");
            iae.printStackTrace();
        }
    }

    /**
     * Sends a PUT with isPlayed=true for the ids in itemId0..n (from count), then sets data5 to
     * "true" on each non-null id. Without count the request carries no itemId and no local row
     * changes. Any failure is logged and leaves local rows untouched.
     */
    private void markPlayed(Bundle bundle) {
        try {
            Uri markUri = ApiUrls.getCommunicationLogUri();

            if (markUri == null) {
                return;
            }

            Uri.Builder builder = markUri.buildUpon();

            String[] item_ids = null;
            if (bundle.containsKey("count")) {
                item_ids = getItemIds(bundle);
                for (String id : item_ids) {
                    builder.appendQueryParameter("itemId", id);
                }
            }

            builder.appendQueryParameter("isPlayed", "true");

            String url = builder.toString();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // Will send the PUT request
            JsonBodyRequest markRequest =
                    new JsonBodyRequest(Request.Method.PUT, url, new JSONObject(), future,
                            future);

            // Add the mark request
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(markRequest);
            future.get(30, TimeUnit.SECONDS);
            /*update local db*/
            ContentValues values = new ContentValues();
            values.put("data5", "true");
            if (item_ids != null && item_ids.length > 0) {
                for (String item_id:item_ids) {
                    if (item_id != null) {
                        getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values, "itemId = ?",
                                new String[] {item_id});
                    }
                }
                getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);
            }

        } catch (IllegalArgumentException | InterruptedException | ExecutionException
                | TimeoutException exception) {
            exception.printStackTrace();
            Logger2.error("CommHistorySyncService", "Failed to mark played: " + exception.getMessage());
        }
    }

    /**
     * Sends a PUT with isSeen=true for the selected items, then marks local rows seen. Only
     * untilItemId updates local rows. A request by itemId or type alone changes nothing locally
     * but still notifies observers.
     */
    private void markSeen(Bundle bundle) {
        try {
            Uri markUri = ApiUrls.getCommunicationLogUri();

            if (markUri == null) {
                return;
            }

            Uri.Builder builder = markUri.buildUpon();

            if (bundle.containsKey("itemId")) {
                // A String[] value becomes repeated itemId query parameters. Any other value is
                // read as a single string and appended as a path segment.
                if (bundle.get("itemId") instanceof String[]) {
                    String[] item_ids = bundle
                            .getStringArray("itemId");
                    if (item_ids != null) {
                        for (String id : item_ids) {
                            builder.appendQueryParameter("itemId", id);
                        }
                    }
                } else {
                    builder.appendPath(bundle.getString("itemId"));
                }
            }

            if (bundle.containsKey("untilItemId")) {
                builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
            }

            if (bundle.containsKey("type_count")) {
                int item_type_count = bundle.getInt("type_count");

                for(int i = 0; i < item_type_count; i++) {
                    builder.appendQueryParameter("itemType",bundle.getString(
                            "itemType" + i));
                }

                if (item_type_count == 1
                        && CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(
                        bundle.getString("itemType0"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }

            } else if (bundle.containsKey("itemType")) {
                builder.appendQueryParameter("itemType",
                        bundle.getString("itemType"));
                if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
                    builder.appendQueryParameter("updateCallItem", "true");
                }
            }
            builder.appendQueryParameter("isSeen", "true");

            String url = builder.toString();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            // Will send the PUT request
            JsonBodyRequest markRequest =
                    new JsonBodyRequest(Request.Method.PUT, url, new JSONObject(), future,
                            future);

            // Add the mark request
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(markRequest);
            future.get(30, TimeUnit.SECONDS);
            ContentValues values = new ContentValues();
            values.put("isSeen", "true");
            String untilItemId = bundle.getString("untilItemId");
            if (untilItemId != null) {
                // Marks seen every row whose startTime is at or before the startTime of the
                // untilItemId row, looked up in the view view_log_with_presence_and_number_type.
                getContext().getContentResolver().update(CommunicationHistoryProvider.HISTORY_URI, values,
                        "startTime <= (select startTime from view_log_with_presence_and_number_type where itemId = ? )",
                        new String[] {untilItemId});
            }
            getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.HISTORY_URI, null);


        } catch (IllegalArgumentException | InterruptedException | ExecutionException
                | TimeoutException exception) {
            Logger2.error("CommHistorySyncService", "Failed to mark seen: " + exception.getMessage());
        }
    }

    /**
     * Reads itemId0..itemId(count-1). Missing keys leave null entries, and without count the
     * result is empty. Example: count 2 gives [itemId0, itemId1]. A negative count throws
     * NegativeArraySizeException.
     */
    private String[] getItemIds(Bundle bundle) {
        String[] item_ids = new String[0];

        if (bundle.containsKey("count")) {
            int count = bundle.getInt("count");
            item_ids = new String[count];


            for (int i = 0; i < count; i++) {
                item_ids[i] = bundle.getString("itemId" + i);
            }
        }

        return item_ids;
    }
    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static CommHistorySync getInstance() {
        if (instance == null) {
            instance = new CommHistorySync();
        }
        return instance;
    }

    /**
     * Returns the itemId of the oldest row, by startTime ascending, filtered by any non-empty
     * contactId and itemType. Example: both keys set gives "contactId = ? AND itemType = ?" with
     * args [contactId, itemType]. It returns null when no row matches, the column is null or the
     * query throws.
     */
    private String getEarliestTime(Bundle bundle) {
        String timeInMilis = null;
        Vector<String> projectionValues = new Vector<String>();
        String where = null;

        if (bundle.containsKey("contactId") && bundle.getString("contactId") != null
                && !"".equals(bundle.getString("contactId"))) {
            projectionValues.add(bundle.getString("contactId"));
            where = "contactId = ?";
        }
        if (bundle.containsKey("itemType") && bundle.getString("itemType") != null
                && !"".equals(bundle.getString("itemType"))) {
            if (where == null) {
                where = "itemType = ?";
            } else {
                where = where + " AND itemType = ?";
            }
            projectionValues.add(bundle.getString("itemType"));
        }

        String[] selectionArgs = null;
        // With no filter the arguments stay null, matching the null where clause, so all rows are
        // considered.
        if (projectionValues.size() > 0) {
            selectionArgs = projectionValues.toArray(new String[projectionValues.size()]);
        }
        try {

            Cursor getTime =
                    getContext().getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI,
                            itemIdProjection, where, selectionArgs,
                            "startTime ASC");

            // A null cursor throws here and the catch turns that into a null result.
            if (getTime.moveToFirst() && !getTime.isNull(0)) {
                timeInMilis = getTime.getString(0);
            }
            getTime.close();
        } catch (Exception e) {
            // do nothing
        }

        return timeInMilis;
    }

    /**
     * Same pattern as getItemIds, reading itemType0..itemType(type_count-1) and using null for any
     * missing key.
     */
    private String[] getItemTypes(Bundle bundle) {
        String[] item_types = new String[0];

        if (bundle.containsKey("type_count")) {
            int count = bundle.getInt("type_count");
            item_types = new String[count];


            for (int i = 0; i < count; i++) {
                item_types[i] = bundle.getString("itemType" + i);
            }
        }

        return item_types;
    }

    /**
     * Does nothing when both counts are zero. Otherwise it adds the counts to the notification
     * handler's totals and refreshes the badge.
     */
    private void updateBadges(int missedCall, int voiceMail) {
        if (missedCall > 0 || voiceMail > 0) {
            NotificationHandler.getInstance(getContext().getApplicationContext()).addMissedCallsAndVoicemails(
                    missedCall, voiceMail);
            new BadgeSettings(getContext().getApplicationContext()).update(true);
        }
    }

    /**
     * extra is the item type and extraData the display name. An empty type updates only the badge.
     * A type other than missed call or voicemail returns early without updating the badge.
     */
    private void showNotification(String extraData, String extra) {

        if (!TextUtils.isEmpty(extra)) {

            String title = "";
            String text = "";
            int nID = -1;

            if (CommunicationHistoryProvider.CallType.MISSED_CALL.name().equals(extra.toUpperCase())) {
                text = getContext().getApplicationContext().getString(
                        R.string.missed_call_single_notification_text);
                // The title is built for a count of one item of the matching kind.
                title = NotificationHandler.getInstance(EvrizoApplication.getInstance()).buildTitle(
                        1, 0);
                nID = 7;
            } else if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(extra.toUpperCase())) {
                text = getContext().getApplicationContext().getString(
                        R.string.voice_mail_single_notification_text);
                title = NotificationHandler.getInstance(EvrizoApplication.getInstance()).buildTitle(
                        0, 1);
                nID = 8;
            } else {
                return;
            }

            // The body is the localized single-notification text, a space, then the name. It is
            // used both as the ticker and as the content text.
            text += " " + extraData;

            NotificationHandler.getInstance(getContext().getApplicationContext()).showNotification(
                    nID, text, title, text, System.currentTimeMillis(), null);

        }

        new BadgeSettings(getContext().getApplicationContext()).update(true);
    }

    /**
     * Same lookup as getEarliestTime but sorted by startTime descending, so it returns the itemId
     * of the newest matching row, or null.
     */
    public String getSinceValue(Bundle bundle) {
        String sinceValue = null;
        Vector<String> projectionValues = new Vector<String>();
        String where = null;

        if (bundle.containsKey("contactId") && bundle.getString("contactId") != null
                && !"".equals(bundle.getString("contactId"))) {
            projectionValues.add(bundle.getString("contactId"));
            where = "contactId = ?";
        }

        if (bundle.containsKey("itemType") && bundle.getString("itemType") != null
                && !"".equals(bundle.getString("itemType"))) {
            if (where == null) {
                where = "itemType = ?";
            } else {
                where = where + " AND itemType = ?";
            }
            projectionValues.add(bundle.getString("itemType"));
        }

        String[] selectionArgs = null;
        if (projectionValues.size() > 0) {
            selectionArgs = projectionValues.toArray(new String[projectionValues.size()]);
        }

        try {
            Cursor getCursor = getContext().getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, itemIdProjection,
                    where, selectionArgs, "startTime DESC");

            if (getCursor.moveToFirst() && !getCursor.isNull(0)) {
                sinceValue = getCursor.getString(0);
            }
            getCursor.close();
        } catch (Exception e) {
            // do nothing
        }
        Logger2.debug("Paging", "Since value is " + sinceValue);
        return sinceValue;
    }

    /**
     * Entry point. It mutates the given bundle, adds defaults, then either performs a mutation
     * action or fetches and merges items. Failures of the fetch are recorded in syncResult rather
     * than thrown.
     */
    void performSync(Bundle bundle, SyncResult syncResult) {
        if (!bundle.containsKey("type_count") && !bundle.containsKey("itemType")) {
            // Without any type key, all five call types are requested through type_count. No plain
            // itemType is added, so applyRemoteItems still marks every row when it does a full
            // refresh.
            bundle.putInt("type_count", 5);
            bundle.putString("itemType0",
                    CommunicationHistoryProvider.CallType.INCOMING_CALL.name());
            bundle.putString("itemType1",
                    CommunicationHistoryProvider.CallType.OUTGOING_CALL.name());
            bundle.putString("itemType2",
                    CommunicationHistoryProvider.CallType.MISSED_CALL.name());
            bundle.putString("itemType3",
                    CommunicationHistoryProvider.CallType.VOICEMAIL.name());
            bundle.putString("itemType4",
                    CommunicationHistoryProvider.CallType.RECORDING.name());
        }

        if (bundle.containsKey("sync_action")) {
            if ("delete".equals(bundle
                    .getString("sync_action"))) {
                deleteItems(bundle);
            } else if ("read".equals(bundle.getString("sync_action"))) {
                markSeen(bundle);
            } else if ("played".equals(bundle
                    .getString("sync_action"))) {
                markPlayed(bundle);
            }
            // Action requests never fetch items. An unrecognized sync_action value does nothing at
            // all.
            return;
        }

        Uri commLogUri = ApiUrls.getCommunicationLogUri();
        if (commLogUri == null) {
            return;
        }

        Uri url = buildQueryUri(commLogUri, bundle);

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest getRequest = new StringRequest(Request.Method.GET, url.toString(), future,
                future);

        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(getRequest);
        try {
            String responseBody = future.get(30, TimeUnit.SECONDS);
            Logger2.debug("Paging", "Response is  " + responseBody);
            // The response body is parsed into one ContentValues per row. A JSONException from
            // parsing is handled like a network failure.
            applyRemoteItems(CallerIdDefs.parseHistoryItems(responseBody), syncResult, bundle);

        } catch (JSONException | InterruptedException | ExecutionException
                | TimeoutException exception) {
            // A timeout, an interrupt, a request error or a parse error increments numIoExceptions
            // and sets tooManyRetries. No local rows are changed.
            syncResult.stats.numIoExceptions++;
            Logger2.error("ComHistSync", "" + exception.getMessage());
            exception.printStackTrace();
            syncResult.tooManyRetries = true;
        }

        Logger2.debug("ComHistSync", syncResult.toString());
    }

}
