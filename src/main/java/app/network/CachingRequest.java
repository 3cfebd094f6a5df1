/*
 * Base request that stores each response in Volley's cache with expiry times chosen by the caller
 * and records whether the last delivery came from cache. addMarker watches Volley's marker tags to
 * set fromCache, which subclasses read in deliverResponse. parseNetworkResponse sets the entry's
 * times from the current clock plus cacheTtl and softTtl. It returns the raw NetworkResponse cast
 * to T, so subclasses such as GsonRequest replace the value but reuse its cache entry.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class CachingRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    /**
     * Both defaults (3 minutes and 24 hours in milliseconds) are overwritten by the constructor's
     * arguments.
     */
    private long cacheTtl = 1000 * 60 * 3;
    private long softTtl = 1000 * 60 * 60 * 24;
    private boolean enabled = true;
    /**
     * Set by addMarker from Volley's dispatcher tags; it starts false in the constructor.
     */
    private boolean fromCache;
    private final Response.ErrorListener errorListener;

    public boolean isEnabled() {
        return enabled;
    }

    public CachingRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, long cacheTtl, long softTtl) {
        super(method, url, errorListener);
        this.fromCache = false;
        headers = new HashMap<>();
        this.listener = listener;
        this.errorListener = errorListener;
        this.cacheTtl = cacheTtl;
        this.softTtl = softTtl;
        // The same map instance is returned by every getHeaders call, so it carries only this
        // Accept header.
        headers.put("Accept", "application/json");
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Volley tags a request "cache-hit" when a stored entry is found and
        // "network-http-complete" after a network reply. A refreshed soft-expired hit gets both
        // tags, so the flag follows whichever tag came last.
        if(tag.equals("cache-hit")) {
            fromCache = true;
        } else if(tag.equals("network-http-complete")) {
            fromCache = false;
        }
    }
    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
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

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        return super.parseNetworkError(volleyError);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {




        // This returns null when Cache-Control forbids caching; a fresh entry is created instead,
        // so such responses are still stored.
        Cache.Entry cacheEntry =  HttpHeaderParser.parseCacheHeaders(response);
        if(cacheEntry == null){
            cacheEntry = new Cache.Entry();
        }
        final long now = System.currentTimeMillis();
        // For example, with now = 1,000,000, cacheTtl = 30,000 and softTtl = 86,400,000, the entry
        // gets softTtl = 1,030,000 and ttl = 87,400,000. After the first time Volley refreshes a
        // cached hit; after the second it stops serving it.
        final long ttl = now + cacheTtl;
        final long softTtl = now + this.softTtl;
        cacheEntry.data = response.data;
        cacheEntry.softTtl = ttl;
        cacheEntry.ttl = softTtl;
        String dateHeader = response.headers.get("Date");
        if(dateHeader != null){
            // parseDateAsEpoch turns the HTTP date into epoch milliseconds. When the header is
            // absent, the field keeps whatever parseCacheHeaders set.
            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(dateHeader);
        }
        String lastModifiedHeader = response.headers.get("Last-Modified");
        if (lastModifiedHeader != null) {
            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedHeader);
        }
        cacheEntry.responseHeaders = response.headers;
        // The cast is unchecked and converts nothing. A subclass with another T replaces this
        // value and keeps only cacheEntry.
        Response<T> result = Response.success((T) response, cacheEntry);
        return result;
    }
}
