/*
 * Serves one SQLite database through content URIs: contacts and their detail rows, avatar images,
 * the user's own presence and details, IM sessions and messages, and communication history. Each
 * entry point (query, insert, update, delete, getType, openFile) runs the URI through URI_MATCHER
 * and switches on the integer code, either touching a table or view directly or handing off to a
 * private helper. Several read paths first look at a sync marker column, and when it holds
 * UPDATING they ask a manager singleton to fetch fresh data before running the query. The database
 * handle is opened once in onCreate and shared by every method. Most returned cursors register a
 * notification URI so observers can requery after changes.
 */
package com.evrizo.mobile.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.ContactImageManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VcardSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import java.io.FileOutputStream;
import java.io.IOException;

import storage.ContactsDatabaseHelper;

/**
 * The integer codes registered below are the only link between URI patterns and the switch
 * statements. A new path therefore needs a code here and a case in each entry point that should
 * handle it.
 */
public class ContactsProvider extends ContentProvider {
	
	/**
	 * Stored as name() strings in sync columns such as imgSync, vcardSync and contactSync. The
	 * read paths here act only when a column equals UPDATING, and delete writes DELETING.
	 */
	public enum SyncState
	{
		UPDATING,
		POSTING,
		DELETING
	};

	/**
	 * Codes 19, 21, 20, 25, 26 and 22: reads on these URIs go to different views or tables.
	 * Deletes on any of them act on the comhistory table, and inserts and updates act on
	 * comhistory for all of them except history_raw.
	 */
	public static final Uri HISTORY_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/history");
	public static final Uri MISSED_CALLS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/missed_calls");
	public static final Uri VOICEMAILS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/voicemails");
	public static final Uri INBOX_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/inbox");
	public static final Uri INBOX_NO_VOICEMAIL_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/inbox_no_voicemail");
	public static final Uri HISTORY_RAW_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/history_raw");
	
	public static final Uri CONTACTS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/contacts");
	/**
	 * Deleting through this URI (code 12) empties seven tables in one call.
	 */
	public static final Uri DELETE_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/delete");
	public static final Uri VCARD_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/vcard");
	/**
	 * Matched as image/<contact id>; suggestion rows append a contact id to it for their icon
	 * column.
	 */
	public static final Uri IMAGE_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/image");
	public static final Uri PERSONAL_PRESENCE_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/personal_presence");
	/**
	 * Code 13 reads pers_pres just like code 9, but the returned cursor gets no notification URI.
	 */
	public static final Uri PERSONAL_PRESENCE_ALT_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/personal_presence_");
	public static final Uri PERSONAL_DETAILS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/personal_details");
	/**
	 * Code 24 reads view_personal_details_no_fields; code 10 reads view_personal_details. Both run
	 * the same sync check first.
	 */
	public static final Uri PERSONAL_DETAILS_NO_FIELDS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/personal_details_no_fields");
	/**
	 * Code 7: query and delete run on the contacts table with the caller's selection; update on
	 * this code changes nothing and returns 0.
	 */
	public static final Uri RAW_CONTACTS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/raw_contacts");
	/**
	 * Code 8 is only handled by delete, on the data table; a query on it falls to the default
	 * branch, which also reads the data table.
	 */
	public static final Uri RAW_DATA_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/raw_data");

	public static final Uri IM_SESSIONS_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/imsessions");
	public static final Uri IM_MESSAGES_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/immessages");
	
	/**
	 * Code 18: query returns dispName of active sessions that have a message with isRead = 1.
	 * Insert returns null for it, and update and delete return 0.
	 */
	public static final Uri UNREAD_URI = Uri.parse("content://com.evrizo.mobile.android.tele2latvia.contact/unread");
	
	/**
	 * Unmatched URIs give NO_MATCH (-1). For those, query falls to the default branch on the data
	 * table, insert returns null, update returns 0 and getType returns null.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		// Each "*" matches exactly one path segment, so handlers read the contact or session id as
		// getPathSegments().get(1). The suggestion path is registered both with and without a
		// trailing segment, under the same code 4.
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "image/*", 6);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "contacts", 2);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "contacts/*", 1);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "vcard/*", 3);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "raw_contacts", 7);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "raw_data", 8);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "personal_presence", 9);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "personal_presence_", 13);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "personal_details", 10);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "personal_details_no_fields", 24);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "delete", 12);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "search_suggest_query/*", 4);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "search_suggest_query", 4);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "imsessions", 14);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "imsessions/*", 16);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "immessages", 15);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "immessages/*", 17);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "unread", 18);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "history", 19);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "missed_calls", 20);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "voicemails", 21);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "inbox", 25);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "history_raw", 22);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "directories", 23);
		URI_MATCHER.addURI("com.evrizo.mobile.android.tele2latvia.contact", "inbox_no_voicemail", 26);
	}

	/**
	 * Columns read from the latest stored message when deciding whether to merge. Merged rows
	 * accumulate mData text and mId values by concatenation.
	 */
	private static final String[] IM_MESSAGE_COLUMNS = new String[]{
		"session",
		"cid",
		"mType",
		"time",
		"mData",
		"mId"
	};
	
	// Appends the message to the latest one of its session when type and sender match, otherwise inserts it
	private Uri mergeImMessage(Uri uri, ContentValues values)
	{
		// LIMIT 1 is carried on the orderBy string, so at most one row comes back: the newest by
		// time in the given session.
		Cursor lastMessage = database.query(
				"immessages", 
				IM_MESSAGE_COLUMNS, 
				"session = ? ", 
				new String[]{
						values.getAsString("session"),						
				}, 
				null, 
				null, 
				"time DESC LIMIT 1");
		try
		{
			// No prior message in the session, or a failed query, skips merging and falls through
			// to a plain insert.
			if( lastMessage != null && lastMessage.getCount() == 1 )
			{
				// The cursor must be positioned before any getString/getLong call.
				lastMessage.moveToFirst();
				// Merges only when the incoming message has the same mType and cid as the stored
				// one and a time that is not earlier; an earlier time falls through to a plain
				// insert. The values must contain mType, cid and time, because the comparisons are
				// made on them directly.
				if( 
					values.getAsString("mType").equals(lastMessage.getString(lastMessage.getColumnIndex("mType"))) &&
					values.getAsString("cid").equals(lastMessage.getString(lastMessage.getColumnIndex("cid"))) &&
					values.getAsLong("time") >= lastMessage.getLong(lastMessage.getColumnIndex("time")) )
				{					
					// Example: stored mData "hi" and incoming "there" become "hi\nthere". The mId
					// line below turns stored "a" and incoming "b" into "a,b".
					values.put("mData",
							lastMessage.getString(lastMessage.getColumnIndex("mData")) +
							"\n"+
							values.getAsString("mData"));
					
					values.put("mId", 
							lastMessage.getString(lastMessage.getColumnIndex("mId")) + "," + values.getAsString("mId"));
					// Matches the stored row by session and its old time. Because values still
					// holds the incoming time, the merged row takes the newer timestamp and stays
					// the latest one for the next merge.
					database.update("immessages", 
							values,
							"session = ? AND time = ?", 
							new String[]{
								values.getAsString("session"),
								lastMessage.getString(lastMessage.getColumnIndex("time")),
						});
					
					// A merge returns the request URI rather than a row URI.
					return uri;
				}
			}
		}
		finally
		{
			lastMessage.close();
		}

		// Reached when there is no prior message, the type or sender differs, or the incoming time
		// is earlier than the stored one.
		long rowId = database.insert("immessages",
					"",
					values);
		if (rowId > 0) 
		{
			Uri insertUri = ContentUris.withAppendedId(IM_MESSAGES_URI, rowId);					
			return insertUri;
		}	
		// When the insert fails, SQLiteDatabase.insert gives -1, and the request URI is returned
		// here too.
		return uri;
	}
	
	/**
	 * Serves contacts/<text>. It returns a fixed column list and its own filter; the projection,
	 * selection and selectionArgs arguments are not applied. Example: contacts/Ann gives the
	 * pattern "ann%", which matches lastMatch, fname or lname, or data1 on data rows of the listed
	 * types. SQLite LIKE ignores ASCII case, so Ann and ANN match as well.
	 */
	private Cursor queryContactsSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("contacts");
	
		String searchString;
		searchString = uri.getLastPathSegment().toLowerCase() + "%";	
		
		// Replaces the single table set above with a join, so data1 and data.type can be searched.
		queryBuilder.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		
		// A contact with several matching data rows would otherwise appear once per row from the
		// LEFT JOIN.
		queryBuilder.setDistinct(true);
		Cursor c = queryBuilder.query(
				database, 
				new String[]{
					"contacts._id AS _id",
					"id",
					"fname",
					"lname",
					"company",
					"pnumber",
					"incall",
					"contacts.type AS type",
					"inlist",
					"act_id",
					"act_exp",
					"note",
					"avail",
					"idle",
					"caps",
					"imgver",
					"vcaver",
					"role",
					"vcardSync",
					"imgSync",
					"collaboration"
				}, 
				"(lastMatch LIKE ? ) OR (fname LIKE ? ) OR ( lname LIKE ? ) OR ( data.type IN (8,9,10,11,12,13,100,3) AND data1 LIKE ? )", 
				new String[]{searchString, searchString, searchString, searchString}, 
				null, 
				null, 
				sortOrder);
		
		// The cursor is observed on the request URI itself, for example contacts/Ann.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * Each call queues a sync query with an empty string before reading local rows. The selection
	 * and selectionArgs arguments are not used. Only rows with inlist = 1 are returned.
	 */
	private Cursor queryContactsInList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		ContactsManager.getInstance().queueSyncQuery("");

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("contacts");
		
		String sortBy;
		// A null or empty sort order falls back to fname, ascending.
		if ((sortOrder == null) || (sortOrder.isEmpty()))
		{
			sortBy = "fname";
		}
		else
		{
			sortBy = sortOrder;
		}
				
		Cursor contactsCursor = queryBuilder.query(
				database,
				projection,
				"inlist = 1",
				null,
				null,
				null,
				sortBy);
	
		
		contactsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return contactsCursor;
	}

	/**
	 * Serves image/<id>, and openFile calls it with every argument null. If the contact's imgSync
	 * column holds UPDATING, it asks ContactImageManager to load the avatar, passing the stored
	 * version or null. It then returns the images rows whose cid equals the id.
	 */
	private Cursor queryImages(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		
		 Cursor contactQuery = database.query("contacts", new String[]{"imgSync", "imgver"},
	                "id = ?", new String[] {uri.getPathSegments().get(1)}, null, null, null);
		 
		 try
		 {		 
			 if (contactQuery != null && contactQuery.getCount() > 0)
			 {
				 contactQuery.moveToFirst();
				 String imgSync = contactQuery.getString(contactQuery.getColumnIndex("imgSync"));
				 if (SyncState.UPDATING.name().equals(imgSync))
				 {
					 // This is the same path segment as get(1) for image/<id>, but lowercased. The
					 // manager receives the lowercased id, while the SQL lookups use it as given.
					 String id = uri.getLastPathSegment().toLowerCase();
					 String imgver = null;
					 // imgver stays null when the column is SQL NULL or holds the literal text
					 // "null".
					 if (!contactQuery.isNull(contactQuery.getColumnIndex("imgver")) && !"null".equals(contactQuery.getString((contactQuery.getColumnIndex("imgver")))) && contactQuery.getString((contactQuery.getColumnIndex("imgver"))) != null)
					 {
						 imgver = contactQuery.getString(contactQuery.getColumnIndex("imgver"));
					 }
					 ContactImageManager.getInstance().loadAvatar(id, imgver);
				 }
			 }
		 }
		 finally
		 {
			 if (contactQuery != null)
			 {
				 contactQuery.close();
			 }
		 }
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("images");
		queryBuilder.appendWhere("cid = ");
		// appendWhereEscapeString quotes the id as an SQL string literal. The result, such as cid
		// = 'abc', is ANDed with any caller selection.
		queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		
		Cursor contactsCursor = queryBuilder.query(
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		
		contactsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return contactsCursor;
	}
	
	/**
	 * Every call requests a presence update first. The pers_pres row with type 999 keeps a vcard
	 * sync marker in data1. When that marker is UPDATING, the user's own address is synced, and
	 * data1 is then overwritten with the current time in milliseconds. The timestamp is no longer
	 * UPDATING, so later reads do not trigger the sync again until something writes UPDATING back.
	 */
	private Cursor queryPersonalDetails(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		PersonalPresenceManager.getInstance().requestUpdate(true, false);
		
		Cursor vcardQuery = database.query("pers_pres", null, "type = ?", new String[] { Integer.toString(999) }, null,
                null, null);
		
		try
		{
			if (vcardQuery != null && vcardQuery.getCount() > 0) 
			{
	            vcardQuery.moveToFirst();
	            String vcardSync = vcardQuery.getString(vcardQuery.getColumnIndex("data1"));
	            if (SyncState.UPDATING.name().equals(vcardSync))
	            {
	            	VcardSyncManager.getInstance().syncContact(AppSettings.getInstance().getUserAddress());
	        		
	        		ContentValues values = new ContentValues();
	        		values.put("data1", System.currentTimeMillis());
	        		database.update("pers_pres", values, "type = ?", new String[] { "999" });
	            }
	        }
		}
		finally
		{
	        if (vcardQuery != null)
	        {
	        	vcardQuery.close();
	        }
		}
        
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_personal_details");
		
		Cursor contactsCursor = queryBuilder.query(
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);

		// Observed on VCARD_URI rather than the request URI, so notifications sent for vcard URIs
		// refresh this cursor.
		contactsCursor.setNotificationUri(EvrizoApplication.getInstance().getContentResolver(), VCARD_URI);
		return contactsCursor;
	}
	
	/**
	 * Same sync check and update as queryPersonalDetails. Only the view read afterwards differs.
	 */
	private Cursor queryPersonalDetailsNoFields(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		PersonalPresenceManager.getInstance().requestUpdate(true, false);
		
		Cursor vcardQuery = database.query("pers_pres", null, "type = ?", new String[] { Integer.toString(999) }, null,
                null, null);
		
		try
		{
			if (vcardQuery != null && vcardQuery.getCount() > 0) 
			{
	            vcardQuery.moveToFirst();
	            String vcardSync = vcardQuery.getString(vcardQuery.getColumnIndex("data1"));
	            if (SyncState.UPDATING.name().equals(vcardSync))
	            {
	            	VcardSyncManager.getInstance().syncContact(AppSettings.getInstance().getUserAddress());
	        		
	        		ContentValues values = new ContentValues();
	        		values.put("data1", System.currentTimeMillis());
	        		database.update("pers_pres", values, "type = ?", new String[] { "999" });
	            }
	        }
		}
		finally
		{
	        if (vcardQuery != null)
	        {
	        	vcardQuery.close();
	        }
		}
        
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_personal_details_no_fields");
		
		Cursor contactsCursor = queryBuilder.query(
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);

		contactsCursor.setNotificationUri(EvrizoApplication.getInstance().getContentResolver(), VCARD_URI);
		return contactsCursor;
	}

	/**
	 * Plain read of pers_pres with the caller's arguments; the cursor is observed on the request
	 * URI.
	 */
	private Cursor queryPersonalPresence(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("pers_pres");
		
		Cursor contactsCursor = queryBuilder.query(
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
	
	    contactsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return contactsCursor;
	}

	/**
	 * Builds search suggestions from a prefix match on fname or lname, with the same lowercasing
	 * and "%" suffix as the contact search. The rows are copied into a MatrixCursor with the
	 * column names SearchManager expects. The projection argument is not used.
	 */
	private Cursor querySuggestions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{ 
	    String mNameQuery = uri.getLastPathSegment().toLowerCase() + "%";
	    String[] searchNameSelectionArgs = new String[2];

        // Example: fname "Ann" and lname "Lee" give suggest_text_1 "Ann Lee". In SQLite, if either
        // name is NULL the concatenation is NULL.
        final String[] NAME_LOOKUP_PROJECTION = new String[] {
            "fname || ' ' || lname AS suggest_text_1",
            "pnumber AS suggest_text_2",
            "id"
        };

        searchNameSelectionArgs[0] = mNameQuery;
        searchNameSelectionArgs[1] = mNameQuery;
	    
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    
		queryBuilder.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		queryBuilder.setDistinct(true);
    
		Cursor c = queryBuilder.query(
		        database, 
		        NAME_LOOKUP_PROJECTION, 
		        "((fname LIKE ? ) OR ( lname LIKE ? ))",
		        searchNameSelectionArgs, 
		        null, 
		        null, 
		        sortOrder);
	    
		c.setNotificationUri(getContext().getContentResolver(), uri);

	    MatrixCursor suggestedCursor = new MatrixCursor (new String[] {
	            "_id",
	            SearchManager.SUGGEST_COLUMN_TEXT_1,
	            SearchManager.SUGGEST_COLUMN_TEXT_2,
	            SearchManager.SUGGEST_COLUMN_ICON_1,
        });
	    
	    // Suggestion _id values are local to each call and count up from 0, not database ids.
	    int _id = 0;
	    
	    try
	    {
    	    while (c.moveToNext())
    	    {
                // The values are in the same order as the MatrixCursor columns. The icon is
                // IMAGE_URI with the contact id appended, for example image/abc.
                suggestedCursor.addRow(new Object[] {
                        _id++, 
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), 
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)), 
                        Uri.withAppendedPath(IMAGE_URI, 
                                c.getString(c.getColumnIndex("id")))
                });

            }
	    }
	    finally
	    {
	    	c.close();
	    }
	    return suggestedCursor;

	}

	/**
	 * Serves vcard/<id>. If the contact's vcardSync column holds UPDATING, VcardSyncManager syncs
	 * that contact first. It then reads the contact's detail rows of the listed types from
	 * view_contact_details, always sorted by type; the caller's sortOrder is not used.
	 */
	private Cursor queryVCard(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		
		 Cursor contactQuery = database.query("contacts", new String[]{"vcardSync", "vcaver"},
	                "id = ?", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		 
		 try
		 {
			 if (contactQuery != null && contactQuery.getCount() > 0)
			 {
				 contactQuery.moveToFirst();
				 String vcardSync = contactQuery.getString(contactQuery.getColumnIndex("vcardSync"));
				 if (SyncState.UPDATING.name().equals(vcardSync))
				 {
					 String id = uri.getLastPathSegment().toLowerCase();		 
					 VcardSyncManager.getInstance().syncContact(id);
				 }
			 }
		 }
		 finally
		 {
			 if (contactQuery != null)
			 {
				 contactQuery.close();
			 }
		 }
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_contact_details");
		String contactAddress = uri.getPathSegments().get(1);
		queryBuilder.appendWhere("cid = ");
		queryBuilder.appendWhereEscapeString(contactAddress);
		// Appended as raw SQL after the escaped id, so the whole WHERE reads cid = '<id>' AND type
		// IN (...), ANDed with any caller selection.
		queryBuilder.appendWhere(" AND type IN (1,2,3,6,7,8,9,10,11,12,13,14,15,100,101)");
		
		final String sortVcard = "type";
		Cursor contactDetailsCursor = queryBuilder.query(
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortVcard);
	
		contactDetailsCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return contactDetailsCursor;
	}
	
	/**
	 * Writable handle opened in onCreate and used by every method for the provider's lifetime.
	 */
	private SQLiteDatabase database;
	private ContactsDatabaseHelper dbHelper;
	
	/**
	 * Handles only codes 15 (messages) and 14 (sessions). Codes 16 and 18, which delete also
	 * routes here, fall through and return 0.
	 */
	public int deleteIm(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		switch(URI_MATCHER.match(uri))
		{
		case 15:
			{
				count = database.delete("immessages", selection, selectionArgs);
			}
			break;
		case 14:
			{
				count = database.delete("imsessions", selection, selectionArgs);
			}
			break;
		}
		return count;
	}
	
	/**
	 * Code 14 inserts a session and returns IM_SESSIONS_URI/<rowId>, or null on failure. Code 15
	 * goes through mergeImMessage. Every other code returns null.
	 */
	public Uri insertIm(Uri uri, ContentValues values)
	{		
		switch(URI_MATCHER.match(uri))
		{
		case 14:
			{
				long rowId = database.insert("imsessions", "", values);
		
				if (rowId > 0) 
				{
					Uri insertUri = null;
					insertUri = ContentUris.withAppendedId(IM_SESSIONS_URI, rowId);					
					return insertUri;
				}	
				return null;
			}
		case 15:				
			{
				Uri immessageUri = mergeImMessage(uri, values);
				return immessageUri;
			}
		default:
			return null;
		}
	}

	/**
	 * Returns the number of rows changed. Codes 7 and 18 change nothing, and any unmatched code
	 * also returns 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch(URI_MATCHER.match(uri))
		{
		case 7:
			break;
		// The id in image/<id> serves as images.cid and as contacts.id.
		case 6:
			count = database.update("images", values, "cid = ?", new String[] {uri.getPathSegments().get(1)});
			
			ContentValues updateContact = new ContentValues();
		 	// Replacing the sync marker with a timestamp means queryImages no longer sees UPDATING
		 	// for this contact.
		 	updateContact.put("imgSync", System.currentTimeMillis());
		 	database.update("contacts", updateContact, "id = ?", new String[] {uri.getPathSegments().get(1)});
			break;
		case 3:
			// Updates every data row of the contact named by vcard/<id>.
			count = database.update("data", values, "cid = ?", new String[] {uri.getPathSegments().get(1)});
			break;
		case 2:
			// contacts without an id segment uses the caller's selection; contacts/<id> below
			// ignores it and matches by id.
			count = database.update("contacts", values, selection, selectionArgs);
			break;
		case 1:
			count = database.update("contacts", values, "id = ?", new String[] {uri.getPathSegments().get(1)});
			break;
		case 9:
			count = database.update("pers_pres", values, selection, selectionArgs);
			break;
		case 25:
		case 19:
		case 20:
		case 21:
		case 26:
			count = database.update("comhistory", values, selection, selectionArgs);
			break;
		case 16:
		case 14:
		case 15:
			// Only codes 15 and 14 change rows in updateIm; code 16 returns 0 there.
			count = updateIm(uri, values, selection, selectionArgs);
			break;
		case 18:
			break;
		}	
		return count;
	}

	public int updateIm(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch(URI_MATCHER.match(uri))
		{
		case 15:
			{
				count = database.update("immessages", values, selection, selectionArgs);
			}
			break;
		case 14:
			{
				count = database.update("imsessions", values, selection, selectionArgs);
			}
			break;
		}
		return count;
	}
	
	/**
	 * vcard/<id> reports the same dir type as the contacts list. Codes without a case here, such
	 * as images, raw rows, presence and IM session ids, return null.
	 */
	@Override
	public String getType(Uri uri) {
		switch(URI_MATCHER.match(uri))
		{
			case 2: 
				return "vnd.android.cursor.dir/vnd.evrizo.contacts";
			case 1:
				return "vnd.android.cursor.item/vnd.evrizo.contacts";
			case 3:
				return "vnd.android.cursor.dir/vnd.evrizo.contacts";
			case 4:
				return SearchManager.SUGGEST_MIME_TYPE;
			case 14:
				return "vnd.android.cursor.dir/vnd.evrizo.imsessions";
			case 15:
				return "vnd.android.cursor.dir/vnd.evrizo.immessages";
			case 19:
					return "vnd.android.cursor.dir/vnd.evrizo.history";
			case 20:
					return "vnd.android.cursor.dir/vnd.evrizo.history.missed_calls";
			case 21:
					return "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
			case 25:
					return "vnd.android.cursor.dir/vnd.evrizo.history.inbox";
			case 22:
					return "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
			case 26:
					return "vnd.android.cursor.dir/vnd.evrizo.history.inbox_no_voicemail";
				default: return null;	
		}
	}

	/**
	 * Returns a row URI on success and null on failure or for an unhandled code.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {		
		ContentValues imgUpdate;
		switch(URI_MATCHER.match(uri))
		{
		case 19:
		case 20:
		case 21:
		case 25:
		case 26:
		
			ContentValues histValues;
			// The values are copied, and a null argument becomes empty values, so the insert
			// always has a ContentValues to work with.
			if (values != null)
				histValues = new ContentValues(values);
			else
				histValues = new ContentValues();
			
			long historyRowId = database.insert("comhistory", "null", histValues);

			// Sent on this class's HISTORY_URI whether or not the insert succeeded.
			EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.HISTORY_URI, null);
				if (historyRowId > 0)
					return ContentUris.withAppendedId(HISTORY_URI, historyRowId);
				else
					return null;
		case 3:
			// Adds a detail row and returns VCARD_URI/<rowId>. The path id is not copied into the
			// values, so the caller must supply cid.
			long vcardRowId = database.insert("data", "null", values);
			if (vcardRowId > 0)
				return ContentUris.withAppendedId(VCARD_URI, vcardRowId);
			return null;
		case 6:
		    // After a successful image insert, the contact's imgSync is stamped with the current
		    // time. The returned URI combines CONTACTS_URI with the image row id.
		    long rowId = database.insert("images", "null", values);
	
		    if (rowId > 0)
		    {
		    	imgUpdate = new ContentValues();
		    	imgUpdate.put("imgSync", System.currentTimeMillis());
		    
		     	database.update("contacts", imgUpdate, "id = ?", new String[] {uri.getPathSegments().get(1)});
		     	
		    	Uri rowUri = ContentUris.withAppendedId(CONTACTS_URI, rowId);
		    	
		     	return rowUri;
		    }
		    return null;
		case 9:
		    long ppRowId = database.insert("pers_pres", "null", values);
			
		    if(ppRowId > 0)
		    {
		    	Uri rowUri = ContentUris.withAppendedId(PERSONAL_PRESENCE_URI, ppRowId);
		    	return rowUri;
		    }
		    return null;
		// Both contacts and contacts/<id> insert a new contact row; the path segment is ignored.
		case 2: 
		case 1:
			long rowContactsId = database.insert("contacts", "null", values);
		
			// If record is added successfully
			if (rowContactsId > 0) 
			{
				Uri insertUri = null;
				insertUri = ContentUris.withAppendedId(CONTACTS_URI, rowContactsId);					
				return insertUri;
			}	
			return null;
		// Of these codes, only 14 and 15 can yield a URI in insertIm; 16 and 18 return null.
		case 15:
		case 14:
		case 16:
		case 18:
				return insertIm(uri, values);
		}
		return null;
	}

	/**
	 * Returns false only when the helper yields no database, which signals to the platform that
	 * the provider failed to start.
	 */
	@Override
	public boolean onCreate() 
	{
		dbHelper = new ContactsDatabaseHelper(getContext());
		database = dbHelper.getWritableDatabase();
		
		if(database == null)
			return false;
		else
			return true;	
	}

	/**
	 * Ignores mode and always returns a read-only descriptor. It first loads the image bytes
	 * through queryImages, which may also trigger an avatar load. With no image row it falls back
	 * to the default avatar drawable, encoded as JPEG at quality 100. The bytes are written to
	 * <id>.jpg in the app's private files directory, and that file is opened.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		
		byte[] imgData;
		
		Cursor imgQuery = queryImages(uri, null, null, null, null);
		
		try
		{
			if(imgQuery != null && imgQuery.getCount() > 0)
			{
				imgQuery.moveToFirst();
				// Only the first image row's data blob is used.
				imgData = imgQuery.getBlob(imgQuery.getColumnIndex("data"));
			}
			else
			{
				BitmapDrawable ImgDefault = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.ic_voip_avatar_large_b);
				Bitmap bitmapImgDefault = ImgDefault.getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmapImgDefault.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
				imgData = baos.toByteArray();				
			}
		}
		finally
		{
			if(imgQuery != null)
				imgQuery.close();
		}


		final String fileToOpen = uri.getPathSegments().get(1) + ".jpg";	
		FileOutputStream fos = null;
		try
		{
			File imageFileDir = getContext().getFilesDir().getCanonicalFile();
			File imageFile = new File(imageFileDir, fileToOpen).getCanonicalFile();
			// The canonical file must sit directly in the files directory under exactly the
			// requested name. An id containing a separator or ".." changes the parent or the name,
			// so the method returns null.
			if (!imageFileDir.equals(imageFile.getParentFile()) || !fileToOpen.equals(imageFile.getName()))
				return null;

			 // MODE_PRIVATE replaces any earlier file of the same name, so each call rewrites it
			 // with the current bytes.
			 fos = getContext().openFileOutput(fileToOpen, getContext().MODE_PRIVATE);
			 fos.write(imgData , 0, imgData.length);
			 fos.flush();
		     fos.close();		
				
			// The stream is closed before the descriptor is opened, so the file is complete when
			// read.
			ParcelFileDescriptor result = ParcelFileDescriptor.open(imageFile, ParcelFileDescriptor.MODE_READ_ONLY);
			
			
			return result;
		}
		catch(IOException  e)
		{
			// On an I/O failure the method closes whatever is still open and returns null instead
			// of throwing.
			if(imgQuery != null)
				imgQuery.close();
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException closeException)
				{
				}
			}
			return null;
		}
	}

	/**
	 * Dispatches by match code. Most branches pass the caller's arguments through, but search,
	 * in-list, vcard and suggestion reads apply their own filters.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		switch(URI_MATCHER.match(uri))
		{
			case 1:
				return queryContactsSearch(uri, projection, selection, selectionArgs, sortOrder);
				
			case 2:
				return queryContactsInList(uri, projection, selection, selectionArgs, sortOrder);
				
			case 6:
				return queryImages(uri, projection, selection, selectionArgs, sortOrder);
				
			// Raw contacts read with the caller's arguments and no notification URI.
			case 7:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("contacts");
				Cursor contactDetailsCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				return contactDetailsCursor;
			}
			case 4:
				return querySuggestions(uri, projection, selection, selectionArgs, sortOrder);
			case 3: 
				return queryVCard(uri, projection, selection, selectionArgs, sortOrder);
				
			case 10:
				return queryPersonalDetails(uri, projection, selection, selectionArgs, sortOrder);
			case 24:
				return queryPersonalDetailsNoFields(uri, projection, selection, selectionArgs, sortOrder);
				
			// Same table as code 9, but the cursor is not observed.
			case 13:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("pers_pres");
				Cursor contactsCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
	
			    return contactsCursor;
		    }
			case 9:
				return queryPersonalPresence(uri, projection, selection, selectionArgs, sortOrder);
			// Voicemails come from view_voicemail. Missed calls, history, inbox and inbox without
			// voicemail below each read their own view, and history_raw reads the comhistory
			// table.
			case 21:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("view_voicemail");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				// History cursors listen on CommunicationHistoryProvider.HISTORY_URI, not on the
				// request uri.
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			case 20:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("view_missed_calls");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			case 19:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("view_log_with_presence_and_number_type");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			case 26:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("view_inbox_no_voicemail");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			case 25:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("view_inbox");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			case 22:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("comhistory");
				Cursor historyCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				
				historyCursor.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.HISTORY_URI);
				return historyCursor;
			}
			// The directories path is matched but always yields a null cursor.
			case 23:
			{
				return null;
			}
				
			case 16:
			case 14:
			case 15:
			case 18:
				return queryIm(uri, projection, selection,
						selectionArgs, sortOrder);
			// Reached by code 8 and by unmatched URIs; it reads the data table with the caller's
			// arguments.
			default:
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("data");
				Cursor contactDetailsCursor = queryBuilder.query(				
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				return contactDetailsCursor;
			}
		}
	}

	/**
	 * Codes 14 and 15 read sessions or messages with the caller's arguments. Code 16 replaces the
	 * caller's selection with a cid match. Code 18 runs a fixed query.
	 */
	public Cursor queryIm(Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		switch(URI_MATCHER.match(uri))
		{
		case 14:
			{
				queryBuilder.setTables("imsessions");
			}
			break;
		case 15:
			{
				queryBuilder.setTables("immessages");
			}
			break;
		case 16:
			{
				queryBuilder.setTables("imsessions");
				// Example: imsessions/abc becomes cid = ? with the argument "abc"; any selection
				// the caller passed is discarded.
				selection = "cid = ? ";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			break;
		case 18:
		{
			// Returns early, so the projection, selection and sort order are ignored and no
			// notification URI is set.
			return database.rawQuery("SELECT dispName FROM imsessions WHERE localCpt IN ( SELECT session FROM immessages WHERE isRead = 1 ) AND active = 1", null);
		}
		}
		
		Cursor messagesCursor = queryBuilder.query(				
				database,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		
		// Observed on the request URI, so a change notified on immessages refreshes message
		// cursors.
		messagesCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return messagesCursor;
	}
	
	/**
	 * Returns the number of deleted rows, although several branches leave it at 0 even when rows
	 * are removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int numberOfRecords = 0;
		ContentValues updateProperty;
		switch(URI_MATCHER.match(uri))
		{
		// Clears the contact, detail, image, presence, IM and managers tables; comhistory is not
		// touched. No count is returned and no change is notified.
		case 12: 
			database.execSQL("DELETE FROM contacts");
			database.execSQL("DELETE FROM data");
			database.execSQL("DELETE FROM images");
			database.execSQL("DELETE FROM pers_pres");
			database.execSQL("DELETE FROM immessages");
			database.execSQL("DELETE FROM imsessions");
			database.execSQL("DELETE FROM managers");
			
			break;
		case 7:
			numberOfRecords = database.delete("contacts", selection, selectionArgs);
			break;
		case 6:
		{
			// Clears the whole images table; the id segment and the selection are not used, and
			// the count stays 0.
			database.delete("images", null, null);
		}
			break;
		case 8:
			numberOfRecords = database.delete("data", selection, selectionArgs);
			break;
		case 25:
		case 26:
		case 19:
		case 20:
		case 21:
		case 22:
			numberOfRecords = database.delete("comhistory", selection, selectionArgs);
			break;
		case 16:
		case 14:
		case 15:
		case 18:
			return deleteIm(uri, selection, selectionArgs);
		// The codes not handled above are re-matched here; only vcard/<id>, contacts/<id> and
		// personal_presence do anything.
		default: 
			switch(URI_MATCHER.match(uri))
			{
			case 3:
				// Removes every detail row of the contact named by vcard/<id>.
				numberOfRecords = database.delete("data", "cid = ?", new String[] {uri.getPathSegments().get(1)});
				break;
			
			case 1:
			      
				// First marks the contact as DELETING through update's contacts/<id> branch. The
				// row is then removed locally only when its type is PERSONAL, so other contacts
				// stay in place carrying the DELETING marker. The count for this case stays 0.
				updateProperty = new ContentValues();
			 	updateProperty.put("contactSync", SyncState.DELETING.name());
			 	this.update(uri, updateProperty, "", new String[]{});

				Cursor contactQuery = database.query("contacts", null,
		                "id = ?", new String[] { uri.getLastPathSegment().toLowerCase() }, null, null, null);
				try
				{
				    // moveToFirst is false when no row has this id, so nothing is deleted locally.
				    if (contactQuery != null && contactQuery.moveToFirst()
				    		&&  contactQuery.getString(contactQuery.getColumnIndex("type")).equals("PERSONAL"))
				    {
				    	database.delete("contacts",
				                "id = ?", new String[] { uri.getLastPathSegment().toLowerCase() });
				    }
				}
				finally
				{
					if (contactQuery != null)
					{
						contactQuery.close();
					}
				}

				ContactsManager manager = ContactsManager.getInstance();
				// ContactsManager is told to delete the lowercased id whether or not a local row
				// was removed.
				manager.deleteContact(uri.getLastPathSegment().toLowerCase());

				break;

			case 9:
				// Presence rows are deleted by the caller's selection; a null selection removes
				// them all.
				numberOfRecords = database.delete("pers_pres", selection, selectionArgs);
				break;
			}
		}
		return numberOfRecords;
	}
}
