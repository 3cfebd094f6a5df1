// Stand-in for the embedded SDK's core facade (the native "mxisdkcore" library and its connection
// to the collaboration server): requests are answered by the in-memory store in
// com.belrazo.isdk.core (MxRequestDispatcher lists the request types).
package com.belrazo.isdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.isdk.core.MxRequestDispatcher;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK core. sendRequest answers at once with a PENDING response carrying the ids the request
 * allocated, and later with the final SUCCESS or ERROR response through the listener. A
 * subscribing request (setSubscribe(true), sent with sendLongRequest) delivers its first answer to
 * the OnSubscribeListener registered under its request id (onExecute) and every later change
 * (onResponse) until the listener is unregistered. Listeners run on the main thread.
 */
public class MxBinderSdk {
    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    public interface OnSubscribeListener {
        /** The subscribing request's own answer. */
        void onExecute(JsonResponse response, String requestId);

        /** A change pushed after the answer. */
        void onResponse(JsonResponse response, String requestId);
    }

    public interface OnNotificationListener {
        void onNotification(Bundle bundle);
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED
    }

    public enum NetworkType {
        NONE,
        WIFI,
        WAN
    }

    private final MxRequestDispatcher dispatcher = new MxRequestDispatcher();
    private final Map<String, OnSubscribeListener> subscribeListeners = new ConcurrentHashMap<>();
    private OnNotificationListener notificationListener;
    private MxBinderSDKDB db;
    private BinderSdkConfig config;

    public void init(Context context, BinderSdkConfig config) {
        this.config = config;
        dispatcher.setDomainUrl(config.domainUrl);
        dispatcher.setOnServed(this::deliverPushes);
        dispatcher.setContext(context);
    }

    /** Signs out and drops every listener; the stored data stays. */
    public void cleanup() {
        JsonRequest logout = new JsonRequest("USER_LOGOUT");
        dispatcher.dispatch(logout);
        for (String id : subscribeListeners.keySet()) {
            unregisterSubscribeListener(id);
        }
        notificationListener = null;
    }

    /** Keeps the key store access the native core would encrypt its database with. */
    public void setMxBinderSdbDbImpl(MxBinderSDKDB db) {
        this.db = db;
    }

    public void setOnNotificationListener(OnNotificationListener listener) {
        this.notificationListener = listener;
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return MxStore.getInstance().getCurrentUserId();
    }

    public ConnectionState getConnectionState() {
        return getUserId() != null && NetworkNotifier.getInstance().getNetworkType() != NetworkType.NONE
                ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /** A stored property as text; "" when it is not set. */
    public String getPropertyStringValue(String objectId, String itemId, String key) {
        Object v = MxStore.getInstance().value(objectId, itemId, key);
        return v == null ? "" : String.valueOf(v);
    }

    public JsonResponse sendRequest(JsonRequest request, OnResponseListener listener) {
        MxRequestDispatcher.Outcome outcome = dispatcher.dispatch(request);
        if (listener != null) {
            post(() -> listener.onResponse(outcome.result, request.getRequestId()));
        }
        deliverPushes(outcome);
        return outcome.immediate;
    }

    /** Same as sendRequest; the native core sends these in binary form. */
    public JsonResponse sendBytesRequest(JsonRequest request, OnResponseListener listener) {
        return sendRequest(request, listener);
    }

    /** Sends a subscribing request; its answers go to the listener registered under its id. */
    public JsonResponse sendLongRequest(JsonRequest request) {
        MxRequestDispatcher.Outcome outcome = dispatcher.dispatch(request);
        String id = request.getRequestId();
        post(() -> {
            OnSubscribeListener l = id == null ? null : subscribeListeners.get(id);
            if (l != null) {
                l.onExecute(outcome.result, id);
            }
        });
        deliverPushes(outcome);
        return outcome.immediate;
    }

    public void registerSubscribeListener(String id, OnSubscribeListener listener) {
        subscribeListeners.put(id, listener);
    }

    public void unregisterSubscribeListener(String id) {
        subscribeListeners.remove(id);
        dispatcher.unsubscribe(id);
    }

    private void deliverPushes(MxRequestDispatcher.Outcome outcome) {
        for (Map.Entry<String, JsonResponse> push : outcome.pushes) {
            post(() -> {
                OnSubscribeListener l = subscribeListeners.get(push.getKey());
                if (l != null) {
                    l.onResponse(push.getValue(), push.getKey());
                }
            });
        }
    }

    /** Runs on the main thread after the caller returns, as the native core's callbacks do. */
    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }
}
