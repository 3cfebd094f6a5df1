package app.meet.call;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import call.CallSession;

/**
 * The session of a one-to-one audio call once its meet runs: the peer it was started with (null
 * when the call was joined) and its meet. It has no call log of its own.
 */
public class CallJoinResult extends CallSession {
    private final User peer;
    private final Meet meet;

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

    /** There is no call log to end: hanging up leaves the meet (the host ends it). */
    @Override
    public void hangup2(ApiCallback<String> callback) {
        leave(callback);
    }
}
