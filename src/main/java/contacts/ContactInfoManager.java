/*
 * Singleton session, built once from stored account info, the default cache config and the shared
 * Volley queue; ContactCombiner uses it to fetch contact data. The nested ContactUris builds every
 * URL as <contacts-base>/<uuid>/<section>, optionally adding a ver query parameter so that
 * different versions get separate cache keys. Each response listener completes its stream only
 * when the Volley cache holds an unexpired entry for the URL, or when the configured softTtl is 0.
 * getContact also records a last-request time per uuid so it can soft-expire stale entries, and
 * refreshContact soft-expires a contact's entry on a background executor.
 */
package contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.network.GsonRequest;
import app.network.RequestConfig;
import app.network.VolleyManager;
import app.task.AsyncExecutor;
import logging.Logger2;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Wraps Volley requests for contact, avatar, presence and vcard data as Observable streams. A new
 * request is queued on every subscribe.
 */
public class ContactInfoManager extends AppSession {

    /**
     * Each builder returns Uri.EMPTY when no contacts base URI is configured.
     */
    private static class ContactUris {
        public Uri getBaseUri() {
            return ApiUrls.getContactsInfoUri();
        }

        /**
         * The version is added only when it is non-empty; for example, version "3" gives
         * <base>/<uuid>/image?ver=3, while null or "" gives no parameter.
         */
        Uri buildAvatarUri(String uuid, String version) {
            if (!TextUtils.isEmpty(version)) {
                return buildUri(uuid, "image")
                        .buildUpon()
                        .appendQueryParameter("ver", version)
                        .build();
            } else {
                return buildUri(uuid, "image");
            }
        }

        Uri buildPresenceUri(String uuid) {
            Uri contactsUri = getBaseUri();
            if (contactsUri == null) {
                return Uri.EMPTY;
            }
            return contactsUri.buildUpon()
                    .appendPath(uuid)
                    .appendPath("presence")
                    .build();
        }

        Uri buildUri(String uuid, String section) {
            Uri contactsUri = getBaseUri();
            if (contactsUri == null) {
                return Uri.EMPTY;
            }
            return contactsUri.buildUpon()
                    .appendPath(uuid)
                    .appendPath(section)
                    .build();
        }

        Uri buildVcardUri(String uuid, String version) {
            if (!TextUtils.isEmpty(version)) {
                return buildUri(uuid, "vcard")
                        .buildUpon()
                        .appendQueryParameter("ver", version)
                        .build();
            } else {
                return buildUri(uuid, "vcard");
            }
        }
    }

    private static ContactInfoManager instance;

    private final ContactUris uris = new ContactUris();
    /**
     * 20 seconds, or 20000 ms; it is read only on the shouldLog path of getContact.
     */
    public final long cacheTtl = TimeUnit.SECONDS.toMillis(20);

    /**
     * Maps uuid to the time of its last logged getContact call; entries are written only when
     * shouldLog is true.
     */
    private final HashMap<String, Long> lastRequestTimes = new HashMap<>();

    public ContactInfoManager(AccountInfo accountInfo,
                              RequestConfig requestConfig,
                              RequestQueue requestQueue) {
        super(accountInfo, requestConfig, requestQueue);
    }

    /**
     * The context is used only on the first call to get the request queue; contexts passed on
     * later calls are ignored.
     */
    public static ContactInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoManager(new StoredAccountInfo(),
                    new DefaultCacheConfig(),
                    VolleyManager.getInstance(context).getRequestQueue()
            );
        }
        return instance;
    }

    public Observable<ContactDTO> getContact(String uuid,
                                              boolean forceRefresh,
                                              boolean shouldLog) {
        // Computed once, so the invalidation, the request and the completion lookup all use the
        // same cache key.
        final String url = uris.buildUri(uuid, "").toString();

        if (shouldLog) {
            Logger2.debug("ContactInfoManager", "getContact : " + uuid);
        }

        // When shouldLog is true, forceRefresh is ignored. An entry is soft-expired only when the
        // uuid was requested before and that was more than 20000 ms ago; for example, a previous
        // call at t=0 and this one at t=25000 gives 25000 > 20000. A first call for a uuid never
        // expires anything.
        if (shouldLog) {
            Long receivedRequest = lastRequestTimes.get(uuid);
            boolean isCacheExpired = receivedRequest != null
                    && System.currentTimeMillis() - receivedRequest > cacheTtl;
            boolean isInCache = getRequestQueue().getCache().get(url) != null;
            if (isInCache && isCacheExpired) {
                Logger2.debug("ContactInfoManager", "getContact -> new network request for : " + uuid);

                // fullExpire false only soft-expires the entry in Volley: the cached copy is still
                // delivered, followed by a network refresh.
                getRequestQueue().getCache().invalidate(
                        uris.buildUri(uuid, "").toString(),
                        false
                );
            }
            lastRequestTimes.put(uuid, System.currentTimeMillis());
        } else if (forceRefresh) {
            // Fully expired: the stream would complete on a soft-expired entry's cached copy.
            getRequestQueue().getCache().invalidate(url, true);
        }

        return Observable.create(new ObservableOnSubscribe<ContactDTO>() {
            @Override
            public void subscribe(ObservableEmitter<ContactDTO> emitter) {
                // The cache's softTtl and ttl are passed to the request.
                final GsonRequest<ContactDTO> request
                        = new GsonRequest<>(Request.Method.GET,
                        url,
                        ContactDTO.class, new Response.Listener<ContactDTO>() {
                    @Override
                    public void onResponse(ContactDTO response) {
                        // The received id feeds only the log line below.
                        String receivedUUID = "";
                        if (response != null) {
                            emitter.onNext(response);
                            receivedUUID = response.getId();
                        }
                        // The completion check looks up the Volley entry stored under the same URL
                        // used for the request.
                        Cache.Entry cacheEntry = getRequestQueue().getCache().get(url);
                        long expireDate;
                        if (cacheEntry != null) {
                            expireDate = cacheEntry.ttl;
                        } else {
                            // expireDate feeds only the log line; no decision is made with it.
                            expireDate = 1234L;
                        }

                        Logger2.debug("ContactInfoManager",
                                "getContact response : " + receivedUUID + " cacheEntry : " + cacheEntry + " , " + expireDate);

                        // Completes only when a cache entry exists and either isExpired() is false or
                        // softTtl is 0. Otherwise the stream stays open and a later response may
                        // emit again.
                        if (cacheEntry != null) {
                            boolean isCacheExpired = cacheEntry.isExpired();
                            // getCache() here is the session's cache config, not the Volley entry;
                            // a configured softTtl of 0 lets even an expired entry complete the
                            // stream.
                            if (!isCacheExpired || getCache().softTtl == 0L) {
                                Logger2.debug("ContactInfoManager",
                                        "getContact response : " + receivedUUID);
                                emitter.onComplete();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors never reach subscribers, because the onErrorReturnItem applied to
                        // the created stream swaps them for an empty ContactDTO and then
                        // completes.
                        emitter.tryOnError(error);
                    }
                },
                        getCache().softTtl,
                        getCache().ttl);

                getRequestQueue().add(request);
            }
        }).onErrorReturnItem(new ContactDTO());
    }

    /**
     * Makes no cache invalidation and completes after the first successful response, whether or
     * not a bitmap arrived.
     */
    public Observable<Bitmap> getAvatar(String uuid, String version) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                // Maximum width and height of 0 make ImageRequest decode the image at full size,
                // without scaling.
                final ImageRequest request
                        = new ImageRequest(uris.buildAvatarUri(uuid, version).toString(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                if (response != null) {
                                    emitter.onNext(response);
                                }
                                // A null bitmap still completes the stream, so subscribers can
                                // finish without receiving any item.
                                emitter.onComplete();
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                        Bitmap.Config.ARGB_8888,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Authentication failures return without signalling anything, so
                                // the stream stays open with no item and no end.
                                if (error instanceof AuthFailureError) {
                                    return;
                                }
                                // If networkResponse is null, the dereference throws and the
                                // error is passed on through tryOnError.
                                try {
                                    if (error.networkResponse.statusCode == 404) {
                                        // The emitter is checked first because onError on a
                                        // disposed emitter would be routed to the global RxJava
                                        // error handler.
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(error);
                                        }
                                        return;
                                    }
                                    emitter.tryOnError(error);
                                } catch (NullPointerException ignore) {
                                    emitter.tryOnError(error);
                                }
                            }
                        }) {
                    @Override
                    protected Response<Bitmap> parseNetworkResponse(NetworkResponse r) {
                        try {
                            Response<Bitmap> response = super.parseNetworkResponse(r);
                            if (response.isSuccess()) {
                                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(r);

                                if (cacheEntry == null) {
                                    cacheEntry = new Cache.Entry();
                                }

                                long now = System.currentTimeMillis();
                                // Soft and hard expiry are set to the same instant; for example,
                                // with a ttl of 60000 both fall one minute after parsing, so no
                                // stale-while-refresh window exists.
                                long expireIn = now + getCache().ttl;
                                long softExpire = now + getCache().ttl;

                                cacheEntry.data = r.data;
                                cacheEntry.ttl = expireIn;
                                cacheEntry.softTtl = softExpire;

                                // Date and Last-Modified are copied onto the entry, as
                                // HttpHeaderParser would do, so Volley can send conditional
                                // requests on refresh.
                                String headerValue = r.headers.get("Date");
                                if (headerValue != null) {
                                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                headerValue = r.headers.get("Last-Modified");
                                if (headerValue != null) {
                                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }

                                cacheEntry.responseHeaders = r.headers;

                                return Response.success(response.result, cacheEntry);
                            } else {
                                return response;
                            }
                        } catch (NullPointerException e) {
                            return Response.error(new ParseError(e));
                        }
                    }
                };

                getRequestQueue().add(request);
            }
        });
    }

    public Observable<PresenceDTO> getPresence(String id, boolean forceRefresh) {
        // Fully expires the entry when getPresence is called, not on subscribe, so a later
        // resubscription to the same stream does not invalidate again.
        if (forceRefresh) {
            getRequestQueue().getCache().invalidate(uris.buildPresenceUri(id).toString(), true);
        }

        return Observable.create(new ObservableOnSubscribe<PresenceDTO>() {
            @Override
            public void subscribe(ObservableEmitter<PresenceDTO> emitter) {
                // Built inside subscribe, unlike getContact, which builds its URL once before the
                // stream is created.
                final String url = uris.buildPresenceUri(id).toString();
                final GsonRequest<PresenceDTO> request
                        = new GsonRequest<>(
                        Request.Method.GET,
                        url,
                        PresenceDTO.class,
                        new Response.Listener<PresenceDTO>() {
                            @Override
                            public void onResponse(PresenceDTO response) {
                                if (response != null) {
                                    emitter.onNext(response);
                                }
                                final Cache.Entry cacheEntry = getRequestQueue().getCache().get(url);
                                if (cacheEntry != null) {
                                    boolean isCacheExpired = cacheEntry.isExpired();
                                    if (!isCacheExpired || getCache().softTtl == 0L) {
                                        emitter.onComplete();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.tryOnError(error);
                    }
                },
                        getCache().softTtl,
                        getCache().ttl);

                getRequestQueue().add(request);
            }
        });
    }

    public Observable<VcardDTO> getVcard(String uuid, String version) {
        return Observable.create(new ObservableOnSubscribe<VcardDTO>() {
            @Override
            public void subscribe(ObservableEmitter<VcardDTO> emitter) {
                final String url = uris.buildVcardUri(uuid, version)
                        .toString();
                // Passes the configured ttl in both cache positions, where getContact and
                // getPresence pass softTtl and then ttl.
                final GsonRequest<VcardDTO> request
                        = new GsonRequest<>(
                        Request.Method.GET,
                        url,
                        VcardDTO.class,
                        new Response.Listener<VcardDTO>() {
                            @Override
                            public void onResponse(VcardDTO response) {
                                if (response != null) {
                                    emitter.onNext(response);
                                }
                                final Cache.Entry cacheEntry = getRequestQueue().getCache().get(url);
                                if (cacheEntry != null) {
                                    boolean isCacheExpired = cacheEntry.isExpired();
                                    if (!isCacheExpired || getCache().softTtl == 0L) {
                                        emitter.onComplete();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.tryOnError(error);
                    }
                },
                        getCache().ttl,
                        getCache().ttl);

                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Returns at once; the entry is only soft-expired, so the next getContact receives the cached
     * copy first and, because that entry is not hard-expired, completes on it.
     */
    public void refreshContact(String uuid) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getRequestQueue().getCache()
                        .invalidate(uris.buildUri(uuid, "").toString(), false);
            }
        });
    }
}
