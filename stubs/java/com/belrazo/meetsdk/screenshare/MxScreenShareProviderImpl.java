// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the screen share component. No screen is captured or shown: sharing only records in the SDK
// core's store who shares (and whether it is paused), so every participant sees that a share runs.
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;

import java.util.UUID;

public class MxScreenShareProviderImpl implements MxScreenShareProvider, MxComponent {
    private final MxBinderSdk binderSdk;
    private final LiveSessionInteractor liveSession;
    private OnLifeCycleEventListener lifeCycleListener;
    private OnScreenShareEventListener eventListener;

    public MxScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSession) {
        this.binderSdk = binderSdk;
        this.liveSession = liveSession;
    }

    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        lifeCycleListener = listener;
    }

    /** Nothing to prepare: there is no capture or decoder. */
    public void init() {
    }

    /** Watches someone else's share. */
    public void joinScreenShare(OnScreenShareEventListener listener, ApiCallback<Void> callback) {
        eventListener = listener;
        callback.onCompleted(null);
    }

    /** Shares my screen; the media projection intent is not used, nothing is captured. */
    public void startScreenShare(Object mediaProjectionIntent, OnScreenShareEventListener listener,
            ApiCallback<Void> callback) {
        eventListener = listener;
        set("is_sharing", true, callback);
    }

    @Override
    public void pauseShare(ApiCallback<Void> callback) {
        set("is_paused", true, callback);
    }

    @Override
    public void resumeShare(ApiCallback<Void> callback) {
        set("is_paused", false, callback);
    }

    @Override
    public boolean isPaused() {
        return Boolean.TRUE.equals(MxStore.getInstance().value(liveSession.getBinderId(), null, "is_screen_share_paused"));
    }

    /** Stops my own share, or stops watching; either way this component is done. */
    @Override
    public void quitShare(ApiCallback<Void> callback) {
        Object sharer = MxStore.getInstance().value(liveSession.getBinderId(), null, "screen_share_user_id");
        if (sharer != null && sharer.equals(MxStore.getInstance().getCurrentUserId())) {
            set("is_sharing", false, null);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onScreenShareStopped();
        }
    }

    /** An empty fragment where the shared screen would be drawn. */
    @Override
    public Fragment createScreenShareFragment() {
        return new Fragment();
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        return new FrameLayout(context);
    }

    /** No screen is captured, so there is no picture of it. */
    public Bitmap getMonitorBitmap() {
        return null;
    }

    public void cleanup() {
        lifeCycleListener = null;
        eventListener = null;
    }

    /** Nothing to re-establish: the stand-in never loses its connection. */
    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    private void set(final String key, final boolean value, final ApiCallback<Void> callback) {
        JsonRequest req = new JsonRequest("MEET_SET_SCREEN_SHARE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSession.getBinderId());
        req.addDataItem(key, value);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (eventListener != null) {
                        Object sharer = MxStore.getInstance().value(liveSession.getBinderId(), null, "screen_share_user_id");
                        eventListener.onScreenShareStateChanged(sharer != null, isPaused());
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }
}
