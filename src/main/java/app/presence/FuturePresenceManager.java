/*
 * Talks to the contacts presence REST endpoint about scheduled presence events: it builds per-user
 * presence URIs, then creates, updates, deletes and fetches events through the shared Volley
 * request queue, reporting each outcome to a PresenceListener. Both fetch methods move the start
 * of the requested range up to the current time, and fetchAndCacheEvents also writes the raw JSON
 * response under future_schedules, which loadCachedEvents and getCacheDate read back. Each method
 * that calls buildPresenceUri sends nothing, and never calls its listener, when that URI is null.
 * A lazily created singleton holds a stored user id and email.
 */
package app.presence;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.PresenceEventJsonMapper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.cache.FileCacheManager;
import app.network.JsonBodyRequest;
import app.network.StringRequest;
import app.network.VolleyManager;
import app.task.AsyncExecutor;

public class FuturePresenceManager
{	
	/**
	 * Sync outcomes, each paired with a lowercase hyphenated string that toString returns;
	 * equalsName gives false for null and otherwise compares exactly, case included.
	 */
	public enum ExchangeSyncStatus {
		ExchangeSyncSuccessful	("calendar-sync-successful"),
		ExchangeSyncFailed		("calendar-sync-failed"),
		ExchangeSyncnotEnabled	("calendar-sync-not-enabled"),
		ExchangeSyncCachedEventsOnly	("calendar-sync-cached-events-only");
		
		private final String name;
		ExchangeSyncStatus(String s) {
			name = s;
		}
		
		public boolean equalsName(String otherName)
		{
			return (otherName == null) ? false : name.equals(otherName);
		}
		
		public String toString()
		{
			return name;
		}
	};

	private String tag = "FuturePresenceManager";

	private String userId = null;
	private String userEmail = null;
	
	private static FuturePresenceManager instance;

	public String getUserId()
	{
		return userId;
	}
	
	public String getUserEmail()
	{
		return userEmail;
	}
	
	private FuturePresenceManager()
	{
		super();
	}

	/**
	 * Created on the first call and shared afterward, so the user id and email set on it are seen
	 * by later callers.
	 */
	public static FuturePresenceManager getInstance()
	{
		if (instance == null)
		{
			instance = new FuturePresenceManager();
		}

		return instance;
	}
	
	/**
	 * Builds the contacts base URI plus /userId/presence, then /presenceId if given, with optional
	 * startDate, endDate and expandRecurrence=true query parameters; null or empty strings are
	 * left out. For example, userId null, presenceId 42 and startDate S give
	 * .../name@domain/presence/42?startDate=S. Returns null when the base URI is unavailable.
	 */
	private Uri buildPresenceUri(String userId, String startDate, String endDate, String presenceId, boolean expandRecurrence)
	{
		// A null userId falls back to the user name and domain from ApiUrls, joined with '@'.
		userId = userId == null ? ApiUrls.getUserName() + "@" + ApiUrls.getUserDomain() : userId;

		Uri contactsUri = ApiUrls.getContactsInfoForUserUri();
		if (contactsUri == null)
		{
			return null;
		}
		Uri.Builder builder = contactsUri.buildUpon().appendPath(userId)
				.appendPath("presence");
		if (!TextUtils.isEmpty(presenceId)) {
			builder.appendPath(presenceId);
		}
		if (!TextUtils.isEmpty(startDate)) {
			builder.appendQueryParameter("startDate", startDate);
		}
		if (!TextUtils.isEmpty(endDate)) {
			builder.appendQueryParameter("endDate", endDate);
		}
		if (expandRecurrence) {
			builder.appendQueryParameter("expandRecurrence", "true");
		}

		return builder.build();
		
	}
	
	/**
	 * Shared by create and update: sends presenceObj as the JSON body with the given HTTP method
	 * and turns the reply into listener calls.
	 */
	private void sendPresenceRequest(String uri, int method, JSONObject presenceObj, final PresenceEventJsonMapper mapper, final PresenceListener listener)
	{
		JsonBodyRequest request = new JsonBodyRequest(method, 
				uri,
				presenceObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject responseObj) {
						// onSuccess fires before the body is parsed, and onEvent follows only when
						// there is a JSON body, so a caller must not rely on onEvent arriving.
						listener.onSuccess();
						if (responseObj != null) {
							PresenceEvent event = mapper.parseEvent(responseObj);
							listener.onEvent(event);
						}				
					}

				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The code stays 0 when the error carries no network response, as when no
						// HTTP reply arrived at all.
						int code = 0;
						if (error != null && error.networkResponse != null) {
							code = error.networkResponse.statusCode;
						}
						
						String errorMsg = VolleyManager.parseErrorBody(error);
						
						listener.onError(code, errorMsg);						
					}

				});

		EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
		
	}

	/**
	 * Creates an event for userId with a POST; setOwnPresence is the same call with userId null,
	 * so the ApiUrls account is used.
	 */
	public void setPresence(PresenceEvent presence, String userId, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(userId, null, null, null, false);
		
		if (uri != null) {
			String uriStr = uri.toString();			
			final PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
			JSONObject presenceObj = mapper.toJson(presence);			
			
			sendPresenceRequest(uriStr, Request.Method.POST, presenceObj, mapper, listener);					
		}

	}

	public void setOwnPresence(PresenceEvent presence, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(null, null, null, null, false);
		
		if (uri != null) {
			String uriStr = uri.toString();			
			final PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
			JSONObject presenceObj = mapper.toJson(presence);			
			
			sendPresenceRequest(uriStr, Request.Method.POST, presenceObj, mapper, listener);
		}

	}

	/**
	 * Runs only while the HasTimeZones setting is false: success sets it true, so later calls send
	 * nothing, and an error keeps it false, so the next call tries again. The response body itself
	 * is not read.
	 */
	public void syncTimeZones()
	{
		if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.HasTimeZones, false)) {

			Uri uri = ApiUrls.getContactsInfoV1Uri();
			if (uri == null) {
				return;
			}
			Uri.Builder builder = uri.buildUpon().appendPath("timezones");

			JsonBodyRequest request = new JsonBodyRequest(builder.build().toString(),
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject responseObj) {
							AppSettings.getInstance().setBoolean(AppSettings.SettingKey.HasTimeZones, true);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AppSettings.getInstance().setBoolean(AppSettings.SettingKey.HasTimeZones, false);
						}
					});

			EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
		}
	}
	
	/**
	 * Checks only that the future_schedules entry exists, not that any particular cached file is
	 * present.
	 */
	public boolean hasFutureSchedules(Context context)
	{
		return FileCacheManager.getInstance(context).exists("future_schedules");
	}
	
	/**
	 * The week string is sent as the startDate query parameter, with the event id in the path; the
	 * success callback ignores the response text.
	 */
	public void deletePresenceEvent(String presenceUserId, String presenceEventId, String week, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(presenceUserId, week, null, presenceEventId, false);
		
		if (uri != null) {
			String uriStr = uri.toString();
			StringRequest request = new StringRequest(Request.Method.DELETE, uriStr, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							listener.onSuccess();							
						}

					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							int code = 0;
							if (error != null && error.networkResponse != null) {
								code = error.networkResponse.statusCode;
							}
							
							String errorMsg = VolleyManager.parseErrorBody(error);
							
							listener.onError(code, errorMsg);						
							
						}

			});
		
			EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
		}

	}

	/**
	 * The same DELETE as deletePresenceEvent, with userId null, which resolves to the ApiUrls
	 * account.
	 */
	public void deletePresenceForUser(String presenceEventId, String week, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(null, week, null, presenceEventId, false);
		
		if (uri != null) {
			String uriStr = uri.toString();
			StringRequest request = new StringRequest(Request.Method.DELETE, uriStr, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							listener.onSuccess();							
						}

					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							int code = 0;
							if (error != null && error.networkResponse != null) {
								code = error.networkResponse.statusCode;
							}
							
							String errorMsg = VolleyManager.parseErrorBody(error);
							
							listener.onError(code, errorMsg);						
							
						}

			});
		
			EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
		}

	}

	/**
	 * Reads the file written by fetchAndCacheEvents; a missing or empty cache gives an empty list
	 * rather than null.
	 */
	public List<PresenceEvent> loadCachedEvents(Context context, String fileName)
	{
		String cachedResult = FileCacheManager.getInstance(context).readString("future_schedules/" + fileName);
		PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
		ArrayList<PresenceEvent> events;
		if (TextUtils.isEmpty(cachedResult)) {
			events = new ArrayList<PresenceEvent>();
		} else {
			events = mapper.parseEvents(cachedResult);
		}
		return events;
	}
	
	/**
	 * Asks for the events of userId between start and end, then passes the parsed list to onEvents
	 * right after onSuccess; nothing is cached.
	 */
	public void fetchPresenceEvents(String userId, String start, String end, boolean expandRecurrence, final PresenceListener listener, Context context)
	{
		// start must parse as ISO UTC; when it lies in the past it is replaced by now, so a range
		// starting yesterday is sent as starting at the current time.
		Date startDate = AppUtils.parseIsoUtc(start);
		Calendar now = Calendar.getInstance();
		
		// never ask for events before now
		if (startDate.before(now.getTime())) {
			start = AppUtils.formatUtcIso(now.getTime());
		}
				
		Uri uri = buildPresenceUri(userId, start, end, null, expandRecurrence);

		if (uri != null) {
			String uriStr = uri.toString();
			StringRequest request = new StringRequest(Request.Method.GET, uriStr, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
							ArrayList<PresenceEvent> events = mapper.parseEvents(response);
							listener.onSuccess();
							listener.onEvents(events);
							
						}

					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							int code = 0;
							if (error != null && error.networkResponse != null) {
								code = error.networkResponse.statusCode;
							}
							
							String errorMsg = VolleyManager.parseErrorBody(error);
							
							listener.onError(code, errorMsg);
						}

			});
		
			EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
		}

	}
	
	/**
	 * The same fetch as fetchPresenceEvents for the ApiUrls account, plus a copy of the raw
	 * response stored as future_schedules/fileName for loadCachedEvents and getCacheDate.
	 */
	public void fetchAndCacheEvents(String start, String end, boolean expandRecurrence, final String fileName, final PresenceListener listener, final Context context)
	{
		Date startDate = AppUtils.parseIsoUtc(start);
		Calendar now = Calendar.getInstance();
		
		// never ask for events before now
		if (startDate.before(now.getTime())) {
			start = AppUtils.formatUtcIso(now.getTime());
		}
		
	
		Uri uri = buildPresenceUri(null, start, end, null, expandRecurrence);

		if (uri == null) {
			return;
		}
		
		String uriStr = uri.toString();
		
		StringRequest request = new StringRequest(Request.Method.GET, uriStr, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						// store the raw response in the file cache in the background
						AsyncExecutor.execute(new Runnable() {

							@Override
							public void run() {
								// Skipped when fileName is empty or the directory cannot be
								// ensured; the fetched events still reach the listener.
								if (!TextUtils.isEmpty(fileName) && FileCacheManager.getInstance(EvrizoApplication.getInstance()).ensureDirectory("future_schedules")) {
									FileCacheManager.getInstance(EvrizoApplication.getInstance()).exists("future_schedules/" + fileName);
									try {
										FileCacheManager.getInstance(EvrizoApplication.getInstance()).writeString("future_schedules/" + fileName, response);
									} catch (FileNotFoundException e) {
										// A failed write is only printed, and the listener is not
										// told about it.
										e.printStackTrace();
									}
								}
							}
						});

						// Parsing runs here from the same response string while the write goes on
						// in the background.
						PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
						ArrayList<PresenceEvent> events = mapper.parseEvents(response);
						listener.onSuccess();						
						listener.onEvents(events);
						
					}

				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						int code = 0;
						if (error != null && error.networkResponse != null) {
							code = error.networkResponse.statusCode;
						}
						
						String errorMsg = VolleyManager.parseErrorBody(error);
						
						listener.onError(code, errorMsg);						
						
					}

		});
	
		EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);

	}

	/**
	 * The cache manager's modified date for the file that fetchAndCacheEvents writes.
	 */
	public Date getCacheDate(Context context, String fileName)
	{
		return FileCacheManager.getInstance(context).getModifiedDate("future_schedules/" + fileName);
	}
	
	/**
	 * A PUT to the given event of presenceUserId; updateOwnPresence does the same for the ApiUrls
	 * account.
	 */
	public void updatePresence(String presenceUserId, String presenceEventId, PresenceEvent presence, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(presenceUserId, null, null, presenceEventId, false);

		if (uri != null) {
			String uriStr = uri.toString();			
			final PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
			JSONObject presenceObj = mapper.toJson(presence);			
			
			sendPresenceRequest(uriStr, Request.Method.PUT, presenceObj, mapper, listener);					
		}
		
	}

	public void updateOwnPresence(String presenceEventId, PresenceEvent presence, final PresenceListener listener)
	{
		Uri uri = buildPresenceUri(null, null, null, presenceEventId, false);

		if (uri != null) {
			String uriStr = uri.toString();			
			final PresenceEventJsonMapper mapper = new PresenceEventJsonMapper();
			JSONObject presenceObj = mapper.toJson(presence);			
			
			sendPresenceRequest(uriStr, Request.Method.PUT, presenceObj, mapper, listener);					
		}
		
	}

	/**
	 * Only the getters read these fields back; request URIs get their user from the parameter or
	 * from ApiUrls.
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public void setUserEmail(String userEmail)
	{
		this.userEmail = userEmail;
	}
	
}
