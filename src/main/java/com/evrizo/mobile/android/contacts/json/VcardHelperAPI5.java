package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

import vcard.VcardHandler;
import vcard.VcardFields;
import vcard.VcardCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a JSON vcard into provider operations for one contact and hands them to the callback to
 * apply.
 */
public class VcardHelperAPI5 implements VcardHandler {

	@Override
	public void applyVcard(final String vcard, final String cid, final Object arg) {
		// arg must be a VcardCallback; any other type throws ClassCastException.
		final VcardCallback callback = (VcardCallback) arg;

		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// delete before
		operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid)).build());

		try {

			JSONTokener tokener = new JSONTokener(vcard);
			// The top-level value must be an object, and a missing "Description" key throws
			// JSONException. A non-object value throws ClassCastException, which is not caught
			// here.
			JSONObject jobj = (JSONObject) tokener.nextValue();
			jobj = jobj.getJSONObject("Description");

			ContentValues values = VcardFields.buildBase(jobj, cid);

			if (values != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(values).build());
			}

			ContentValues nameValues = VcardFields.buildExtra(jobj, cid);

			if (nameValues != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(nameValues).build());
			}

			// Entry lists may arrive as an array or as a single object, and both are handled the
			// same way. Any other type is ignored.
			if (jobj.has(VcardFields.entriesA)) {

				Object entriesObj = jobj.get(VcardFields.entriesA);
				if (entriesObj instanceof JSONArray) {
					JSONArray entriesA = (JSONArray) entriesObj;
					// A non-object array element throws JSONException, which ends parsing for all
					// remaining entries.
					for (int j = 0; j < entriesA.length(); j++) {

						JSONObject entryAObj = entriesA.getJSONObject(j);

						ContentValues telValues = VcardFields.buildEntryA(entryAObj, cid);
						if (telValues != null) {
							operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
									.withValues(telValues).build());
						}
					}
				} else if (entriesObj instanceof JSONObject) {
					JSONObject entryJsonObject = (JSONObject) entriesObj;
					ContentValues telValues = VcardFields.buildEntryA(entryJsonObject, cid);
					if (telValues != null) {
						operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
								.withValues(telValues).build());
					}
				}

			}

			if (jobj.has(VcardFields.entriesB)) {

				Object entriesObj = jobj.get(VcardFields.entriesB);

				if (entriesObj instanceof JSONArray) {
					JSONArray entriesB = (JSONArray) entriesObj;
					for (int j = 0; j < entriesB.length(); j++) {
						JSONObject entryBObj = entriesB.getJSONObject(j);
						ContentValues emailValues = VcardFields.buildEntryB(entryBObj, cid);
						if (emailValues != null) {
							operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
									.withValues(emailValues).build());
						}
					}

				} else if (entriesObj instanceof JSONObject) {
					JSONObject entryBObj = (JSONObject) entriesObj;
					ContentValues emailValues = VcardFields.buildEntryB(entryBObj, cid);
					if (emailValues != null) {
						operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
								.withValues(emailValues).build());
					}
				}

			}

			ContentValues addressValues = VcardFields.buildSingle(jobj, cid);

			if (addressValues != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(addressValues).build());
			}

			if (jobj.has(VcardFields.entriesC)) {
				Object entriesObj = jobj.get(VcardFields.entriesC);

				if (entriesObj instanceof JSONArray) {
					JSONArray entriesC = (JSONArray) entriesObj;
					for (int j = 0; j < entriesC.length(); j++) {
						JSONObject entryObj = entriesC.getJSONObject(j);
						if (entryObj != null) {
							ContentValues fieldValues = VcardFields.buildEntryC(entryObj, cid);
							if (fieldValues != null) {
								operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
										.withValues(fieldValues).build());
							}
						}
					}
				} else if (entriesObj instanceof JSONObject) {
					JSONObject entryCJson = (JSONObject) entriesObj;
					if (entryCJson != null) {
						ContentValues fieldValues = VcardFields.buildEntryC(entryCJson, cid);
						if (fieldValues != null) {
							operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
									.withValues(fieldValues).build());
						}
					}

				}

			}

		} catch (JSONException e) {
			// After an error the method stops here: the delete, any inserts already queued
			// and the sync timestamp below are not applied.
			callback.onParseError(e);
			e.printStackTrace();
			return;
		}

		final ContentValues cv = new ContentValues();
		// Sync time in epoch milliseconds. It is always the last operation, so it is written after
		// the vcard rows.
		cv.put("vcardSync", System.currentTimeMillis());
		operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cid))
				.withValues(cv).build());

		callback.onOperations(operations);
	}
}
