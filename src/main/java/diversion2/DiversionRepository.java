/*
 * Reads and writes diversion mappings over HTTP as RxJava Observables. Each method wraps one
 * Volley request in Observable.create, so nothing is sent until subscription and each subscription
 * queues a fresh request on the session's queue. Listeners forward a non-null parsed body with
 * onNext and a Volley error with onError. URLs come from the nested builder, which resolves the
 * base URI on every call. fetchMappings checks the queue's cache entry after each response to
 * decide whether to complete, while the two POST methods serialize their argument with Gson and
 * complete after the first response.
 */
package diversion2;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.activitydiversionmapping.model.DiversionMapping;
import com.evrizo.mobile.android.rx.services.activitydiversionmapping.model.DiversionMappings;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.network.GsonObjectRequest;
import app.network.GsonRequest;
import app.network.RequestConfig;
import app.network.VolleyManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

/**
 * Repository for diversion mappings. Every request goes through the shared Volley queue and is
 * exposed as an Observable.
 */
public class DiversionRepository extends AppSession {
    private final UrlBuilder urlBuilder = new UrlBuilder();
    private static DiversionRepository instance;

    public DiversionRepository(AccountInfo accountInfo, RequestConfig requestCache, RequestQueue requestQueue) {
        super(accountInfo, requestCache, requestQueue);
    }

    /**
     * Creates one shared instance on the first call, using stored account info, default cache
     * settings and the app-wide Volley queue. Later calls return that instance and ignore their
     * context.
     */
    public static DiversionRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DiversionRepository(new StoredAccountInfo(), new DefaultCacheConfig(), VolleyManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    public Observable<DiversionMappings> fetchMappings(boolean forceRefresh) {
        // The url is captured once per call, so every subscription of the returned Observable
        // fetches the same address that was invalidated below.
        String url = this.urlBuilder.getBaseUri().toString();

        if (forceRefresh) {
            // Fully expired, so the server's list is fetched: a served cached copy would complete
            // the stream before the refresh arrives.
            getRequestQueue().getCache().invalidate(url, true);
        }

        // Each subscription queues its own GET request.
        return Observable.create(new ObservableOnSubscribe<DiversionMappings>() {
            public void subscribe(final ObservableEmitter<DiversionMappings> rxEmitter) {
                GsonRequest<DiversionMappings> gsonRequest = new GsonRequest<>(Request.Method.GET, url, DiversionMappings.class, new Response.Listener<DiversionMappings>() {
                    public void onResponse(DiversionMappings activityDivertObject) {
                        if (activityDivertObject != null) {
                            rxEmitter.onNext(activityDivertObject);
                        }

                        // Looks up the entry under the same url used as the request key. When
                        // there is no entry, isExpired is false and the stream completes after
                        // this response.
                        Cache.Entry cacheEntry = DiversionRepository.this.getRequestQueue().getCache().get(url);
                        boolean isExpired = cacheEntry != null && cacheEntry.refreshNeeded();

                        // The stream stays open when a cache entry exists whose refreshNeeded() is true and
                        // cacheTtl is nonzero. This leaves room for a later response on the same
                        // request.
                        if (!isExpired || DiversionRepository.this.getCache().cacheTtl == 0) {
                            rxEmitter.onComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        rxEmitter.onError(volleyError);
                    }
                }, DiversionRepository.this.getCache().cacheTtl, DiversionRepository.this.getCache().softTtl);
                // Adding the request to the queue is what sends it; from then on the two listeners
                // drive the emitter.
                DiversionRepository.this.getRequestQueue().add(gsonRequest);
            }
        });
    }

    /**
     * POSTs a single mapping to the base URL with the activity id appended.
     */
    public Observable<DiversionMapping> updateMapping(DiversionMapping diversionMapping) {
        return Observable.create(new ObservableOnSubscribe<DiversionMapping>() {
            public void subscribe(final ObservableEmitter<DiversionMapping> rxEmitter) {
                // The URL is built at subscription time from the mapping's activityId. When no
                // base URI is configured, the request gets the string form of Uri.EMPTY.
                GsonObjectRequest<DiversionMapping> gsonObjectRequest = new GsonObjectRequest<DiversionMapping>(Request.Method.POST, DiversionRepository.this.urlBuilder.buildUrl(diversionMapping.activityId).toString(), DiversionMapping.class, new Response.Listener<DiversionMapping>() {
                    // This parameter shadows the outer diversionMapping, so onNext emits the
                    // server's parsed reply, not the object that was posted.
                    public void onResponse(DiversionMapping diversionMapping) {
                        if (diversionMapping != null) {
                            rxEmitter.onNext(diversionMapping);
                        }
                        rxEmitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        rxEmitter.onError(volleyError);
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        // Volley calls getBody when it sends the request, so the mapping is
                        // serialized at send time, using String.getBytes with the platform default
                        // charset (UTF-8 on Android).
                        return new Gson().toJson(diversionMapping).getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        // Replaces Volley's default form-encoded content type so the body is
                        // declared as JSON.
                        return "application/json";
                    }
                };
                DiversionRepository.this.getRequestQueue().add(gsonObjectRequest);
            }
        });
    }

    public Observable<DiversionMappings> updateMappings(DiversionMappings diversionMappings) {
        return Observable.create(new ObservableOnSubscribe<DiversionMappings>() {
            public void subscribe(final ObservableEmitter<DiversionMappings> rxEmitter) {
                // The whole collection is posted to the base URI itself, with no activity id
                // appended, unlike updateMapping.
                GsonObjectRequest<DiversionMappings> gsonObjectRequest = new GsonObjectRequest<DiversionMappings>(Request.Method.POST, DiversionRepository.this.urlBuilder.getBaseUri().toString(), DiversionMappings.class, new Response.Listener<DiversionMappings>() {
                    public void onResponse(DiversionMappings diversionMappings) {
                        if (diversionMappings != null) {
                            rxEmitter.onNext(diversionMappings);
                        }
                        rxEmitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        rxEmitter.onError(volleyError);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return new Gson().toJson(diversionMappings).getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                DiversionRepository.this.getRequestQueue().add(gsonObjectRequest);
            }
        });
    }

    /**
     * Stateless helper: each call asks ApiUrls again, so a changed base URI is used by the next
     * request.
     */
    private static class UrlBuilder {
        /**
         * Returns Uri.EMPTY when no base URI is configured. Otherwise activityId is appended as one
         * encoded path segment.
         */
        public Uri buildUrl(String activityId) {
            Uri baseUri = getBaseUri();
            if (baseUri == null) {
                return Uri.EMPTY;
            }
            // For example, a base path ending in /mappings with activityId "a b" gives
            // /mappings/a%20b.
            return baseUri.buildUpon().appendPath(activityId).build();
        }

        public Uri getBaseUri() {
            return ApiUrls.getActivityDiversionMappingUri();
        }
    }
}
