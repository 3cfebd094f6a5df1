package com.belrazo.binder.ui.call.uc;

import call.CallListener;
import call.CallSession;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import call.CallManager;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.R;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Single instance that receives call SDK callbacks and republishes them as EventBus events. It
 * also holds the current CallSession.
 */
public class PBXCallManager implements CallSession.CallSessionListener, CallListener {
    private final static String TAG = PBXCallManager.class.getSimpleName();
    /**
     * new Handler() binds to the looper of the thread that first loads this class. Missed-call
     * checks run on it.
     */
    private static Handler mainHandler = new Handler();

    private static PBXCallManager instance = null;

    private CallSession callSession;
    private boolean callActive;
    private int callbackHash;
    private volatile Call lastRingCall;

    public class CallEvent {
        private Call call;
        private CallEventType eventType;

        public CallEvent(Call call, CallEventType etype) {
            this.call = call;
            this.eventType = etype;
        }

        public Call getCall() {
            return this.call;
        }

        public CallEventType getEventType() {
            return this.eventType;
        }
    }

    public class CallSessionEvent {
        private CallSession callSession;
        CallSessionEventType eventType;

        public CallSessionEvent(CallSession callSession, CallSessionEventType etype) {
            this.callSession = callSession;
            this.eventType = etype;
        }

        public CallSession getCallSession() {
            return this.callSession;
        }

        public CallSessionEventType getEventType() {
            return this.eventType;
        }
    }

    public enum CallEventType {
        INCOMING,
        UPDATE,
    }

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
    }

    private PBXCallManager() {
    }

    /**
     * Always false, so isCallActive reflects only the callActive flag.
     */
    private boolean isOtherCallActive() {
        return false;
    }

    public static PBXCallManager getInstance() {
        if (instance == null) {
            synchronized (PBXCallManager.class) {
                if (instance == null) {
                    instance = new PBXCallManager();
                }
            }
        }
        return instance;
    }

    public void cleanup() {
        CallManager.getInstance().setListener(null);
    }


    public CallSession getCallSession() {
        return this.callSession;
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    /**
     * Becomes the call listener. cleanup removes it, after which no calls or updates arrive here.
     */
    public void initialize() {
        CallManager.getInstance().setListener(this);
    }

    public boolean isCallActive() {
        return (this.callActive || isOtherCallActive());
    }

    /**
     * Returns whether SIP calling is available and configured and the user has a phone number.
     */
    public boolean isSIPCallEnabled(UserObject user) {
        if (user == null) {
            return false;
        }
        if (MyProfileInteractorImpl.getInstance().hasSIPCall() == false) {
            return false;
        }

        if (MyProfileInteractorImpl.getInstance().isSIPConfigured() == false) {
            return false;
        }
        return !StringUtils.isEmpty(user.getPhoneNum()) || !StringUtils.isEmpty(user.getExtPhoneNum()) || !StringUtils.isEmpty(user.getWorkPhoneNum());
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // Subscribers get ENDED first. Then the listener is detached and the session and
        // callbackHash are cleared, so getCallSession returns null afterwards.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);
        if (this.callSession != null) {
            this.callSession.setListener(null);
            this.callSession = null;
        }
        this.callbackHash = 0;
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallState state) {
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        // Null or empty lists are ignored.
        if (calls == null || calls.isEmpty())
            return;

        for (Call call : calls) {
            // The level is read for each call. Level 0 opens the ringing screen directly, and any
            // other level posts an INCOMING event instead.
            int notificationLevel = MyProfileInteractorImpl.getInstance().getCurrentUser().getMeetNotificationLevel();
            Log.i(TAG, "onCallsReceived: meetNotificationLevel={}", notificationLevel);
            if (notificationLevel == 0) {
                Navigator.navigateToIncomingCall(ApplicationDelegate.getContext(), call, null);
            } else {
                // With no CallEvent subscriber, the event is posted sticky so a subscriber
                // registering later still receives it. It stays until removed.
                boolean isAppOpened = EventBus.getDefault().hasSubscriberForEvent(CallEvent.class);
                Log.i(TAG, "onCallsReceived: isAppOpened={}", isAppOpened);
                CallEvent event = new CallEvent(call, CallEventType.INCOMING);
                if (isAppOpened) {
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().postSticky(event);
                }
            }
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        if (calls == null || calls.isEmpty())
            return;

        for (Call call : calls) {
            // Subscribers receive the UPDATE before the missed-call check runs for the same call.
            CallEvent event = new CallEvent(call, CallEventType.UPDATE);
            EventBus.getDefault().post(event);
            showMissedCallNotification(call);
        }
    }

    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
    }

    /**
     * Passing null clears the field but does not detach the listener from the previous session.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            callSession.setListener(this);
        }
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    public void setLastRingCall(Call lastRingCall) {
        Log.i(TAG, "setLastRingCall: call={}", lastRingCall);
        this.lastRingCall = lastRingCall;
    }

    /**
     * Only audio calls in NO_ANSWER, DECLINED or CANCELED produce the missed-call intent. An empty
     * display name falls back to the Unknown string.
     */
    private void showMissedCallNotification(final Call missedCall) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (missedCall == null)
                    return;
                if (!missedCall.isAudioCall())
                    return;
                switch (missedCall.getState()) {
                    case NO_ANSWER:
                    case DECLINED:
                    case CANCELED:
                        String peerName = missedCall.getDisplayName();
                        String msg = "";
                        if (!TextUtils.isEmpty(peerName)) {
                            msg = ApplicationDelegate.getString(R.string.Missed_call_from, peerName);
                        } else {
                            msg = ApplicationDelegate.getString(R.string.Missed_call_from, ApplicationDelegate.getString(R.string.Unknown));
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            Intent intent = new Intent(SdkIntent.ACTION_MISS_CALL);
                            intent.putExtra("content_text", msg);
                            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }
}
