package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.contacts.ContactAPISdk5;

import app.permission.PermissionsHandler;

/**
 * Access to the device's contacts (ContactsContract). ContactAPISdk5 implements the queries;
 * getInstance returns the one shared instance, whose content resolver the callers set before the
 * resolver-based queries (searchContacts, searchContactsWithPhone, getContactPhones).
 */
public abstract class ContactApi {

    private static ContactApi instance;

    public static synchronized ContactApi getInstance() {
        if (instance == null) {
            instance = new ContactAPISdk5();
        }
        return instance;
    }

    public abstract Cursor queryContactById(Context context, String contactId);

    public abstract Cursor queryContactByPhone(Context context, String phone, String country);

    public abstract Bitmap loadContactPhoto(Context context, String contactId);

    /** Contacts whose display name contains the text: _id, display_name, lookup, has_phone_number, photo_id. */
    public abstract Cursor searchContacts(String text);

    public abstract Cursor searchContactsWithPhone(String text);

    public abstract Intent buildViewContactIntent(String contactId, String lookupKey);

    /** A contact's numbers: _id, data1 (the number) and data2 (the type, e.g. "[home,cell]"). */
    public abstract Cursor getContactPhones(String contactId);

    public abstract boolean isGroupMember(String contactId);

    public abstract String getDisplayName(String displayName);

    public abstract void setContentResolver(ContentResolver contentResolver);

    /**
     * The ids (_id) of the contacts that match the text by name, number or email, as the
     * provider's filter does.
     */
    public Cursor queryContactIds(String text) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(text));
        return EvrizoApplication.getInstance().getContentResolver()
                .query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
    }

    /**
     * Whether the device contact is starred in the phone's contacts app.
     */
    public boolean isFavorite(String contactId) {
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts._ID + " = ?",
                new String[]{contactId}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && "1".equals(AppUtils.getStringColumn(cursor, ContactsContract.Contacts.STARRED));
        } finally {
            cursor.close();
        }
    }

    /**
     * The display name of the device contact that has this phone number, or null when there is
     * none or the contacts permission is not granted.
     */
    public String lookupName(String number) {
        if (TextUtils.isEmpty(number) || !PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver()
                .query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? AppUtils.getStringColumn(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME) : null;
        } finally {
            cursor.close();
        }
    }
}
