/*
 * Mirrors the contacts that ContactCombiner produces into the device's contacts provider as raw
 * contacts of the app's account type. onPerformSync starts one combine at a time and subscribes
 * this adapter to it on the io scheduler. onSubscribe resets the map, onNext collects each
 * CombinedContactInfo by contact id, and onComplete does all provider writes. There, every raw
 * contact of the account type is first marked stale, and each collected contact's raw contact is
 * deleted and, in favorites sync mode, written again. Whatever remains stale is then deleted, with
 * operations applied in batched chunks.
 */
package contacts;

import io.reactivex.disposables.Disposable;
import app.permission.PermissionsHandler;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import batch.OperationBatch;
import contactsync.ContactSyncSettings;
import contacts.provider.RawContactBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sync adapter that writes the combined contact information into the device's contacts provider.
 */
public class LocalContactSyncAdapter extends AbstractThreadedSyncAdapter implements Observer<CombinedContactInfo> {
    
    /**
     * Contacts to be persisted to the device
     */
    private ConcurrentHashMap<String, CombinedContactInfo> contactInfoMap;
    
    private final ContentResolver resolver;
    /**
     * Maps raw contact id to source id for raw contacts of the app's account type. It is filled at
     * the start of onComplete, entries matched by a collected contact are removed, and the rest
     * are deleted and then cleared.
     */
    private final Hashtable<Long, String> staleRawContacts;
    private final String logTag = "LocalSyncAdapterRx";
    /**
     * Set from the start of a combine until onComplete or onError ends it. onPerformSync does not
     * start a new combine while it is set.
     */
    private volatile boolean syncing = false;
    private final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Account name for which contacts are written
     */
    private String accountName;

    public LocalContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
        staleRawContacts = new Hashtable<>();
    }

    /**
     * Adds one contact's operations to the batch without applying them. The name and preferred
     * number come from contactDTO. A vcard, when present, adds an email and every listed phone,
     * and a bitmap, when present, adds a JPEG photo.
     */
    private void writeContact(CombinedContactInfo contactInfo, OperationBatch batch) {

        RawContactBuilder builder = RawContactBuilder.create(getContext(), contactInfo.contactDTO.getId(),
                                                         accountName, batch);
        ContactDTO contactDTO = contactInfo.contactDTO;
        if (null == contactDTO) return;

        // 0 when the provider has no raw contact whose source id is this contact id.
        long existingRawId = getRawContactId(contactDTO.getId());

        builder
            .withRawContactId(existingRawId, accountName)
            .withName(contactInfo.contactDTO.getFirstname(), contactInfo.contactDTO.getLastname())
            .withPhone(contactInfo.contactDTO.getPreferredNumber(), ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);

        if (null != contactInfo.vcardDTO) {
            if (contactInfo.vcardDTO.getDescription().getEmail() != null) {
                builder.withEmail(contactInfo.vcardDTO.getDescription().getEmail().getValue(),
                                  getTypeCode(contactInfo.vcardDTO.getDescription().getEmail().getType()));
            }

            if (contactInfo.vcardDTO.getDescription().getTels() != null) {
                for (VcardDTO.Description.Tel tel : contactInfo.vcardDTO.getDescription().getTels()) {
                    builder.withPhone(tel.getNumber(), getPhoneTypeCode(tel));
                }
            }
        }


        if (null != contactInfo.bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 gives the largest JPEG, and its byte size picks the scale. For example,
            // 120,000 bytes is 120 KB and gives scale 1.3, so a 640x480 bitmap is encoded again at
            // 492x369. If scaling throws IOException, the full-size bytes are kept.
            contactInfo.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] photoBytes = stream.toByteArray();
            float scaleRatio = getPhotoScale(photoBytes.length);
            if (scaleRatio > 1) {
                int newWidth = (int)(contactInfo.bitmap.getWidth() / scaleRatio);
                int newHeight = (int)(contactInfo.bitmap.getHeight() / scaleRatio);
                try {
                    photoBytes = AppUtils.scaleToJpegBytes(contactInfo.bitmap, newWidth, newHeight);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            builder.withPhoto(photoBytes);
        }
    }

    /**
     * Deletes, in one batch, the raw contact still found for each collected contact. onComplete
     * calls this only outside favorites mode, after its own batch has been applied.
     */
    private void deleteStaleContacts() {
        if (contactInfoMap.values().size() > 0) {
            OperationBatch batch = new OperationBatch(resolver);

            for (CombinedContactInfo contactInfo : contactInfoMap.values()) {
                long rawId = getRawContactId(contactInfo.contactDTO.getId());
                if (rawId != 0) {
                    staleRawContacts.remove(rawId);
                    deleteRawContact(rawId, batch);
                }
            }
            batch.apply();
        }
    }

    private static void deleteRawContact(long rawContactId, OperationBatch batch) {

        Uri rawContactUri = ContentUris
            .withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
        batch.add(RawContactBuilder.delete(rawContactUri, true).build());
    }

    /**
     * Work takes precedence over home, and a type with neither becomes TYPE_OTHER.
     */
    private int getTypeCode(VcardDTO.Description.Type type) {
        if (type.isWork()) return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        if (type.isHome()) return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
    }

    /**
     * Loads the raw contacts of the app's account type into the stale list
     */
    private void loadRawContactIds() {
        Cursor cursor = null;
        try {
            cursor =
                resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                               ContactProjection.idAndSourceProjection,
                               ContactsContract.RawContacts.ACCOUNT_TYPE + "=" +
                               "'com.evrizo.mobile.android.tele2latvia'",
                               null,
                               null);
            // A null cursor leaves the stale table as it is, so no extra raw contacts are queued
            // for deletion.
            if (null == cursor) return;
            if (cursor.moveToFirst()) {
                do {
                    long rawContactId = cursor.getLong(0);
                    // Raw contacts without a source id are still tracked under "unknown", so they
                    // are deleted as stale as well.
                    String sourceId = cursor.getString(1) == null ? "unknown" : cursor.getString(1);
                    staleRawContacts.put(rawContactId, sourceId);
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    private float getPhotoScale(int photoSizeInBytes) {

        // Integer division into decimal kilobytes. 50,999 bytes is 50 KB and keeps scale 1.0,
        // because the first band starts above 50, while 199,999 bytes is 199 KB and gets 1.4.
        int sizeInKb = photoSizeInBytes / 1000;

        if (sizeInKb > 50 && sizeInKb < 75) return 1.1F;
        if (sizeInKb >= 75 && sizeInKb < 100) return 1.2F;
        if (sizeInKb >= 100 && sizeInKb < 150) return 1.3F;
        if (sizeInKb >= 150 && sizeInKb < 200) return 1.4F;
        if (sizeInKb >= 200) return 1.5F;

        return 1.0F;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, final SyncResult syncResult) {
        // The account name is stored before the syncing check, so it is updated even when no new
        // combine starts.
        this.accountName = account.name;
        
        // A sync requested while a combine is still running is dropped, not queued.
        if (!this.syncing) {
            this.syncing = true;
            ContactCombiner.getCombinedInfoFromList(getContext(), null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this);
        }
    }
    
    /**
     * Read on every call, so a mode change during onComplete affects the contacts still to be
     * processed.
     */
    private boolean isFavoritesSync() {
        return AppSettings.ContactSyncMode.CONTACT_SYNC_FAVORITES == ContactSyncSettings.Companion.getContactSyncMode();
    }

    /**
     * Queries for local raw contact ID for contact with given provider ID
     * @param providerId contact provider ID
     * @return raw contact ID
     */
    private long getRawContactId(String providerId) {

        // 0 means none was found, and callers treat 0 as no existing raw contact; only the first
        // matching row is used.
        long existingContactId = 0;
        Cursor cursor = null;
        try {
            cursor =
                resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                              ContactProjection.idProjection,
                              "account_type='com.evrizo.mobile.android.tele2latvia' AND sourceid=?",
                              new String[] { String.valueOf(providerId) },
                               null);

            if (null == cursor) return existingContactId;

            if (cursor.moveToFirst()) {
                existingContactId = cursor.getLong(0);
            }
        } finally {
            if (null != cursor) cursor.close();
        }

        return existingContactId;
    }

    /**
     * Checks run in the order mobile, work, home, fax, and the first match decides. For example, a
     * tel flagged both mobile and work gives TYPE_WORK_MOBILE, and one with no flag gives
     * TYPE_OTHER.
     */
    private int getPhoneTypeCode(VcardDTO.Description.Tel tel) {
        if (tel.isMobile()) {
            if (tel.isWork()) {
                return ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
            }
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }

        if (tel.isWork()) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }

        if (tel.isHome()) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }

        if (tel.isFax()) {
            if (tel.isWork()) {
                return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
            } else if (tel.isHome()) {
                return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
            } else {
                return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
            }
        }

        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // A fresh map for each subscription, so contacts from an earlier sync are not written
        // again.
        contactInfoMap = new ConcurrentHashMap<>();
    }

    @Override
    public void onComplete() {

        // Without contacts permission the collected contacts are dropped and only the flag is
        // reset, so a later sync can run.
        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            this.syncing = false;
            return;
        }

        OperationBatch batch = new OperationBatch(resolver);

        // The stale table is loaded before the loop so that each collected contact can remove its
        // own raw contact from it.
        loadRawContactIds();
        Set<Map.Entry<String, CombinedContactInfo>> contactMap = contactInfoMap.entrySet();

        logging.Logger2.info(logTag,"Contacts to be processed : " + contactMap.size());

        Iterator<Map.Entry<String, CombinedContactInfo>> iterator = contactMap.iterator();
        if (iterator.hasNext()) {
            int operations = 0;
            do {
                Map.Entry<String, CombinedContactInfo> nextContact = iterator.next();
                // Each collected contact's existing raw contact is queued for deletion first; in
                // favorites mode the contact is then written again in the same batch.
                long rawId = getRawContactId(nextContact.getValue().contactDTO.getId());
                if (rawId != 0) {
                    staleRawContacts.remove(rawId);
                    deleteRawContact(rawId, batch);
                }

                if (isFavoritesSync()) {
                    writeContact(nextContact.getValue(), batch);
                    operations = operations + 1;
                }

                // Applies the batch once it reaches 100 operations or 5 written contacts, which
                // keeps each provider transaction bounded; the remainder is applied after the
                // loop.
                if (batch.size() >= 100 || operations == 5) {
                    batch.apply();
                    operations = 0;
                }
            } while (iterator.hasNext());
        }

        // Anything still in the table matched no collected contact, so its raw contact is removed
        // from the device.
        if (staleRawContacts.size() > 0) {
            for (Map.Entry<Long, String> staleRawContact : staleRawContacts.entrySet()) {
                deleteRawContact(staleRawContact.getKey(), batch);
            }
            staleRawContacts.clear();
        }

        batch.apply();

        // Outside favorites mode nothing was written, so this pass only deletes.
        if (!isFavoritesSync()) {
            deleteStaleContacts();
        }

        this.syncing = false;

        logging.Logger2.info(logTag, "onComplete finished syncing ");
    }

    @Override
    public void onError(Throwable e) {
        // Clears the flag so the next onPerformSync can start a new combine; the collected map is
        // replaced at the next onSubscribe.
        this.syncing = false;
    }

    @Override
    public void onNext(CombinedContactInfo contactInfo) {
        // A later item with the same contact id replaces the earlier one.
        contactInfoMap.put(contactInfo.contactDTO.getId(), contactInfo);
    }

    /**
     * Column lists for the raw contact queries. They are read by position, so column 0 is the raw
     * contact id and column 1 the source id.
     */
    private interface ContactProjection {
        final String[] idProjection = new String[] {
            ContactsContract.RawContacts._ID
        };

        final String[] idAndSourceProjection = new String[] {
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.SOURCE_ID
        };
    }
}
