/*
 * Wraps a one-to-one Call in a meet session, keeping the call's stored log status in step with
 * what happens to the session and turning the call into a meet when more people join. The
 * constructor registers the object on the meet event bus and loads a binder interactor for the
 * live meet's binder. start() then asks LiveMeetManager to switch the call to a meet, after which
 * the host invites the peer. Roster, audio and self events arrive through the @Subscribe methods,
 * while reconnect states are forwarded to the registered listener. Static helpers find or create
 * the private conversation with a peer and push a new CallState code to the call's log.
 * cleanupSession drops the listener, the interactor and the bus registration, and onSessionEnded
 * calls it after notifying the listener.
 */
package call;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallLogStore;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import app.meet.call.session.CallSessionContract;
import app.meet.call.session.CallSessionWrapper;

import util.StringUtils2;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallSession extends CallSessionWrapper
{
    /**
     * Tag passed to every Log call in this class, the static helpers included.
     */
    private final static String logTag = "b";
    private Call call;
    private CallSessionContract.CallSessionListener listener;
    /**
     * Records whether the bus registration is still active, so cleanupSession unregisters only
     * once even if it runs more than once.
     */
    private boolean busRegistered;
    /**
     * Interactor for the live meet's binder, used to send the peer invite and to write tags;
     * releaseBinderInteractor sets it to null, so every use checks for null first.
     */
    private BinderInteractorImpl binderInteractor;
    /**
     * Created on construction, so it posts to the looper of the constructing thread; Handler's
     * no-argument constructor needs that thread to have a Looper.
     */
    private Handler handler = new Handler();

    public CallSession(Call call, MeetSession meetSession) {
        super(meetSession);

        this.call = call;
        CallLogStore.getCallLog(call);

        // From here on, bus events reach the @Subscribe methods; busRegistered records this so
        // cleanupSession can undo it.
        MxMeetBusProvider.register(this);
        busRegistered = true;

        binderInteractor = new BinderInteractorImpl();
        // Initialised with no arguments, then loaded with the binder id LiveMeetManager reports
        // for the current meet; the load passes a null callback, so its outcome is not observed
        // here.
        binderInteractor.init(null, null);
        binderInteractor.load(LiveMeetManager.getInst().getMeetBinderId(), null);

        // Only the host side runs onHostStart during construction.
        if (LiveMeetManager.getInst().isHost()) {
            onHostStart();
        }
    }

    /**
     * Invite peer to meet
     */
    private void invitePeer() {
        Log.i(logTag, "invitePeerToMeet");
        if (call != null) {
            final String peerUserId = call.getPeerUserId();
            Log.i(logTag, "invitePeerToMeet: peerUserId={}", peerUserId);

            // An empty or missing peer id means no invite is sent.
            if (!StringUtils2.isEmpty(peerUserId)) {
                if (binderInteractor != null) {
                    // Sends an invite to the single peer id; the callback only logs the outcome,
                    // so a failed invite does not change any session state.
                    binderInteractor.sendInvite(null,
                            Arrays.asList(peerUserId),
                            null, null, null, 200, null,
                            false, false, true,
                            new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result)
                        {
                            Log.d(logTag, "invitePeerToMeet: onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "invitePeerToMeet: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Set the tag to indicate that we have switched to Meet
     */
    private void switchToMeet() {
        if (binderInteractor != null) {
            // Writes one unique tag with the value "false"; on success the interactor is released,
            // on error it is kept and the failure is only logged.
            Map<String, String> tags = new HashMap<>();
            tags.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(tags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(logTag, "switchToMeet: completed");
                    releaseBinderInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void switchCallToMeet2() {
        Log.i(logTag, "switchCall: switching");
        // Once the switch completes, the tag is written, the host invites the peer and the
        // interactor is released; on error none of these steps run.
        LiveMeetManager.getInst().switchCallToMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "switchCallToMeet: completed");
                switchToMeet();
                if (LiveMeetManager.getInst().isHost()) {
                    invitePeer();
                }
                releaseBinderInteractor();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "switchCallToMeet: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void releaseBinderInteractor() {
        // Calling this again after a release does nothing because of the null check, so cleanup
        // runs at most once per interactor.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * Finds the private conversation with the peer, starting a new one if none exists.
     * @param peer the peer user
     */
    public static void findOrStartPrivateChat(final User peer,
            final Interactor.Callback<UserBinder> callback) {
        // A null peer fails at once with error 404 and the message below, before any interactor is
        // created.
        if (peer == null) {
            Log.w(logTag, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "invalid peer user");
            }
            return;
        }

        // A new interactor is made for each lookup; the callback below captures it so
        // startConversation runs on the same instance.
        final UserBindersInteractor binders = new UserBindersInteractorImpl();
        String myUserId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        final InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        // The current user's id goes first in the list when it is not empty.
        if (StringUtils2.isNotEmpty(myUserId)) {
            userIds.add(myUserId);
        }

        // Only UserImpl peers fill the invitees, and the first non-empty of user id, unique id
        // with org id, or email wins. For example a peer with no user id but unique id "u1" in org
        // "o1" yields the map {o1=[u1]}, and the current user's id is then not set on the
        // invitees. Any other User type leaves the invitees empty.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl) peer).getUserObject().getUserId();
            if (StringUtils2.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                invitees.setUserIds(userIds);
            } else if (StringUtils2.isNotEmpty(peer.getUniqueId())) {
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), uniqueIds);
                Log.i(logTag, "checkPrivateChatExisting: orgIds={}", orgIds);
                invitees.setOrgIds(orgIds);
            } else if (StringUtils2.isNotEmpty(peer.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                invitees.setEmails(emails);
            }
        }

        binders.retrieveConversations(invitees,
                new Interactor.Callback<List<UserBinder>>()  {
            @Override
            public void onCompleted(List<UserBinder> userBinders) {
                // When conversations match, the first in the list is returned; a null or empty
                // list starts a new conversation with the same invitees, passing true to
                // startConversation.
                if (userBinders != null && !userBinders.isEmpty()) {
                    UserBinder binder = userBinders.get(0);
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    binders.startConversation(invitees, true,
                            new Interactor.Callback<UserBinder>()  {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            if (callback != null) {
                                callback.onCompleted(userBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "onError: errorCode={}, message={}", errorCode, message);
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Lookup errors are forwarded unchanged, without trying to start a conversation.
                Log.e(logTag, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }
    
    /**
     * Does nothing.
     */
    public static void updateCallLogNoop(Call call, CallState newStatus) {
    }

    /**
     * Updates the status of the call's log.
     */
    public static void updateCallLogStatus(Call call, CallState newStatus,
            Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateCallLog: newStatus={}", newStatus);

        // A null call, no stored log or a null state ends the method early, and the callback is
        // not invoked in that case.
        final UserCallLog callLog;
        if (call != null) {
            callLog = CallLogStore.getCallLog(call);
        } else {
            callLog = null;
        }

        if (callLog == null || newStatus == null) {
            Log.i(logTag, "updateCallLog: call log does not exist!");
            return;
        }

        // The log is updated with the state's code, not the enum itself.
        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(
                callLog, newStatus.getCode(), callback);
    }

    /**
     * Updates the status of the call's log, passing two extra strings along.
     */
    public static void updateCallLogWithDetails(Call call, CallState newStatus,
                                       String reason, String extraInfo, Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateCallLog: newStatus={}", newStatus);

        // Same checks as updateCallLogStatus; reason and extraInfo are passed to the interactor
        // unchanged.
        final UserCallLog callLog;
        if (call != null) {
            callLog = CallLogStore.getCallLog(call);
        } else {
            callLog = null;
        }

        if (callLog == null || newStatus == null) {
            Log.i(logTag, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(
                callLog, newStatus.getCode(), reason, extraInfo, callback);
    }

    public Call getCall() {
        return call;
    }

    @Override
    public User getPeerUser() {
        // Prefers the call's peer user and falls back to the wrapper's own lookup when there is no
        // call.
        if (call != null) {
            return call.getPeerUser();
        }
        return super.getPeerUser();
    }

    @Override
    public void start() {
        // The base start runs first, then the call is switched to a meet.
        super.start();
        switchCallToMeet2();
    }

    @Override
    public CallState getState() {
        // With no call there is no state, so callers get null.
        if (call != null) {
            return call.getState();
        }
        return null;
    }

    @Override
    public void sendDtmf(char code) {
        Log.i(logTag, "sendDtmfCode: code={}", code);
        LiveMeetManager.getInst().sendDtmfCode(code);
    }

    @Override
    public void hangup2(final ApiCallback<String> callback) {
        Log.i(logTag, "hangup() called with listener = {}", callback);
        // A null call returns before hungUp is set and before the base hangup runs, so the
        // callback is not reached.
        if (call == null) {
            Log.w(logTag, "hangup: invalid call");
            return;
        }

        // Set before the log is updated and before super.hangup2 runs.
        hungUp = true;
        final CallState oldState = call.getState();
        Log.i(logTag, "hangup: old state={}", oldState);

        // The host records ENDED for a connected call and CANCELED for one still INITIALIZED,
        // RINGING or CONNECTING; other states leave the log alone. A non-host records ENDED only
        // when connected and isPeerConnected() is true, so a non-host hanging up while RINGING
        // writes nothing.
        if (LiveMeetManager.getInst().isHost()) {
            if (oldState == CallState.CONNECTED) {
                updateCallLogStatus(call, CallState.ENDED, null);
            }

            if (oldState == CallState.INITIALIZED || oldState == CallState.RINGING || oldState == CallState.CONNECTING) {
                updateCallLogStatus(call, CallState.CANCELED, null);
            }
        } else {
            if (oldState == CallState.CONNECTED && isPeerConnected()) {
                updateCallLogStatus(call, CallState.ENDED, null);
            }

        }

        // The log updates are started without callbacks, so the base hangup runs at once instead
        // of waiting for them.
        super.hangup2(callback);
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);
        // Both failure states lead to the same listener call; any other state is handled only by
        // the base class.
        switch (state) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                if (listener != null) {
                    listener.onCallSessionReconnectFailed(this);
                }
                break;
            case RECONNECTED:
                if (listener != null) {
                    listener.onCallSessionReconnected(this);
                }
                break;
            case RECONNECTING:
                if (listener != null) {
                    listener.onCallSessionReconnecting(this);
                }
                break;
        }
    }

    @Override
    public Meet getMeet() {
        if (meetSession != null) {
            return meetSession.getMeet();
        }
        return null;
    }

    @Override
    protected void cleanupSession() {
        super.cleanupSession();

        // The base cleanup runs first; clearing the listener means reconnect states arriving later
        // reach no listener.
        listener = null;
        releaseBinderInteractor();
        if (busRegistered) {
            MxMeetBusProvider.unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onSwitchedToMeet() {
        super.onSwitchedToMeet();

        // Only the host invites the peer after the switch; both sides release the interactor.
        if (LiveMeetManager.getInst().isHost()) {
            invitePeer();
        }

        releaseBinderInteractor();
    }

    @Override
    protected boolean onRosterLeft() {
        // The log is updated only when the base reports the session ended and the call was
        // CONNECTED; a call still ringing at that point keeps its log as is.
        boolean ended = super.onRosterLeft();
        if (ended && call != null) {
            CallState state = call.getState();
            Log.i(logTag, "onRosterLeft: old state={}", state);
            if (state == CallState.CONNECTED) {
                updateCallLogStatus(call, CallState.ENDED, null);
            }
        }
        return ended;
    }

    @Override
    public void setListener(CallSessionContract.CallSessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSessionEnded() {
        Log.i(logTag, "onSessionEnded");

        // The listener is notified before cleanupSession clears it.
        if (listener != null) {
            listener.onCallSessionEnded(this);
        }

        // Clear the reference
        cleanupSession();
    }

    @Override
    protected void startTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler's thread; if the session or the call is gone by then,
                // nothing is written.
                if (meetSession == null || call == null) {
                    return;
                }

                Log.w(logTag, "startTimer: timeout, the call will be auto ended");
                CallState state = call.getState();
                // RINGING becomes NO_ANSWER and INITIALIZED becomes FAILED; any other state is
                // left as is and only logged.
                if (state == CallState.RINGING) {
                    updateCallLogStatus(call, CallState.NO_ANSWER, null);
                } else if (state == CallState.INITIALIZED) {
                    updateCallLogStatus(call, CallState.FAILED, null);
                } else {
                    Log.w(logTag, "startTimer: {} is ignoring", state);
                }
            }
        });
    }

    /**
     * Delivered by EventBus while this object is registered; the event id picks the screen-off
     * setting.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event)
    {
        // Only the two ids below toggle the screen setting; every other id is ignored.
        switch (event.getId()) {
            case 1794:
                // Keep screen on
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;

            case 1795:
                // Allow screen off
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event)
    {
        event.getId();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event)
    {
        // Self events go straight to the base class handler.
        handleSelfEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event)
    {
        // One id hands off to onRosterLeft, whose boolean result is dropped here; the other checks
        // whether the call should become a meet.
        switch (event.getId()) {
            case 1027:
                onRosterLeft();
                break;
            case 1025:
                int activeCount = getActiveCount();
                // addOnce is true for another participant whose invite is still waiting for a
                // response. With 3 active members the switch happens; with 2 active it happens
                // only if the event's roster is such a participant and the pending count is above
                // 2.
                boolean addOnce = !event.roster.isMyself()
                        && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // More than two participants turn the call into a meet
                if (activeCount > 2 || (addOnce && getPendingCount() > 2)) {
                    switchToMeet();
                    onSwitchedToMeet();
                }
                break;
        }
    }
}
