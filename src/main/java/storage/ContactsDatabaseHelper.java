package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind ContactsProvider (and CommunicationHistoryProvider through it):
 * <ul>
 * <li>contacts: the contact list with presence and sync state, one row per contact id;</li>
 * <li>data: vCard rows of a contact (cid, type, data1..data5; see vcard.VcardFields);</li>
 * <li>images: contact photos (cid, type, thumb, data);</li>
 * <li>pers_pres: the user's own presence (type 4 note, 5 activity, 6 role) and sync rows (999);</li>
 * <li>comhistory: the communication history (calls, voicemails, recordings, faxes, IMs);</li>
 * <li>imsessions, immessages: legacy chat sessions and their messages;</li>
 * <li>managers: kept for the delete-all of the provider;</li>
 * </ul>
 * and the views the provider reads the history and personal details through.
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contacts.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The history columns with the presence of the contact and the type of the number.
     */
    private static final String HISTORY_SELECT =
            "SELECT comhistory.*, contacts.fname AS fname, contacts.lname AS lname, contacts.act_id AS act_id,"
            + " contacts.incall AS incall, contacts.avail AS avail, contacts.caps AS caps,"
            + " contacts.collaboration AS collaboration, contacts.imgver AS imgver,"
            + " (SELECT data.type FROM data WHERE data.cid = comhistory.contactId"
            + " AND data.data1 = comhistory.number LIMIT 1) AS numbertype"
            + " FROM comhistory LEFT JOIN contacts ON contacts.id = comhistory.contactId";

    public ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id TEXT UNIQUE ON CONFLICT REPLACE,"
                + " fname TEXT, lname TEXT, company TEXT, pnumber TEXT, type TEXT,"
                + " inlist INTEGER DEFAULT 0, incall INTEGER DEFAULT 0, contactStatus TEXT,"
                + " act_id TEXT, act_exp TEXT, avail INTEGER, note TEXT, role TEXT, idle INTEGER, caps TEXT,"
                + " futurePresenceAccess TEXT, activityAccess TEXT, roleAccess TEXT, noteAccess TEXT,"
                + " imgver INTEGER, vcaver INTEGER, vcardSync TEXT, imgSync TEXT, contactSync TEXT,"
                + " collaboration INTEGER DEFAULT 0, lastMatch TEXT, lastSeen TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE data ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cid TEXT, type INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        db.execSQL("CREATE INDEX data_cid ON data (cid)");
        db.execSQL("CREATE TABLE images ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cid TEXT UNIQUE ON CONFLICT REPLACE, type TEXT, thumb BLOB, data BLOB)");
        db.execSQL("CREATE TABLE pers_pres ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        db.execSQL("CREATE TABLE comhistory ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " itemId TEXT UNIQUE ON CONFLICT REPLACE, itemType TEXT, contactId TEXT, number TEXT,"
                + " displayName TEXT, startTime TEXT, isSeen TEXT, isPlayed TEXT, hidden TEXT, sync_state TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
        db.execSQL("CREATE TABLE imsessions ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " localCpt TEXT, remoteCpt TEXT, cid TEXT, dispName TEXT, replyTo TEXT,"
                + " active INTEGER DEFAULT 1, time INTEGER)");
        db.execSQL("CREATE TABLE immessages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " session TEXT, cid TEXT, mType TEXT, time INTEGER, mData TEXT, mId TEXT,"
                + " isRead INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE managers ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, manager TEXT)");

        db.execSQL("CREATE VIEW view_contact_details AS SELECT * FROM data");
        db.execSQL("CREATE VIEW view_personal_details AS"
                + " SELECT _id, cid, type, data1, data2, data3, data4, data5 FROM data"
                + " UNION ALL SELECT _id, NULL AS cid, type, data1, data2, data3, data4, data5 FROM pers_pres");
        db.execSQL("CREATE VIEW view_personal_details_no_fields AS"
                + " SELECT _id, cid, type, data1, data2, data3, data4, data5 FROM data WHERE type <> 101"
                + " UNION ALL SELECT _id, NULL AS cid, type, data1, data2, data3, data4, data5 FROM pers_pres");
        db.execSQL("CREATE VIEW view_log_with_presence_and_number_type AS " + HISTORY_SELECT);
        db.execSQL("CREATE VIEW view_missed_calls AS " + HISTORY_SELECT
                + " WHERE comhistory.itemType = 'MISSED_CALL'");
        db.execSQL("CREATE VIEW view_voicemail AS " + HISTORY_SELECT
                + " WHERE comhistory.itemType = 'VOICEMAIL'");
        db.execSQL("CREATE VIEW view_inbox AS " + HISTORY_SELECT
                + " WHERE comhistory.itemType IN ('VOICEMAIL', 'FAX', 'RECORDING')");
        db.execSQL("CREATE VIEW view_inbox_no_voicemail AS " + HISTORY_SELECT
                + " WHERE comhistory.itemType IN ('FAX', 'RECORDING')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes what no contact needs any more: photos of contacts that are gone and hidden history
     * entries. Returns the number of rows removed.
     */
    public int purge() {
        SQLiteDatabase db = getWritableDatabase();
        int removed = db.delete("images", "cid NOT IN (SELECT id FROM contacts)", null);
        removed += db.delete("comhistory", "hidden = ?", new String[]{"true"});
        return removed;
    }
}
