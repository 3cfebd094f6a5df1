/*
 * Keeps local contact data in step with server vCards. The lazy singleton's constructor marks
 * entries whose last sync is two or more days old for re-sync. syncContact fetches combined
 * contact info on the io scheduler, writes the vCard as a batch of provider operations through
 * VcardHelperAPI5 and stores avatar images. Progress is broadcast as VCARD_SYNC_STATE intents
 * carrying a numeric state and the contact id. pendingContactIds stops overlapping syncs of one
 * contact until a done or failed broadcast removes the id.
 */
package com.evrizo.mobile.android;

import android.app.AlarmManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import contacts.ContactCombiner;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import vcard.VcardCallback;
import com.evrizo.mobile.android.contacts.json.VcardHelperAPI5;

public class VcardSyncManager {

    /**
     * These static helpers let nested callbacks reach the private broadcast methods through the
     * instance.
     */
    static void notifySyncDone(VcardSyncManager instance, String contactId) {
        instance.broadcastSyncDone(contactId);
    }

    static void notifySyncFailed(VcardSyncManager instance, String contactId) {
        instance.broadcastSyncFailed(contactId);
    }

    /**
     * Synchronized because ids are added on the caller's thread and removed from io-scheduler
     * threads; add's return value rejects a contact already syncing.
     */
    private Set<String> pendingContactIds = Collections.synchronizedSet(new HashSet<>());

    private static VcardSyncManager instance;

    private VcardSyncManager() {
        resetStaleSyncs();
    }

    /**
     * Sends state 258 and then frees the id so the contact can sync again. An empty id omits the
     * contactId extra, while remove still runs with it.
     */
    private void broadcastSyncDone(String id) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 258);
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("contactId", id);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
        pendingContactIds.remove(id);
    }

    /**
     * Sends state 256 and leaves pendingContactIds untouched, since syncContact has already added
     * the id.
     */
    private void broadcastSyncStarted(String id) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 256);

        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("contactId", id);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends state 257 and frees the id, in the same way as broadcastSyncDone.
     */
    private void broadcastSyncFailed(String id) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 257);
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("contactId", id);
        }

        EvrizoApplication.getInstance().sendBroadcast(intent);
        pendingContactIds.remove(id);
    }

    /**
     * The first call runs resetStaleSyncs on the calling thread, so two content-provider queries
     * and possible updates happen there.
     */
    public static VcardSyncManager getInstance() {
        if (instance == null) {
            instance = new VcardSyncManager();
        }
        return instance;
    }

    // Marks contacts and the version entry for re-sync when their last sync is two or more days old
    private void resetStaleSyncs() {
        // Rows already marked UPDATING are excluded. For each other row, vcardSync is read as
        // milliseconds, and if it plus two days (172,800,000 ms) is at or before now, the row is
        // set to UPDATING. So a row synced 47 hours ago stays, and one synced 48 hours ago is
        // marked. A NumberFormatException also marks the row. The cursor is closed in finally.
        String[] proj = new String[] {"id", "vcaver", "vcardSync"};
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI, proj, "vcardSync != ?", new String[]{ContactsProvider.SyncState.UPDATING.name()}, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        long lastUpdate = cursor.getLong(cursor.getColumnIndexOrThrow("vcardSync"));
                        if (lastUpdate + AlarmManager.INTERVAL_DAY * 2 <= System.currentTimeMillis()) {
                            ContentValues cValues = new ContentValues();
                            cValues.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                            EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cursor.getString(cursor.getColumnIndexOrThrow("id"))), cValues, null, null);
                        }
                    } catch (NumberFormatException ignore) {
                        ContentValues cValues = new ContentValues();
                        cValues.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                        EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cursor.getString(cursor.getColumnIndexOrThrow("id"))), cValues, null, null);
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        // Only the first presence row of type "999" is checked. Its data1 is read as a timestamp
        // under the same two-day rule, and a stale value calls markSyncPending.
        cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.PERSONAL_PRESENCE_URI, null, "type = ?", new String[]{"999"}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        long lastUpdate = cursor.getLong(cursor.getColumnIndexOrThrow("data1"));
                        if (lastUpdate + AlarmManager.INTERVAL_DAY * 2 <= System.currentTimeMillis()) {
                            markSyncPending();
                        }
                    } catch (NumberFormatException ignore) {}
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Writes UPDATING into data1 of every presence row whose type is "999".
     */
    public void markSyncPending() {
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("data1", ContactsProvider.SyncState.UPDATING.name());
            EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.PERSONAL_PRESENCE_URI, cValues, "type = ?", new String[]{"999"});
        } catch (NumberFormatException ignore) {}
    }

    public void syncContact(String contactId) {
        final String db_contactId = contactId;
        // Spaces become %20 before any other use, so the pending set, broadcasts and provider URIs
        // all see the encoded id; for example "a b" becomes "a%20b". A contact already pending
        // returns without a broadcast.
        final String fixed_contactId = db_contactId.replace(" ", "%20");
        if (!pendingContactIds.add(fixed_contactId)) {
            return;
        }

        broadcastSyncStarted(fixed_contactId);
        ContactCombiner.getCombinedInfo(EvrizoApplication.getInstance(), fixed_contactId, true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ContactSyncCallback(this, fixed_contactId));
    }

    /**
     * Observer for one contact's combined info, delivered on the io scheduler. onNext stores the
     * vCard and avatar, while onComplete and onError end the pending state through a broadcast.
     */
    static class ContactSyncCallback implements Observer<CombinedContactInfo> {

        final String contactId;
        final VcardSyncManager manager;

        ContactSyncCallback(VcardSyncManager manager, String contactId) {
            this.contactId = contactId;
            this.manager = manager;
        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(CombinedContactInfo info) {
            // When the contact is the user's own address, a non-empty display name is saved to
            // settings and committed at once.
            String name = info.contactDTO.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                if (TextUtils.equals(contactId, AppSettings.getInstance().getUserAddress())) {
                    AppSettings.getInstance().setPendingString(AppSettings.SettingKey.UserDisplayName, name);
                    AppSettings.getInstance().commitPendingChanges();
                }
            }
            // The vCard DTO is serialized to JSON with Gson. The helper answers through
            // VcardUploadCallback with either a parse error or a list of operations.
            new VcardHelperAPI5().applyVcard(new Gson().toJson(info.vcardDTO, VcardDTO.class), contactId, new VcardUploadCallback(this));
            Bitmap bitmap = info.bitmap;
            if (bitmap != null) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("cid", contactId);
                try {
                    // The thumbnail is scaled to the contact_thumbnail dimensions without
                    // filtering, and the thumbnail and full image are both JPEG at quality 100. If
                    // this throws, the row holds only cid and is still written.
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail), EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);
                    ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
                    imageValues.put("thumb", thumbStream.toByteArray());

                    ByteArrayOutputStream fullStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fullStream);
                    imageValues.put("data", fullStream.toByteArray());
                    imageValues.put("type", "avatar");
                } catch (Exception ignore) {}

                // Updates the image row first and inserts only when no row changed, then notifies
                // observers of that contact's image URI.
                if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), imageValues, null, null) <= 0) {
                    EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), imageValues);
                }
                EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), null);
            }
        }

        @Override
        public void onComplete() {
            // Completion of the stream sends the 257 broadcast and removes the id from
            // pendingContactIds.
            manager.notifySyncFailed(manager, contactId);
        }

        @Override
        public void onError(Throwable error) {
            // Store the attempt time so the contact is only retried once it is stale again
            ContentValues updateValues = new ContentValues();
            updateValues.put("vcardSync", System.currentTimeMillis());
            EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, contactId), updateValues, null, null);
            manager.notifySyncDone(manager, contactId);
        }

        /**
         * A parse error ends the pending state with the 258 broadcast. The operations are applied
         * as one batch to the contacts authority, and three URIs are notified. A batch failure is
         * only logged and does not change the pending set.
         */
        static class VcardUploadCallback implements VcardCallback {

            final ContactSyncCallback syncCallback;

            VcardUploadCallback(ContactSyncCallback syncCallback) {
                this.syncCallback = syncCallback;
            }

            @Override
            public void onParseError(JSONException e) {
                e.printStackTrace();
                syncCallback.manager.notifySyncDone(syncCallback.manager, syncCallback.contactId);
            }

            @Override
            public void onOperations(ArrayList<ContentProviderOperation> operations) {
                try {
                    EvrizoApplication.getInstance().getContentResolver().applyBatch("com.evrizo.mobile.android.tele2latvia.contact", operations);
                    EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.CONTACTS_URI, null);
                    EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.VCARD_URI, null);
                    EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.PERSONAL_DETAILS_URI, null);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
