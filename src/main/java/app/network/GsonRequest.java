/*
 * Cached request whose responses are decoded from JSON into responseClass with Gson, with an
 * optional string body for the request. parseNetworkResponse first lets CachingRequest build the
 * cache entry and timing, then swaps the raw response for the decoded object. When fallback is
 * enabled, deliverResponse may drop a response, depending on the network check in AppUtils and on
 * whether it came from cache.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends CachingRequest<T> {
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Map<String, String> headers2;
    /**
     * The parent's listener field is private, so a second reference is kept for deliverResponse.
     */
    private final Response.Listener<T> listener2;
    private String body;
    /**
     * With the default false, every parsed response reaches the listener.
     */
    private boolean fallbackEnabled = false;


    public GsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, long cacheTtl, long softTtl) {
        super(method, url, listener, errorListener, cacheTtl, softTtl);
        this.responseClass = responseClass;
        headers2 = new HashMap<>();
        headers2.put("Accept", "application/json");
        listener2 = listener;

    }

    public void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }

    // Skips a cached response while the network is available
    @Override
    protected void deliverResponse(T response) {
        // Since !isNetworkValidated and isNetworkValidated cannot both hold, this reduces to
        // fallbackEnabled && online && isFromCache(). For example, with fallback on, an online
        // cache hit is skipped while an offline cache hit is delivered.
        boolean fallback = fallbackEnabled && (!AppUtils.isNetworkValidated(EvrizoApplication.getInstance()) || isFromCache())
                && AppUtils.isNetworkValidated(EvrizoApplication.getInstance());

        if(fallback) {
            // If the cached entry is still fresh, Volley makes no network call, so the listener
            // receives nothing for this request.
            return;
        }
        listener2.onResponse(response);
    }

    public GsonRequest(int method, String url, String body, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, long cacheTtl, long softTtl) {
        super(method, url, listener, errorListener, cacheTtl, softTtl);
        this.responseClass = responseClass;
        headers2 = new HashMap<>();
        headers2.put("Accept", "application/json");
        listener2 = listener;
        this.body = body;
    }
    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no string body, this uses Volley's form-parameter body, which is null unless
        // getParams is overridden; OkHttpStack then sends an empty body.
        if(body  == null) {
            return super.getBody();
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return body.getBytes();
    }

    // this is the content type of the BODY posted to the webserver...
    @Override
    public String getBodyContentType() {
        // This drops the charset parameter that CachingRequest declares.
        return "application/json" ;
    }

    // this is specifies the CONTENT-TYPE of what we WISH to receive in a response
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The parent returns its shared map holding only the JSON Accept header.
        return super.getHeaders();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {


        // Calling the parent first gives the cache entry with the caller's TTLs. Its raw
        // NetworkResponse value is discarded below.
        Response<T> res = super.parseNetworkResponse(response);

        try {
            if (response.data != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                final T jsonObject = gson.fromJson(json, this.responseClass);
                // The decoded object is paired with the parent's entry, so Volley still caches the
                // raw bytes and re-decodes them on a cache hit.
                res = Response.success(jsonObject, res.cacheEntry);


                return res;

            } else {
                // A null body, for example the data-less 304 that VolleyManager returns offline
                // when there is no cache entry, ends as an error with an empty message.
                return Response.error(new VolleyError(""));
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
