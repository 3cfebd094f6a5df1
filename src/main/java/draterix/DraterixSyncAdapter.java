/*
 * Sends the user's address book settings as one JSON PUT to the URL in the DrateRixURL setting
 * each time the sync framework runs this adapter. The body holds the organisation id, the user
 * address and the sync configuration type, all read from AppSettings. A run sends nothing unless
 * both the URL and the FeatureDrateRix flag are set. A failed request raises
 * syncResult.stats.numIoExceptions, so the framework sees the run as having an error.
 */
package draterix;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.rx.services.draterix.model.AddressBookSettings;

import java.io.IOException;

import logging.Logger2;
import network.HttpClientProvider;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Syncs the user's address book settings to the external address book service (the DrateRixURL
 * setting): which organisation and user, and whether off, favourites or all contacts are synced
 * (the SyncConfigType setting). Nothing is sent while the service is not configured.
 */
public class DraterixSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "DraterixSyncAdapter";
    /**
     * Content type of the PUT body. Setting it keeps the charset explicit as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public DraterixSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        AppSettings settings = AppSettings.getInstance();
        String url = settings.getString(AppSettings.SettingKey.DrateRixURL, null);
        // Both conditions are needed: a URL with the feature flag off, or the flag on with no URL,
        // returns without counting an error.
        if (TextUtils.isEmpty(url) || !settings.getBoolean(AppSettings.SettingKey.FeatureDrateRix, false)) {
            return;
        }
        // orgId may be null when the setting is unset or not numeric.
        AddressBookSettings body = new AddressBookSettings(orgId(settings), settings.getUserAddress(),
                syncConfigType(settings), null);
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(body.toJson(false), JSON)).build();
        // execute blocks, which is acceptable because onPerformSync runs on the adapter's own
        // background thread. try-with-resources closes the response either way.
        try (Response response = HttpClientProvider.INSTANCE.buildHttpClient().newCall(request).execute()) {
            // Any status outside 200–299 counts as an I/O error, the same as a network failure.
            if (!response.isSuccessful()) {
                Logger2.error(TAG, "address book settings: " + response.code());
                syncResult.stats.numIoExceptions++;
            }
        } catch (IOException e) {
            Logger2.error(TAG, "address book settings: " + e.getMessage());
            syncResult.stats.numIoExceptions++;
        }
    }

    /**
     * Parses the stored id, so "42" gives 42, while an empty value or "abc" gives null instead of
     * throwing.
     */
    private static Long orgId(AppSettings settings) {
        String value = settings.getString(AppSettings.SettingKey.OrgId, null);
        try {
            return TextUtils.isEmpty(value) ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Matches the stored value against the enum names exactly, so an unset value or a differently
     * cased one like "all" falls back to OFF.
     */
    private static AddressBookSettings.SyncConfigType syncConfigType(AppSettings settings) {
        String value = settings.getString(AppSettings.SettingKey.SyncConfigType, null);
        for (AddressBookSettings.SyncConfigType type : AddressBookSettings.SyncConfigType.values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return AddressBookSettings.SyncConfigType.OFF;
    }
}
