/*
 * Keeps one shared instance that fetches the configuration document over a Volley queue and turns
 * it into settings and lookup lists. scheduleImmediateDownload sends at most one request at a
 * time, guarded by downloading. On success, onDownloaded applies the document under the object's
 * lock and then tells the listeners; on failure, onDownloadFailed only clears the flag and reports
 * the HTTP status. The activity, role and directory lists are shared between apply and the
 * synchronized getters, which hand out copies or single entries, and refresh adds a five-minute
 * throttle measured from the last successful download.
 */
package com.evrizo.mobile.android;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.rx.services.configuration.model.ActivityDTO;
import com.evrizo.mobile.android.rx.services.configuration.model.UserconfigDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.events2.ChannelConfig;
import app.network.GsonRequest;
import config.UserConfigListener;
import logging.Logger2;

/**
 * Downloads the user's configuration from the server (mobile config, or user config for servers
 * of version 3.4), stores the account and feature settings it carries in AppSettings and keeps its
 * activities, roles and directory fields for the screens. Listeners hear when a download starts,
 * ends and fails.
 */
public class UserConfigManager {

    private static final String TAG = "UserConfigManager";
    /**
     * A config younger than this is not downloaded again by refresh().
     */
    private static final long REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000L;

    /**
     * Created on the first getInstance call, under the class lock, and never replaced.
     */
    private static UserConfigManager instance;

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop runs,
     * without breaking the loop; addIfAbsent keeps a listener from being told twice.
     */
    private final CopyOnWriteArrayList<UserConfigListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * These three lists are only touched under this object's lock: apply runs inside
     * onDownloaded's synchronized block, and the readers are synchronized methods.
     */
    private final ArrayList<UserActivity> activities = new ArrayList<>();
    private final ArrayList<Role> roles = new ArrayList<>();
    private final ArrayList<DirectoryField> directoryFields = new ArrayList<>();
    private String legalUrl;
    private String privacyUrl;
    /**
     * Zero until the first successful download; failures leave it unchanged, so refresh keeps
     * retrying after an error.
     */
    private long lastDownloadTime;
    /**
     * True from the moment a request is queued until its success or error handler runs; both
     * handlers clear it.
     */
    private boolean downloading;

    private UserConfigManager() {
    }

    public static synchronized UserConfigManager getInstance() {
        if (instance == null) {
            instance = new UserConfigManager();
        }
        return instance;
    }

    public void addListener(UserConfigListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(UserConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Downloads the config unless one was fetched less than five minutes ago.
     */
    public void refresh() {
        // Strictly greater than: with the last download at time t, a call at t + 300000 ms does
        // nothing and one at t + 300001 ms downloads. At start the time is 0, so the first call
        // always downloads.
        if (System.currentTimeMillis() - lastDownloadTime > REFRESH_INTERVAL_MILLIS) {
            scheduleImmediateDownload();
        }
    }

    /**
     * Starts a download now, unless one is running or no server is configured.
     */
    public synchronized void scheduleImmediateDownload() {
        if (downloading) {
            return;
        }
        // Checked before the flag is set, so a missing uri leaves no download marked as running.
        String url = AppSettings.getInstance().getServerUri(2, null);
        if (TextUtils.isEmpty(url)) {
            Logger2.info(TAG, "no config uri");
            return;
        }
        downloading = true;
        // Started callbacks run while this method still holds the lock, before the request is
        // queued.
        for (UserConfigListener listener : listeners) {
            listener.onUserConfigUpdateStarted();
        }
        GsonRequest<UserconfigDTO> request = new GsonRequest<>(0, url, UserconfigDTO.class,
                new Response.Listener<UserconfigDTO>() {
                    @Override
                    public void onResponse(UserconfigDTO response) {
                        onDownloaded(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDownloadFailed(error);
                    }
                }, 0, 0);
        // Caching is turned off, so each download goes to the server instead of being answered
        // from Volley's cache.
        request.setShouldCache(false);
        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
    }

    private void onDownloaded(UserconfigDTO config) {
        // Flag, time and lists change together under the lock, so a synchronized getter sees
        // either the old lists or the new ones, never a half-filled set.
        synchronized (this) {
            downloading = false;
            lastDownloadTime = System.currentTimeMillis();
            // A null body still counts as a download: the time advances and listeners hear
            // onUserConfigUpdated, but the old lists stay.
            if (config != null) {
                apply(config);
            }
        }
        // Listeners are told after the lock is released, so listener code runs without holding
        // this object's monitor.
        Logger2.info(TAG, "user config updated");
        for (UserConfigListener listener : listeners) {
            listener.onUserConfigUpdated();
        }
    }

    private void onDownloadFailed(VolleyError error) {
        synchronized (this) {
            downloading = false;
        }
        NetworkResponse response = error.networkResponse;
        // Code 0 stands for an error that came with no HTTP response, such as a lost connection.
        int code = response != null ? response.statusCode : 0;
        Logger2.error(TAG, "user config failed: " + code);
        for (UserConfigListener listener : listeners) {
            listener.onHttpError(code, error);
        }
    }

    /**
     * Stores the account fields and features in AppSettings and keeps the lists.
     */
    private void apply(UserconfigDTO config) {
        AppSettings settings = AppSettings.getInstance();
        // Empty or missing account fields leave the stored values untouched; the ones that are set
        // are written together by commitPendingChanges.
        if (!TextUtils.isEmpty(config.domain)) {
            settings.setPendingString(SettingKey.UserDomain, config.domain);
        }
        if (!TextUtils.isEmpty(config.userId)) {
            // The user id may come as user@domain; the name is the part before '@'.
            String userName = config.userId;
            int at = userName.indexOf('@');
            // at > 0 leaves a value that starts with '@' whole: "u1@corp" becomes "u1", while
            // "@corp" is stored as "@corp".
            if (at > 0) {
                userName = userName.substring(0, at);
            }
            settings.setPendingString(SettingKey.UserName, userName);
        }
        if (!TextUtils.isEmpty(config.displayName)) {
            settings.setPendingString(SettingKey.UserDisplayName, config.displayName);
        }
        if (!TextUtils.isEmpty(config.serverVersion)) {
            settings.setPendingString(SettingKey.ServerVersion, config.serverVersion);
        }
        if (!TextUtils.isEmpty(config.phoneNumber)) {
            settings.setPendingString(SettingKey.DeviceNumber, config.phoneNumber);
        }
        settings.commitPendingChanges();
        // Only replaced when the list is present; a null list keeps the earlier numbers, and
        // duplicates collapse in the set.
        if (config.emergencyNumber != null) {
            settings.setEmergencyNumbers(new HashSet<>(config.emergencyNumber));
        }
        if (config.featuresDTO != null && config.featuresDTO.featureDTOS != null) {
            for (UserconfigDTO.FeatureDTO feature : config.featuresDTO.featureDTOS) {
                applyFeature(settings, feature);
            }
        }

        legalUrl = config.legalUrl;
        privacyUrl = config.privacyUrl;

        // Cleared before refilling, so a section missing from the new config leaves its list empty
        // rather than stale.
        activities.clear();
        roles.clear();
        directoryFields.clear();
        UserconfigDTO.UserConfig userConfig = config.userConfig;
        if (userConfig != null) {
            if (userConfig.activitiesDTO != null && userConfig.activitiesDTO.activityDTOList != null) {
                for (ActivityDTO dto : userConfig.activitiesDTO.activityDTOList) {
                    activities.add(new UserActivity(dto.id, dto.name, dto.available));
                }
            }
            if (userConfig.rolesDTO != null && userConfig.rolesDTO.roleDTOList != null) {
                for (UserconfigDTO.RoleDTO dto : userConfig.rolesDTO.roleDTOList) {
                    roles.add(new Role(dto.id, dto.name));
                }
            }
            if (userConfig.fieldsDTO != null && userConfig.fieldsDTO.fieldDTOS != null) {
                for (UserconfigDTO.FieldDTO dto : userConfig.fieldsDTO.fieldDTOS) {
                    directoryFields.add(new DirectoryField(dto.id, dto.label));
                }
            }
        }
    }

    /**
     * A feature is stored under the setting of the same name: its value when it has one (URLs,
     * names), else whether it is enabled. Names that are no setting are skipped.
     */
    private void applyFeature(AppSettings settings, UserconfigDTO.FeatureDTO feature) {
        if (feature == null || TextUtils.isEmpty(feature.name)) {
            return;
        }
        SettingKey key;
        try {
            // valueOf needs the exact, case-sensitive constant name; any other name throws, and
            // the feature is skipped with a debug line.
            key = SettingKey.valueOf(feature.name);
        } catch (IllegalArgumentException e) {
            Logger2.debug(TAG, "unknown feature " + feature.name);
            return;
        }
        // A feature with an empty value stores its enabled flag as a boolean; one with any value
        // stores the string, and its enabled flag is ignored.
        if (!TextUtils.isEmpty(feature.value)) {
            settings.setString(key, feature.value);
        } else {
            settings.setBoolean(key, feature.enabled);
        }
    }

    public synchronized List<UserActivity> getActivities() {
        // A copy, so callers may change it freely and later downloads leave it as it is.
        return new ArrayList<>(activities);
    }

    public synchronized ArrayList<UserActivity> getActivityList() {
        return new ArrayList<>(activities);
    }

    /**
     * Throws when the config has no activity with this id (e.g. the config is older than the
     * presence that names it).
     */
    public synchronized UserActivity getActivity(String id) throws IllegalActivityIdException {
        for (UserActivity activity : activities) {
            // TextUtils.equals treats two nulls as equal, so a null id finds an activity whose id
            // is null.
            if (TextUtils.equals(activity.getId(), id)) {
                return activity;
            }
        }
        // The id lookups throw a checked exception on a miss, unlike getRoleByName and
        // getDirectoryField, which return null.
        throw new IllegalActivityIdException("unknown activity " + id);
    }

    public synchronized List<Role> getRoles() {
        return new ArrayList<>(roles);
    }

    public synchronized ArrayList<Role> getRoleList() {
        return new ArrayList<>(roles);
    }

    public synchronized Role getRoleById(String id) throws IllegalRoleIdException {
        for (Role role : roles) {
            if (TextUtils.equals(role.getId(), id)) {
                return role;
            }
        }
        throw new IllegalRoleIdException("unknown role " + id);
    }

    public synchronized Role getRoleByName(String name) {
        for (Role role : roles) {
            if (TextUtils.equals(role.getName(), name)) {
                return role;
            }
        }
        return null;
    }

    public synchronized DirectoryField getDirectoryField(String id) {
        for (DirectoryField field : directoryFields) {
            if (TextUtils.equals(field.getId(), id)) {
                return field;
            }
        }
        return null;
    }

    /**
     * A config has been downloaded since start.
     */
    public boolean isConfigReady() {
        return lastDownloadTime > 0;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * The ImEnabled setting, which the main activity sets to "true".
     */
    public boolean isImEnabled() {
        // Only the exact string "true" counts; an unset setting reads as "false".
        return "true".equals(AppSettings.getInstance().getString(SettingKey.ImEnabled, "false"));
    }

    /**
     * The IM event channel on the configured server, for the current user and ticket.
     */
    public ChannelConfig createConnectionConfig() {
        AppSettings settings = AppSettings.getInstance();
        // Reads the user address, server address and ticket at call time; with no ticket stored,
        // the empty string is passed.
        return new ChannelConfig.TicketChannelConfig(settings.getUserAddress(),
                ApiUrls.getServerAddress(), settings.getString(SettingKey.Ticket, ""));
    }
}
