/*
 * A single instance per process, built on first request from the stored account info, the default
 * cache config and the app's shared Volley queue, serves both calls. Each public method returns a
 * cold Observable whose subscribe step builds one Volley request, adds it to that queue, and turns
 * the reply or error into emitter calls.
 */
package app.recordings;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;

import org.json.JSONObject;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.network.GsonRequest;
import app.network.JsonBodyRequest;
import app.network.RequestConfig;
import app.network.VolleyManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The user's call recordings on the server: the list (GET /api/call/recording/<d>/<u>) and the
 * actions on one recording (PUT /api/call/recording/v1/<id>/<d>/<u> with {"action": SAVE,
 * DISCARD, PAUSE or RESUME}). Nothing is sent until the returned observable is subscribed; each
 * emits one reply and completes, or fails with the Volley error.
 */
public class CallRecordingService extends AppSession {

    /**
     * Created by the first getInstance call and then kept, so every caller shares the same account
     * info and request queue.
     */
    private static CallRecordingService instance;

    private CallRecordingService(AccountInfo accountInfo, RequestConfig requestConfig, RequestQueue requestQueue) {
        super(accountInfo, requestConfig, requestQueue);
    }

    /**
     * Synchronized so that two threads making the first call build only one instance; the context
     * is used only on that first call, to reach the Volley queue, and later contexts are ignored.
     */
    public static synchronized CallRecordingService getInstance(Context context) {
        if (instance == null) {
            instance = new CallRecordingService(new StoredAccountInfo(), new DefaultCacheConfig(),
                    VolleyManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Each subscription sends its own GET, so subscribing twice fetches the list twice.
     */
    public Observable<CallRecordingsDTO> fetchCallRecordings() {
        return Observable.create(new ObservableOnSubscribe<CallRecordingsDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<CallRecordingsDTO> emitter) {
                GsonRequest<CallRecordingsDTO> request = new GsonRequest<CallRecordingsDTO>(Request.Method.GET,
                        ApiUrls.getRecordingsUri().toString(), CallRecordingsDTO.class,
                        new Response.Listener<CallRecordingsDTO>() {
                            @Override
                            public void onResponse(CallRecordingsDTO response) {
                                // A null reply becomes an empty DTO, so subscribers get exactly
                                // one non-null item before completion, since RxJava does not allow
                                // null in onNext.
                                emitter.onNext(response != null ? response : new CallRecordingsDTO());
                                emitter.onComplete();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, 0L, 0L);
                // The queue sends the request on its own threads, so subscribe returns at once and
                // the listeners fire later.
                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Each subscription sends a new PUT, so resubscribing repeats the action on the server.
     */
    public Observable<JSONObject> performRecordingAction(final String recordingId, final CallRecordingDTO.CallReordingActions action) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                Uri uri = ApiUrls.getRecordingUri(recordingId);
                JSONObject body = new JSONObject();
                // The body holds the enum constant's name, so SAVE gives {"action":"SAVE"}; a
                // JSONException thrown here leaves subscribe and reaches the subscriber as
                // onError.
                body.put("action", action.name());
                JsonBodyRequest request = new JsonBodyRequest(Request.Method.PUT, uri.toString(), body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null reply becomes an empty JSONObject, for the same reason as
                                // in the list fetch.
                                emitter.onNext(response != null ? response : new JSONObject());
                                emitter.onComplete();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                });
                getRequestQueue().add(request);
            }
        });
    }
}
