/*
 * Builds and queues the collaboration server's HTTP requests on a shared Volley queue: creating a
 * binder, adding or inviting users to it, fetching collaboration credentials and fetching an
 * event's web meet. createBinderWithUsers chains two of them: it creates the binder and, when
 * participants are given, posts them to the new binder id, then reduces the outcome to a
 * BinderCallback success or numbered error. Each URL is built on a base URI from ApiUrls, and no
 * request is queued when that URI is null. Error bodies reporting an exceeded limit become a
 * localized message carrying the capacity parsed from the server's text.
 */
package app.chat.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import api.model.ErrorResponse;
import api.model.LinkedOrganisation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.JsonBodyRequest;
import app.network.VolleyManager;

public class BinderRepository {

    /**
     * Created lazily on the first call; the Context passed on later calls is ignored.
     */
    private static BinderRepository instance = null;

    private RequestQueue requestQueue;
    private BinderCache binderCache;

    private BinderRepository(Context context) {
        // Requests go onto the queue held by VolleyManager rather than one owned here.
        requestQueue = VolleyManager.getInstance(context).getRequestQueue();
        binderCache = new BinderCache();
    }

    public static BinderRepository getInstance(Context ctx) {

        if (instance != null) {
            return instance;
        }
        instance = new BinderRepository(ctx);
        return instance;
    }

    /**
     * Result of createBinderWithUsers. onSuccess gets the new binder id. onError gets 0 with a
     * limit message or 1 with an empty message for a user-request failure, or the HTTP status (500
     * when there is none) if the binder itself failed.
     */
    public interface BinderCallback {
        void onSuccess(String binderId);

        void onError(int code, String description);
    }

    /**
     * isTeam picks the tagged team binder, otherwise a stream. The body from BinderData.toJson is
     * POSTed to the collaboration URI plus /binder with a single 30 s attempt.
     */
    public void createBinder(boolean isTeam,String name, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        BinderData data = isTeam? BinderData.createBinder(name):BinderData.createStream(name);
        Uri uri = ApiUrls.getCollaborationUri();
        // Returns without queuing anything or calling either listener when the base URI is
        // unavailable.
        if (uri == null) return;

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("binder");

        JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.POST, builder.build().toString(), data.toJsonObject(), listener, errorListener);
        jsonRequest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(jsonRequest);
    }

    /**
     * POSTs {"users": [...]} to the collaboration URI plus /<binderId>/inviteteamuser. Each
     * participant becomes one {"user": {...}} entry via ParticipantJson, and an empty list sends
     * an empty array.
     */
    public void inviteTeamUsers(String binderId,List<Participant> participants, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {


        JSONArray usersJson = new JSONArray();

        for (Participant participant : participants) {
                usersJson.put(new ParticipantJson(participant).toJson());
        }
        JSONObject jsonObjectParent = new JSONObject();
        try {
            jsonObjectParent.putOpt("users", usersJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = ApiUrls.getCollaborationUri();
        if (uri == null) return;

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(binderId).appendPath("inviteteamuser");


        JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.POST, builder.build().toString(), jsonObjectParent, listener, errorListener);
        jsonRequest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(jsonRequest);
    }

    /**
     * Same body and retry policy as inviteTeamUsers; only the last path segment differs
     * (addteamuser).
     */
    public void addTeamUsers(String binderId,List<Participant> participants, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {


        JSONArray usersJson = new JSONArray();

        for (Participant participant : participants) {
            usersJson.put(new ParticipantJson(participant).toJson());
        }
        JSONObject jsonObjectParent = new JSONObject();
        try {
            jsonObjectParent.putOpt("users", usersJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = ApiUrls.getCollaborationUri();
        if (uri == null) return;

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(binderId).appendPath("addteamuser");


        JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.POST, builder.build().toString(), jsonObjectParent, listener, errorListener);
        jsonRequest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(jsonRequest);
    }

    /**
     * Creates the binder, then adds or invites the participants if the list is non-empty. The
     * callback is optional; every branch checks it for null.
     */
    public void createBinderWithUsers(boolean isTeam, String name, List<Participant> participants, BinderCallback callback) {
        createBinder(isTeam, name, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Reads the new binder id from the creation response's "data" object for the
                // follow-up user request.
                final BinderData binderData = BinderData.fromJson(response);
                if (participants != null && participants.size() > 0) {
                    // With the linked-organisation collaboration setting on (default off), users
                    // are invited; otherwise they are added directly.
                    if(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinkedOrgCollaboration, false)) {
                        inviteTeamUsers(binderData.id, participants, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (callback != null) {
                                    callback.onSuccess(binderData.id);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A limit error yields code 0 with the localized capacity message;
                                // any other failure yields code 1 with an empty description.
                                final String limitExceedsErrorMessage = parseExceedLimitError(error);
                                if (callback != null) {
                                    if (!TextUtils.isEmpty(limitExceedsErrorMessage)) {
                                        callback.onError(0, limitExceedsErrorMessage);
                                    } else {
                                        callback.onError(1, "");

                                    }
                                }
                            }
                        });
                    } else {
                        addTeamUsers(binderData.id, participants, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (callback != null) {
                                    callback.onSuccess(binderData.id);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same error mapping as the invite branch above.
                                final String limitExceedsErrorMessage = parseExceedLimitError(error);
                                if (callback != null) {
                                    if (!TextUtils.isEmpty(limitExceedsErrorMessage)) {
                                        callback.onError(0, limitExceedsErrorMessage);
                                    } else {
                                        callback.onError(1, "");

                                    }
                                }
                            }
                        });
                    }
                } else {
                    // With no participants, creating the binder alone counts as success.
                    if (callback != null) {
                        callback.onSuccess(binderData.id);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Volley leaves networkResponse null when no HTTP response arrived, e.g. on a
                    // timeout; the NullPointerException catch maps that case to 500.
                    try {
                        callback.onError(error.networkResponse.statusCode, "Stream not created " + error.getCause());
                    } catch (NullPointerException e) {
                        callback.onError(500, "Stream not created ");
                    }
                }
            }
        });
    }


    /**
     * 30 000 ms timeout, 0 retries and backoff multiplier 1, i.e. a single attempt. Every request
     * here uses it except fetchWebMeet.
     */
    private RetryPolicy createRetryPolicy() {
        return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1f);
    }

    /**
     * Fetches the collaboration URI plus /credentials and copies the fields into a credentials
     * object. The object is saved in CollaborationManager before the listener hears of it; any
     * failure reports code 1, "failed".
     */
    public void fetchBelrazoCredentials(CollaborationManager.CollaborationListener listener) {
        Uri uri = ApiUrls.getCollaborationUri();
        if (uri == null) return;
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("credentials");

        String url = builder.build().toString();

        JsonBodyRequest jsonBodyRequest = new JsonBodyRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                BelrazoCredentialsDTO credentials = new BelrazoCredentialsDTO();
                // Missing string fields become empty strings; the four URL fields below fall back
                // to fixed defaults instead.
                credentials.setClientId(response.optString("clientId"));
                credentials.setClientSecret(response.optString("clientSecret"));
                credentials.setOrgId(response.optString("orgId"));
                credentials.setMode(response.optString("mode"));
                credentials.setAppUrl(response.optString("appUrl", "https://www.collab.example"));
                credentials.setWssUrl(response.optString("wssUrl", "wss://www.collab.example:443"));
                credentials.setApiUrl(response.optString("apiUrl", "https://api.collab.example"));
                credentials.setJsUrl(response.optString("jsUrl", "https://www.collab.example/api/js/collab-latest.js"));

                // A missing linkedOrganisations object yields an empty list, not null.
                credentials.setLinkedOrganisations(parseOrganisations(response.optJSONObject("linkedOrganisations")));
                CollaborationManager.getInstance().saveCredentials(credentials);
                if (listener != null) listener.onSuccess(credentials);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onError(1, "failed");
            }
        });

        jsonBodyRequest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(jsonBodyRequest);
    }

    /**
     * Requests the conference URI plus /<eventId>/webmeet with its own policy: a 20 s initial
     * timeout, up to 5 retries and multiplier 2. Volley therefore grows the timeout 20 s, 60 s,
     * 180 s and so on.
     */
    public void fetchWebMeet(String eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Uri uri = ApiUrls.getConferenceUri();
        if (uri == null) return;
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(eventId);
        builder.appendPath("webmeet");

        String url = builder.build().toString();

        JsonBodyRequest jsonBodyRequest = new JsonBodyRequest(url, null, listener, errorListener);
        jsonBodyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 2));
        requestQueue.add(jsonBodyRequest);
    }

    // Reads the number after "cap=" from a comma-separated message; -1 if absent or malformed.
    private int parseCapacity(String s) {
        // -1 stands for "no capacity found", which parseExceedLimitError tests for.
        int res = -1;

        try {
            // Example: "limit reached,cap=25" splits on commas. The token "cap=25" then splits on
            // '=' into "cap" and "25", giving 25. If several tokens contain cap=, the last one
            // that parses wins.
            if (!TextUtils.isEmpty(s) && s.contains("cap=")) {
                StringTokenizer st = new StringTokenizer(s, ",");
                while (st.hasMoreElements()) {
                    String cap = st.nextToken();
                    if (cap.contains("cap=")) {
                        StringTokenizer cp = new StringTokenizer(cap, "=");
                        // A bare "cap=" gives one token and leaves res unchanged.
                        if (cp.countTokens() > 1) {
                            cp.nextToken();
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below swallows, ending the scan with res as it was.
                            res = Integer.parseInt(cp.nextToken());
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * Returns the localized max-participants message with the parsed capacity. It returns null
     * when the body is absent or not JSON, has another code, or carries no readable cap= value.
     */
    public String parseExceedLimitError(VolleyError error) {
        String errorBody = VolleyManager.parseErrorBody(error);
        int participantLimit = -1;
        if (!TextUtils.isEmpty(errorBody) && AppUtils.isValidJson(errorBody)) {

            ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);
            if (errorResponse != null) {
                // Only this error code is examined; any other code falls through to null.
                if ("RESPONSE_ERROR_EXCEED_LIMIT".equals(errorResponse.getCode())) {
                    participantLimit = parseCapacity(errorResponse.getMessage());
                }
            }
        }
        if (participantLimit != -1) {
            // The capacity is passed into the string resource as text, e.g. 25 becomes "25".
            return EvrizoApplication.getInstance().getString(R.string.miteam_max_participants_reached_error, participantLimit + "");
        }
        return null;
    }

    /**
     * Reads linkedOrganisations.organisations into a list of id/domain pairs; missing fields
     * become empty strings.
     */
    private List<LinkedOrganisation> parseOrganisations(JSONObject jsonObject) {
        List<LinkedOrganisation> linkedOrgs = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray organisations = jsonObject.optJSONArray("organisations");
            if (organisations != null) {
                for (int i = 0; i < organisations.length(); i++) {
                    try {
                        JSONObject organisation = (JSONObject) organisations.get(i);
                        String id = organisation.optString("collaborationOrgId");
                        String domain = organisation.optString("domain");
                        LinkedOrganisation linkedOrganisation = new LinkedOrganisation();
                        linkedOrganisation.setCollaborationOrgId(id);
                        linkedOrganisation.setDomain(domain);
                        linkedOrgs.add(linkedOrganisation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return linkedOrgs;
    }

     public static class BinderCache {
    }


}
