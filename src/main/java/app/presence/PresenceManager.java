/*
 * Pushes immediate presence changes (availability, note, role) for a user to the contacts presence
 * endpoint with a PUT, then copies the returned presence into that user's row in the local
 * contacts provider. Each setter builds the URI, puts together a partial JSON body holding only
 * the fields it changes, and reports the result through a SimpleCallback. The manager is a lazily
 * created singleton.
 */
package app.presence;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;

import app.contacts.ContactJsonParser;
import app.network.JsonBodyRequest;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceManager {

	private String tag = "PresenceManager";

	private static PresenceManager instance;
	private HashMap<String, Long> lastSyncTimes = new HashMap<String, Long>();
	private ConcurrentHashMap<String, Boolean> visibilityCache = new ConcurrentHashMap<String, Boolean>();

	public final long timeoutMillis = 20 * 1000;

	private PresenceManager() {
		super();
	}

	/**
	 * Returns null for an empty userId or an unavailable base URI, and the setters then fail at
	 * once without sending a request.
	 */
	private Uri buildPresenceUri(String userId) {
		Uri uri = ApiUrls.getContactsInfoUri();
		if (uri == null || TextUtils.isEmpty(userId)) {
			return null;
		}
		return uri.buildUpon().appendPath(userId).appendPath("presence").build();
	}

	/**
	 * Availability, expiration and visibility are nested in an activity object that is added only
	 * when availability is non-null, while note and role (passed as tag) sit at the top level. For
	 * example, availability away with visible true gives {activity:{id:away,available:true}}.
	 */
	private JSONObject buildPresenceBody(String availability, String tag, String note,
			String expiration, Boolean visible) {

		JSONObject json = new JSONObject();

		try {
			if (availability != null) {
				JSONObject available = new JSONObject();
				available.put("id", availability);
				if (expiration != null) {
					available.put("expiration", expiration);
				}
				if (visible != null) {
					available.put("available", visible.booleanValue());
				}
				json.put("activity", available);
			}

			if (note != null) {
				json.put("note", note);
			}

			if (tag != null) {
				json.put("role", tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static PresenceManager getInstance() {
		if (instance == null) {
			instance = new PresenceManager();
		}

		return instance;
	}

	private void sendPresenceUpdate(String uri, final String userId, JSONObject presenceObj,
			final SimpleCallback callback) {

		JsonBodyRequest request = new JsonBodyRequest(
				Request.Method.PUT,
				uri,
				presenceObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject responseObj) {
						// The server reply may wrap the presence in a presence key or be the
						// presence itself; both shapes are handled.
						JSONObject presenceJsonObj = responseObj.optJSONObject("presence");
						if (presenceJsonObj == null) {
							presenceJsonObj = responseObj;
						}
						ContentValues values = ContactJsonParser.toContentValues(presenceJsonObj);
						// When the parser yields no values the local row is left as it was, but
						// onSuccess is still called.
						if (values != null) {
							// Update presence properties e.g. availability
							EvrizoApplication
								.getInstance()
								.getContentResolver()
								.update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, userId), values, null,
										null);
						}

						callback.onSuccess();
					}

				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// No status code or message is passed on; callers learn only that the
						// update failed.
						callback.onFailure();
					}

				});

		EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);

	}

	/**
	 * visible is a Boolean, so null leaves the available flag out of the body.
	 */
	public void setAvailability(String userId, String availability, Boolean visible, String expiration,
			SimpleCallback callback) {

		Uri uri = buildPresenceUri(userId);
		if (uri == null) {
			callback.onFailure();
			return;
		}

		JSONObject body = buildPresenceBody(availability, null, null, expiration, visible);

		sendPresenceUpdate(uri.toString(), userId, body, callback);
	}

	public void setNote(String userId, String note, final SimpleCallback callback) {

		Uri uri = buildPresenceUri(userId);
		if (uri == null) {
			callback.onFailure();
			return;
		}

		// With availability null, the body holds just the note, because the expiration is written
		// only inside an activity object.
		JSONObject body = buildPresenceBody(null, null, note, "never", null);

		sendPresenceUpdate(uri.toString(), userId, body, callback);

	}

	public void setRole(String userId, String tag, final SimpleCallback callback) {

		Uri uri = buildPresenceUri(userId);
		if (uri == null) {
			callback.onFailure();
			return;
		}

		JSONObject body = buildPresenceBody(null, tag, null, "never", null);

		sendPresenceUpdate(uri.toString(), userId, body, callback);

	}
}
