/*
 * Runs the screen for one audio call on top of the shared meet fragment. On creation it reads the
 * meet and peer from the single session held by MXAudioCallManager and builds a presenter over
 * that session. Once the view exists, it turns the user away if more than two participants are
 * present or no call is active; otherwise it attaches the call controls. onResume and every
 * updateCallDuration pass post a delayed message with what 1004 one second ahead. updateCallState
 * maps end states to status texts and delayed finishes, and starts or stops the ringback tone for
 * the host.
 */
package com.belrazo.binder.ui.call.mxaudio;

import call.CallSession;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class AudioCallFragment extends AbsMeetFragment {

    private static final String TAG = AudioCallFragment.class.getSimpleName();
    /**
     * Stays null when no call session existed in onCreate; it then blocks the timer start in
     * onResume and makes the host check in updateCallState false.
     */
    private Meet meet;

    public AudioCallFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return new instance
     */
    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    @Override
    public void onCallUserExceed() {
        // The base handling runs first, then the ringback is stopped so the tone does not go on
        // after the user is turned away.
        super.onCallUserExceed();
        stopRingbackTone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the session is read and before this method builds a presenter, so meet,
        // mPeer and the presenter are not set here.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }

        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            mPeer = callSession.getPeerUser();

            // The session may carry no peer; the fallback reads the "call_peer_user" parcelable
            // from the arguments, which can still give null.
            if (mPeer == null) {
                mPeer = getCallPeerUser();
            }
        }

        // The presenter is built even when callSession is null.
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onPostQuitMeet() {
        // The fragment finishes at once only when no call is active any more; while a call is
        // still running it stays open.
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        if (mHandler != null && meet != null) {
            // The start time is read again on every resume, so the shown duration stays right
            // after the fragment was paused; the first refresh comes one second later.
            mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // an audio call allows at most two participants
        List<Participant> coHosts = LiveMeetManager.getInst().getAllParticipants();
        // Example: three participants gives size 3 > 2, so the base onCallUserExceed runs, not
        // this class's override, and the ringback is not stopped on this path. Controls are added
        // only when the container holds no fragment yet, so a recreated view with a retained child
        // fragment does not get a second one.
        if ((coHosts != null && coHosts.size() > 2) || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
            onCallViewCreated();
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void updateCallDuration() {
        // On the call UI the duration replaces the status text once connected; otherwise the
        // meet-time label is used, if present.
        if (isCallUi()) {
            if (mStartTime > 0 && isCallConnected()) {
                // Example: a start 65 000 ms ago gives 65 seconds, which formatElapsedTime shows
                // as 01:05.
                mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                mTvDuration.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
            } else {
                mTvDuration.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
            }
        } else if(mTvMeetTime != null){
            if (mStartTime > 0 && isCallConnected()) {
                mTvMeetTime.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                mTvMeetTime.setVisibility(View.VISIBLE);
            } else {
                mTvMeetTime.setVisibility(View.GONE);
            }
        }
        // The next refresh is posted on every pass, whether the call is connected or not, as long
        // as a handler exists.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        if (getActivity() == null) {
            return;
        }
        if (!isCallUi()) {
            return;
        }

        User host;
        // True only when the meet and its host are known and the host is the current user; host is
        // assigned inside the condition.
        boolean isHost = meet != null && (host = meet.getHost()) != null && host.isMyself();
        // A null state skips the switch and is handled only by the host branch below.
        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            switch (state) {
                case INITIALIZED:
                    break;
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // The host sees an alert and the fragment finishes at once when it is
                    // dismissed; other users see the failure text and the fragment finishes after
                    // 2000 ms.
                    if (isHost) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        AudioCallFragment.this.finish(0, 0L);
                                    }
                                });
                    } else {
                        finish(0, 2000L);
                    }
                    break;
                case CANCELED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000L);
                    break;
                case ENDED:
                    // Both the local and the shared start time are reset, so the duration label
                    // hides and a later call does not reuse the old timestamp.
                    mStartTime = 0L;
                    LiveMeetManager.getInst().setMeetStartedTimestamp(0L);
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    finish(0, 2000L);
                    break;
                case NO_ANSWER:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000L);
                    break;
                // Every other state, CONNECTED and CONNECTING among them, is handled by the base
                // class.
                default:
                    super.updateCallState(state);
                    break;
            }
        }

        // CONNECTING counts as connected here, the same as in isCallConnected.
        boolean isConnected = state == CallState.CONNECTED || state == CallState.CONNECTING;
        if (isHost) {
            // For the host, a null state means the outgoing call has no state yet, so "Calling" is
            // shown and the ringback plays until a connecting or connected state arrives.
            if (state == null) {
                mTvStatus.setText(R.string.Calling_);
                playRingbackTone();
            }
            if (isConnected) {
                stopRingbackTone();
            }
        }
    }

    /**
     * Reads the manager's current session on each call rather than the meet cached in onCreate, so
     * it reflects a session that has since been cleared.
     */
    private boolean isCallConnected() {
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        return callSession != null && (callSession.getState() == CallState.CONNECTED ||
                callSession.getState() == CallState.CONNECTING);
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private User getCallPeerUser() {
        if (getArguments() == null) {
            return null;
        }
        return super.getArguments().getParcelable("call_peer_user");
    }
}
