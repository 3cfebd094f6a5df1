package app.cti.recording;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;

import org.json.JSONObject;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.network.JsonBodyRequest;
import app.network.RequestConfig;
import app.network.VolleyManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Sends CTI call actions (start, stop, pause, resume, save or discard a recording) to the server:
 * PUT <server>/api/call/state/v1/<callId>/<d>/<u> with {"action": ..., "stateToken": ...}, the
 * state token being the one of the call state the action was chosen on, so the server can refuse
 * (409) an action on a state that changed meanwhile.
 */
public class CtiRepository extends AppSession {

    private static CtiRepository instance;

    private CtiRepository(AccountInfo accountInfo, RequestConfig requestConfig, RequestQueue requestQueue) {
        super(accountInfo, requestConfig, requestQueue);
    }

    public static synchronized CtiRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CtiRepository(new StoredAccountInfo(), new DefaultCacheConfig(),
                    VolleyManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Nothing is sent until subscription; emits the server's reply and completes, or fails with
     * the Volley error.
     */
    public Observable<JSONObject> sendAction(final String callId, final String action, final String stateToken) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                Uri uri = Uri.parse(ApiUrls.getServerAddress() + "/api/call/state/v1/").buildUpon()
                        .appendPath(callId).appendPath(getAccount().getDomain())
                        .appendPath(ApiUrls.getUserName()).build();
                JSONObject body = new JSONObject();
                body.put("action", action);
                body.put("stateToken", stateToken);
                JsonBodyRequest request = new JsonBodyRequest(Request.Method.PUT, uri.toString(), body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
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
