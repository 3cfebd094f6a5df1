// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the video component. There is no camera stream: starting and stopping my video only sets
// is_video_on on the signed-in user's roster in the SDK core's store.
package com.belrazo.meetsdk.video;

import android.content.Context;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;

import java.util.UUID;

public class MxVideoProviderImp implements MxVideoProvider, MxComponent {
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSession;
    private OnVideoLeftListener leftListener;
    private OnVideoEventListener eventListener;

    /** Which camera would be used; there is none to open. */
    private final CameraCapture camera = new CameraCapture() {
        private VideoCaptureSource source = VideoCaptureSource.Front;

        @Override
        public VideoCaptureSource getCaptureSource() {
            return source;
        }

        @Override
        public void setCaptureSource(VideoCaptureSource source) {
            this.source = source;
        }
    };

    public MxVideoProviderImp(Context context) {
    }

    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveSession) {
        this.binderSdk = binderSdk;
        this.liveSession = liveSession;
    }

    public void setOnLeftListener(OnVideoLeftListener listener) {
        leftListener = listener;
    }

    /** Joining the video conference needs nothing here; my own video starts with startMyVideo. */
    public void joinVideo(OnVideoEventListener listener, ApiCallback<Void> callback) {
        eventListener = listener;
        callback.onCompleted(null);
    }

    public void quitVideo(ApiCallback<Void> callback) {
        if (isMyVideoStarted()) {
            setVideo(false, null);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
        if (leftListener != null) {
            leftListener.onVideoLeft(this);
        }
    }

    @Override
    public CameraCapture getCameraCapture() {
        return camera;
    }

    @Override
    public void startMyVideo(ApiCallback<Void> callback) {
        setVideo(true, callback);
    }

    @Override
    public void stopMyVideo(ApiCallback<Void> callback) {
        setVideo(false, callback);
    }

    @Override
    public boolean isMyVideoStarted() {
        Object rosterId = liveSession.getMyRoster() != null ? liveSession.getMyRoster().getParticipantId() : null;
        return rosterId != null && Boolean.TRUE.equals(
                MxStore.getInstance().value(liveSession.getBinderId(), String.valueOf(rosterId), "is_video_on"));
    }

    private void setVideo(final boolean on, final ApiCallback<Void> callback) {
        JsonRequest req = new JsonRequest("MEET_SET_VIDEO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSession.getBinderId());
        req.addDataItem("is_video_on", on);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (eventListener != null) {
                        eventListener.onMyVideoStateChanged(on);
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

    public void cleanup() {
        leftListener = null;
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
}
