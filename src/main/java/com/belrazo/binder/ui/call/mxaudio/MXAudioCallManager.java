/*
 * Holds the one current CallSession for audio calls in a singleton created on first use and
 * registers itself as that session's listener. It republishes state changes and meet starts as
 * CallSessionEvent objects on EventBus's default bus. When that same session reports its end, the
 * reference and the stored callback hash are cleared together. Reconnect notices are received but
 * have no effect.
 */
package com.belrazo.binder.ui.call.mxaudio;

import call.CallSession;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;

public class MXAudioCallManager implements CallSession.CallSessionListener {
    private static MXAudioCallManager instance = null;

    private CallSession callSession;

    /**
     * Stored for callers that track which request owns the session; reset to 0 when the session is
     * cleared.
     */
    private int callbackHash;

    private MXAudioCallManager() {

    }

    /**
     * The lock is taken only while no instance exists; the second null check stops two threads
     * from each creating one.
     */
    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * Passing null only drops the reference; no listener is detached.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            callSession.setListener(this);
        }
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    private void clearCallSession() {
        if (callSession != null) {
            callSession.setListener(null);
            callSession = null;
        }

        callbackHash = 0;
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // The event carries the session held in the field rather than a reporter argument, and its
        // payload is the new CallState.
        CallSessionEvent callSessionEvent = new CallSessionEvent(callSession, MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED);
        callSessionEvent.setData(callState);
        EventBus.getDefault().post(callSessionEvent);
    }

    @Override
    public void onCallSessionEnded(CallSession meetSession) {
        // Compares by identity, so an end reported by any session other than the current one is
        // ignored.
        if (meetSession == callSession) {
            clearCallSession();
        }
    }

    @Override
    public void onCallSessionReconnected(CallSession meetSession) {

    }

    @Override
    public void onCallSessionReconnecting(CallSession meetSession) {

    }

    @Override
    public void onCallSessionReconnectFailed(CallSession meetSession) {

    }

    public void onMeetStarted(CallSession callSession, MeetSession mxMeetSession) {
        // The event carries the session passed in, not the field; no payload is set.
        CallSessionEvent callSessionEvent = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(callSessionEvent);
    }

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED
    }

    /**
     * A non-static inner class, so each event keeps a reference to the manager; getData returns
     * null unless setData was called.
     */
    public class CallSessionEvent {
        private CallSession session;
        private CallSessionEventType type;
        private Object payload;

        public CallSessionEvent(CallSession session, CallSessionEventType type) {
            this.session = session;
            this.type = type;
        }

        public CallSession getCallSession() {
            return session;
        }

        public CallSessionEventType getEventType() {
            return type;
        }

        public void setData(Object payload) {
            this.payload = payload;
        }

        public Object getData() {
            return this.payload;
        }
    }
}
