// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the file presenting component. No page stream is sent: presenting records the page in the SDK
// core's store (the meet's sharing_page_id), and participants read the page from there.
package com.belrazo.meetsdk.fileshare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.UUID;

public class FilePresentingProviderImpl implements MxFilePresentingProvider, MxComponent {
    private final MxBinderSdk binderSdk;
    private final LiveSessionInteractor liveSession;
    private OnLifecycleEventListener lifecycleListener;
    private OnFilePresentingEventListener eventListener;
    private String subscribeId;
    private String lastPageId;

    public FilePresentingProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSession) {
        this.binderSdk = binderSdk;
        this.liveSession = liveSession;
    }

    public void setLifecycleListener(OnLifecycleEventListener listener) {
        lifecycleListener = listener;
    }

    /** Nothing to prepare: there is no page stream. */
    public void init() {
    }

    /** Follows the meet for page changes. */
    public void joinShare(OnFilePresentingEventListener listener, ApiCallback<Void> callback) {
        eventListener = listener;
        BinderPage page = liveSession.getSharingPage();
        lastPageId = page != null ? page.getId() : null;
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                BinderPage page = liveSession.getSharingPage();
                String pageId = page != null ? page.getId() : null;
                if (pageId == null ? lastPageId != null : !pageId.equals(lastPageId)) {
                    lastPageId = pageId;
                    if (eventListener != null) {
                        eventListener.onPresentingPageChanged(page);
                    }
                }
            }
        });
        JsonRequest req = request("SUBSCRIBE_BOARD");
        req.setRequestId(subscribeId);
        req.setSubscribe(true);
        binderSdk.sendLongRequest(req);
        callback.onCompleted(null);
    }

    @Override
    public void presentPage(BinderPage page, final ApiCallback<Void> callback) {
        JsonRequest req = request("MEET_SET_SHARING_PAGE");
        req.addDataItem("page_id", page.getId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }

    @Override
    public BinderPage getPresentingPage() {
        return liveSession.getSharingPage();
    }

    /** The presenter stops the presenting for all; anyone else only stops following it. */
    @Override
    public void quitShare(ApiCallback<Void> callback) {
        if (liveSession.isPresenter()) {
            JsonRequest req = request("MEET_SET_SHARING_PAGE");
            req.addDataItem("page_id", null);
            binderSdk.sendRequest(req, null);
        }
        unfollow();
        if (callback != null) {
            callback.onCompleted(null);
        }
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
        }
    }

    /** The meet's pages, opened at the presented page. */
    @Override
    public Fragment createFilePresentingFragment() {
        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setObjectId(liveSession.getBinderId());
        BinderPage page = liveSession.getSharingPage();
        fragment.setSharingPageId(page != null ? page.getId() : null);
        fragment.setIsFileShare(true);
        return fragment;
    }

    /** There is no page stream to attach the fragment to. */
    @Override
    public void onSharingFragmentCreated(Fragment fragment) {
    }

    @Override
    public void onSharingFragmentDestroyed(Fragment fragment) {
    }

    /** The presenter role lives in the store; nothing to hand over here. */
    public void onPresenterChanged() {
    }

    public void cleanup() {
        unfollow();
        lifecycleListener = null;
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

    private void unfollow() {
        if (subscribeId != null) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSession.getBinderId());
        return req;
    }
}
