/*
 * JsonObjectRequest variant that sends JSON, turns caching off in each constructor and accepts an
 * empty response body. getHeaders builds a new map on each call with JSON Accept and Content-Type,
 * then lets any extra headers given to the constructor override them. parseNetworkResponse
 * delivers null for an empty body instead of failing.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyRequest extends JsonObjectRequest {

    private Map<String, String> extraHeaders = null;
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }



    public JsonBodyRequest(String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest selects GET; any object selects POST. For example, new
        // JsonBodyRequest(url, null, l, e) issues a GET with no body.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
        setShouldCache(false);
    }


    public JsonBodyRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener,  Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener,
                errorListener);
        setShouldCache(false);
    }

    public JsonBodyRequest(int method, String url, JSONObject jsonRequest, Map<String, String> extraHeaders,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener,
                errorListener);
        // The map is stored as given, not copied, so later changes by the caller show up in the
        // next getHeaders call.
        this.extraHeaders = extraHeaders;
        setShouldCache(false);
    }

    // this is the content type of the BODY posted to the webserver...
    @Override
    public String getBodyContentType() {
        return "application/json" ;
    }

    // this is specifies the CONTENT-TYPE of what we WISH to receive in a response
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json");
        isEnabled();
        if(extraHeaders != null) {
            // Extra entries replace the defaults with the same key. For example, {"Accept":
            // "text/plain"} replaces the JSON Accept header.
            hashMap.putAll(extraHeaders);
        }
            return hashMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject jsonObject = null;
            // An empty body, such as a 204 reply, yields a successful null JSONObject instead of a
            // JSONException.
            if (responseStr.length() > 0){
                jsonObject = new JSONObject(responseStr);
            }
            // Caching is off, so this parsed entry is not written to the cache.
            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset name in Content-Type or malformed JSON ends as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
