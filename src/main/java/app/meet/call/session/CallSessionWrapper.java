package app.meet.call.session;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;

/**
 * What every call session shares: the meet session behind the call, the count of who is in it,
 * ringing with a timeout, hanging up, and the end of the session. The live meet's events arrive
 * through handleSelfEvent and the subclass's roster handling.
 */
public abstract class CallSessionWrapper implements CallSessionContract {
    private static final String TAG = "CallSessionWrapper";
    /** How long the call rings before it counts as not answered. */
    private static final long RING_TIMEOUT_MS = 60 * 1000;

    protected MeetSession meetSession;
    /** Set once this side hung up. */
    protected boolean hungUp;

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable ringTimeout = new Runnable() {
        @Override
        public void run() {
            startTimer();
        }
    };

    protected CallSessionWrapper(MeetSession meetSession) {
        this.meetSession = meetSession;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public Meet getMeet() {
        return meetSession != null ? meetSession.getMeet() : null;
    }

    @Override
    public User getPeer() {
        return getPeerUser();
    }

    /** The first participant of the meet other than me. */
    public User getPeerUser() {
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof SessionRoster && !p.isMyself()) {
                    return new UserImpl((SessionRoster) p);
                }
            }
        }
        return null;
    }

    /** The call begins: the other party may be rung. */
    public void start() {
        Log.i(TAG, "start");
    }

    @Override
    public void end(ApiCallback<String> callback) {
        hangup2(callback);
    }

    public void hangup2(final ApiCallback<String> callback) {
        leave(callback);
    }

    /** Leaves the meet behind the call (the host ends it); the callback gets the meet id. */
    protected void leave(final ApiCallback<String> callback) {
        hungUp = true;
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /** Rings until the other party joins or the ring timeout passes (startTimer). */
    @Override
    public void onInviteDone() {
        timeoutHandler.removeCallbacks(ringTimeout);
        timeoutHandler.postDelayed(ringTimeout, RING_TIMEOUT_MS);
    }

    /** I started the call as host: it rings from now on. */
    protected void onHostStart() {
        onInviteDone();
    }

    /** The ring timeout passed. */
    protected void startTimer() {
        Log.w(TAG, "startTimer: ring timeout");
    }

    /** How the connection to the meet server fares. */
    public void onEvent(MeetSession.ReconnectState state) {
        Log.i(TAG, "onEvent: reconnect state={}", state);
    }

    /** The live meet's own events: its end and its reconnecting. */
    protected void handleSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257:
                onSessionEnded();
                break;
            case 258:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 259:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 260:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
            default:
                break;
        }
    }

    /** The meet behind the call is over. */
    public void onSessionEnded() {
        cleanupSession();
    }

    /** Releases what the session holds; it is not used afterwards. */
    protected void cleanupSession() {
        timeoutHandler.removeCallbacks(ringTimeout);
        meetSession = null;
    }

    /** More than two took part, so the call went on as a meet. */
    protected void onSwitchedToMeet() {
        timeoutHandler.removeCallbacks(ringTimeout);
    }

    /**
     * Someone left the meet. When fewer than two are left in it, the call is over for me too: I
     * leave it, and true is returned.
     */
    protected boolean onRosterLeft() {
        if (getActiveCount() >= 2 || hungUp) {
            return false;
        }
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        return true;
    }

    /** Whether someone besides me is in the meet. */
    protected boolean isPeerConnected() {
        return getActiveCount() >= 2;
    }

    /** Those in the meet now, me included. */
    protected int getActiveCount() {
        return count(true);
    }

    /** Those in the meet or invited and not answered yet, me included. */
    protected int getPendingCount() {
        return count(false);
    }

    private int count(boolean joinedOnly) {
        int count = 0;
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (!(p instanceof SessionRoster)) {
                    continue;
                }
                SessionRoster.InviteState state = ((SessionRoster) p).getInvitedState();
                if (state == SessionRoster.InviteState.JOINED
                        || (!joinedOnly && state == SessionRoster.InviteState.WAIT_FOR_RESPONSE)) {
                    count++;
                }
            }
        }
        return count;
    }
}
