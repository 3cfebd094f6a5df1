/*
 * Process-wide holder for one Volley RequestQueue backed by a 16 MB disk cache and OkHttpStack.
 * When the network check in AppUtils fails, the queue's network layer answers with a synthetic 304
 * built from the request's cache entry instead of going online. Otherwise the normal BasicNetwork
 * path runs. parseErrorBody turns an error response's bytes into text.
 */
package app.network;

import android.content.Context;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class VolleyManager {

	private final Context context;
	
	private RequestQueue requestQueue;
	
	private VolleyManager(final Context context) {
		this.context = context;

		// The queue is created eagerly, so the disk cache and dispatcher threads start with the
		// first getInstance call.
		requestQueue = getRequestQueue();
	}

	private static VolleyManager instance = null;

	/**
	 * Synchronization stops two threads from creating two queues. Only the context from the first
	 * call is kept; later contexts are ignored.
	 */
	public static synchronized VolleyManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyManager(context);
		}
		return instance;
	}

    public RequestQueue getRequestQueue() {
		
		if (requestQueue == null) {
			File cacheDir = new File(context.getCacheDir(), "volley");
			// The result is ignored, so an existing folder is simply reused.
			cacheDir.mkdir();
			DiskBasedCache cache = new DiskBasedCache(cacheDir, 16 * 1024 * 1024); // 16M soft-max cache size

			requestQueue = new RequestQueue(cache, new BasicNetwork(new OkHttpStack()) {
				@Override
				public NetworkResponse performRequest(Request<?> request) throws VolleyError {
					if (!isOnline()) {
						if (request.getCacheEntry() != null) {
							// notModified is true. If Volley already delivered this soft-expired
							// cached copy, it ends the request; otherwise the cached bytes are
							// parsed as if they had just been downloaded.
							NetworkResponse dummy = new NetworkResponse(304, request.getCacheEntry().data,
									true, 0L, request.getCacheEntry().allResponseHeaders);
							return dummy;
						} else {
							ArrayList<Header> list = new ArrayList<>();
							// A request with no cache entry, for example one with caching off,
							// gets a 304 with null data. Parsers such as StringRequest turn that
							// into an error.
							NetworkResponse dummy = new NetworkResponse(304, null,
									true, 0L, list);
							return dummy;
						}
					}
					return super.performRequest(request);
				}
			});
			// This starts Volley's cache and network dispatcher threads; without it, added
			// requests would never run.
			requestQueue.start();

			getRetryCount();
		}
		return requestQueue;
	}
	
	public int getRetryCount() {
		return 0;
	}
	
	/**
	 * Adds the specified request to the global queue.
	 */
	public <T> void addToQueue(Request<T> req) {

		// Going through getRequestQueue recreates the queue if the field is still null.
		getRequestQueue().add(req);
	}

	private boolean isOnline() {
		return AppUtils.isNetworkValidated(EvrizoApplication.getInstance());
	}
	
	public static String parseErrorBody(VolleyError error) {
		String ret;
		// A null error, response or body yields an empty string rather than null.
		if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

			try {
				// Without a fallback argument, Volley decodes as ISO-8859-1 when Content-Type
				// names no charset.
				ret = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
				return ret;
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset also yields an empty string.
				e.printStackTrace();
			}
			return "";
		}
		return "";
	}
}
