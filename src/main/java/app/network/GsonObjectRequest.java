/*
 * Uncached request that decodes the JSON response body into responseClass with Gson and delivers
 * the resulting object. Only an Accept header is sent, and the body is declared as UTF-8 JSON.
 * Charset and JSON syntax failures become ParseError, while a missing body becomes a plain
 * VolleyError.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonObjectRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Response.ErrorListener errorListener;
    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public GsonObjectRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
        headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // With caching off, the request skips Volley's cache lookup. getCacheEntry in
        // parseNetworkResponse is therefore normally null, and nothing gets stored.
        setShouldCache(false);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }


    @Override
    protected void deliverResponse(T response) {
        // A null listener means the decoded object is dropped silently.
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    // this is the content type of the BODY posted to the webserver...
    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8" ;
    }

    // this is specifies the CONTENT-TYPE of what we WISH to receive in a response
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        isEnabled();
        return headers;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            if (response.data != null) {
                // The charset comes from the Content-Type header, falling back to UTF-8. For
                // example, "application/json; charset=ISO-8859-1" decodes the bytes as Latin-1.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // Gson returns null for an empty body, so an empty reply is delivered as a
                // successful null result rather than an error.
                final T jsonObject = gson.fromJson(json, this.responseClass);

                return Response.success(jsonObject, getCacheEntry());

            } else {
                // A null body gives an error with an empty message instead of a ParseError.
                return Response.error(new VolleyError(""));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
