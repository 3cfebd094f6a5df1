/*
 * Builds a personal contact either empty, for the add screen, or from the device address book. In
 * the reading path the constructor turns the lookup value into a contact URI and queries every
 * data row of that contact. Each row goes to readRow, which fills the fields by MIME type, and a
 * second query then reads the starred flag. readRow appends phone numbers to phoneNumbers as
 * ready-made JSON objects, and toJson copies them into the request body unchanged.
 */
package contactsync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A personal contact: read from the device's address book by its lookup key, edited in the add
 * contact screen and sent to the personal contacts service as JSON (toJson). Each phone number is
 * a JSON object with "phoneNumber" and "type" (a PhoneNumberType name).
 */
public class PrivateContact {

    /**
     * Each kind keeps a string resource id, and getLabel resolves it through the given context
     * each time it is called.
     */
    public enum PhoneNumberType {
        WORK(R.string.detail_work_title),
        MOBILE(R.string.detail_cell_title),
        HOME(R.string.detail_home_title),
        FAX(R.string.detail_fax_title),
        OTHER(R.string.detail_other_title);

        private final int labelRes;

        PhoneNumberType(int labelRes) {
            this.labelRes = labelRes;
        }

        public String getLabel(Context context) {
            return context.getString(labelRes);
        }

        /**
         * The vCard TYPE list for a type name; an unknown name gives "voice".
         */
        public static String toVcardType(String name) {
            // The name must not be null, since a switch on a null String throws
            // NullPointerException. Matching is case-sensitive, so "work" and "OTHER" both fall to
            // the default "voice".
            switch (name) {
                case "WORK":
                    return "work,voice";
                case "MOBILE":
                    return "cell,voice";
                case "HOME":
                    return "home,voice";
                case "FAX":
                    return "fax";
                default:
                    return "voice";
            }
        }

        /**
         * Several device types collapse into one kind: TYPE_WORK_MOBILE becomes MOBILE and
         * TYPE_FAX_HOME becomes FAX. Any type not listed here, such as TYPE_MAIN or TYPE_PAGER,
         * becomes OTHER.
         */
        static PhoneNumberType fromDeviceType(int type) {
            switch (type) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                    return WORK;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                    return MOBILE;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    return HOME;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                    return FAX;
                default:
                    return OTHER;
            }
        }
    }

    public String lookupKey;
    public Uri lookupUri;
    public String firstName;
    public String lastName;
    public String organisation;
    public String department;
    public String email;
    public String street;
    public String postalCode;
    public String city;
    public String country;
    /**
     * A ContactsManager.ContactStatus name (BLOCKED, VIP) or null.
     */
    public String status;
    public boolean favorite;
    /**
     * Filled by readRow in the order the provider returns the rows, and written by toJson in that
     * same order.
     */
    public final List<JSONObject> phoneNumbers = new ArrayList<>();

    public PrivateContact() {
    }

    /**
     * Reads the device contact with this lookup key (or contact URI). Without the contacts
     * permission, or when no contact matches, only the keys are set.
     */
    public PrivateContact(Context context, String lookup, Uri lookupUri) {
        this.lookupKey = lookup;
        this.lookupUri = lookupUri;
        if (TextUtils.isEmpty(lookup)
                || ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // Accepts either a full content: URI, used as given, or a bare lookup key, which is
        // appended to CONTENT_LOOKUP_URI.
        Uri contactLookupUri = lookup.startsWith("content:") ? Uri.parse(lookup)
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
        // lookupContact gives the contact's current content URI, or null when nothing matches. On
        // null all fields except the keys stay unset.
        Uri contactUri = ContactsContract.Contacts.lookupContact(resolver, contactLookupUri);
        if (contactUri == null) {
            return;
        }
        // The last path segment is the contact id. Selecting on Data.CONTACT_ID returns the data
        // rows of every raw contact joined into this contact.
        String contactId = contactUri.getLastPathSegment();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return;
        }
        try {
            // Rows arrive in provider order. A later name, organisation or postal row overwrites
            // an earlier one, while email keeps the first.
            while (cursor.moveToNext()) {
                readRow(cursor);
            }
        } finally {
            cursor.close();
        }
        // STARRED is 1 for a favourite. When the query returns no row or the cursor is null,
        // favorite stays false.
        Cursor starred = resolver.query(contactUri, new String[]{ContactsContract.Contacts.STARRED},
                null, null, null);
        if (starred != null) {
            if (starred.moveToFirst()) {
                favorite = starred.getInt(0) == 1;
            }
            starred.close();
        }
    }

    private void readRow(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            firstName = column(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            lastName = column(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            organisation = column(cursor, ContactsContract.CommonDataKinds.Organization.COMPANY);
            department = column(cursor, ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // Only the first email row is kept. With two addresses, the second is ignored.
            if (email == null) {
                email = column(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS);
            }
        } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            street = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            postalCode = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
            city = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
            country = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
        } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            String number = column(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Null or empty numbers are skipped. Otherwise the device type is mapped to a kind
            // name, so a TYPE_FAX_HOME row is stored as {"phoneNumber": number, "type": "FAX"}.
            if (!TextUtils.isEmpty(number)) {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                // If building the object fails, only this number is dropped and the rest of the
                // row loop goes on.
                try {
                    JSONObject phone = new JSONObject();
                    phone.put("phoneNumber", number);
                    phone.put("type", PhoneNumberType.fromDeviceType(type).name());
                    phoneNumbers.add(phone);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    /**
     * The body for the personal contacts service. Empty fields are left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips only null values, so an empty string is still sent as "".
            json.putOpt("firstname", firstName);
            json.putOpt("lastname", lastName);
            json.putOpt("company", organisation);
            json.putOpt("department", department);
            json.putOpt("email", email);
            json.putOpt("street", street);
            json.putOpt("postalCode", postalCode);
            json.putOpt("city", city);
            json.putOpt("country", country);
            json.putOpt("status", status);
            // favorite and phoneNumbers are always written, and a contact without numbers sends an
            // empty array.
            json.put("favorite", favorite);
            JSONArray numbers = new JSONArray();
            for (JSONObject phone : phoneNumbers) {
                numbers.put(phone);
            }
            json.put("phoneNumbers", numbers);
        } catch (JSONException ignored) {
        }
        // If a put throws partway through, the fields already added are still returned.
        return json.toString();
    }
}
