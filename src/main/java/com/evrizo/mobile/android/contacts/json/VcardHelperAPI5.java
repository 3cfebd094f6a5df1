/*
 * Turns a JSON vcard for contact cid into a batch of ContentProviderOperations against the app's
 * ContactsProvider and passes the batch to a VcardCallback instead of applying it. The batch first
 * deletes the stored vcard rows for cid. It then inserts organization, name, phone, email, address
 * and custom-field rows built by VcardFields, skipping any that come back null. Last, it updates
 * the vcardSync timestamp on the contact row. On a JSON error the callback receives onParseError
 * and onOperations is never called.
 */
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

public class VcardHelperAPI5 implements VcardHandler {

	@Override
	public void applyVcard(final String vcard, final String cid, final Object arg) {
		// arg must be a VcardCallback; any other type throws ClassCastException here.
		final VcardCallback callback = (VcardCallback) arg;

		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// delete before
		operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid)).build());

		try {

			JSONTokener tokener = new JSONTokener(vcard);
			// The top-level value must be a JSON object holding a "Description" object. A
			// top-level array throws ClassCastException, which the JSONException handler does not
			// catch.
			JSONObject jobj = (JSONObject) tokener.nextValue();
			jobj = jobj.getJSONObject("Description");

			ContentValues values = VcardFields.buildOrganization(jobj, cid);

			if (values != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(values).build());
			}

			ContentValues nameValues = VcardFields.buildName(jobj, cid);

			if (nameValues != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(nameValues).build());
			}

			// TELS may hold an array of entries or a single object; both are handled the same way,
			// and any other value type is ignored.
			if (jobj.has(VcardFields.TELS)) {

				Object entriesObj = jobj.get(VcardFields.TELS);
				if (entriesObj instanceof JSONArray) {
					JSONArray tels = (JSONArray) entriesObj;
					for (int j = 0; j < tels.length(); j++) {

						// If an element is not an object, getJSONObject throws JSONException,
						// which ends the whole method through the catch below.
						JSONObject telObj = tels.getJSONObject(j);

						ContentValues telValues = VcardFields.buildTel(telObj, cid);
						if (telValues != null) {
							operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
									.withValues(telValues).build());
						}
					}
				} else if (entriesObj instanceof JSONObject) {
					JSONObject entryJsonObject = (JSONObject) entriesObj;
					ContentValues telValues = VcardFields.buildTel(entryJsonObject, cid);
					if (telValues != null) {
						operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
								.withValues(telValues).build());
					}
				}

			}

			// Emails accept the same array-or-single-object forms as phones.
			if (jobj.has(VcardFields.EMAILS)) {

				Object entriesObj = jobj.get(VcardFields.EMAILS);

				if (entriesObj instanceof JSONArray) {
					JSONArray emails = (JSONArray) entriesObj;
					for (int j = 0; j < emails.length(); j++) {
						JSONObject emailObj = emails.getJSONObject(j);
						ContentValues emailValues = VcardFields.buildEmail(emailObj, cid);
						if (emailValues != null) {
							operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
									.withValues(emailValues).build());
						}
					}

				} else if (entriesObj instanceof JSONObject) {
					JSONObject emailObj = (JSONObject) entriesObj;
					ContentValues emailValues = VcardFields.buildEmail(emailObj, cid);
					if (emailValues != null) {
						operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
								.withValues(emailValues).build());
					}
				}

			}

			ContentValues addressValues = VcardFields.buildAddress(jobj, cid);

			if (addressValues != null) {
				operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
						.withValues(addressValues).build());
			}

			// Custom fields follow the same array-or-single-object handling as phones and emails.
			if (jobj.has(VcardFields.FIELDS)) {
				Object entriesObj = jobj.get(VcardFields.FIELDS);

				if (entriesObj instanceof JSONArray) {
					JSONArray fields = (JSONArray) entriesObj;
					for (int j = 0; j < fields.length(); j++) {
						JSONObject entryObj = fields.getJSONObject(j);
						if (entryObj != null) {
							ContentValues fieldValues = VcardFields.buildField(entryObj, cid);
							if (fieldValues != null) {
								operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.VCARD_URI, cid))
										.withValues(fieldValues).build());
							}
						}
					}
				} else if (entriesObj instanceof JSONObject) {
					JSONObject fieldObj = (JSONObject) entriesObj;
					if (fieldObj != null) {
						ContentValues fieldValues = VcardFields.buildField(fieldObj, cid);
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
		// The timestamp goes in only after parsing succeeds, as the last operation, so it is
		// written after all vcard rows.
		cv.put("vcardSync", System.currentTimeMillis());
		operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, cid))
				.withValues(cv).build());

		// The callback decides whether and how to apply the batch.
		callback.onOperations(operations);
	}
}
