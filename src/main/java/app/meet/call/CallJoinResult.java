package app.meet.call;

import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.Subscribe;

import app.meet.call.session.CallSessionContract;
import call.CallSession;

/**
 * The session of a one-to-one audio call once its meet runs: the peer it was started with (null
 * when the call was joined) and its meet. It has no call log of its own: it is connected once the
 * peer is in its meet, and calling (no state) before.
 */
public class CallJoinResult extends CallSession {
    private final User peer;
    private final Meet meet;
    private CallSessionContract.CallSessionListener listener;
    private CallState reported;

    public CallJoinResult(User peer, Meet meet, MeetSession meetSession) {
        super(null, meetSession);
        this.peer = peer;
        this.meet = meet;
    }

    @Override
    public User getPeerUser() {
        return peer != null ? peer : super.getPeerUser();
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public CallState getState() {
        return isPeerConnected() ? CallState.CONNECTED : null;
    }

    @Override
    public void setListener(CallSessionContract.CallSessionListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    /** The peer joining (or an update of the roster) may connect the call: the listener is told. */
    @Override
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        super.onSubscribeEvent(event);
        CallState state = getState();
        if (state != reported && state != null && listener != null) {
            reported = state;
            listener.onCallStateChanged(state);
        }
    }

    /** There is no call log to end: hanging up leaves the meet (the host ends it). */
    @Override
    public void hangup2(ApiCallback<String> callback) {
        leave(callback);
    }
}
