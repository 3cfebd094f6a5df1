/*
 * Moves contacts between the device and vCard files. getContactFilePath reads the picked contact's
 * row and hands the cursor to writeContactToFile, which copies the contacts provider's own vCard
 * export for that lookup key into the temp folder and returns the path. saveContact goes the other
 * way: it copies a parsed card's name, phones and emails into an insert intent, so the contacts
 * app shows them for the user to confirm.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Telephone;

/**
 * Contacts as vCard files: a device contact written out to share it, and a received card offered
 * to the contacts app to save.
 */
public final class ContactFileUtil {
    private static final String TAG = "ContactFileUtil";

    private ContactFileUtil() {
    }

    /** Writes the contact the picker returned as a .vcf file in the temp folder; null on failure. */
    public static String getContactFilePath(Context context, Uri contactUri) {
        // Try-with-resources closes the cursor on every return and skips closing when query
        // returns null, so the null check can sit inside it.
        try (Cursor c = context.getContentResolver().query(contactUri, null, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return writeContactToFile(context, c);
        }
    }

    /** Writes the cursor's current contact (by its lookup key) as a .vcf file; null on failure. */
    public static String writeContactToFile(Context context, Cursor cursor) {
        int keyIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        // The vCard URI is built from the lookup key, so without that column nothing can be
        // exported; a missing name column only changes the file name.
        if (keyIndex < 0) {
            return null;
        }
        String lookupKey = cursor.getString(keyIndex);
        String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
        Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        // Characters other than letters, digits, underscore, space, dot and hyphen become
        // underscores, so "Ann/Lee" is written as "Ann_Lee.vcf"; a later contact with the same
        // name overwrites that file.
        File target = new File(ApplicationDelegate.getTempFolder(),
                (name != null ? name.replaceAll("[^\\w .-]", "_") : "contact") + ".vcf");
        try (InputStream in = context.getContentResolver().openInputStream(vcardUri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "writeContactToFile: {}", lookupKey, e);
            return null;
        }
    }

    /** Opens the contacts app's "add contact" screen filled from the card. */
    public static void saveContact(Context context, VCard vCard) {
        if (vCard == null) {
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        FormattedName fn = vCard.getFormattedName();
        if (fn != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, fn.getValue());
        }
        // Each phone and email becomes its own data row tagged with its MIME type, the form the
        // Insert.DATA extra expects; a card with no numbers or emails sends an empty list.
        ArrayList<ContentValues> data = new ArrayList<>();
        for (Telephone tel : vCard.getTelephoneNumbers()) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel.getText());
            data.add(v);
        }
        List<Email> emails = vCard.getEmails();
        for (Email email : emails) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            v.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue());
            data.add(v);
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        // Starting an activity from a context that is not an activity, such as the application
        // context, needs the new-task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "saveContact: no contacts app", e);
        }
    }
}
