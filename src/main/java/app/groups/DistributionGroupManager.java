package app.groups;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.groups.DistributionGroup;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.network.StringRequest;
import app.network.VolleyManager;

/**
 * The ACD distribution groups on the server (/api/user/distgroup/<domain>): the list of the user's
 * groups, one group with its agents, and logging the user or one agent in to a group or out of it.
 * The last fetched list is kept in the app's preferences, so the groups screen can show it while a
 * new fetch runs. Callbacks come on the main thread.
 */
public class DistributionGroupManager {

    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }

    public interface FetchCallback {
        void onSuccess(DistributionGroup group);

        void onFailure();
    }

    /**
     * The body of the group list answer: {"group": [...]}.
     */
    private static class GroupList {
        List<DistributionGroup> group = new ArrayList<>();
    }

    private static final String PREFERENCES = "distribution_groups";
    private static final String KEY_GROUPS = "groups";
    private static final int TIMEOUT_SECONDS = 30;

    private static DistributionGroupManager instance;

    private final Gson gson = new Gson();

    public static synchronized DistributionGroupManager getInstance() {
        if (instance == null) {
            instance = new DistributionGroupManager();
        }
        return instance;
    }

    /**
     * Fetches the user's groups and blocks until the answer arrives, so it must not run on the main
     * thread. A failed fetch gives the cached groups. The requests are never cached, so every call
     * asks the server, whatever refresh says.
     */
    public List<DistributionGroup> fetchGroups(Context context, boolean refresh) {
        Uri uri = ApiUrls.getDistGroupUri();
        if (uri == null) {
            return getCachedGroups(context);
        }
        String url = uri.toString();
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        future.setRequest(request);
        getRequestQueue().add(request);
        try {
            String body = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            GroupList list = gson.fromJson(body, GroupList.class);
            if (list == null || list.group == null) {
                return new ArrayList<>();
            }
            getPreferences(context).edit().putString(KEY_GROUPS, body).apply();
            return list.group;
        } catch (InterruptedException | ExecutionException | TimeoutException | JsonSyntaxException e) {
            return getCachedGroups(context);
        }
    }

    public boolean hasCachedGroups(Context context) {
        return getPreferences(context).contains(KEY_GROUPS);
    }

    /**
     * The groups of the last successful fetch; empty when there was none.
     */
    public List<DistributionGroup> getCachedGroups(Context context) {
        String body = getPreferences(context).getString(KEY_GROUPS, null);
        if (TextUtils.isEmpty(body)) {
            return new ArrayList<>();
        }
        try {
            GroupList list = gson.fromJson(body, GroupList.class);
            return list != null && list.group != null ? list.group : new ArrayList<DistributionGroup>();
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Fetches one group with its agents from the server. domain names the group's domain, for
     * groups of other domains.
     */
    public void fetchGroup(String groupId, String domain, boolean refresh, final FetchCallback callback) {
        Uri uri = buildGroupUri(groupId, domain);
        if (uri == null) {
            callback.onFailure();
            return;
        }
        String url = uri.toString();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    DistributionGroup group = null;
                    try {
                        group = gson.fromJson(response, DistributionGroup.class);
                    } catch (JsonSyntaxException e) {
                        // handled below as a failure
                    }
                    if (group != null) {
                        callback.onSuccess(group);
                    } else {
                        callback.onFailure();
                    }
                },
                error -> callback.onFailure());
        getRequestQueue().add(request);
    }

    /**
     * Logs the user, given by the SIP address, in to the group.
     */
    public void login(String groupId, String groupName, String userSipAddress, SyncCallback callback) {
        setLoggedIn(groupId, null, userSipAddress, true, callback);
    }

    public void logout(String groupId, String groupName, String userSipAddress, SyncCallback callback) {
        setLoggedIn(groupId, null, userSipAddress, false, callback);
    }

    /**
     * Logs another agent in to the group, as a supervisor does.
     */
    public void loginAgent(String groupId, String domain, String agentId, SyncCallback callback) {
        setLoggedIn(groupId, domain, agentId, true, callback);
    }

    public void logoutAgent(String groupId, String domain, String agentId, SyncCallback callback) {
        setLoggedIn(groupId, domain, agentId, false, callback);
    }

    /**
     * PUTs to the agent's path in the group with loggedIn=true|false; the answer is the group.
     */
    private void setLoggedIn(String groupId, String domain, String agentId, boolean loggedIn, final SyncCallback callback) {
        Uri groupUri = buildGroupUri(groupId, domain);
        if (groupUri == null || TextUtils.isEmpty(agentId)) {
            callback.onFailure();
            return;
        }
        String url = groupUri.buildUpon().appendPath("agents").appendPath(agentId)
                .appendQueryParameter("loggedIn", String.valueOf(loggedIn)).build().toString();
        StringRequest request = new StringRequest(Request.Method.PUT, url, null, null,
                response -> callback.onSuccess(),
                error -> callback.onFailure());
        getRequestQueue().add(request);
    }

    private static Uri buildGroupUri(String groupId, String domain) {
        Uri baseUri = ApiUrls.getDistGroupUri();
        if (baseUri == null) {
            return null;
        }
        Uri.Builder builder = baseUri.buildUpon().appendPath(groupId);
        if (!TextUtils.isEmpty(domain)) {
            builder.appendQueryParameter("domain", domain);
        }
        return builder.build();
    }

    private static RequestQueue getRequestQueue() {
        return VolleyManager.getInstance(EvrizoApplication.getInstance()).getRequestQueue();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
