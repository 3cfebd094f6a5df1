/*
 * Uncached request that sends an optional UTF-8 string body and delivers the response body decoded
 * as a String. getHeaders builds a new map on each call with a JSON Accept header, which the
 * constructor's header map can override. The body content type is JSON unless setContentType gives
 * another value.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StringRequest extends Request<String> {

    private boolean enabled = true;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    /**
     * This stays null with the first constructor, so getBody returns null.
     */
    private String body = null;
    private String contentType = null;
    private Map<String, String> headers = null;

    public boolean isEnabled() {
        return enabled;
    }

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        // Caching is off, so getCacheEntry in parseNetworkResponse is normally null and nothing is
        // stored.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener means the response text is dropped silently.
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    public StringRequest(int method, String url, String body, Map<String, String> headers, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.body = body;
        // The map is kept by reference, so changes made by the caller later affect the headers
        // sent.
        this.headers = headers;
        setShouldCache(false);
    }

    public void setContentType(String type) {
        this.contentType = type;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public byte[] getBody() {
        if(this.body == null) {
            // With no body, OkHttpStack sends an empty body for POST, PUT, PATCH and DELETE.
            return null;
        }
        // The bytes are always UTF-8, so, for example, "é" becomes two bytes whatever the declared
        // content type says.
        return this.body.getBytes(StandardCharsets.UTF_8);
    }

    // this is the content type of the BODY posted to the webserver...
    @Override
    public String getBodyContentType() {
        return this.contentType == null ? "application/json" : this.contentType ;
    }

    // this is specifies the CONTENT-TYPE of what we WISH to receive in a response
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        isEnabled();
        if(this.headers != null) {
            // Caller headers override the default with the same key; for example, {"Accept":
            // "text/plain"} replaces the JSON Accept.
            headers.putAll(this.headers);
        }
        return headers;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        try {
            if (response.data != null) {

                // The charset comes from Content-Type, falling back to UTF-8.
                String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));



                return Response.success(
                        responseStr,
                        getCacheEntry());



            } else {
                // A null body, such as the data-less 304 that VolleyManager returns offline for
                // uncached requests, ends as an error with an empty message.
                return Response.error(new VolleyError(""));
            }
        } catch (UnsupportedEncodingException je) {
            // An unknown charset name in Content-Type ends as a ParseError.
            return Response.error(new ParseError(je));
        }
    }
}
