package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The request plumbing the interactors share, in the form BinderFlowInteractorImpl spells out: a
 * JsonRequest with a fresh UUID as request id, answered through MxBinderSdk, and list
 * subscriptions whose answer is the list and whose pushes are ADD, UPDATE and DELETE operations
 * on item ids.
 */
final class SdkCalls {
    private static final String TAG = "SdkCalls";

    /** Turns a successful answer's data into the callback's result. */
    interface Parser<T> {
        T parse(JsonResponseData data);
    }

    /** Makes the entity handle for an item id named in a list. */
    interface Factory<T extends EntityBase> {
        T create(String objectId, String itemId);
    }

    private SdkCalls() {
    }

    /** A factory from a no-argument constructor: the handle gets the two ids. */
    static <T extends EntityBase> Factory<T> of(final java.util.function.Supplier<T> constructor) {
        return new Factory<T>() {
            @Override
            public T create(String objectId, String itemId) {
                T entity = constructor.get();
                entity.setObjectId(objectId);
                entity.setId(itemId);
                return entity;
            }
        };
    }

    static MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }

    static JsonRequest request(String type, String objectId, String itemId) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(itemId);
        return req;
    }

    /** Sends the request; the callback gets null on success. */
    static void send(JsonRequest req, Interactor.Callback<Void> callback) {
        send(req, callback, null);
    }

    /**
     * Sends the request and reports its final answer: SUCCESS through the parser (a null parser
     * gives null), ERROR with the core's code and description. A null callback is allowed.
     */
    static <T> void send(JsonRequest req, final Interactor.Callback<T> callback, final Parser<T> parser) {
        Log.i(TAG, "send(), request={}", req);
        sdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                deliver(response, callback, parser);
            }
        });
    }

    static <T> void deliver(JsonResponse response, Interactor.Callback<T> callback, Parser<T> parser) {
        if (callback == null || response == null) {
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            T result = null;
            if (parser != null && response.getDatas() != null) {
                result = parser.parse(response.getDatas());
            }
            callback.onCompleted(result);
        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /** The string value of a key of a successful answer. */
    static Parser<String> stringOf(final String key) {
        return new Parser<String>() {
            @Override
            public String parse(JsonResponseData data) {
                return data.stringValueWithKey(key);
            }
        };
    }

    /** The entities of a list answer, {property: [{id, object_id}]}. */
    static <T extends EntityBase> List<T> entities(JsonResponseData data, String property, Factory<T> factory) {
        List<T> result = new ArrayList<>();
        List<JsonResponseData> entries = data == null ? null : data.datasWithKey(property);
        if (entries != null) {
            for (JsonResponseData e : entries) {
                result.add(factory.create(e.stringValueWithKey("object_id"), e.stringValueWithKey("id")));
            }
        }
        return result;
    }

    static <T extends EntityBase> Parser<List<T>> listOf(final String property, final Factory<T> factory) {
        return new Parser<List<T>>() {
            @Override
            public List<T> parse(JsonResponseData data) {
                return entities(data, property, factory);
            }
        };
    }

    /** The changes one push carries for a list. */
    static final class Changes<T> {
        final List<T> created = new ArrayList<>();
        final List<T> updated = new ArrayList<>();
        final List<T> deleted = new ArrayList<>();
    }

    /** Receives a subscribed list's pushed changes. */
    interface ChangeListener<T> {
        void onChanges(Changes<T> changes);
    }

    /**
     * A subscription to one list (RETRIEVE_LIST with setSubscribe). Entities are cached by id, so
     * the first list and every later push hand out the same instance for the same item.
     */
    static final class ListSubscription<T extends EntityBase> {
        private final String property;
        private final Factory<T> factory;
        private final Map<String, T> cache = new HashMap<>();
        private String requestId;

        ListSubscription(String property, Factory<T> factory) {
            this.property = property;
            this.factory = factory;
        }

        boolean isActive() {
            return requestId != null;
        }

        Collection<T> current() {
            return cache.values();
        }

        /**
         * Subscribes to the list of objectId (and itemId). The first answer goes to callback, the
         * later pushes to listener. A previous subscription of this instance ends first.
         */
        void start(String objectId, String itemId, Map<String, Object> data,
                final Interactor.Callback<List<T>> callback, final ChangeListener<T> listener) {
            stop();
            final String id = UUID.randomUUID().toString();
            requestId = id;
            sdk().registerSubscribeListener(id, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String responseId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        List<T> list = new ArrayList<>();
                        for (T e : entities(response.getDatas(), property, factory)) {
                            list.add(cached(e));
                        }
                        if (callback != null) {
                            callback.onCompleted(list);
                        }
                    } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

                @Override
                public void onResponse(JsonResponse response, String responseId) {
                    if (listener != null && response.getDatas() != null) {
                        listener.onChanges(changes(response.getDatas()));
                    }
                }
            });
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            req.setRequestId(id);
            req.setSubscribe(true);
            req.setObjectId(objectId);
            req.setItemId(itemId);
            req.addDataItem("property", property);
            if (data != null) {
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    req.addDataItem(e.getKey(), e.getValue());
                }
            }
            Log.i(TAG, "subscribe(), request={}", req);
            sdk().sendLongRequest(req);
        }

        void stop() {
            if (requestId != null) {
                sdk().unregisterSubscribeListener(requestId);
                requestId = null;
            }
        }

        private T cached(T entity) {
            T known = cache.get(entity.getId());
            if (known != null) {
                return known;
            }
            cache.put(entity.getId(), entity);
            return entity;
        }

        private Changes<T> changes(JsonResponseData data) {
            Changes<T> changes = new Changes<>();
            List<JsonResponseData> entries = data.datasWithKey(property);
            if (entries == null) {
                return changes;
            }
            for (JsonResponseData e : entries) {
                String itemId = e.stringValueWithKey("id");
                String operation = e.stringValueWithKey("operation");
                if ("ADD".equals(operation)) {
                    changes.created.add(cached(factory.create(e.stringValueWithKey("object_id"), itemId)));
                } else if ("UPDATE".equals(operation)) {
                    T known = cache.get(itemId);
                    changes.updated.add(known != null ? known
                            : cached(factory.create(e.stringValueWithKey("object_id"), itemId)));
                } else if ("DELETE".equals(operation)) {
                    T known = cache.remove(itemId);
                    changes.deleted.add(known != null ? known
                            : factory.create(e.stringValueWithKey("object_id"), itemId));
                }
            }
            return changes;
        }
    }
}
