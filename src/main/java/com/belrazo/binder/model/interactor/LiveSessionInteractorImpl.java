/*
 * Runs one meet over the binder SDK: startMeet or joinMeet sends the request, and on success
 * ready() records the board id and session key, subscribes, and then reports to the callback and
 * the session listener. Roster pushes go to onRosterChanged and board pushes to onMeetChanged.
 * Each compares a kept snapshot with the store's current values to choose its events, and both
 * finish in updateComponents, which compares freshly computed component states with the last ones
 * kept. The queries read the shared MxStore under binderId and rebuild their wrappers on every
 * call. leaveMeet and endMeet mark the meet ended and drop both subscriptions, and cleanup also
 * drops the listeners.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Starts or joins the meet with MEET_START or MEET_JOIN, then follows it through two
 * subscriptions: the meet's rosters (RETRIEVE_LIST rosters) and the meet binder itself
 * (SUBSCRIBE_BOARD). Roster changes become enter, update, left and role events; binder changes
 * become end, lock, recording and component events.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private static final String TAG = "LiveSessionInteractor";

    private MxBinderSdk binderSdk;
    private OnLiveSessionEventListener sessionListener;
    private OnSessionRosterEventsListener rosterListener;
    private ComponentStatusListener componentListener;

    /**
     * Set by ready() from the start or join answer; every store read and host request is keyed on
     * it, and it stays set after leaving so the getters still read the stored meet.
     */
    private String binderId;
    private String sessionKey;
    /**
     * Request ids of the two long requests, or null while not subscribed, which lets unsubscribe
     * run any number of times.
     */
    private String rostersSubscribeId;
    private String binderSubscribeId;
    /**
     * Set by a successful leave or end, or when a pushed change first shows meet_ended_time; it
     * makes isLive false and keeps onSessionEnded from firing twice.
     */
    private boolean ended;

    /** Last seen state of each roster and of the meet, to tell what a pushed change changed. */
    private final Map<String, Map<String, Object>> rosterStates = new HashMap<>();
    /**
     * Not final because onMeetChanged replaces the whole map with each new snapshot.
     */
    private Map<String, Object> meetState = new HashMap<>();
    /**
     * Last state handed to the component listener per type; a type with no entry counts as
     * stopped.
     */
    private final Map<MxSession.ComponentType, Boolean> components = new HashMap<>();

    @Override
    public void init(MxBinderSdk binderSdk, OnLiveSessionEventListener sessionListener,
            OnSessionRosterEventsListener rosterListener) {
        // Must run before any request, since every send goes through binderSdk.
        this.binderSdk = binderSdk;
        this.sessionListener = sessionListener;
        this.rosterListener = rosterListener;
    }

    @Override
    public void setOnComponentStatusListener(ComponentStatusListener listener) {
        componentListener = listener;
    }

    @Override
    public void cleanup() {
        // Unsubscribing first while binderSdk is still set; the listeners are nulled afterwards,
        // so later answers find no one to notify.
        unsubscribe();
        sessionListener = null;
        rosterListener = null;
        componentListener = null;
    }

    // ---- start, join, leave, end ----

    @Override
    public void startMeet(MxSessionProvider.MxSessionConfig config, final Interactor.Callback<String> callback) {
        JsonRequest req = request("MEET_START", config.meetBinderId);
        req.addDataItem("name", config.topic);
        // Any UC call or audio-only call is marked as a UC meet.
        req.addDataItem("is_uc_meet", config.isUCCall || config.isAudioCall);
        req.addDataItem("original_board_id", config.originalBinderId);
        // Captured before the asynchronous send, so the answer uses the config's value at call
        // time.
        final boolean autoRecord = config.autoRecordEnabled;
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (fail(response, callback)) {
                    return;
                }
                if (autoRecord) {
                    // The recording request targets the board id from the answer and passes no
                    // listener, so its outcome never reaches the callback, and ready() below does
                    // not wait for it.
                    JsonRequest record = request("SET_RECORDING_STATE", response.getDatas().stringValueWithKey("board_id"));
                    record.addDataItem("state", MxSessionProvider.MxRecordingStatus.STARTED.value());
                    binderSdk.sendRequest(record, null);
                }
                ready(response.getDatas(), callback);
            }
        });
    }

    @Override
    public void joinMeet(String sessionKey, String username, final Interactor.Callback<String> callback) {
        // No object id: a join names the meet only by its session key.
        JsonRequest req = request("MEET_JOIN", null);
        req.addDataItem("session_key", sessionKey);
        req.addDataItem("name", username);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!fail(response, callback)) {
                    ready(response.getDatas(), callback);
                }
            }
        });
    }

    /** The meet is live: follow it, then tell the caller and the session. */
    private void ready(JsonResponseData data, Interactor.Callback<String> callback) {
        binderId = data.stringValueWithKey("board_id");
        // The key is read back from the store under the new board id rather than from the answer,
        // and String.valueOf turns the stored object into text; with no stored key it stays null.
        sessionKey = MxStore.getInstance().value(binderId, null, "session_key") == null ? null
                : String.valueOf(MxStore.getInstance().value(binderId, null, "session_key"));
        // Reset so that a meet left earlier does not make the new one look ended.
        ended = false;
        MXTracer.serverLog(TAG, MXLogLevel.Info, "meet ready, board=" + binderId + " key=" + sessionKey);
        // Subscribing resets all snapshots before any listener hears of the meet, so later pushes
        // are compared with the state at this moment.
        subscribe();
        if (callback != null) {
            callback.onCompleted(sessionKey);
        }
        if (sessionListener != null) {
            sessionListener.onSessionReady(sessionKey);
        }
    }

    @Override
    public void leaveMeet(final Interactor.Callback<Boolean> callback) {
        // Leave and end differ only in the request type; both end the local follow-up only when
        // the server answers SUCCESS.
        sendAndUnsubscribe(request("MEET_LEAVE", binderId), callback);
    }

    @Override
    public void endMeet(final Interactor.Callback<Boolean> callback) {
        sendAndUnsubscribe(request("MEET_END", binderId), callback);
    }

    private void sendAndUnsubscribe(JsonRequest req, final Interactor.Callback<Boolean> callback) {
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (fail(response, callback)) {
                    return;
                }
                // On failure the meet stays followed and ended stays false; only the callback
                // hears of the error.
                ended = true;
                unsubscribe();
                if (callback != null) {
                    callback.onCompleted(Boolean.TRUE);
                }
            }
        });
    }

    // ---- host requests ----

    @Override
    public void lockMeet(Interactor.Callback<Void> callback) {
        setLocked(true, callback);
    }

    @Override
    public void unlockMeet(Interactor.Callback<Void> callback) {
        setLocked(false, callback);
    }

    private void setLocked(boolean locked, Interactor.Callback<Void> callback) {
        JsonRequest req = request("MEET_LOCK", binderId);
        // The callback completes with null on success.
        req.addDataItem("is_locked", locked);
        send(req, callback, null);
    }

    @Override
    public void reclaimHost(Interactor.Callback<Boolean> callback) {
        // Both ids go through String.valueOf, so a numeric store value and a text user id still
        // compare equal.
        if (!String.valueOf(MxStore.getInstance().getCurrentUserId())
                .equals(String.valueOf(MxStore.getInstance().value(binderId, null, "owner_id")))) {
            if (callback != null) {
                callback.onError(403, "only the meet's owner takes the host role back");
            }
            return;
        }
        // getMyRoster is null when no roster is marked as myself, and moveRole answers that with a
        // 404 instead of sending.
        moveRole("MEET_SET_HOST", getMyRoster(), callback);
    }

    @Override
    public void setHostTo(Participant participant, Interactor.Callback<Boolean> callback) {
        moveRole("MEET_SET_HOST", participant, callback);
    }

    @Override
    public void setPresenterTo(Participant participant, Interactor.Callback<Boolean> callback) {
        moveRole("MEET_SET_PRESENTER", participant, callback);
    }

    private void moveRole(String type, Participant participant, Interactor.Callback<Boolean> callback) {
        // A missing participant fails at once with 404, and no request goes out.
        if (participant == null) {
            if (callback != null) {
                callback.onError(404, "no participant");
            }
            return;
        }
        JsonRequest req = request(type, binderId);
        req.addDataItem("roster_id", participant.getParticipantId());
        // The callback completes with TRUE only after the server answers SUCCESS.
        send(req, callback, Boolean.TRUE);
    }

    @Override
    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        JsonRequest req = request("MEET_EXPEL", binderId);
        // The roster must not be null, since its id is read before sending.
        req.addDataItem("roster_id", roster.getId());
        send(req, callback, null);
    }

    @Override
    public void sameUser(SessionRoster presenter, SessionRoster host, Interactor.Callback<Void> callback) {
        // Decided locally, with no request: the users are the same only when both rosters are
        // given, the presenter has a user id, and it equals the host's.
        boolean same = presenter != null && host != null && presenter.getUserId() != null
                && presenter.getUserId().equals(host.getUserId());
        if (callback != null) {
            if (same) {
                callback.onCompleted(null);
            } else {
                callback.onError(409, "not the same user");
            }
        }
    }

    @Override
    public void inviteToMeet(List<String> peopleEmails, List<String> resourceEmails, List<String> phones,
            List<String> docs, Map<String, List<String>> memos, String message, Interactor.Callback<Void> callback) {
        // People emails come first, then resource emails; a null list adds nothing, so two null
        // lists send an empty list.
        List<String> emails = new ArrayList<>();
        if (peopleEmails != null) {
            emails.addAll(peopleEmails);
        }
        if (resourceEmails != null) {
            emails.addAll(resourceEmails);
        }
        JsonRequest req = request("MEET_INVITE", binderId);
        req.addDataItem("emails", emails);
        send(req, callback, null);
    }

    /** A recording needs the media server, which is not reached here, so there is never a recording. */
    @Override
    public void fetchRecordingUrl(Interactor.Callback<String> callback) {
        if (callback != null) {
            callback.onError(404, "no recording");
        }
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (callback != null) {
            callback.onRequestPublicViewUrlFailed(404, "no recording");
        }
    }

    /** There is no meet server to post to; the line goes to the local log. */
    @Override
    public void postServerLog(String tag, String message) {
        MXTracer.log(tag, MXLogLevel.Info, message);
    }

    // ---- state ----

    @Override
    public String getBinderId() {
        return binderId;
    }

    @Override
    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String getSessionTopic() {
        // An absent name gives "", never null, so callers can show it directly.
        Object name = MxStore.getInstance().value(binderId, null, "name");
        return name == null ? "" : String.valueOf(name);
    }

    @Override
    public BinderObject getBinderObject() {
        // A new wrapper on each call; null before any meet is ready.
        return binderId == null ? null : new BinderObject(binderId);
    }

    @Override
    public UserBinder getUserBinder() {
        return binderId == null ? null : UserBinder.of(MxStore.getInstance().getCurrentUserId(), binderId);
    }

    /**
     * Rebuilt from the store's roster ids on every call, so each query sees the current roster
     * set; it is empty before a meet is ready.
     */
    private List<SessionRoster> rosters() {
        List<SessionRoster> rosters = new ArrayList<>();
        if (binderId == null) {
            return rosters;
        }
        for (String id : MxStore.getInstance().itemIds(binderId, "roster")) {
            rosters.add(roster(id));
        }
        return rosters;
    }

    /**
     * The wrapper holds only the binder id and the roster id, so the same roster read twice yields
     * two distinct objects.
     */
    private SessionRoster roster(String rosterId) {
        SessionRoster r = new SessionRoster();
        r.setObjectId(binderId);
        r.setId(rosterId);
        return r;
    }

    @Override
    public Participant getMyRoster() {
        // Returns the first roster marked as myself, in the store's id order, or null when none
        // is.
        for (SessionRoster r : rosters()) {
            if (r.isMyself()) {
                return r;
            }
        }
        return null;
    }

    @Override
    public Participant getHostRoster() {
        for (SessionRoster r : rosters()) {
            if (r.isHost()) {
                return r;
            }
        }
        return null;
    }

    @Override
    public Participant getPresenter() {
        for (SessionRoster r : rosters()) {
            if (r.isPresenter()) {
                return r;
            }
        }
        return null;
    }

    @Override
    public List<Participant> getParticipants() {
        List<Participant> joined = new ArrayList<>();
        for (SessionRoster r : rosters()) {
            // Only rosters in JOINED count as participants; invited and left rosters are skipped.
            if (r.getInvitedState() == SessionRoster.InviteState.JOINED) {
                joined.add(r);
            }
        }
        return joined;
    }

    @Override
    public List<SessionRoster> getLeftRosters() {
        List<SessionRoster> left = new ArrayList<>();
        for (SessionRoster r : rosters()) {
            if (r.getInvitedState() == SessionRoster.InviteState.LEFT) {
                left.add(r);
            }
        }
        return left;
    }

    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        for (SessionRoster r : rosters()) {
            // Exact match on the media source id; the first matching roster is returned, or null.
            if (r.getSsrc() == ssrc) {
                return r;
            }
        }
        return null;
    }

    @Override
    public List<BinderFile> getAllFiles() {
        List<BinderFile> files = new ArrayList<>();
        if (binderId != null) {
            for (String id : MxStore.getInstance().itemIds(binderId, "file")) {
                BinderFile f = new BinderFile();
                f.setObjectId(binderId);
                f.setId(id);
                files.add(f);
            }
        }
        return files;
    }

    @Override
    public List<EntityBase> getAllPages() {
        List<EntityBase> pages = new ArrayList<>();
        if (binderId != null) {
            for (String id : MxStore.getInstance().itemIds(binderId, "page")) {
                BinderPage p = new BinderPage();
                p.setObjectId(binderId);
                p.setId(id);
                pages.add(p);
            }
        }
        return pages;
    }

    @Override
    public BinderPage getSharingPage() {
        // Null when nothing is being shared, which is also the case before a meet is ready.
        Object pageId = meetValue("sharing_page_id");
        if (pageId == null) {
            return null;
        }
        BinderPage page = new BinderPage();
        page.setObjectId(binderId);
        page.setId(String.valueOf(pageId));
        return page;
    }

    @Override
    public int getRecordingState() {
        Object state = meetValue("recording_state");
        // Only a stored Number counts; a missing value, or a value of any other type such as the
        // text "2", gives 0.
        return state instanceof Number ? ((Number) state).intValue() : 0;
    }

    @Override
    public boolean isHost() {
        // The cast holds because getMyRoster returns an element of rosters().
        SessionRoster me = (SessionRoster) getMyRoster();
        return me != null && me.isHost();
    }

    @Override
    public boolean isPresenter() {
        SessionRoster me = (SessionRoster) getMyRoster();
        return me != null && me.isPresenter();
    }

    @Override
    public boolean isFlexible() {
        // Only a stored Boolean TRUE counts; a missing value or the text "true" gives false.
        return Boolean.TRUE.equals(meetValue("is_flexible"));
    }

    @Override
    public boolean isMeetLocked() {
        return Boolean.TRUE.equals(meetValue("is_locked"));
    }

    /** The conferences are ready while the meet is live; joining them needs no media server here. */
    @Override
    public boolean isAudioConfReady() {
        return isLive();
    }

    @Override
    public boolean isVideoConfReady() {
        return isLive();
    }

    @Override
    public boolean isScreenShareConfReady() {
        return isLive();
    }

    @Override
    public boolean isAudioStarted() {
        return componentState(MxSession.ComponentType.Audio);
    }

    @Override
    public boolean isVideoStarted() {
        return componentState(MxSession.ComponentType.Video);
    }

    @Override
    public boolean isOtherVideoStarted() {
        // Looks only at other joined rosters and reads each one's is_video_on; the caller's own
        // video is left out.
        for (SessionRoster r : rosters()) {
            if (!r.isMyself() && r.getInvitedState() == SessionRoster.InviteState.JOINED
                    && Boolean.TRUE.equals(MxStore.getInstance().value(binderId, r.getId(), "is_video_on"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isScreenShareStarted() {
        return componentState(MxSession.ComponentType.ScreenShare);
    }

    @Override
    public boolean isFileShareStarted() {
        return componentState(MxSession.ComponentType.FilePresenting);
    }

    @Override
    public boolean isChatStarted() {
        return componentState(MxSession.ComponentType.Chat);
    }

    private boolean isLive() {
        // Live needs a ready meet, no local end, and no meet_ended_time in the store; any one of
        // them alone turns every component off.
        return binderId != null && !ended && meetValue("meet_ended_time") == null;
    }

    private Object meetValue(String key) {
        // A null item id reads the meet's own values rather than a roster's.
        return binderId == null ? null : MxStore.getInstance().value(binderId, null, key);
    }

    /** Whether a component runs, from the stored meet: any joined roster in it, or a share set. */
    private boolean componentState(MxSession.ComponentType type) {
        if (!isLive()) {
            return false;
        }
        switch (type) {
            // Chat runs whenever the meet is live, with no further flag.
            case Chat:
                return true;
            case ScreenShare:
                return meetValue("screen_share_user_id") != null;
            case FilePresenting:
                return meetValue("sharing_page_id") != null;
            default:
                // Every type not named above lands here; Audio reads in_voip and any other type
                // reads is_video_on, and one joined roster with the flag set is enough.
                String key = type == MxSession.ComponentType.Audio ? "in_voip" : "is_video_on";
                for (SessionRoster r : rosters()) {
                    if (r.getInvitedState() == SessionRoster.InviteState.JOINED
                            && Boolean.TRUE.equals(MxStore.getInstance().value(binderId, r.getId(), key))) {
                        return true;
                    }
                }
                return false;
        }
    }

    // ---- following the meet ----

    private void subscribe() {
        // Dropping any earlier subscription first keeps a second ready() from leaving the old
        // listeners registered.
        unsubscribe();
        rosterStates.clear();
        // The meet snapshot is taken now, while the roster snapshots are filled by the first
        // rosters answer.
        meetState = snapshot(null);
        components.clear();

        rostersSubscribeId = UUID.randomUUID().toString();
        // The listener is registered under the request id before the long request is sent, so
        // answers to that id have a listener.
        binderSdk.registerSubscribeListener(rostersSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
                // The first answer records each roster's snapshot without any roster event, so the
                // rosters present at join time are not reported as entering.
                List<JsonResponseData> rosters = response.getDatas() != null
                        ? response.getDatas().datasWithKey("rosters") : null;
                if (rosters != null) {
                    for (JsonResponseData r : rosters) {
                        String id = r.stringValueWithKey("id");
                        rosterStates.put(id, snapshot(id));
                    }
                }
                updateComponents();
                if (sessionListener != null) {
                    sessionListener.onSessionUpdated();
                }
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                // Each later push carries the changed rosters, and each is handled with its
                // operation.
                List<JsonResponseData> rosters = response.getDatas() != null
                        ? response.getDatas().datasWithKey("rosters") : null;
                if (rosters != null) {
                    for (JsonResponseData r : rosters) {
                        onRosterChanged(r.stringValueWithKey("id"), r.stringValueWithKey("operation"));
                    }
                }
                updateComponents();
            }
        });
        JsonRequest rostersReq = request("RETRIEVE_LIST", binderId);
        rostersReq.setRequestId(rostersSubscribeId);
        rostersReq.setSubscribe(true);
        rostersReq.addDataItem("property", "rosters");
        binderSdk.sendLongRequest(rostersReq);

        binderSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(binderSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            // The board's first answer is ignored, since subscribe() already took the meet
            // snapshot.
            @Override
            public void onExecute(JsonResponse response, String responseId) {
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                onMeetChanged();
            }
        });
        JsonRequest binderReq = request("SUBSCRIBE_BOARD", binderId);
        binderReq.setRequestId(binderSubscribeId);
        binderReq.setSubscribe(true);
        binderSdk.sendLongRequest(binderReq);
    }

    private void unsubscribe() {
        if (rostersSubscribeId != null) {
            binderSdk.unregisterSubscribeListener(rostersSubscribeId);
            rostersSubscribeId = null;
        }
        if (binderSubscribeId != null) {
            binderSdk.unregisterSubscribeListener(binderSubscribeId);
            binderSubscribeId = null;
        }
    }

    private Map<String, Object> snapshot(String itemId) {
        // A null item id asks for the meet's own properties; a null result becomes an empty map,
        // so callers never get null.
        Map<String, Object> p = MxStore.getInstance().props(binderId, itemId);
        return p != null ? p : new HashMap<String, Object>();
    }

    private void onRosterChanged(String rosterId, String operation) {
        // before is null for a roster not seen before, which counts as neither joined nor left.
        Map<String, Object> before = rosterStates.get(rosterId);
        Map<String, Object> after = snapshot(rosterId);
        // The new snapshot is stored even with no roster listener, so later comparisons stay
        // current.
        rosterStates.put(rosterId, after);
        if (rosterListener == null) {
            return;
        }
        SessionRoster roster = roster(rosterId);
        Object stateBefore = before != null ? before.get("invited_state") : null;
        Object stateAfter = after.get("invited_state");
        // && binds before ||, so enter fires on an ADD or on any move into JOINED: INVITED to
        // JOINED enters, JOINED to LEFT leaves, and JOINED to JOINED with a changed flag is an
        // update.
        if ("ADD".equals(operation) || !"JOINED".equals(stateBefore) && "JOINED".equals(stateAfter)) {
            rosterListener.onRosterEnter(roster);
        } else if ("LEFT".equals(stateAfter) && !"LEFT".equals(stateBefore)) {
            rosterListener.onRosterLeft(roster);
        } else {
            rosterListener.onRosterUpdate(roster);
        }
        // Host and presenter changes need an earlier snapshot and fire only when the roster gains
        // the role; a roster losing it alone raises nothing.
        if (before != null && !equal(before.get("is_host"), after.get("is_host")) && Boolean.TRUE.equals(after.get("is_host"))) {
            rosterListener.onHostChanged();
        }
        if (before != null && !equal(before.get("is_presenter"), after.get("is_presenter"))
                && Boolean.TRUE.equals(after.get("is_presenter"))) {
            rosterListener.onPresenterChanged();
        }
    }

    private void onMeetChanged() {
        Map<String, Object> before = meetState;
        Map<String, Object> after = snapshot(null);
        meetState = after;
        if (sessionListener != null) {
            // Fires at most once per meet, because ended is set here and also guards a local leave
            // or end.
            if (before.get("meet_ended_time") == null && after.get("meet_ended_time") != null && !ended) {
                ended = true;
                sessionListener.onSessionEnded();
            }
            if (!equal(before.get("is_locked"), after.get("is_locked"))) {
                sessionListener.onSessionLockStateChange();
            }
            if (!equal(before.get("recording_state"), after.get("recording_state"))) {
                sessionListener.onSessionRecordStateChanged(getRecordingState());
            }
            if (!equal(before.get("name"), after.get("name"))) {
                sessionListener.onSessionUpdated();
            }
        }
        // Page-changed means a page was already shared and the id differs now; p1 to p2 gives
        // true, null to p1 gives false, since that case is already a start.
        updateComponents(before.get("sharing_page_id") != null
                && !equal(before.get("sharing_page_id"), after.get("sharing_page_id")));
    }

    private void updateComponents() {
        updateComponents(false);
    }

    /**
     * Reports each component that started or stopped since the last look; another page shared while
     * sharing goes on is reported as file presenting started again, at that page.
     */
    private void updateComponents(boolean pageChanged) {
        // All component types are recomputed on each change, whichever value moved.
        for (MxSession.ComponentType type : MxSession.ComponentType.values()) {
            boolean now = componentState(type);
            // put returns the previous entry, and a null there is read as stopped.
            Boolean was = components.put(type, now);
            // Fires when the state flipped, or when file presenting stays on across a page change:
            // was true, now true, and p1 to p2 reports started again; p1 to null reports stopped.
            if (componentListener != null && (now != (was != null && was)
                    || now && pageChanged && type == MxSession.ComponentType.FilePresenting)) {
                if (now) {
                    componentListener.onComponentStarted(type);
                } else {
                    componentListener.onComponentStopped(type);
                }
            }
        }
    }

    // ---- requests ----

    private static boolean equal(Object a, Object b) {
        // Null-safe equality, so two missing values count as unchanged.
        return a == null ? b == null : a.equals(b);
    }

    private JsonRequest request(String type, String objectId) {
        JsonRequest req = new JsonRequest(type);
        // Each request gets a fresh random id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        return req;
    }

    /** Sends and completes the callback with the value, or fails it with the response's error. */
    private <T> void send(JsonRequest req, final Interactor.Callback<T> callback, final T value) {
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!fail(response, callback) && callback != null) {
                    callback.onCompleted(value);
                }
            }
        });
    }

    private static boolean fail(JsonResponse response, Interactor.Callback<?> callback) {
        // Any code other than SUCCESS is a failure, and the callback gets the response's error
        // code and description.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            return false;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
        return true;
    }
}
