package shortcuts;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutsDTO;

import app.network.GsonObjectRequest;
import app.network.StringRequest;
import app.network.VolleyManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * The user's presence shortcuts on the server (/api/presence/shortcut/<domain>/<user>): the list,
 * and creating, updating and deleting one shortcut. Every request goes through the shared Volley
 * queue; each stream emits the answer once and completes, or fails with the Volley error.
 */
public class ShortcutService {
    private static ShortcutService instance;

    private final RequestQueue requestQueue;

    private ShortcutService(Context context) {
        requestQueue = VolleyManager.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance. Later calls ignore their context.
     */
    public static synchronized ShortcutService getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutService(context);
        }
        return instance;
    }

    public Observable<ShortcutsDTO> fetchShortcuts() {
        return Observable.create(emitter -> send(emitter, Request.Method.GET, getBaseUri(), null, ShortcutsDTO.class));
    }

    /**
     * POSTs the new shortcut to the list; the server answers with the stored shortcut.
     */
    public Observable<ShortcutDTO> createShortcut(ShortcutDTO shortcut) {
        return Observable.create(emitter -> send(emitter, Request.Method.POST, getBaseUri(), shortcut, ShortcutDTO.class));
    }

    /**
     * PUTs the shortcut to its own path, named by its id.
     */
    public Observable<ShortcutDTO> updateShortcut(ShortcutDTO shortcut) {
        return Observable.create(emitter -> send(emitter, Request.Method.PUT, buildUri(shortcut.getId()), shortcut, ShortcutDTO.class));
    }

    /**
     * The server's answer carries no shortcut, so the stream only completes.
     */
    public Observable<Object> deleteShortcut(String shortcutId) {
        return Observable.create(emitter -> {
            Uri uri = buildUri(shortcutId);
            if (uri == null) {
                emitter.onError(new IllegalStateException("not activated"));
                return;
            }
            StringRequest request = new StringRequest(Request.Method.DELETE, uri.toString(),
                    response -> emitter.onComplete(),
                    error -> emitter.onError(error));
            requestQueue.add(request);
        });
    }

    private <T> void send(ObservableEmitter<T> emitter, int method, Uri uri, ShortcutDTO body, Class<T> responseClass) {
        // Without an account the URI is null: the stream fails instead of waiting for an answer.
        if (uri == null) {
            emitter.onError(new IllegalStateException("not activated"));
            return;
        }
        GsonObjectRequest<T> request = new GsonObjectRequest<T>(method, uri.toString(), responseClass,
                response -> {
                    // An empty body emits nothing and still completes the stream.
                    if (response != null) {
                        emitter.onNext(response);
                    }
                    emitter.onComplete();
                },
                error -> emitter.onError(error)) {
            @Override
            public byte[] getBody() {
                return body == null ? null : new Gson().toJson(body).getBytes();
            }
        };
        requestQueue.add(request);
    }

    private static Uri getBaseUri() {
        return ApiUrls.getPresenceShortcutUri();
    }

    private static Uri buildUri(String shortcutId) {
        Uri baseUri = getBaseUri();
        if (baseUri == null) {
            return null;
        }
        // The id goes before the query string, as one encoded path segment.
        return baseUri.buildUpon().appendPath(shortcutId).build();
    }
}
