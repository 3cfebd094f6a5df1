/*
 * Downloads contact avatars, stores them through the contacts content provider and announces
 * progress with IMAGE_SYNC_STATE broadcasts. loadAvatar escapes the contact id, skips ids already
 * in pendingDownloads, subscribes to the avatar download and sends a started broadcast. The result
 * reaches saveAvatar, which writes a JPEG thumbnail and full image, or onAvatarError, which writes
 * an image row with no image data; both clear the id from pendingDownloads and broadcast the
 * outcome. The first getInstance call also runs resumePendingSync, which marks contacts whose
 * image sync timestamp is over two days old as UPDATING.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.ContactsProvider;

import contacts.ContactInfoManager;
import io.reactivex.disposables.Disposable;
import network.LongPollRequest;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class ContactImageManager {

    /**
     * Ids of avatar downloads in flight, keyed by the escaped id that loadAvatar builds;
     * loadAvatar returns early for an id found here, and saveAvatar and onAvatarError remove it.
     */
    Hashtable<String, LongPollRequest> pendingDownloads = new Hashtable<String, LongPollRequest>();
    private static ContactImageManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ContactImageManager() {
        resumePendingSync();
    }

    private void scheduleRefresh(final String contactId, final long delay) {
        // No refresh is scheduled.
    }

    /**
     * Sends IMAGE_SYNC_STATE with state 258, used by onAvatarError and by loadAvatar when no login
     * is given. An empty or null id or error is left out of the intent rather than sent as an
     * empty extra, so receivers must treat QUERY and reson as optional.
     */
    private void broadcastState(String contactId, String error) {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 258);

        if (!TextUtils.isEmpty(contactId))
            intent.putExtra("QUERY", contactId);

        if (!TextUtils.isEmpty(error))
            intent.putExtra("reson", error);

        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends state 256 once loadAvatar has subscribed to a download; QUERY is added only for a
     * non-empty id.
     */
    private void broadcastStarted(String contactId) {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 256);

        if (!TextUtils.isEmpty(contactId))
            intent.putExtra("QUERY", contactId);

        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends state 257 after saveAvatar has written the image, then passes a two-day delay to
     * scheduleRefresh: 2 * 24 * 3600 * 1000 = 172,800,000 ms, which still fits in an int.
     */
    private void broadcastDone(String contactId) {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 257);

        if (!TextUtils.isEmpty(contactId))
            intent.putExtra("QUERY", contactId);

        EvrizoApplication.getInstance().sendBroadcast(intent);
        scheduleRefresh(contactId, 2 * 24 * 3600 * 1000);
    }

    /**
     * Lazily creates the single instance on first call; because the constructor queries and
     * updates the provider, that first call does provider work on the calling thread.
     */
    public static ContactImageManager getInstance() {

        if (instance == null) {
            instance = new ContactImageManager();
        }

        return instance;
    }

    /**
     * Reads id, imgver and imgSync for each contact whose imgSync is not already UPDATING and
     * decides per row by age: a timestamp within the last two days goes to scheduleRefresh, an
     * older one is rewritten to UPDATING. Example: with imgSync three days ago, ts + 172,800,000
     * lands one day before now, so the row is marked UPDATING.
     */
    private void resumePendingSync() {
        String[] args = {
                "id", "imgver", "imgSync"
        };

        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.CONTACTS_URI, args, "imgSync != ?", new String[]{ContactsProvider.SyncState.UPDATING.name()}, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                long ts = cursor.getLong(cursor.getColumnIndex("imgSync"));

                if (ts + 2 * 24 * 3600 * 1000 > System.currentTimeMillis()) {
                    scheduleRefresh(cursor.getString(cursor.getColumnIndex("id")), 2 * 24 * 3600 * 1000);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cursor.getString(cursor.getColumnIndex("id"))), values, null, null);
                }
            } catch (NumberFormatException e) {
                // A NumberFormatException while reading the timestamp is treated like an expired
                // one, so the row is still marked UPDATING.
                ContentValues values = new ContentValues();
                values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cursor.getString(cursor.getColumnIndex("id"))), values, null, null);
            }
        }

        cursor.close();

    }

    /**
     * Records a failed download: removes the pending id so a later loadAvatar can try again, then
     * updates the image row for the id with only cid and type avatar, inserting it when the update
     * touched no rows. The state 258 broadcast carries no reson extra because an empty string is
     * passed.
     */
    public void onAvatarError(String contactId, Throwable error) {
        pendingDownloads.remove(contactId);
        ContentValues values = new ContentValues();
        values.put("cid", contactId);
        values.put("type", "avatar");

        if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), values, null, null) <= 0) {
            EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), values);
        }

        scheduleRefresh(contactId, 60 * 60 * 1000);
        broadcastState(contactId, "");
    }

    /**
     * Stores a thumbnail scaled to the contact_thumbnail and contact_thumbnail_height dimensions
     * and the full bitmap, each as JPEG at quality 100, under thumb and data. The write is an
     * update followed by an insert when no row matched, and notifyChange then tells observers of
     * the image URI to reload.
     */
    public void saveAvatar(Bitmap avatar, String contactId) {
        ContentValues values = new ContentValues();
        values.put("cid", contactId);
        // If scaling or compressing throws, the exception is swallowed and the row is still
        // written with cid plus any values put before the failure.
        try {
            Bitmap thumbnail = Bitmap.createScaledBitmap(avatar, EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail), EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            values.put("thumb", stream.toByteArray());
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            values.put("data", stream1.toByteArray());
            values.put("type", "avatar");
        } catch (Exception e) {
        }

        if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), values, null, null) <= 0) {
            EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), values);
        }

        EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.IMAGE_URI, contactId), null);
        pendingDownloads.remove(contactId);
        broadcastDone(contactId);
    }

    /**
     * Starts one avatar download per escaped id. Spaces in queryName become %20, so "Ann Lee" is
     * used as Ann%20Lee for the pending key, the provider path and the QUERY extra. A null login
     * ends in a state 258 broadcast with reason "no image version", and an id already pending
     * returns with no broadcast. queryName must not be null.
     */
    public void loadAvatar(String queryName, String login) {

        final String safe = queryName.replace(" ", "%20");

        if (login == null) {
            broadcastState(safe, "no image version");
            return;
        }

        if (pendingDownloads.containsKey(safe)) return;

        // The download runs on Schedulers.io() and results are delivered on the main thread. This
        // means saveAvatar and onAvatarError write to the provider on the main thread.
        ContactInfoManager.getInstance(EvrizoApplication.getInstance())
                .getAvatar(safe, login)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Each emitted bitmap is saved, which also clears the pending id and sends
                        // state 257.
                        saveAvatar(bitmap, safe);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download is recorded as an image row without data and reported
                        // with state 258.
                        onAvatarError(safe, e);
                    }
                });

        // Sent after subscribing; when loadAvatar runs on the main thread, results observed on the
        // main thread are queued behind this call, so receivers see state 256 before 257 or 258.
        broadcastStarted(safe);
    }
}
