// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the meet chat component: messages are "chat_message" items of the meet in the SDK core's store.
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Sends with MEET_SEND_CHAT and follows the meet's chat_messages list for arrivals. */
public class ChatProviderImpl implements ChatProvider, MxComponent {
    public interface OnChatLeftListener {
        void onChatLeft();
    }

    private final MxBinderSdk binderSdk;
    private final LiveSessionInteractor liveSession;
    private OnChatLeftListener leftListener;
    private String subscribeId;

    public ChatProviderImpl(MxBinderSdk binderSdk, LiveSessionInteractor liveSession) {
        this.binderSdk = binderSdk;
        this.liveSession = liveSession;
    }

    public void setChatLeftListener(OnChatLeftListener listener) {
        leftListener = listener;
    }

    public void joinChat(final OnChatEventListener listener, final ApiCallback<Void> callback) {
        unfollow();
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                List<JsonResponseData> added = response.getDatas() != null
                        ? response.getDatas().datasWithKey("chat_messages") : null;
                if (added == null) {
                    return;
                }
                for (JsonResponseData m : added) {
                    if ("ADD".equals(m.stringValueWithKey("operation"))) {
                        listener.onChatMessageReceived(message(m.stringValueWithKey("id")));
                    }
                }
            }
        });
        JsonRequest req = request("RETRIEVE_LIST");
        req.setRequestId(subscribeId);
        req.setSubscribe(true);
        req.addDataItem("property", "chat_messages");
        binderSdk.sendLongRequest(req);
    }

    public void quitChat(ApiCallback<Void> callback) {
        unfollow();
        if (callback != null) {
            callback.onCompleted(null);
        }
        if (leftListener != null) {
            leftListener.onChatLeft();
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        for (String id : MxStore.getInstance().itemIds(liveSession.getBinderId(), "chat_message")) {
            messages.add(message(id));
        }
        return messages;
    }

    @Override
    public void sendMessage(String text, final ApiCallback<Void> callback) {
        JsonRequest req = request("MEET_SEND_CHAT");
        req.addDataItem("text", text);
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

    public void cleanup() {
        unfollow();
        leftListener = null;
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

    private MxChatMessage message(String id) {
        MxChatMessage m = new MxChatMessage();
        m.setObjectId(liveSession.getBinderId());
        m.setId(id);
        return m;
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
