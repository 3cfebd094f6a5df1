/*
 * Asks the server to call the user back on a phone number and reports the outcome as a broadcast
 * limited to this app's package, with action "CALLBACK_SUCCESS" and a boolean "state" extra. The
 * number is stripped of formatting and POSTed as path segments after the answer-place setting,
 * together with a callback-via-gsm query flag. If the request fails, failure is broadcast first,
 * and then a direct ACTION_CALL is tried when CALL_PHONE permission is granted. A single lazily
 * created instance holds the last number, which the error listener reads.
 */
package callback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;

import org.json.JSONObject;

import app.network.JsonBodyRequest;

public class GsmCallback {

    private String phoneNumber;

    private static GsmCallback instance;

    private GsmCallback() {
    }

    public static GsmCallback getInstance() {
        if (instance == null) {
            instance = new GsmCallback();
        }
        return instance;
    }

    /**
     * The reason extra is attached only when state is false, under the key "reson"; receivers must
     * read that exact key string.
     */
    private void broadcastResult(boolean state, Throwable reason) {
        Intent intent = new Intent("CALLBACK_SUCCESS");
        intent.setPackage(EvrizoApplication.getInstance().getPackageName());
        intent.putExtra("state", state);
        if (!state) {
            intent.putExtra("reson", reason);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    public void reportError(Throwable reason) {
        broadcastResult(false, reason);
    }

    public void startCall(String phoneNumber) {
        AppSettings settings = AppSettings.getInstance();
        this.phoneNumber = phoneNumber;
        // Strips spaces, parentheses and hyphens in turn; for example "+1 (555) 123-45" becomes
        // "+155512345". A null number throws NullPointerException here.
        this.phoneNumber = phoneNumber.replace(" ", "");
        this.phoneNumber = this.phoneNumber.replace("(", "");
        this.phoneNumber = this.phoneNumber.replace(")", "");
        this.phoneNumber = this.phoneNumber.replace("-", "");
        Uri uri = ApiUrls.getCurrentCallsUri();
        // With no calls URI, nothing is sent and no broadcast of either kind is made.
        if (uri != null) {
            String place = settings.getString(AppSettings.SettingKey.AnswerPlace, "mobile");
            Uri.Builder uriBuilder = uri.buildUpon();
            // Builds <calls-uri>/<place>/<number>; appendPath encodes each segment, and place
            // falls back to "mobile" when the setting is absent.
            uriBuilder.appendPath(place).appendPath(this.phoneNumber);
            uriBuilder.appendQueryParameter("callback-via-gsm", "true");

            JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST,
                    uriBuilder.toString(),
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            broadcastResult(true, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The failure broadcast goes out before the direct-call attempt, so
                            // listeners see a failure even when the fallback call is then placed.
                            reportError(new CallbackException());
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.fromParts("tel", GsmCallback.this.phoneNumber, null));

                            try {
                                // NEW_TASK is required because startActivity is called on the
                                // application context rather than on an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (ContextCompat.checkSelfPermission(
                                        EvrizoApplication.getInstance(),
                                        "android.permission.CALL_PHONE"
                                ) != PackageManager.PERMISSION_GRANTED) {
                                    // Without CALL_PHONE permission the listener stops here; only
                                    // the earlier failure broadcast is sent and no call is placed.
                                    return;
                                }
                                EvrizoApplication.getInstance().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles the call intent, so a second failure broadcast
                                // follows, carrying this exception.
                                reportError(e);
                            }
                        }
                    });

            // Queued on the shared Volley queue; exactly one of the two listeners runs later with
            // the outcome.
            EvrizoApplication.getInstance()
                    .getServiceHub()
                    .getRequestQueue()
                    .add(request);
        }
    }
}
