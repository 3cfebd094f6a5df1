/*
 * Volley request that sends a raw byte array and hands the whole NetworkResponse to the listener
 * without decoding it, so status, headers and bytes all reach the caller. The constructor turns
 * caching off. The body content type is JSON unless setContentType gives another. Because enabled
 * stays true, getHeaders adds no headers of its own.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class BinaryRequest extends Request<NetworkResponse> {

    /**
     * No setter exists here, so the value stays true for the life of the request.
     */
    private boolean enabled = true;
    private final Response.Listener<NetworkResponse> listener;
    private final Response.ErrorListener errorListener;
    private final byte[] body;

    public boolean isEnabled() {
        return enabled;
    }

    public BinaryRequest(int method, String url, byte[] body, Response.Listener<NetworkResponse> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.body = body;
        // Volley neither looks this request up in its disk cache nor stores the response there.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // A null listener means the response is dropped without any callback.
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    private String contentType = null;
    public void setContentType(String type) {
        this.contentType = type;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    // this is the content type of the BODY posted to the webserver...
    @Override
    public String getBodyContentType() {
        // null means setContentType was never called or was given null. For example,
        // setContentType("application/octet-stream") makes OkHttpStack tag the body with that
        // media type instead of JSON.
        return this.contentType == null ? "application/json" : this.contentType ;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(isEnabled()) {
            // Since enabled is true, this branch is taken, so only the additionalHeaders that
            // OkHttpStack.executeRequest receives from Volley are sent.
            return new HashMap<>();
        }
        return super.getHeaders();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // parseCacheHeaders builds a cache entry from the response headers. Caching is off, so
            // the entry is not written. Any exception thrown while building it becomes a
            // ParseError.
            return Response.success(
                    response,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }
}
