package contacts.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import batch.OperationBatch;

/**
 * Adds the operations for one raw contact of the app's account to a batch: the raw contact row,
 * then its name, phone, email and photo data rows, which refer back to the raw contact inserted
 * in the same batch.
 */
public class RawContactBuilder {
    private static final String ACCOUNT_TYPE = "com.evrizo.mobile.android.tele2latvia";

    private final String sourceId;
    private final OperationBatch batch;
    /** Index of the raw contact insert in the batch; the data rows point back at it. */
    private int rawContactIndex;

    private RawContactBuilder(String sourceId, OperationBatch batch) {
        this.sourceId = sourceId;
        this.batch = batch;
    }

    public static RawContactBuilder create(Context context, String sourceId, String accountName, OperationBatch batch) {
        return new RawContactBuilder(sourceId, batch);
    }

    /**
     * Inserts the raw contact row for the account. rawContactId is the raw contact this source had
     * on the device (0 if none); the sync adapter deletes that one in the same batch, so the rows
     * are always written to a new raw contact.
     */
    public RawContactBuilder withRawContactId(long rawContactId, String accountName) {
        if (rawContactId != 0) {
            logging.Logger2.debug("RawContactBuilder", "rewriting raw contact " + rawContactId + " of " + sourceId);
        }
        rawContactIndex = batch.size();
        batch.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.SOURCE_ID, sourceId)
                .build());
        return this;
    }

    public RawContactBuilder withName(String firstName, String lastName) {
        batch.add(newData(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .build());
        return this;
    }

    public RawContactBuilder withPhone(String number, int type) {
        if (TextUtils.isEmpty(number)) return this;
        batch.add(newData(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                .build());
        return this;
    }

    public RawContactBuilder withEmail(String address, int type) {
        if (TextUtils.isEmpty(address)) return this;
        batch.add(newData(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, address)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                .build());
        return this;
    }

    public RawContactBuilder withPhoto(byte[] photo) {
        batch.add(newData(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                .build());
        return this;
    }

    /**
     * Delete of a raw contact. As the sync adapter (isSyncOperation) the row is removed at once
     * instead of being marked deleted for a later sync.
     */
    public static ContentProviderOperation.Builder delete(Uri rawContactUri, boolean isSyncOperation) {
        return ContentProviderOperation.newDelete(isSyncOperation ? asSyncAdapter(rawContactUri) : rawContactUri);
    }

    private ContentProviderOperation.Builder newData(String mimeType) {
        return ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.Data.CONTENT_URI))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
