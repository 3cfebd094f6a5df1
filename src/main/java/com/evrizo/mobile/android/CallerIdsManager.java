/*
 * Wraps the REST calls for reading and changing the user's caller ids, and turns the JSON replies
 * into CallerId objects. Each fetch builds a URL from the user line URI and queues a
 * JsonBodyRequest on the application's shared request queue. Its listener parses the reply and
 * hands the result to a CallerIdsCallback. The singleton keeps the last fetched list and the last
 * fetched current caller id, so getCurrentCallerId is only filled after fetchCurrentCallerId has
 * succeeded. The label helpers map a CallerIdType to a localized string, or to the entry's own
 * name for ACD-style groups.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.VolleyManager;
import app.network.JsonBodyRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdsManager {

	private String TAG = "CallerIdsManager";

	/**
	 * Singleton instance
	 */
	private static CallerIdsManager instance = null;

	/**
	 * Current caller id
	 */
	private CallerId currentCallerId = null;

	/**
	 * Last list parsed by fetchCallerIds; stays null until the first successful fetch.
	 */
	private ArrayList<CallerId> callerIds = null;

	/**
	 * Constructor
	 */
	private CallerIdsManager() {

	}

	/**
	 * Constructs URL for caller id requests
	 */
	private String buildStatusUrl(boolean includeStatus) {
		// Returns null when no user line URI is available. The request methods then pass a null
		// URL on to JsonBodyRequest.
		Uri uri = ApiUrls.getUserLineUri();

		String url = null;

		if (uri != null) {

			// The same line URI serves both the list of caller ids and, with a trailing "status"
			// segment, the current one.
			if (includeStatus) {
				uri = uri.buildUpon().appendPath("status").build();
			}

			url = uri.toString();

		}

		return url;
	}

	/**
	 * Returns singleton instance
	 * 
	 * @return singleton instance
	 */
	public static CallerIdsManager getInstance() {
		// Created lazily on first use, without synchronization; every later call returns the same
		// object.
		if (instance == null) {
			instance = new CallerIdsManager();
		}

		return instance;
	}

	/**
	 * Returns label for the caller id
	 * 
	 * @param callerId
	 *            caller id
	 * @return label
	 */
	public String getCallerIdLabel(CallerId callerId, Context context) {

		String label = "";

		// Any missing argument or an unset type yields an empty label rather than an exception.
		if (context != null && callerId != null && callerId.getType() != null) {

			switch (callerId.getType()) {

			case ANONYMOUS:
				label = context.getString(R.string.callerid_anonymous);
				break;
			case PRIVATE_FIXED:
				label = context.getString(R.string.callerid_private_fixed);
				break;
			case OFFICE_FIXED:
				label = context.getString(R.string.callerid_office_fixed);
				break;
			case PRIVATE_MOBILE:
			case OFFICE_MOBILE:
				label = context.getString(R.string.callerid_mobile);
				break;
			case SWITCHBOARD:
				label = context.getString(R.string.callerid_switchboard);
				break;
			// For these group types the label is the name sent by the server instead of a fixed
			// resource string, so it can be empty or null if no name was parsed.
			case ACD:
			case ATTENDANT:
			case ACD_LIGHT:
				label = callerId.getName();
				break;
			default:
				label = context.getString(R.string.callerid_other);
				break;
			}

		}

		return label;
	}

	/**
	 * Builds the "number (label)" text shown for a caller id; for example number 555 with type
	 * SWITCHBOARD gives "555 (" plus the switchboard string plus ")". An anonymous caller id shows
	 * only the anonymous string, and it stays empty when no context is given.
	 */
	public String formatCallerId(CallerId callerId, Context context) {

		String label = "";

		if (callerId != null) {

			// A null type also takes this branch, where getCallerIdLabel returns "", giving "555
			// ()".
			if (callerId.getType() != CallerIdType.ANONYMOUS) {

				label = getCallerIdLabel(callerId, context);

				label = callerId.getNumber() + " (" + label + ")";
			} else if (context != null) {
				label = context.getString(R.string.callerid_anonymous);
			}

		}

		return label;
	}

	/**
	 * Fetches the available caller ids
	 */
	public void fetchCallerIds(final CallerIdsCallback callback) {

		String url = buildStatusUrl(false);

		JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The parsed list replaces the cached one before the callback runs, so the
						// callback sees the same list that is stored.
						callerIds = parseCallerIds(response);

						callback.onSuccess(callerIds);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Status stays 0 when the failure carried no HTTP response, for example a
						// timeout or no connection.
						int status = 0;

						if (error != null && error.networkResponse != null) {
							status = error.networkResponse.statusCode;
						}

						String message = VolleyManager.parseErrorBody(error);

						callback.onError(status, message);
					}

				});

		EvrizoApplication.getInstance().getServiceHub().getRequestQueue()
				.add(request);

	}

	/**
	 * Fetches the current caller id
	 * 
	 * @param callback
	 *            callback
	 */
	public void fetchCurrentCallerId(final CallerIdsCallback callback) {

		String url = buildStatusUrl(true);

		JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The single current caller id is wrapped in a one-element list so the
						// same callback type serves list and single results.
						ArrayList<CallerId> data = new ArrayList<CallerId>();

						currentCallerId = parseCallerId(response);
						data.add(currentCallerId);

						callback.onSuccess(data);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						int status = 0;

						if (error != null && error.networkResponse != null) {
							status = error.networkResponse.statusCode;
						}

						String message = VolleyManager.parseErrorBody(error);

						callback.onError(status, message);
					}

				});

		EvrizoApplication.getInstance().getServiceHub().getRequestQueue()
				.add(request);

	}

	/**
	 * Returns the current caller id
	 * 
	 * @return current caller id
	 */
	public CallerId getCurrentCallerId() {
		return this.currentCallerId;
	}

	/**
	 * Parses caller ids from JSON
	 * 
	 * @param json
	 *            json object containing the lines
	 * @return caller ids
	 */

	public ArrayList<CallerId> parseCallerIds(JSONObject json) {
		// Accepts three reply shapes: a top-level "lines" array, a "lines" object holding a "line"
		// array, or a top-level "line" array. Any other shape gives an empty list.
		ArrayList<CallerId> data = new ArrayList<CallerId>();

		// A malformed element stops the loop; the entries parsed before it are still returned.
		try {
			JSONArray lines = json.optJSONArray("lines");

			if (lines != null) {

				for (int i = 0; i < lines.length(); i++) {
					JSONObject data2 = lines.getJSONObject(i);

					CallerId callerId = parseCallerId(data2);
					data.add(callerId);
				}

			} else {

				if (json.optJSONObject("lines") != null) {

					lines = json.optJSONObject("lines").optJSONArray("line");

					if (lines != null) {

						for (int i = 0; i < lines.length(); i++) {
							JSONObject data2 = lines.getJSONObject(i);

							CallerId callerId = parseCallerId(data2);
							data.add(callerId);
						}

					}

				} else {
					if (json.optJSONArray("line") != null) {
						lines = json.optJSONArray("line");

						if (lines != null) {

							for (int i = 0; i < lines.length(); i++) {
								JSONObject data2 = lines.getJSONObject(i);

								CallerId callerId = parseCallerId(data2);
								data.add(callerId);
							}

						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Parses incoming caller id from JSON
	 * 
	 * @param json
	 *            caller id json object
	 * @return incoming caller id
	 */
	public CallerId parseCallerId(JSONObject json) {

		// A CallerId is always returned, even for null input; fields missing from the JSON are
		// simply not set.
		CallerId callerId = new CallerId();

		if (json != null) {

			try {
				if (json.has("groupId")) {
					callerId.setGroupId(json.getInt("groupId"));
				}

				if (json.has("type")) {
					// Matched against the enum constant names; an unknown string leaves the type
					// unset instead of falling back as stringToEnum does.
					String rawType = json.getString("type");

					if (rawType.equals(CallerIdType.ACD.toString())) {
						callerId.setType(CallerIdType.ACD);
					}

					else if (rawType.equals(CallerIdType.ACD_LIGHT.toString())) {
						callerId.setType(CallerIdType.ACD_LIGHT);
					}

					else if (rawType.equals(CallerIdType.ANONYMOUS.toString())) {
						callerId.setType(CallerIdType.ANONYMOUS);
					}

					else if (rawType.equals(CallerIdType.ATTENDANT.toString())) {
						callerId.setType(CallerIdType.ATTENDANT);
					}

					else if (rawType.equals(CallerIdType.SWITCHBOARD
							.toString())) {
						callerId.setType(CallerIdType.SWITCHBOARD);
					}

					else if (rawType.equals(CallerIdType.OFFICE_FIXED
							.toString())) {
						callerId.setType(CallerIdType.OFFICE_FIXED);
					}

					else if (rawType.equals(CallerIdType.OFFICE_MOBILE
							.toString())) {
						callerId.setType(CallerIdType.OFFICE_MOBILE);
					}

					else if (rawType.equals(CallerIdType.PRIVATE_FIXED
							.toString())) {
						callerId.setType(CallerIdType.PRIVATE_FIXED);
					}

					else if (rawType.equals(CallerIdType.PRIVATE_MOBILE
							.toString())) {
						callerId.setType(CallerIdType.PRIVATE_MOBILE);
					}

				}

				if (json.has("number")) {
					callerId.setNumber(json.getString("number"));
				}

				if (json.has("name")) {
					callerId.setName(json.getString("name"));
				}

				if (json.has("active")) {
					callerId.setActive(json.getBoolean("active"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return callerId;
	}

	/**
	 * Constructs request body for the caller id update
	 * 
	 * @param id
	 *            id
	 * @param type
	 *            type
	 * @return request body
	 */
	private JSONObject buildRequestBody(int id, CallerIdType type) {
		// Body for the PUT, e.g. {"groupId":3,"type":"OFFICE_FIXED"}; the type key is left out
		// when the type is null.
		JSONObject data = new JSONObject();

		try {
			data.put("groupId", id);
			if (type != null) {
				data.put("type", type.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Updates the current caller id
	 */
	public void sendCallerIdUpdate(final CallerId callerId,
			final CallerIdsCallback callback) {

		// The update goes to the same status URL that fetchCurrentCallerId reads.
		String url = buildStatusUrl(true);

		JSONObject data = buildRequestBody(callerId.getGroupId(),
				callerId.getType());

		JsonBodyRequest request = new JsonBodyRequest(Request.Method.PUT, url,
				data, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// The reply body is not parsed and the cached current caller id is not
						// updated; the callback gets an empty list, so callers must re-fetch to
						// see the new state.
						ArrayList<CallerId> data = new ArrayList<CallerId>();

						callback.onSuccess(data);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						int status = 0;

						if (error != null && error.networkResponse != null) {
							status = error.networkResponse.statusCode;
						}

						String message = VolleyManager.parseErrorBody(error);

						callback.onError(status, message);
					}

				});

		EvrizoApplication.getInstance().getServiceHub().getRequestQueue()
				.add(request);

	}

	/**
	 * Both outcomes are delivered from the Volley response listeners, one callback per request.
	 */
	public interface CallerIdsCallback {

		public void onError(int status, String message);

		public void onSuccess(ArrayList<CallerId> callerIds);

	}

	public enum CallerIdType {

		ANONYMOUS, ACD, ACD_LIGHT, ATTENDANT, SWITCHBOARD, OFFICE_FIXED, PRIVATE_FIXED, OFFICE_MOBILE, PRIVATE_MOBILE;

		/**
		 * Names that match no constant map to ACD instead of throwing.
		 */
		public static CallerIdType stringToEnum(String value) {

			CallerIdType retVal;

			try {
				retVal = valueOf(value);
			} catch (IllegalArgumentException ignored) {
				retVal = ACD;
			}

			return retVal;
		}

	}

}
