package voip.settings;

import android.net.Uri;

import app.account.AccountInfo;
import app.account.AppSession;
import app.network.GsonRequest;
import app.network.RequestConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.j_2;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.rx.services.voip.model.VoipSettingDTO;

import org.json.JSONObject;

import app.rx.Emitter;
import app.rx.Observable2;
import app.rx.ObservableSource;

public class VoipSettingsApi extends AppSession {

    private static class UrlBuilder {
        public Uri getBaseUri() {
            Uri voipSettingsUri = ServerUrls.getVoipSettingsUri();
            return voipSettingsUri;
        }

        /**
         * Appends path as a single encoded segment. With no base uri configured it returns
         * Uri.EMPTY rather than null.
         */
        public Uri buildUri(String path) {
            Uri baseUri = getBaseUri();

            if (baseUri == null) {
                return Uri.EMPTY;
            }

            return baseUri.buildUpon().appendPath(path).build();
        }
    }

    private final UrlBuilder urlBuilder = new UrlBuilder();

    public VoipSettingsApi(AccountInfo accountInfo, RequestConfig requestConfig, j_2 requestQueue) {
        super(accountInfo, requestConfig, requestQueue);
    }

    /**
     * Nothing is sent until subscription, and each subscription sends its own request. The
     * observable emits exactly one settings object and then completes, or fails with the Volley
     * error.
     */
    public Observable2<VoipSettingDTO> fetchVoipSettings(final String deviceId, final String pnUri, final boolean disableIncomingVoipCall) {

        return Observable2.create(new ObservableSource<VoipSettingDTO>() {
            @Override
            public void subscribe(final Emitter<VoipSettingDTO> emitter) throws Exception {

                JSONObject requestJSON = new JSONObject();
                requestJSON.put("pn-uri", pnUri);
                requestJSON.put("disable-incoming-voip-call", disableIncomingVoipCall);

                GsonRequest<VoipSettingDTO> req = new GsonRequest<VoipSettingDTO>(2, urlBuilder.buildUri(deviceId).toString(), requestJSON.toString(),
                        VoipSettingDTO.class,
                        new Response.Listener<VoipSettingDTO>() {
                            @Override
                            public void onResponse(VoipSettingDTO response) {

                                // An empty response becomes a default DTO, so subscribers always
                                // receive one item before completion.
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
                        emitter.onError(error);
                    }
                }, 0L, 0L);

                getRequestQueue().a(req);
            }
        });
    }
}
