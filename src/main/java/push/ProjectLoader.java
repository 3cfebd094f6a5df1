package push;

import android.content.Context;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.push.model.BelrazoPushSettings;
import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the Firebase project that delivers the collaboration SDK's push messages from the
 * app's assets (belrazo_push_settings.json, in the layout of a google-services.json: the project
 * info and its clients). Without that asset the callbacks report unavailable and the default
 * Firebase project is used.
 */
public class ProjectLoader {

    private static final String SETTINGS_ASSET = "belrazo_push_settings.json";

    private static ProjectLoader instance;

    /** Receives what was loaded, or that there is nothing to load. */
    public interface Callback<T> {
        void onLoaded(T result);

        void onUnavailable();
    }

    private BelrazoPushSettings settings;
    private boolean read;

    private ProjectLoader() {
    }

    public static synchronized ProjectLoader getInstance() {
        if (instance == null) {
            instance = new ProjectLoader();
        }
        return instance;
    }

    /**
     * The client entry whose Android package name is appId.
     */
    public void loadClient(String appId, Callback<Client> callback) {
        BelrazoPushSettings settings = settings();
        if (settings != null && settings.getClients() != null) {
            for (Client client : settings.getClients()) {
                if (client.getClientInfo() != null && client.getClientInfo().getAndroidClientInfo() != null
                        && appId.equals(client.getClientInfo().getAndroidClientInfo().getPackageName())) {
                    callback.onLoaded(client);
                    return;
                }
            }
        }
        callback.onUnavailable();
    }

    public void loadProjectInfo(Callback<ProjectInfo> callback) {
        BelrazoPushSettings settings = settings();
        if (settings != null && settings.getProjectInfo() != null) {
            callback.onLoaded(settings.getProjectInfo());
        } else {
            callback.onUnavailable();
        }
    }

    private synchronized BelrazoPushSettings settings() {
        if (!read) {
            read = true;
            Context context = EvrizoApplication.getInstance();
            try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_ASSET), StandardCharsets.UTF_8)) {
                settings = new Gson().fromJson(reader, BelrazoPushSettings.class);
            } catch (IOException | JsonParseException e) {
                settings = null;
            }
        }
        return settings;
    }
}
