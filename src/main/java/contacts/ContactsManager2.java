/*
 * Talks to the server's contacts endpoints through the Volley request queue of its AppSession
 * base. It fetches the contact list, optionally filtered by a query, adds a contact, and updates a
 * contact's status. Each call returns an RxJava Observable that builds and queues its request only
 * on subscription, and it turns the Volley listener callbacks into onNext, onComplete or onError.
 * List responses are cached by URL, so invalidateCache and the forceReload flags decide whether a
 * cached answer may be served. ContactUris builds each URL from the base URIs that ApiUrls gives
 * at call time.
 */
package contacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.network.CachingRequest;
import app.network.GsonRequest;
import app.network.JsonBodyRequest;
import app.network.RequestConfig;
import app.network.VolleyManager;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the contact list from the server and adds or updates contacts
 */
public class ContactsManager2 extends AppSession {
    
    /**
     * Shared instance that getInstance creates lazily. The constructor is public, so other
     * instances can also exist.
     */
    private static ContactsManager2 instance;
    /**
     * A stateless URL builder; each of its methods reads ApiUrls again, so the URLs follow any
     * change there.
     */
    private final ContactUris uris = new ContactUris();
    
    public ContactsManager2(AccountInfo account,
                            RequestConfig cache,
                            com.android.volley.RequestQueue requestQueue) {
        super(account, cache, requestQueue);
    }
    
    /**
     * The first call fixes the account info, cache config and request queue. Later calls return
     * that same instance and ignore their context argument.
     */
    public static ContactsManager2 getInstance(Context context) {
        if (null == instance) {
            instance = new ContactsManager2(new StoredAccountInfo(), new DefaultCacheConfig(),
                                            VolleyManager
                                                .getInstance(context)
                                                .getRequestQueue());
        }
        return instance;
    }
    
    public Observable<Object> addContact(final ContactDTO contact) {
        
        // Nothing is sent until subscription. Each subscription queues a fresh PUT to the
        // contact's own path, with the fixed body "add".
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override public void subscribe(final ObservableEmitter<Object> emitter) {
                CachingRequest request =
                    new CachingRequest<Object>(Request.Method.PUT,
                                               uris.buildContactPath(contact.getId()).toString(),
                                               new Response.Listener<Object>() {
                                                   @Override public void onResponse(Object response) {
                                                       // the contact list has changed, so its cached copy is no longer valid
                                                       getRequestQueue().getCache().invalidate(uris.buildQueryUri(null).toString(), false);
                                                       // A null response still completes the stream, just
                                                       // without an item.
                                                       if (null != response) {
                                                           emitter.onNext(response);
                                                       }
                                                       emitter.onComplete();
                                                   }
                                               }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            emitter.onError(error);
                        }
                    }, 0L, 0L) {
                        @Override public byte[] getBody() {
                            return "add".getBytes();
                        }
                    };
                getRequestQueue().add(request);
            }
        });
    }
    
    public Observable<List<ContactDTO>> fetchContactList(final String query, boolean forceReload) {
        
        // The invalidation runs when this method is called, not on subscription. With fullExpire
        // false Volley only soft-expires the entry, so a cached copy may still be delivered while
        // it is refreshed from the network.
        if (forceReload) invalidateCache(query, false);
        
        return Observable.create(new ObservableOnSubscribe<List<ContactDTO>>() {
            @Override public void subscribe(final ObservableEmitter<List<ContactDTO>> emitter) {
                Class<ContactsDTO> clazz = ContactsDTO.class;
                Uri path = uris.buildQueryUri(query);
                final String url = path.toString();
                
                GsonRequest<ContactsDTO> request =
                    new GsonRequest<>(Request.Method.GET, url, clazz,
                                      new Response.Listener<ContactsDTO>() {
                                          @Override public void onResponse(ContactsDTO response) {
                                              // A missing response or contact list is reported as
                                              // an empty list, so subscribers get a list rather
                                              // than null.
                                              if (null != response && response.getContact() != null) {
                                                  emitter.onNext(response.getContact());
                                                  logging.Logger2.debug("ContactsManager", "getContactList onNext "
                                                                       + response.getContact().size());
                                              } else {
                                                  logging.Logger2.debug("ContactsManager", "getContactList onNext "
                                                                       + ", sending empty list");
                                                  emitter.onNext(new ArrayList<ContactDTO>());
                                              }
                                              
                                              com.android.volley.Cache.Entry cache =
                                                  getRequestQueue()
                                                      .getCache
                                                          ().get(url);
                                              // Completes only when the url has no cache entry,
                                              // when that entry's isExpired() is false, or when timeoutMs
                                              // is 0. Otherwise onComplete is not called here
                                              // after onNext.
                                              if ((cache != null ? !cache.isExpired() : true) || getCache().timeoutMs
                                                                                               == 0) {
                                                  logging.Logger2.debug("ContactsManager", "onComplete");
                                                  emitter.onComplete();
                                              }
                                          }
                                      }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            emitter.onError(error);
                        }
                    }, getCache().timeoutMs, getCache().cacheDuration);
                getRequestQueue().add(request);
            }
        });
    }
    
    public Observable<ContactsDTO> fetchContacts(final String query, boolean forceReload) {
        
        // Fully expired: this fetch drops a cached answer while online (fallback), so a forced
        // reload must reach the server rather than the soft-expired cached copy.
        if (forceReload) invalidateCache(query, true);
        
        return Observable.create(new ObservableOnSubscribe<ContactsDTO>() {
            @Override public void subscribe(final ObservableEmitter<ContactsDTO> emitter) {
                Class<ContactsDTO> clazz = ContactsDTO.class;
                Uri path = uris.buildQueryUri(query);
                final String url = path.toString();
                
                GsonRequest<ContactsDTO> request =
                    new GsonRequest<>(Request.Method.GET, url, clazz,
                                      new Response.Listener<ContactsDTO>() {
                                          @Override public void onResponse(ContactsDTO response) {
                                              // A null contact list inside a response is replaced
                                              // by an empty one before emitting. A null response
                                              // emits nothing but can still complete below.
                                              if (null != response) {
                                                  if (null == response.getContact()) {
                                                      response.setContact(new ArrayList<ContactDTO>());
                                                  }
                                                  emitter.onNext(response);
                                              }
                                              if (null != response && response.getContact() != null) {
                                                  logging.Logger2.debug("ContactsManager", "onNext "
                                                                       + response.getContact().size());
                                              }
                                              com.android.volley.Cache.Entry cache =
                                                  getRequestQueue()
                                                      .getCache
                                                          ().get(url);
                                              // The same completion rule as in fetchContactList:
                                              // when it does not hold, the stream stays open after
                                              // this onNext.
                                              if ((cache != null ? !cache.isExpired() : true) || getCache().timeoutMs
                                                                                               == 0) {
                                                  logging.Logger2.debug("ContactsManager", "onComplete");
                                                  emitter.onComplete();
                                              }
                                          }
                                      }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            emitter.onError(error);
                        }
                    }, getCache().timeoutMs, getCache().cacheDuration);
                
                // Fallback is enabled only for this fetch, not for fetchContactList.
                request.setFallbackEnabled(true);
                getRequestQueue().add(request);
            }
        });
    }
    
    /**
     * Invalidate contact list cache for query
     * @param query that needs to be invalidated
     * @param fullExpire determines whether to fully expire item and fetch new data from server
     */
    public void invalidateCache(String query, boolean fullExpire) {
        // Both fetch methods key their requests with the same buildQueryUri, so this reaches the
        // entry that a fetch with the same query reads.
        Uri uri = uris.buildQueryUri(query);
        if (uri != null) {
            getRequestQueue().getCache().invalidate(uri.toString(), fullExpire);
        }
    }

    /**
     * Posts a JSON body whose "contactStatus" field holds the enum constant's name to the
     * status-update path for the id.
     */
    public Observable<JSONObject> updateContactStatus(final String id, final ContactDTO.ContactStatus status) {

        return Observable.create(new ObservableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) {
                JSONObject requestJsonObj = new JSONObject();
                try {
                    requestJsonObj.put("contactStatus", status.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonBodyRequest request =
                    new JsonBodyRequest(Request.Method.POST,
                                        uris.buildOwnPathUri(id).toString(),
                                        requestJsonObj,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                if (null != response) emitter.onNext(response);
                                                emitter.onComplete();
                                            }
                                        }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A ParseError, which Volley raises when a reply cannot be parsed,
                            // ends the stream as success without an item; any other error is
                            // passed on.
                            if (error instanceof ParseError) {
                                emitter.onComplete();
                            } else {
                                emitter.onError(error);
                            }
                        }
                    });

                getRequestQueue().add(request);
            }
        });
    }

	/**
	 * Builds the three kinds of contacts URLs. When ApiUrls has no base URI, each builder returns
	 * Uri.EMPTY instead of null, so callers can call toString() without a null check.
	 */
	private static class ContactUris {
		
		/**
		 * Builds URI for the contact with the given ID
		 * @param id of the contact
		 * @return path value
		 */
		public Uri buildContactPath(String id) {
            
            Uri baseUri = baseUri();
            if (null == baseUri) return Uri.EMPTY;
            
            // appendPath percent-encodes the id, so an id such as "a b" becomes the segment
            // "a%20b" under the list URI.
            return baseUri
                .buildUpon()
                .appendPath(id)
                .build();
		}

		/**
		 * Builds URI for provided query
		 * @param query what to search for
		 */
		public Uri buildQueryUri(String query) {

            Uri baseUri = baseUri();
            if (null == baseUri) return Uri.EMPTY;
            // A null or empty query yields the base URI itself, which is the key that addContact
            // invalidates. Otherwise a query such as "ann" adds ?query=ann.
            if (!TextUtils.isEmpty(query)) {
                return baseUri.buildUpon()
                    .appendQueryParameter("query", query)
                    .build();

            }
            
            return baseUri;
		}
		
		/**
		 * Builds URI for updating the status of a contact
		 * @param id of the contact
		 * @return path value
		 */
		public Uri buildOwnPathUri(String id) {
            // Status updates use a base URI separate from the one used by the list and add paths.
            Uri baseUri = ApiUrls.getContactsUpdateUri();
            
            if (null == baseUri) return Uri.EMPTY;
            return baseUri
            .buildUpon()
            .appendPath(id)
            .build();
		}
		
		public Uri baseUri() {
            return ApiUrls.getContactsListUri();
		}
	}
}
