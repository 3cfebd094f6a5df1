/*
 * Shares one request queue through a lazily created singleton and offers the user config as an
 * Observable. Each subscription reads the server URL from the app settings, sends a GET whose body
 * Gson parses into UserconfigDTO, and then emits that one result and completes. A missing URL or a
 * Volley error ends the stream with an error, and responses are never taken from Volley's cache.
 */
package config;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.rx.services.configuration.model.UserconfigDTO;

import app.network.GsonRequest;
import app.network.VolleyManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Reads the user's configuration (activities, roles, features) from the server as a stream, for
 * screens such as the presence widget that need it once. UserConfigManager keeps the app's copy.
 */
public class UserConfigRepository {

    /**
     * Created by the first getInstance call; the synchronized method keeps concurrent first calls
     * from creating two instances.
     */
    private static UserConfigRepository instance;

    private final RequestQueue requestQueue;

    private UserConfigRepository(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public static synchronized UserConfigRepository getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored.
            instance = new UserConfigRepository(VolleyManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Emits the downloaded config once and completes; fails when the request fails or no server
     * is configured.
     */
    public Observable<UserconfigDTO> getUserConfig() {
        // The subscribe body runs once per subscriber, so nothing is sent before subscribing and
        // each subscription sends its own request.
        return Observable.create(new ObservableOnSubscribe<UserconfigDTO>() {
            @Override
            public void subscribe(ObservableEmitter<UserconfigDTO> emitter) {
                String url = AppSettings.getInstance().getServerUri(2, null);
                // A null or empty URL fails the stream right away, before any request is built.
                if (url == null || url.isEmpty()) {
                    // tryOnError does not pass the error on to RxJava's global handler if the
                    // subscriber has already disposed.
                    emitter.tryOnError(new IllegalStateException("no config uri"));
                    return;
                }
                GsonRequest<UserconfigDTO> request = new GsonRequest<>(Request.Method.GET, url, UserconfigDTO.class,
                        new Response.Listener<UserconfigDTO>() {
                            @Override
                            public void onResponse(UserconfigDTO response) {
                                // The stream holds a single value: the parsed config, followed at
                                // once by completion.
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                emitter.tryOnError(error);
                            }
                        }, 0, 0);
                // Turning off caching makes each subscription fetch the current config from the
                // server.
                request.setShouldCache(false);
                // Queuing is asynchronous, so subscribe returns at once and the result arrives
                // later through the listeners above.
                requestQueue.add(request);
            }
        });
    }
}
