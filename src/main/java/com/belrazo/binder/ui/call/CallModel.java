package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import call.CallSession;

/**
 * Places, answers and turns down calls held as meets (AudioCallModel for one-to-one audio).
 */
public interface CallModel {
    /** How a call starts: audio, video and recording at once, and the binder it is placed from. */
    class CallConfig {
        public boolean isAudioOn = true;
        public boolean isVideoOn;
        public boolean isRecordOn;
        /** The binder the call is announced in; null for the one-to-one chat with the user. */
        public UserBinder originalBinder;
    }

    /** Calls the user (in the chat, when given); callbacks of a canceled call are not called. */
    void startCall(UserBinder chat, User user, String meetSubject, CallConfig callConfig, ApiCallback<CallSession> apiCallback);

    void joinCall(Meet callMeet, ApiCallback<CallSession> apiCallback);

    void rejectCall(Meet meet, ApiCallback<Void> apiCallback);

    /** Cancels the call whose callback has that hash. */
    void cancelCall(int callbackHash);
}
