/*
 * Holds the picker's search state and performs the searches. searchServer sends a contacts-list
 * GET through the app's Volley queue and blocks until the response arrives, and
 * parseServerResponse turns the JSON into Participants. searchContacts reads device contacts
 * through ContactApi and the contacts provider. Results reach participantsLiveData through
 * setParticipants, which the fragment observes, and both searches block on I/O, so the adapter's
 * filter calls them off the main thread.
 */
package app.participants;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;

import app.network.StringRequest;

import contacts.ContactUtils;

import app.contacts.ContactApi;

import app.contacts.ContactJsonParser;
import app.contacts.ContactParseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantViewModel extends AndroidViewModel {
	/**
	 * When true, parsed server contacts are kept only if isCollaborationContact accepts them, and
	 * the adapter also skips device contacts.
	 */
	private boolean collaborationOnly = false;
	private MutableLiveData<List<Participant>> participantsLiveData = new MutableLiveData<>();

	public ParticipantViewModel(Application application) {
		super(application);
	}

	/**
	 * Blocks the calling thread for up to 30 seconds. Both query forms add dontIncludeFnrs=true,
	 * and the search text is added only when non-empty. A null base URI, a timeout, a failed
	 * request or text that cannot be parsed all yield an empty list.
	 */
	public List<Participant> searchServer(String query) {
		Uri uri = ApiUrls.getContactsListUri();
		List<Participant> list = new ArrayList<Participant>();
		if(uri != null) {
			if (!TextUtils.isEmpty(query)) {
				uri = uri.buildUpon().appendQueryParameter("query", query)
						.appendQueryParameter("dontIncludeFnrs", "true")
						.build();
			} else {
				uri = uri.buildUpon()
						.appendQueryParameter("dontIncludeFnrs", "true")
						.build();
			}

			// The future serves as the success listener and, through the error listener, as the
			// error sink, so get() either returns the body or throws ExecutionException.
			RequestFuture<String> request = RequestFuture.newFuture();
			RequestFuture<String> future = request;
			StringRequest strReq = new StringRequest(Request.Method.GET, uri.toString(),
					future, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					future.onErrorResponse(error);
				}
			});
			EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(strReq);
			try {
				list = parseServerResponse(request.get(30, TimeUnit.SECONDS));
			} catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Adds one Participant per phone row of each matching contact, then email entries from the
	 * email query. A name containing a space is split at its first space into first and last name.
	 */
	public List<Participant> searchContacts(String query) {
		List<Participant> list = new ArrayList<Participant>();

		ContactApi.getInstance().setContentResolver(ApplicationDelegate.getContentResolver());
		Cursor cursor = ContactApi.getInstance().searchContacts(query);

		while (cursor.moveToNext()) {
			Cursor phoneCursor = ContactApi.getInstance().getContactPhones(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
					._ID)));

			while (phoneCursor.moveToNext()) {
				Participant contact = new Participant();
				String name = cursor.getString(cursor.getColumnIndex
						(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();
				// Example: "Ana Maria Lopez" gives first name "Ana" and last name "Maria Lopez".
				if (name.contains(" ")) {
					String[] arr = name.split(" ", 2);
					contact.setFirstName(arr[0]);
					contact.setLastName(arr[1]);
				} else {
					contact.setFirstName(name);
				}

				// data2 is the bracketed type tag from getContactPhones, e.g. "[home,cell]".
				if(phoneCursor.getString(phoneCursor.getColumnIndex("data2")).contains("cell")) {
					if(phoneCursor.getString(phoneCursor.getColumnIndex
							(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
						contact.setMobilePhone(AppUtils.stripPhoneFormatting(phoneCursor.getString(phoneCursor
								.getColumnIndex
								(ContactsContract.CommonDataKinds.Phone.NUMBER))));
					}
				} else {
					if(phoneCursor.getString(phoneCursor.getColumnIndex
							(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
						contact.setBusinessPhone(AppUtils.stripPhoneFormatting(phoneCursor.getString(phoneCursor
								.getColumnIndex
										(ContactsContract.CommonDataKinds.Phone.NUMBER))));
					}
				}

				contact.setIncludeDetails(true);
				list.add(contact);
			}

			phoneCursor.close();

			String[] PROJECTION_EMAIL = {
					ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.DATA,
			};

			// This cursor only decides whether emails are read at all; the emails themselves are
			// queried by the current contact's _ID.
			Cursor contactEmailCursor = ContactApi.getInstance().queryContactIds(query);

			if(contactEmailCursor.moveToFirst()){
				String contact_id = cursor.getString(cursor.getColumnIndex
						(ContactsContract.Contacts._ID));

				Cursor c = ApplicationDelegate.getContentResolver().query(ContactsContract.
						CommonDataKinds.Email.CONTENT_URI, PROJECTION_EMAIL, ContactsContract
						.CommonDataKinds.Email
						.CONTACT_ID + " = ?", new String[]{contact_id}, null);
				// Each email row becomes its own Participant, carrying the contact's split name
				// and the email from data1.
				for (; c != null && c.moveToNext(); ) {
					Participant contact = new Participant();
					String name = cursor.getString(cursor.getColumnIndex
							(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();
					if (name.contains(" ")) {
						String[] arr = name.split(" ", 2);
						contact.setFirstName(arr[0]);
						contact.setLastName(arr[1]);
					} else {
						contact.setFirstName(name);
					}

					contact.setEmail(c.getString(c.getColumnIndex("data1")));
					contact.setIncludeDetails(true);
					list.add(contact);
				}

				if (c != null) {
					c.close();
				}
			}
			contactEmailCursor.close();
		}
		cursor.close();
		return list;
	}

	public MutableLiveData<List<Participant>> getParticipants() {
		return participantsLiveData;
	}

	public boolean isCollaborationOnly() {
		return collaborationOnly;
	}

	public List<Participant> parseServerResponse(String result) throws JSONException {
		final List<Participant> participants = new ArrayList<Participant>();
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			//not JSON, nothing to parse
		}

		if(jsonObject != null) {
			ContactJsonParser.parseContacts(result, new ContactParseCallback() {

				@Override
				public void onContact(ContentValues contact) {

					try {
						Participant participant = new Participant();
						participant.setId(contact.getAsString("id"));
						participant.setFirstName(contact.getAsString("fname"));
						participant.setLastName(contact.getAsString("lname"));
						participant.setCustomName(contact.getAsString("company"));

						if (!participant.getId().trim().endsWith("@fnr")) {
							if (collaborationOnly) {
								if (isCollaborationContact(contact)) {
									participants.add(participant);
								}
							} else {
								participants.add(participant);
							}
						}
					} catch (NullPointerException exp) {
					}
				}

				@Override
				public void onError(JSONException je) {
				}
			});
		}
		return participants;
	}

	/**
	 * Starts from the contact's collaboration flag, which is false when absent. For a contact in
	 * the user's own domain, caps must also contain "COLLABORATION": a true flag with caps
	 * "VOICE,COLLABORATION" gives true, and caps null gives false. Contacts from other domains
	 * rely on the flag alone.
	 */
	private boolean isCollaborationContact(ContentValues contact) throws NullPointerException {
		boolean collaboration = false;
		boolean isSameDomain = ContactUtils.isSameDomain(contact.getAsString("id"),
				AppSettings.getInstance().getString(SettingKey
						.UserDomain, ""));
		Boolean isCollaboration = contact.getAsBoolean("collaboration");
		collaboration = isCollaboration != null ? contact.getAsBoolean("collaboration") : false;

		if(isSameDomain) {
			String capas = contact.getAsString("caps");

			if(capas == null) {
				collaboration = false;
			} else {
				collaboration = capas.contains("COLLABORATION") && collaboration;
			}
		}

		return collaboration;
	}

	public void setParticipants(List<Participant> listParicipants) {
		// postValue can be called from any thread and delivers on the main thread. If several
		// values are posted before delivery, only the last one reaches observers.
		participantsLiveData.postValue(listParicipants);
	}
}
