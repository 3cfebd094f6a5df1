/*
 * Sends a device's VoIP settings to the server and returns the reply as an RxJava Observable.
 * fetchVoipSettings builds a JSON body from pnUri and the incoming-call flag and PUTs it to the
 * VoIP settings base URI with deviceId added as a path segment. The request is queued only when
 * the Observable is subscribed, and each subscription sends its own request. The parsed
 * VoipSettingDTO is emitted once and then completes, or a Volley error is passed to onError.
 */
package voip.settings;

import android.net.Uri;

import app.account.AccountInfo;
import app.account.AppSession;
import app.network.GsonRequest;
import app.network.RequestConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.voip.model.VoipSettingDTO;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class VoipSettingsApi extends AppSession {

    /**
     * Reads the base URI from ApiUrls on every call, so a changed base is used by the next
     * request.
     */
    private static class UrlBuilder {
        public Uri getBaseUri() {
            return ApiUrls.getVoipSettingsUri();
        }

        public Uri buildUri(String path) {
            Uri baseUri = getBaseUri();

            // Returns the empty URI rather than throwing, so the request is still built and
            // queued.
            if (baseUri == null) {
                return Uri.EMPTY;
            }

            // appendPath encodes the segment, so a deviceId containing '/' stays a single segment.
            // A base ending in "settings" with deviceId "d1" gives ".../settings/d1".
            return baseUri.buildUpon().appendPath(path).build();
        }
    }

    private final UrlBuilder urlBuilder = new UrlBuilder();

    public VoipSettingsApi(AccountInfo accountInfo, RequestConfig requestConfig, RequestQueue requestQueue) {
        super(accountInfo, requestConfig, requestQueue);
    }

    public Observable<VoipSettingDTO> fetchVoipSettings(final String deviceId, final String pnUri, final boolean disableIncomingVoipCall) {

        // Nothing is sent until subscription, because the work runs in subscribe.
        return Observable.create(new ObservableOnSubscribe<VoipSettingDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<VoipSettingDTO> emitter) throws Exception {

                JSONObject requestJSON = new JSONObject();
                requestJSON.put("pn-uri", pnUri);
                requestJSON.put("disable-incoming-voip-call", disableIncomingVoipCall);

                // Sent as a PUT: the settings go in the JSON body, and the server's reply is
                // parsed into VoipSettingDTO.
                GsonRequest<VoipSettingDTO> req = new GsonRequest<VoipSettingDTO>(Request.Method.PUT, urlBuilder.buildUri(deviceId).toString(), requestJSON.toString(),
                        VoipSettingDTO.class,
                        new Response.Listener<VoipSettingDTO>() {
                            @Override
                            public void onResponse(VoipSettingDTO response) {

                                // RxJava 2 rejects null in onNext, so a null reply becomes an
                                // empty DTO and the stream still emits one value before
                                // completing.
                                if (response == null) {
                                    emitter.onNext(new VoipSettingDTO());
                                } else {
                                    emitter.onNext(response);
                                }

                                emitter.onComplete();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error ends the stream without emitting a value.
                        emitter.onError(error);
                    }
                }, 0L, 0L);

                // subscribe returns at once; the result arrives later through the listeners, from
                // the session's shared request queue.
                getRequestQueue().add(req);
            }
        });
    }
}
