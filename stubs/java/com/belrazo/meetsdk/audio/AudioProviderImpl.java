// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the VoIP audio component. There is no audio: joining, muting and leaving only change the
// signed-in user's roster in the SDK core's store, which every participant sees.
package com.belrazo.meetsdk.audio;

import android.content.Context;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * In the audio channel a roster has in_voip set and is_voip_muted for its mute state; its SSRC is
 * the roster's ssrc. Roster changes in the channel reach the roster listener as AudioRosters.
 */
public class AudioProviderImpl implements MxVoipProvider, MxComponent {
    private static final String TAG = "AudioProviderImpl";

    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSession;
    private OnVoipLeftListener leftListener;
    private OnVoipRosterEventListener rosterListener;
    private OnVoipEventListener eventListener;
    private String rostersSubscribeId;
    /** SSRCs of the rosters last seen in the channel. */
    private final Set<Long> inChannel = new HashSet<>();
    /** Keypad tones sent, in order. */
    private final StringBuilder sentDtmf = new StringBuilder();

    public AudioProviderImpl(Context context) {
    }

    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveSession) {
        this.binderSdk = binderSdk;
        this.liveSession = liveSession;
    }

    public void setOnLeftListener(OnVoipLeftListener listener) {
        leftListener = listener;
    }

    public void setOnRosterEventListener(OnVoipRosterEventListener listener) {
        rosterListener = listener;
    }

    public void joinVoip(VoipConfig config, OnVoipEventListener listener, final ApiCallback<Void> callback) {
        eventListener = listener;
        JsonRequest req = request("MEET_SET_AUDIO");
        req.addDataItem("in_voip", true);
        req.addDataItem("is_voip_muted", config.isMuted);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (reply(response, callback, null)) {
                    MXTracer.serverLog(TAG, MXLogLevel.Info, "joined VoIP");
                    followChannel();
                }
            }
        });
    }

    public void quitVoip(final ApiCallback<Void> callback) {
        JsonRequest req = request("MEET_SET_AUDIO");
        req.addDataItem("in_voip", false);
        req.addDataItem("is_voip_muted", false);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                reply(response, callback, null);
                if (leftListener != null) {
                    leftListener.onVoipLeft(AudioProviderImpl.this);
                }
            }
        });
        unfollowChannel();
    }

    @Override
    public void muteSelf(ApiCallback<Void> callback) {
        setMuted(true, callback);
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> callback) {
        setMuted(false, callback);
    }

    private void setMuted(final boolean muted, final ApiCallback<Void> callback) {
        JsonRequest req = request("MEET_SET_AUDIO");
        req.addDataItem("is_voip_muted", muted);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (reply(response, callback, null) && eventListener != null) {
                    eventListener.onVoipMuteStateChanged(muted);
                }
            }
        });
    }

    @Override
    public boolean isMuted() {
        SessionRoster me = (SessionRoster) liveSession.getMyRoster();
        return me != null && me.isVoipMuted();
    }

    /** Nothing travels over a network here, so every link is good. */
    @Override
    public VoipQuality getQuality(String participantId) {
        return VoipQuality.Good;
    }

    public void muteAll(final ApiCallback<Boolean> callback) {
        send(request("MUTE_ALL_V2"), callback);
    }

    public void mutePeer(String participantId, ApiCallback<Boolean> callback) {
        JsonRequest req = request("MUTE_V2");
        req.addDataItem("roster_ids", listOf(participantId));
        send(req, callback);
    }

    public void unmutePeer(String participantId, ApiCallback<Boolean> callback) {
        JsonRequest req = request("UNMUTE_V2");
        req.addDataItem("roster_ids", listOf(participantId));
        send(req, callback);
    }

    /** Keypad tones go into the audio stream, which does not exist here; the tones are kept in order. */
    public void sendDTMF(char code, ApiCallback<Boolean> callback) {
        MXTracer.log(TAG, MXLogLevel.Info, "DTMF " + code);
        sentDtmf.append(code);
        if (callback != null) {
            callback.onCompleted(Boolean.TRUE);
        }
    }

    /** The keypad tones sent into the audio stream so far. */
    public String getSentDtmf() {
        return sentDtmf.toString();
    }

    public long getSelfSSRC() {
        SessionRoster me = (SessionRoster) liveSession.getMyRoster();
        return me != null ? me.getSsrc() : 0;
    }

    public Participant.VoipStatus getAudioStatusBySSRC(long ssrc) {
        SessionRoster roster = (SessionRoster) liveSession.getParticipantBySSRC(ssrc);
        if (roster == null || !roster.isInVoipChannel()) {
            return Participant.VoipStatus.None;
        }
        return roster.isVoipMuted() ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
    }

    public void cleanup() {
        unfollowChannel();
        leftListener = null;
        rosterListener = null;
        eventListener = null;
    }

    /** Nothing to re-establish: the stand-in never loses its connection. */
    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    /** Follows the meet's rosters and reports those in the channel, and those who left it. */
    private void followChannel() {
        unfollowChannel();
        inChannel.clear();
        rostersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(rostersSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                List<JsonResponseData> rosters = response.getDatas() != null
                        ? response.getDatas().datasWithKey("rosters") : null;
                if (rosters == null || rosterListener == null) {
                    return;
                }
                List<AudioRoster> updated = new ArrayList<>();
                List<AudioRoster> left = new ArrayList<>();
                String binderId = liveSession.getBinderId();
                for (JsonResponseData r : rosters) {
                    String id = r.stringValueWithKey("id");
                    Object ssrc = MxStore.getInstance().value(binderId, id, "ssrc");
                    boolean inVoip = Boolean.TRUE.equals(MxStore.getInstance().value(binderId, id, "in_voip"));
                    boolean muted = Boolean.TRUE.equals(MxStore.getInstance().value(binderId, id, "is_voip_muted"));
                    AudioRoster audio = new AudioRoster(ssrc instanceof Number ? ((Number) ssrc).longValue() : 0, muted);
                    if (inVoip) {
                        inChannel.add(audio.ssrc);
                        updated.add(audio);
                    } else if (inChannel.remove(audio.ssrc)) {
                        left.add(audio);
                    }
                }
                if (!updated.isEmpty()) {
                    rosterListener.onVoipRostersUpdated(updated);
                }
                if (!left.isEmpty()) {
                    rosterListener.onVoipRostersLeft(left);
                }
            }
        });
        JsonRequest req = request("RETRIEVE_LIST");
        req.setRequestId(rostersSubscribeId);
        req.setSubscribe(true);
        req.addDataItem("property", "rosters");
        binderSdk.sendLongRequest(req);
    }

    private void unfollowChannel() {
        if (rostersSubscribeId != null) {
            binderSdk.unregisterSubscribeListener(rostersSubscribeId);
            rostersSubscribeId = null;
        }
    }

    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSession.getBinderId());
        return req;
    }

    private static List<String> listOf(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        return ids;
    }

    private void send(JsonRequest req, final ApiCallback<Boolean> callback) {
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                reply(response, callback, Boolean.TRUE);
            }
        });
    }

    /** Completes or fails the callback from the response; true on success. */
    private static <T> boolean reply(JsonResponse response, ApiCallback<T> callback, T value) {
        boolean ok = response.isRequestSuccess();
        if (callback != null) {
            if (ok) {
                callback.onCompleted(value);
            } else {
                callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
            }
        }
        return ok;
    }
}
