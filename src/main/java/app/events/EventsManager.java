/*
 * Exposes the event service's REST calls as cold RxJava Observables backed by a shared Volley
 * RequestQueue. Each public method builds its URL through the inner EventUrls helper at subscribe
 * time. It then creates a Volley request whose success listener emits at most one item and then
 * completes, and adds that request to the queue supplied by AppSession. Write calls (create,
 * delete, update, join, hang up) treat a ParseError as success with no item, while the read calls
 * forward every failure through tryOnError. The singleton from getInstance wires a stored account
 * to the app-wide queue, and parseErrorResponse lets callers decode the body of a failed request
 * into an EventError.
 */
package app.events;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.account.AccountInfo;
import app.account.AppSession;
import app.account.StoredAccountInfo;

import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.AppUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.network.GsonObjectRequest;
import app.network.JsonBodyRequest;
import app.network.RequestConfig;
import app.network.StringRequest;
import app.network.VolleyManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import logging.Logger2;

/**
 * Wraps the event REST endpoints as Observable streams. Each method only builds its request and
 * adds it to the queue when subscribed, so subscribing twice sends the request twice.
 */
public class EventsManager extends AppSession {
  private final String tag = "EventsManager";
  /**
   * Shared instance created lazily by getInstance; once it is set, the Context passed on later
   * calls is ignored.
   */
  private static EventsManager instance = null;
  /**
   * Non-static inner helper, so its builders can read the outer session's account. It holds no
   * state, so each URL reflects the ApiUrls values at the moment a request is subscribed.
   */
  private final EventUrls urls = new EventUrls();

  /**
   * Hands the account, request config and queue to AppSession, which supplies the getRequestQueue
   * and getAccount calls used below.
   */
  public EventsManager(AccountInfo account, RequestConfig cache, RequestQueue queue) {
    super(account, cache, queue);
  }

  /**
   * Volley policy with a 30 000 ms initial timeout, zero retries and backoff multiplier 1, so a
   * request is sent once and fails after 30 s without a reply. getEvent, getEventsForStream and
   * getFirstDayOfWeek do not apply it and keep whatever policy their request carries.
   */
  private RetryPolicy createRetryPolicy() {
    DefaultRetryPolicy p = new DefaultRetryPolicy(
         (int) TimeUnit.SECONDS.toMillis(30),
         0,
         1f);

    return p;
  }

  public static EventsManager getInstance(Context context) {
    // Only the first call builds the instance; the config gets a zero timeout and zero cache
    // duration before it is handed to the session.
    if (instance == null) {
      RequestConfig rconfig = new RequestConfig();
      rconfig.setTimeoutMs(0);
      rconfig.setCacheDuration(0L);
      instance = new EventsManager(
          new StoredAccountInfo(),
          rconfig,
          VolleyManager.getInstance(context).getRequestQueue());
    }
    return instance;
  }

  /**
   * Expects event to be JSON object text and POSTs it to the per-user base URL. If the text cannot
   * be parsed, new JSONObject throws inside subscribe, and Observable.create delivers that as
   * onError before anything is queued.
   */
  public Observable<JSONObject> createEvent(String event) {
    return Observable.create(new ObservableOnSubscribe<JSONObject>() {
      @Override
      public void subscribe(final ObservableEmitter<JSONObject> e) throws Exception {
        String url = urls.getBaseUrl().toString();
        Logger2.info(tag, " createEvent " + event);
        Request<JSONObject> req = new JsonBodyRequest(Request.Method.POST, url,
            new JSONObject(event),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                // A null body produces no item but still completes, so subscribers must treat an
                // empty completion as success.
                if (response != null) {
                  Logger2.info(tag, " createdEvent " + response);
                  e.onNext(response);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error createEvent " + error.getMessage());
                }
                // A ParseError means a reply arrived but its body could not be read as JSON; it is
                // reported as completion with no item rather than failure. Other errors reach
                // onError only while the emitter is live, because onError after disposal would be
                // routed to the global RxJava error handler.
                if (error instanceof ParseError) {
                  e.onComplete();
                  return;
                }
                if (!e.isDisposed()) {
                  e.onError(error);
                }
              }
            }
        );
        req.setRetryPolicy(createRetryPolicy());
        // Adding the request to the queue starts it; the listeners run later, so subscribe returns
        // before any result exists.
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Sends DELETE to base/<eventId> with an empty JSON object as body. Error handling matches
   * createEvent, so a ParseError counts as success.
   */
  public Observable<Object> deleteEvent(final String eventId) {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> e) {
        String url = urls.getEventUrl(eventId).toString();
        Logger2.info(tag, " deleteEvent " + url);
        Request<JSONObject> req = new JsonBodyRequest(Request.Method.DELETE, url,
            new JSONObject(),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                Logger2.info(tag, " deleteEvent onResponse " + response);
                if (response != null) {
                  e.onNext(response);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error deleteEvent " + error.getMessage());
                }
                if (error instanceof ParseError) {
                  e.onComplete();
                  return;
                }
                if (!e.isDisposed()) {
                  e.onError(error);
                }
              }
            }
      );
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * GETs base/<eventId> and lets GsonObjectRequest map the body to Event. tryOnError drops the
   * error without a global report if the subscriber has already disposed.
   */
  public Observable<Event> getEvent(final String eventId) {
    return Observable.create(new ObservableOnSubscribe<Event>() {
      @Override
      public void subscribe(final ObservableEmitter<Event> e) {
        String url = urls.getEventUrl(eventId).toString();
        Request req = new GsonObjectRequest<>(
            Request.Method.GET,
            url,
            Event.class,
            new Response.Listener<Event>() {
              @Override
              public void onResponse(Event ev) {
                if (ev != null) {
                  e.onNext(ev);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error getEvent " + error.getMessage());
                }
                e.tryOnError(error);
              }
            });
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Uses the service root plus /streams instead of the per-user base, with both IDs as query
   * parameters, e.g. root/streams?binder_id=b1&unique_id=u1.
   */
  public Observable<EventsList> getEventsForStream(
      final String binderId, final String uniqueId) {
    return Observable.create(new ObservableOnSubscribe<EventsList>() {
      @Override
      public void subscribe(final ObservableEmitter<EventsList> e) {
        String url = urls.getStreamsUrl(binderId, uniqueId).toString();
        Request req = new GsonObjectRequest<>(
            Request.Method.GET,
            url,
            EventsList.class,
            new Response.Listener<EventsList>() {
              @Override
              public void onResponse(EventsList lst) {
                if (lst != null) {
                  e.onNext(lst);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error getEventsForStream " + error.getMessage());
                }
                e.tryOnError(error);
              }
            });
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * GETs the per-user base URL itself, the same address createEvent posts to, and maps the reply
   * to EventsList.
   */
  public Observable<EventsList> getEventsList() {
    return Observable.create(new ObservableOnSubscribe<EventsList>() {
      @Override
      public void subscribe(final ObservableEmitter<EventsList> e) {
        String url = urls.getBaseUrl().toString();
        Logger2.info(tag, " getEventsList " + url);
        Request req = new GsonObjectRequest<>(Request.Method.GET, url,
            EventsList.class,
            new Response.Listener<EventsList>() {
              @Override
              public void onResponse(EventsList list) {
                if (list != null) {
                  e.onNext(list);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error getEventsList " + error.getMessage());
                }
                e.tryOnError(error);
              }
            });
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Emits the raw response text unparsed and typed as Object, so callers must convert it
   * themselves.
   */
  public Observable<Object> getFirstDayOfWeek() {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> e) {
        String url = urls.getFirstDayOfWeekUrl().toString();
        StringRequest req = new StringRequest(
            Request.Method.GET,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String result) {
                e.onNext(result);
                Logger2.error(tag, "getFirstDayOfWeek " + result);
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error getFirstDayOfWeek " + error.getMessage());
                }
                e.tryOnError(error);
              }
            });
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Issues a GET to base/<eventId>/leave; failure handling follows the write methods, so a
   * ParseError completes quietly.
   */
  public Observable<Object> hangUpConferenceCall(
      final String eventId,
      final String answerPlace,
      final String sipInstance) {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> e) {
        Uri uri = urls.getLeaveUrl(eventId);

        // Each optional parameter is added only when non-empty. With answerPlace "desk" and an
        // empty sipInstance, the URL ends in .../leave?answerPlace=desk.
        if (!TextUtils.isEmpty(answerPlace)) {
          uri = uri.buildUpon().appendQueryParameter("answerPlace", answerPlace).build();
        }
        if (!TextUtils.isEmpty(sipInstance)) {
          uri = uri.buildUpon().appendQueryParameter("sipInstance", sipInstance).build();
        }
        Request<JSONObject> req = new JsonBodyRequest(Request.Method.GET, uri.toString(),
            new JSONObject(),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                if (response != null) {
                  e.onNext(response);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error hangUpConferenceCall " + error.getMessage());
                }
                if (error instanceof ParseError) {
                  e.onComplete();
                  return;
                }
                if (!e.isDisposed()) {
                  e.onError(error);
                }
              }
            }
        );
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Queries root/supported/<account domain> and reduces the reply to a boolean.
   */
  public Observable<Boolean> isSupported() {
    return Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(final ObservableEmitter<Boolean> e) {
        String url = urls.getSupportedUrl().toString();
        Request<String> req = new StringRequest(
            Request.Method.GET,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Logger2.error(tag, "isSupported " + response);
                // Only the exact text "true" yields TRUE; "True", " true", an empty body or a null
                // body all yield FALSE. A successful reply therefore always emits exactly one item
                // before completing.
                if (TextUtils.equals("true", response)) {
                  e.onNext(Boolean.TRUE);
                } else {
                  e.onNext(Boolean.FALSE);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error isSupported " + error.getMessage());
                }
                e.tryOnError(error);
              }
            });
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * autoAnswer is sent as the string "true" or "false" in the join URL.
   */
  public Observable<Object> joinConferenceCall(final String eventId,
      final String answerPlace,
      final String sipInstance,
      final boolean autoAnswer) {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> e) {
        Uri uri = urls.getJoinUrl(eventId, Boolean.toString(autoAnswer));
        // These parameters are appended after autoAnswer. For example, eventId "42", autoAnswer
        // true and sipInstance "s1" give base/42/join?autoAnswer=true&sipInstance=s1.
        if (!TextUtils.isEmpty(answerPlace)) {
          uri = uri.buildUpon().appendQueryParameter("answerPlace", answerPlace).build();
        }
        if (!TextUtils.isEmpty(sipInstance)) {
          uri = uri.buildUpon().appendQueryParameter("sipInstance", sipInstance).build();
        }
        Request<JSONObject> req = new JsonBodyRequest(Request.Method.GET, uri.toString(),
            new JSONObject(),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                if (response != null) {
                  e.onNext(response);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error joinConferenceCall " + error.getMessage());
                }
                if (error instanceof ParseError) {
                  e.onComplete();
                  return;
                }
                if (!e.isDisposed()) {
                  e.onError(error);
                }
              }
            }
        );
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }

  /**
   * Decodes the body of a failed response into an EventError for callers handling onError. It
   * returns null when there is no network response, the body is empty or not valid JSON, or any
   * exception occurs, including a null err, because the outer catch swallows everything.
   */
  public EventError parseErrorResponse(VolleyError err) {
    EventError e = null;
    try {
      String responseBody = "";
      NetworkResponse response = err.networkResponse;
      if (response != null) {
        if (response.data != null) {
          try {
            // Volley's parseCharset takes the charset from the Content-Type header and falls back
            // to ISO-8859-1 when none is given. An unsupported charset leaves the body empty,
            // which yields null below.
            responseBody = new String(
                response.data, HttpHeaderParser.parseCharset(response.headers));
          } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
          }
        }
      }
      Logger2.error(tag, "parseErrorResponse -> " + responseBody);
      if (!TextUtils.isEmpty(responseBody) && AppUtils.isValidJson(responseBody)) {
        Gson gson = new Gson();
        e = gson.fromJson(responseBody, EventError.class);
      }
    } catch (Exception ex) {
    }
    return e;
  }

  /**
   * GETs base/<eventId>/webmeet and maps the reply to WebMeet. The Observable is also wrapped in a
   * 30 s timeout. If no item or terminal event arrives in that window, subscribers get a
   * TimeoutException and the emitter is disposed, so a later Volley error goes nowhere through
   * tryOnError.
   */
  public Observable<WebMeet> scheduleWebMeet(final String eventId) {
    return Observable.create(new ObservableOnSubscribe<WebMeet>() {
      @Override
      public void subscribe(final ObservableEmitter<WebMeet> e) {
        String url = urls.getWebMeetUrl(eventId).toString();
        Logger2.debug(tag, "scheduleWebMeet url -> " + url);
        Request req = new GsonObjectRequest<>(Request.Method.GET, url,
            WebMeet.class,
            new Response.Listener<WebMeet>() {
              @Override
              public void onResponse(WebMeet response) {
                Logger2.debug(tag, "scheduleWebMeet response -> " + response);
                if (response != null) {
                  e.onNext(response);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error scheduleWebMeet " + error.getMessage());
                }
                e.tryOnError(error);
              }
            }
        );
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    }).timeout(30L, TimeUnit.SECONDS);
  }

  /**
   * PUTs the event JSON to base/<eventId>. As in createEvent, invalid JSON fails the subscription
   * before the request is queued.
   */
  public Observable<Event> updateEvent(final String eventId, final String event) {
    return Observable.create(new ObservableOnSubscribe<Event>() {
      @Override
      public void subscribe(final ObservableEmitter<Event> e) throws Exception {
        String url = urls.getEventUrl(eventId).toString();
        Logger2.info(tag, " updateEvent " + event);
        Request<JSONObject> req = new JsonBodyRequest(Request.Method.PUT, url,
            new JSONObject(event),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                if (response != null) {
                  // The JSONObject reply is serialised back to text and read by Gson as an Event.
                  // A body lacking some Event fields yields an Event with those fields left at
                  // their defaults rather than an error.
                  Gson gson = new Gson();
                  Event ev = gson.fromJson(response.toString(), Event.class);
                  e.onNext(ev);
                }
                e.onComplete();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (error != null) {
                  Logger2.error(tag, "error updateEvent " + error.getMessage());
                }
                if (error instanceof ParseError) {
                  e.onComplete();
                  return;
                }
                if (!e.isDisposed()) {
                  e.onError(error);
                }
              }
            }
        );
        req.setRetryPolicy(createRetryPolicy());
        getRequestQueue().add(req);
      }
    });
  }


  /**
   * Builds every endpoint from ApiUrls.getEventUri(). Most paths hang off the per-user base
   * root/<domain>/<user>, while streams and supported use the root directly.
   */
  private class EventUrls {
    public Uri getBaseUrl() {
      Uri url = ApiUrls.getEventUri();
      // With no configured event URI, the empty Uri is returned and the derived builders append
      // their segments to it, so the resulting requests carry no scheme or host.
      if (url == null) return Uri.EMPTY;

      // appendPath percent-encodes each segment, so a slash inside the domain, the user name or an
      // event ID stays within a single path segment.
      return url.buildUpon()
          .appendPath(ApiUrls.getUserDomain())
          .appendPath(ApiUrls.getUserName())
          .build();
    }

    Uri getEventUrl(String eventId) {
      return getBaseUrl().buildUpon().appendPath(eventId).build();
    }

    Uri getFirstDayOfWeekUrl() {
      return getBaseUrl().buildUpon().appendPath("firstDayOfWeek").build();
    }

    /**
     * aaValue becomes the autoAnswer query parameter; any extra parameters added by
     * joinConferenceCall come after it.
     */
    Uri getJoinUrl(String eventId, String aaValue) {
      return getBaseUrl()
          .buildUpon()
          .appendPath(eventId)
          .appendPath("join")
          .appendQueryParameter("autoAnswer", aaValue)
          .build();
    }

    Uri getLeaveUrl(String eventId) {
      return getBaseUrl().buildUpon().appendPath(eventId).appendPath("leave").build();
    }

    Uri getStreamsUrl(String binderId, String uniqueId) {
      Uri eventUrl = ApiUrls.getEventUri();
      if (eventUrl == null) return Uri.EMPTY;

      return eventUrl
          .buildUpon()
          .appendPath("streams")
          .appendQueryParameter("binder_id", binderId)
          .appendQueryParameter("unique_id", uniqueId)
          .build();
    }

    /**
     * The domain comes from the session account through the outer class, not from
     * ApiUrls.getUserDomain as in getBaseUrl.
     */
    Uri getSupportedUrl() {
      Uri eventUrl = ApiUrls.getEventUri();
      if (eventUrl == null) return Uri.EMPTY;

      return eventUrl
          .buildUpon()
          .appendPath("supported")
          .appendPath(getAccount().getDomain())
          .build();
    }

    Uri getWebMeetUrl(String eventId) {
      return getBaseUrl().buildUpon().appendPath(eventId).appendPath("webmeet").build();
    }
  }
}
