/*
 * Implements ContactApi on top of the Android contacts provider. Lookups by contact id or by phone
 * number copy their rows into a MatrixCursor with columns id, fname and cid, then close the
 * provider cursor. Name searches and phone listings go through the contentResolver field, so
 * setContentResolver must be called before searchContacts, searchContactsWithPhone or
 * getContactPhones. Group membership works in two steps: getGroupId finds and caches the id of the
 * contacts group titled with the app name, and isGroupMember loads that group's member ids once
 * into a set. getDisplayName resolves a phone number to a contact name through the registered
 * ContactApi instance.
 */
package com.evrizo.mobile.android.contacts;

import app.permission.PermissionsHandler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import app.contacts.ContactApi;

public class ContactAPISdk5 extends ContactApi {
	/**
	 * Cached row id of the app's contacts group; getGroupId fills it and queries again only while
	 * it is empty.
	 */
	private String groupId;

	private ContentResolver contentResolver;

	/**
	 * Contact ids in the app group, loaded by isGroupMember; if the group has no members the set
	 * stays empty and is queried again on each call.
	 */
	private Set<String> groupMemberIds = null;

	/**
	 * Columns returned by both name searches.
	 */
	private final String[] contactProjection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID };

	private final String[] contactIdProjection = { ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID };

	@Override
	public Cursor queryContactById(Context cxt, String aCid) {

		String[] ll_projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY };

		// Zero means "not parsed": a null, non-numeric or "0" id returns null rather than an empty
		// cursor. For example, "abc" throws NumberFormatException, contactId stays 0, and the
		// method returns null.
		long contactId = 0;
		try {
			contactId = Long.parseLong(aCid);
		} catch (NumberFormatException e) {
		}
		if (contactId != 0) {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

			Cursor cursor = cxt.getContentResolver().query(contactUri, ll_projection, null, null, null);

			// Rows are copied under the names id, fname and cid so the provider cursor can be
			// closed before returning; queryContactByPhone uses the same layout.
			MatrixCursor result = new MatrixCursor(new String[] { "id", "fname", "cid" });

			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						result.addRow(new Object[] { AppUtils.getStringColumn(cursor, ContactsContract.Contacts._ID),
								AppUtils.getStringColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME),
								AppUtils.getStringColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY) });
					}
				} finally {
					cursor.close();
				}
			}
			return result;
		}
		return null;
	}

	@Override
	public Cursor queryContactByPhone(Context context, String aPhone, String aCountry) {

		// define the columns I want the query to return
		String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY };

		// encode the phone number and build the filter URI
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(aPhone));

		// query time
		Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

		// When no contact matches, the result is an empty cursor, not null.
		MatrixCursor result = new MatrixCursor(new String[] { "id", "fname", "cid" });

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.addRow(new Object[] { AppUtils.getStringColumn(cursor, ContactsContract.Contacts._ID),
							AppUtils.getStringColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME),
							AppUtils.getStringColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY) });
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * loading contact photo from the contacts provider.
	 */
	@Override
	public Bitmap loadContactPhoto(Context cxt, String assignedContactID) {
		if (cxt == null) {
			return null;
		}
		try {
			// A null or non-numeric id makes parseLong throw NumberFormatException, which is
			// caught below and gives null.
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(assignedContactID));
			// The stream is null when the contact has no photo.
			InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cxt.getContentResolver(), contactUri);
			if (is == null) {
				return null;
			}
			Bitmap contactPhoto;
			try {
				// decodeStream yields null for undecodable data; the stream is closed in either
				// case, and close errors are ignored.
				contactPhoto = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
			return contactPhoto;
		} catch (NumberFormatException nfe) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	@Override
	public Cursor searchContacts(String aChunk) {
		// sqlEscapeString quotes the pattern, so an apostrophe in aChunk stays literal, but % and
		// _ still act as wildcards. For example, "ann" gives LIKE '%ann%' OR LIKE 'ann%'. Results
		// are sorted by name with localized collation.
		String sel = "(" + Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString("%" + aChunk + "%") + ") OR ("
				+ Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString(aChunk + "%") + ")";
		return contentResolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection, sel, null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	@Override
	public Cursor searchContactsWithPhone(String aChunk) {
		// Same name match as searchContacts, limited to contacts with HAS_PHONE_NUMBER = 1.
		String selection = "(" + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1) AND ((" + Contacts.DISPLAY_NAME + " LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + aChunk + "%") + ") OR (" + Contacts.DISPLAY_NAME + " LIKE "
				+ DatabaseUtils.sqlEscapeString(aChunk + "%") + "))";
		return contentResolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection, selection, null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	@Override
	public Intent buildViewContactIntent(String aContactId, String aLookupKey) {
		Intent view_contact_intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-activity context.
		view_contact_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// aContactId may be null or not numeric
		try {
			// If the id does not parse, the intent is still returned, just without data.
			Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(aContactId), aLookupKey);
			view_contact_intent.setData(contactUri);
		} catch (NumberFormatException nfe) {
		}

		return view_contact_intent;
	}

	@Override
	public Cursor getContactPhones(String aContactId) {
		// The contact id is bound as a selection argument, and the null projection returns every
		// column.
		Cursor c = contentResolver.query(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { aContactId }, null);
		// Each row holds a zero-based counter as _id, the number as data1, and a bracketed type
		// label as data2.
		MatrixCursor result = new MatrixCursor(new String[] { "_id", "data1", "data2" });
		if (c != null) {
			int idx = 0;
			try {
				while (c.moveToNext()) {
					String type = "";
					int typeId = AppUtils.getIntColumn(c, Phone.TYPE);

					// Types not listed below, such as custom ones, keep the empty label. For
					// example, TYPE_WORK_MOBILE becomes "[work,cell]".
					switch (typeId) {
					case Phone.TYPE_HOME:
						type = "[home]";
						break;
					case Phone.TYPE_MOBILE:
						type = "[home,cell]";
						break;
					case Phone.TYPE_FAX_WORK:
						type = "[work,fax]";
						break;
					case Phone.TYPE_WORK_MOBILE:
						type = "[work,cell]";
						break;
					case Phone.TYPE_FAX_HOME:
						type = "[home,fax]";
						break;
					case Phone.TYPE_WORK_PAGER:
						type = "[pager]";
						break;
					case Phone.TYPE_WORK:
						type = "[work]";
						break;
					case Phone.TYPE_MAIN:
						type = "[pref]";
						break;
					case Phone.TYPE_OTHER:
						type = "[other]";
						break;

					}
					result.addRow(new Object[] { idx++, AppUtils.getStringColumn(c, Phone.DATA), type });
				}
			} finally {
				c.close();
			}
		}

		return result;
	}

	@Override
	public boolean isGroupMember(String aContactId) {

		if (TextUtils.isEmpty(aContactId))
			return false;

		if (groupMemberIds == null)
			groupMemberIds = new HashSet<String>();

		// A non-empty set means members are already loaded, so the answer comes from the cache
		// with no query.
		if (!groupMemberIds.isEmpty()) {
			return groupMemberIds.contains(aContactId);
		}

		try {
			// Matches Data rows of the group-membership mimetype whose DATA1, the group row id,
			// equals getGroupId().
			String selection = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = '"
					+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" + " AND "
					+ ContactsContract.CommonDataKinds.GroupMembership.DATA1 + " = '" + getGroupId() + "'";

			Cursor c = EvrizoApplication.getInstance().getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI, new String[] {
							ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
							ContactsContract.CommonDataKinds.GroupMembership.DATA1 }, selection, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						String cid = AppUtils.getStringColumn(c, ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID);
						groupMemberIds.add(cid);
					} while (c.moveToNext());
				}
				c.close();
			}
			// Any exception returns false; rows already added to the set stay cached.
			return groupMemberIds.contains(aContactId);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getDisplayName(String displayName) {

		// The input is treated as a phone number and comes back unchanged when the permission is
		// missing or no contact matches.
		String result = displayName;

		if (PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
			// The lookup goes through ContactApi.getInstance(), so whichever instance is
			// registered answers it.
			Cursor cursor = ContactApi.getInstance().queryContactByPhone(EvrizoApplication.getInstance(), displayName, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = AppUtils.getStringColumn(cursor, "fname");
				// A last name is appended only when the cursor has an lname column and its value
				// is non-empty.
				if (cursor.getColumnIndex("lname") != -1) {
					String lastName = AppUtils.getStringColumn(cursor, "lname");
					if (!TextUtils.isEmpty(lastName))
						result = result + " " + lastName;
				}
			}
			if (cursor != null)
				cursor.close();

		}

		return result;
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public String getGroupId() {
		// The group is matched by exact title against the app_name string. If several groups share
		// the title, the id from the last row is kept. Errors are swallowed, and the result may be
		// null.
		if (TextUtils.isEmpty(groupId)) {
			try {
				String title = EvrizoApplication.getInstance().getString(R.string.app_name);
				Cursor c = EvrizoApplication.getInstance().getContentResolver()
						.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID,
								ContactsContract.Groups.TITLE }, ContactsContract.Groups.TITLE + "=?", new String[] { title }, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							groupId = AppUtils.getStringColumn(c, ContactsContract.Groups._ID);
							AppUtils.getStringColumn(c, ContactsContract.Groups.TITLE);
						} while (c.moveToNext());
					}
					c.close();
				}
			} catch (Exception e) {
			}
		}
		return groupId;
	}

}
