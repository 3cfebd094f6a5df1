package vcard;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * How the parts of a vCard's "Description" (see VcardDTO) are stored as rows of the contacts
 * provider's data table: each row has the contact id (cid), a type and up to five values
 * data1..data5.
 * <ul>
 * <li>1 organization: name, title, department</li>
 * <li>2 name details: given, family, prefix, middle, suffix</li>
 * <li>3 e-mail: address, TYPE list</li>
 * <li>6 address: street, post office box, postal code, city, country</li>
 * <li>8 work, 9 home, 10 mobile, 11 fax, 12 other phone number: number, TYPE list, label</li>
 * <li>101 directory field: value, field id</li>
 * </ul>
 */
public final class VcardFields {

    /** Phone numbers: an array (or one object) of {value, type, label}. */
    public static final String TELS = "tels";
    /** E-mail addresses: an array (or one object) of {value, type}. */
    public static final String EMAILS = "emails";
    /** Directory fields: an array (or one object) of {id, value}. */
    public static final String FIELDS = "fields";

    public static final int TYPE_ORGANIZATION = 1;
    public static final int TYPE_NAME = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_ADDRESS = 6;
    public static final int TYPE_TEL_WORK = 8;
    public static final int TYPE_TEL_HOME = 9;
    public static final int TYPE_TEL_MOBILE = 10;
    public static final int TYPE_TEL_FAX = 11;
    public static final int TYPE_TEL_OTHER = 12;
    public static final int TYPE_FIELD = 101;

    private VcardFields() {
    }

    private static ContentValues row(String cid, int type, String... data) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("type", type);
        for (int i = 0; i < data.length; i++) {
            values.put("data" + (i + 1), data[i]);
        }
        return values;
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key, null);
    }

    /**
     * The organization row, or null when the vCard has none.
     */
    public static ContentValues buildOrganization(JSONObject description, String cid) {
        JSONObject organization = description.optJSONObject("organization");
        if (organization == null) {
            return null;
        }
        return row(cid, TYPE_ORGANIZATION, text(organization, "name"), text(organization, "title"),
                text(organization, "department"));
    }

    /**
     * The name details row, or null.
     */
    public static ContentValues buildName(JSONObject description, String cid) {
        JSONObject name = description.optJSONObject("nameDetails");
        if (name == null) {
            return null;
        }
        return row(cid, TYPE_NAME, text(name, "given"), text(name, "family"), text(name, "prefix"),
                text(name, "middle"), text(name, "suffix"));
    }

    /**
     * The address row, or null.
     */
    public static ContentValues buildAddress(JSONObject description, String cid) {
        JSONObject address = description.optJSONObject("address");
        if (address == null) {
            return null;
        }
        return row(cid, TYPE_ADDRESS, text(address, "street"), text(address, "poBox"),
                text(address, "postalCode"), text(address, "city"), text(address, "country"));
    }

    /**
     * A phone number row, typed by its TYPE list; null without a number.
     */
    public static ContentValues buildTel(JSONObject tel, String cid) {
        String number = text(tel, "value");
        if (number == null) {
            return null;
        }
        String types = text(tel, "type");
        String lower = types == null ? "" : types.toLowerCase();
        int type;
        if (lower.contains("fax")) {
            type = TYPE_TEL_FAX;
        } else if (lower.contains("cell")) {
            type = TYPE_TEL_MOBILE;
        } else if (lower.contains("work")) {
            type = TYPE_TEL_WORK;
        } else if (lower.contains("home")) {
            type = TYPE_TEL_HOME;
        } else {
            type = TYPE_TEL_OTHER;
        }
        return row(cid, type, number, types, text(tel, "label"));
    }

    /**
     * An e-mail row; null without an address.
     */
    public static ContentValues buildEmail(JSONObject email, String cid) {
        String address = text(email, "value");
        if (address == null) {
            return null;
        }
        return row(cid, TYPE_EMAIL, address, text(email, "type"));
    }

    /**
     * A directory field row; null without a field id.
     */
    public static ContentValues buildField(JSONObject field, String cid) {
        String id = text(field, "id");
        if (id == null) {
            return null;
        }
        return row(cid, TYPE_FIELD, text(field, "value"), id);
    }
}
