package app.meet.call.session;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import call.CallSession;

/**
 * A call held as a meet: the meet behind it, the other party, its state, and how it ends.
 */
public interface CallSessionContract {
    /** Hears what happens to the call session. */
    interface CallSessionListener {
        void onCallStateChanged(CallState state);

        void onCallSessionEnded(CallSession session);

        void onCallSessionReconnecting(CallSession session);

        void onCallSessionReconnected(CallSession session);

        void onCallSessionReconnectFailed(CallSession session);
    }

    void setListener(CallSessionListener listener);

    MeetSession getMeetSession();

    Meet getMeet();

    /** The other party. */
    User getPeer();

    CallState getState();

    void sendDtmf(char code);

    /** Hangs up; the callback gets the meet id. */
    void end(ApiCallback<String> callback);

    /** The other party was invited to the meet; the call now rings. */
    void onInviteDone();
}
