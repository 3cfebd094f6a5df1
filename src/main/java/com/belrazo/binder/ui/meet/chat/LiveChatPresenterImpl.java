/*
 * Connects the chat view to the meeting. initialize registers the presenter on MxMeetBusProvider
 * and cleanup unregisters it. onViewCreate binds a view, joins the chat and pushes the current
 * messages, and onViewDestroy unbinds the view. Bus chat events are routed by id to the matching
 * view notification, and sendMessage passes text to the chat provider with a callback that only
 * logs the outcome.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final String TAG = "LiveChatPresenterImpl";

    /**
     * Null whenever no view is bound; each event case checks it, so events between onViewDestroy
     * and the next onViewCreate are dropped.
     */
    private LiveChatView view;

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetChatEvent event) {
        // For each handled id, param1 is cast unchecked to a list of ChatMessage.
        switch (event.getId()) {
            // new chat messages added
            case 2058:
                if (view != null) {
                    view.notifyItemsAdded((List<ChatMessage>) event.param1);
                }
                break;
            // chat messages updated
            case 2059:
                if (view != null) {
                    view.notifyItemUpdated((List<ChatMessage>) event.param1);
                }
                break;
            // chat messages removed
            case 2060:
                if (view != null) {
                    view.notifyItemRemoved((List<ChatMessage>) event.param1);
                }
                break;
            // Any other id is ignored.
            default:
        }
    }
    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void sendMessage(String input) {
        // When no chat provider is available, nothing is sent and no callback runs.
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().sendMessage(input, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "sendChat(), success={}", aVoid);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "sendChat(), code={}, message={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            });

        }
    }

    @Override
    public void initialize(Void unused) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onViewCreate(LiveChatView v) {
        view = v;
        // joinChat is called on every view creation, before the provider is read.
        LiveMeetManager.getInst().joinChat();
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            List<ChatMessage> chatMessageList = LiveMeetManager.getInst().getChatProvider().getMessages();
            // The list goes straight to setListItems, which ignores null or empty lists.
            v.setListItems(chatMessageList);
        }
    }
}
