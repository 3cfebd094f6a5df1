/*
 * Reads contacts from the device's contact store and exposes each lookup as an RxJava Observable
 * that does its work on subscription, on whatever scheduler the subscriber uses. loadContacts
 * searches by a query and builds one ContactDTO per matching contact, with a name and a preferred
 * phone number. loadPhoto fetches one contact's picture, and loadVcard wraps a contact URI in a
 * VcardDTO. The ContactApi singleton does the querying, and loadContacts sets its content resolver
 * first. A missing permission gives an empty result from loadContacts but an error from loadPhoto.
 */
package contacts;

import app.permission.PermissionsHandler;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import contactsync.ContactSyncSettings;
import app.contacts.ContactApi;
import contactsync.PrivateContact;

import java.util.ArrayList;
import java.util.List;

public class ContactFetcher {

    /**
     * Emits one bitmap and then completes, or fails with a VolleyError. Its message is "no
     * context" for a null context or no contacts permission, "not found" for no cursor or no row,
     * or "no photo". A NumberFormatException or NullPointerException raised along the way is
     * passed on with its own message.
     */
    public Observable<Bitmap> loadPhoto(final Context context, final String contactId) {

        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                if (null != context && PermissionsHandler.getInstance().hasContactsPermissionGranted()) {

                    Cursor cur = ContactApi.getInstance().queryContactById(context, contactId);
                    // A null cursor is reported as "not found".
                    if (cur == null) {
                        emitter.onError(new VolleyError("not found"));
                        return;
                    }

                    try {
                        if (!cur.moveToFirst()) {
                            cur.close();
                            emitter.onError(new VolleyError("not found"));
                            return;
                        }

                        // The "id" column of the first row is the id passed to loadContactPhoto;
                        // any later rows are ignored.
                        String id = AppUtils.getStringColumn(cur, "id");
                        
                        // Closing here releases the cursor before the photo load. The finally
                        // block closes it again on every path through the try.
                        cur.close();

                        Bitmap bitmap = ContactApi.getInstance().loadContactPhoto(context, id);

                        if (null != bitmap) {

                            emitter.onNext(bitmap);
                            emitter.onComplete();
                            return;
                        }

                        emitter.onError(new VolleyError("no photo"));
                    }
                    catch (NumberFormatException | NullPointerException e) {
                        emitter.onError(new VolleyError(e.getMessage()));
                    } finally {
                        cur.close();
                    }
                } else {
                    emitter.onError(new VolleyError("no context"));
                }
            }
        });
    }

    /**
     * A linear scan by id, so each call costs time in proportion to the list built so far.
     */
    private boolean containsId(List<ContactDTO> contacts, String contactId) {
        boolean result = false;
        for (ContactDTO contact : contacts) {
            if (contact.getId().equals(contactId)) return true;
        }
        return result;
    }

    /**
     * True whenever ContactSyncSettings has pending adds or removes. Only then is favorite status checked
     * in loadContacts.
     */
    private boolean checkAccountAccess() {
        ContactSyncSettings.Companion queue = ContactSyncSettings.Companion;
        if (queue.hasPendingAdds() || queue.hasPendingRemoves()) {
            return true;
        }
        return false;
    }

    /**
     * Loads vcard contact for provided Uri
     * @param context app context
     * @param contactIdUri vcard contact URI
     * @return vCard contact on provided URI
     */
    public Observable<VcardDTO> loadVcard(final Context context, final String contactIdUri) {
        return Observable.create(new ObservableOnSubscribe<VcardDTO>() {
            @Override
            public void subscribe(ObservableEmitter<VcardDTO> emitter) {
                // Emits exactly one VcardDTO and then completes. Its source is a PrivateContact
                // built from both the raw string and its parsed Uri.
                Uri contactUri = Uri.parse(contactIdUri);


                PrivateContact privateContact = new PrivateContact(context, contactIdUri, contactUri);
                VcardDTO vcard = new VcardDTO();

                vcard.setSource(privateContact);
                emitter.onNext(vcard);
                emitter.onComplete();
            }
        });
    }

    /**
     * A null or empty query, a query shorter than two characters, or a missing contacts permission
     * each produce one empty ContactsDTO and completion without touching the contact store. For
     * example, "a" returns empty and "ab" is searched.
     */
    public Observable<ContactsDTO> loadContacts(final Context context, final String query) {
        return Observable.create(new ObservableOnSubscribe<ContactsDTO>() {
            @Override
            public void subscribe(ObservableEmitter<ContactsDTO> emitter) {
                if (TextUtils.isEmpty(query) || query.length() < 2) {
                    emitter.onNext(new ContactsDTO());
                    emitter.onComplete();
                    return;
                }

                if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
                    emitter.onNext(new ContactsDTO());
                    emitter.onComplete();
                    return;
                }

                // Set before queryContactIds and getContactPhones, which run through the same
                // ContactApi instance.
                ContactApi.getInstance().setContentResolver(context.getContentResolver());

                Cursor peopleCursor = ContactApi.getInstance().queryContactIds(query);
                List<ContactDTO> contactList = new ArrayList<>();

                if (null == peopleCursor) {
                    emitter.onNext(new ContactsDTO());
                    emitter.onComplete();
                } else {
                try {
                    // One pass per matching contact. Its phone rows drive the inner loop, and each
                    // phone row is a chance to add the contact.
                    while (peopleCursor.moveToNext()) {
                        Cursor cursor = ContactApi.getInstance().getContactPhones(AppUtils.getStringColumn(peopleCursor, ContactsContract.Contacts._ID));
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    // Keeps at most one entry per contact id: once a phone row has
                                    // added the contact, its later phone rows are skipped here. A
                                    // contact filtered out as a favorite is never added, so the
                                    // check runs again for each of its rows.
                                    if (containsId(contactList, AppUtils.getStringColumn(peopleCursor, ContactsContract.Contacts._ID).trim())) {
                                        continue;
                                    }
                                    String contactId = AppUtils.getStringColumn(peopleCursor, ContactsContract.Contacts._ID).trim();
                                    // Favorites are filtered out only while ContactSyncSettings has
                                    // pending adds or removes.
                                    boolean isFavorite = checkAccountAccess() && ContactApi.getInstance().isFavorite(contactId);

                                    if (!isFavorite) {
                                        ContactDTO contactDTO = new ContactDTO();

                                        contactDTO.setType("LOCAL");
                                        contactDTO.setId(contactId);
                                        contactDTO.lookup = AppUtils.getStringColumn(peopleCursor, "lookup");

                                        String name = AppUtils.getStringColumn(peopleCursor, ContactsContract.Contacts.DISPLAY_NAME);
                                        if (name != null) name = name.trim();
                                        // Structured-name rows for this contact are queried
                                        // whether or not a display name exists; when a display
                                        // name exists the cursor is only closed.
                                        final String nameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                                                ContactsContract.Data.MIMETYPE + " = ?";
                                        String[] nameWhereParam = new String[]{AppUtils.getStringColumn(peopleCursor, ContactsContract.Contacts._ID), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                                        Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, nameWhere, nameWhereParam, null);
                                        // A non-empty trimmed display name goes entirely into
                                        // firstname. Otherwise data2 and data3 of the
                                        // structured-name rows fill firstname and lastname. In
                                        // ContactsContract these are the given and family name,
                                        // and with several rows the last one wins.
                                        if (TextUtils.isEmpty(name) == false) {
                                            contactDTO.setFirstname(name);
                                            if (null != cur) cur.close();
                                        } else if (null != cur) {
                                            try {
                                                while (cur.moveToNext()) {
                                                    String first = AppUtils.getStringColumn(cur, "data2");
                                                    String last = AppUtils.getStringColumn(cur, "data3");
                                                    contactDTO.setFirstname(first);
                                                    contactDTO.setLastname(last);
                                                }
                                            } finally {
                                                cur.close();
                                            }
                                        }

                                        // data1 of the phone row is the number. Its formatting is
                                        // stripped before it becomes the preferred number, and a
                                        // null number leaves that field unset.
                                        if (AppUtils.getStringColumn(cursor, "data1") != null) {
                                            contactDTO.setPreferredNumber(AppUtils.stripPhoneFormatting(AppUtils.getStringColumn(cursor, "data1")));
                                        }

                                        contactList.add(contactDTO);
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                } finally {
                    // Closed in finally so the people cursor is released even if reading a row
                    // throws; each inner cursor has its own finally.
                    peopleCursor.close();
                }
                }

                // All collected contacts go out in a single ContactsDTO, followed by completion.
                ContactsDTO contactsDTO = new ContactsDTO();
                contactsDTO.setContact(contactList);
                emitter.onNext(contactsDTO);
                emitter.onComplete();
            }
        });
    }
}
