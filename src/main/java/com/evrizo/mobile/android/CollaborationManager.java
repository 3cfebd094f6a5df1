/*
 * Reads and writes collaboration credentials held in app settings and exposes a feature flag for
 * them. loadCredentials builds a credentials DTO from eight setting keys, each defaulting to null.
 * saveCredentials stages the same eight keys as pending values and commits them in one step, so a
 * save followed by a load returns the same fields. registerListener hands a listener to the binder
 * repository's credential fetch, and results arrive through the listener's onSuccess or onError.
 */
package com.evrizo.mobile.android;

import android.content.Context;

import app.chat.settings.BinderRepository;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

public class CollaborationManager {
    private static CollaborationManager instance = null;

    private CollaborationManager() {
    }

    /**
     * Off unless the setting has been explicitly turned on.
     */
    public static boolean isCollaborationEnabled() {
        return AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);
    }

    public static void registerListener(CollaborationListener listener, Context context) {
        BinderRepository.getInstance(context).fetchBelrazoCredentials(listener);
    }

    public static CollaborationManager getInstance() {
        if (instance == null) {
            instance = new CollaborationManager();
        }
        return instance;
    }

    /**
     * Any key never saved comes back as null in the DTO.
     */
    public BelrazoCredentialsDTO loadCredentials() {
        BelrazoCredentialsDTO credentialsDTO = new BelrazoCredentialsDTO();
        credentialsDTO.setClientId(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationClientId, null));
        credentialsDTO.setClientSecret(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationSecret, null));
        credentialsDTO.setOrgId(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationOrgId, null));

        credentialsDTO.setMode(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationMode, null));
        credentialsDTO.setAppUrl(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationUrl, null));
        credentialsDTO.setWssUrl(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationWSSUrl, null));
        credentialsDTO.setApiUrl(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationApiUrl, null));
        credentialsDTO.setJsUrl(AppSettings.getInstance().getString(AppSettings.SettingKey.CollaborationJSUrl, null));

        return credentialsDTO;
    }

    /**
     * Values are staged as pending and committed once at the end, so the eight keys are written
     * together rather than one at a time.
     */
    public void saveCredentials(BelrazoCredentialsDTO credentialsDTO) {
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationClientId, credentialsDTO.getClientId());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationSecret, credentialsDTO.getClientSecret());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationOrgId, credentialsDTO.getOrgId());

        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationMode, credentialsDTO.getMode());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationUrl, credentialsDTO.getAppUrl());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationWSSUrl, credentialsDTO.getWssUrl());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationApiUrl, credentialsDTO.getApiUrl());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.CollaborationJSUrl, credentialsDTO.getJsUrl());
        AppSettings.getInstance().commitPendingChanges();
    }

    /**
     * Callbacks for the asynchronous credential fetch started by registerListener: a DTO on
     * success, or an error code and message.
     */
    public interface CollaborationListener {
        void onSuccess(BelrazoCredentialsDTO result);

        void onError(int code, String msg);

    }
}
