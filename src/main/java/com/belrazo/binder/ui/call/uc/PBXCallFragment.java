package com.belrazo.binder.ui.call.uc;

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
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.PeerClientType;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

/**
 * In-call screen for a PBX call. The call comes from the fragment arguments or, failing that, from
 * the session stored in PBXCallManager.
 */
public class PBXCallFragment extends AbsMeetFragment {
    private static final String TAG = PBXCallFragment.class.getSimpleName();
    private Call currentCall;

    private Call updateNotJoinedIcon() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String toggleChat() {
        if (getArguments() == null)
            return null;
        return getArguments().getString("call_peer_number");
    }

    /**
     * True when no call is known or the call is a video call. It gates the status texts and the
     * ringback tone below.
     */
    private boolean copyMeetLink() {
        return (currentCall == null || currentCall.isVideoCall());

    }

    public static PBXCallFragment newInstance() {
        return new PBXCallFragment();
    }

    @Override
    public void callDtmf(String key) {
        if (mPresenter != null)
            mPresenter.sendDtmfCode(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return skips presenter creation, so mPresenter stays null. Every use of it below is
        // null-checked.
        if (!ApplicationDelegate.isInitialized()) {
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }

        currentCall = updateNotJoinedIcon();
        toggleChat();
        Log.i(TAG, "onCreate: mCall={}", currentCall);
        CallSession callSession = PBXCallManager.getInstance().getCallSession();
        // Only a CallSession exposes its call, so other session types leave currentCall
        // null.
        if (currentCall == null && callSession instanceof CallSession) {
            currentCall = callSession.getCall();
        }
        LiveMeetPresenterImpl presenter = new LiveMeetPresenterImpl(callSession);
        mPresenter = presenter;

        mPresenter.initialize(null);
    }

    @Override
    protected void onPostQuitMeet() {
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        if (mHandler != null) {
            // Restarts the duration tick for an already connected call. The start time comes from
            // the call, so the count continues rather than resetting. It posts the same message,
            // 1004 with a 1000 ms delay, that updateCallDuration reposts.
            if (currentCall != null && currentCall.getState() == CallState.CONNECTED) {
                mStartTime = currentCall.getStartTime();
                Message msg = mHandler.obtainMessage(1004,
                        1004, 0);
                mHandler.sendMessageDelayed(msg, 1000);
            }
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        // More than two participants, or no call in progress, goes to onCallUserExceed. The call
        // UI is built only once, while the control container is still empty.
        if ((participants != null && participants.size() > 2) || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else {
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
                onCallViewCreated();
                mBtnKeypad.setVisibility(View.VISIBLE); //show dialPad when call view displayed
                mBtnKeypad.setEnabled(true);
            }
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void playTone(int digit, int durationMs) {
        // Do nothings
    }

    @Override
    public void stopTone() {
        // Do nothings
    }

    @Override
    protected void updateCallDuration() {
        if (currentCall == null) {
            Log.w(TAG, "updateCallDuration: no call object");
            return;
        }
        // A start time of 0 or less means the call is not yet timed, so the status text shows
        // instead of the duration.
        if (mStartTime > 0 && currentCall.getState() == CallState.CONNECTED) {
            if (mTvDuration != null) {
                // E.g. 65,400 ms since start becomes 65 s and shows as "01:05". Past one hour the
                // format gains an hour field.
                mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                mTvDuration.setVisibility(View.VISIBLE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.GONE);
            }
        } else {
            if (mTvDuration != null) {
                mTvDuration.setVisibility(View.GONE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
        }

        // Reposts itself every second in every state, so the tick continues for as long as the
        // handler exists.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004,
                    1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            switch (state) {
                case INITIALIZED:
                    break;
                case RINGING:
                    if (mTvStatus != null && copyMeetLink()) {
                        mTvStatus.setText(R.string.Ringing);
                    }
                    break;
                // NO_ANSWER, DECLINED and CANCELED set their text only when copyMeetLink is true.
                // ENDED and FAILED always set theirs.
                case NO_ANSWER:
                    if (mTvStatus != null && copyMeetLink()) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000L);
                    break;
                case DECLINED:
                    if (mTvStatus != null && copyMeetLink()) {
                        mTvStatus.setText(R.string.Call_busy);
                    }
                    if (currentCall != null && currentCall.isVideoCall() && mPresenter != null) {
                        mPresenter.endCall();
                    }
                    finish(0, 2000L);
                    break;
                case CANCELED:
                    if (mTvStatus != null && copyMeetLink()) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000L);
                    break;
                case ENDED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    // A phone peer ending the call also ends the local session, unless
                    // mIsEndBySelf is set.
                    if (currentCall != null
                            && currentCall.getPeerClientType() == PeerClientType.PHONE
                            && mIsEndBySelf == false && mPresenter != null) {
                        mPresenter.endCall();
                    }
                    finish(0, 2000L);
                    break;
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // When copyMeetLink is true, the fragment finishes only once the alert is
                    // cancelled.
                    if (copyMeetLink()) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        finish(0, 0);
                                    }
                                });
                    } else {
                        finish(0, 2000L);
                    }
                    break;
                default:
                    super.updateCallState(state);
                    break;
            }
        }
        // The ringback tone plays only while RINGING. Every other state, including null, stops it.
        if (copyMeetLink()) {
            if (state == CallState.RINGING) {
                playRingbackTone();
            } else {
                stopRingbackTone();
            }
        }

        // The keypad shows only while CONNECTED. This overrides the visibility set in
        // onViewCreated.
        boolean enableDislaper = (state == CallState.CONNECTED);
        PeerClientType peerType = PeerClientType.INVALID;
        if (currentCall != null) {
            peerType = currentCall.getPeerClientType();
        }
        if (mBtnKeypad != null) {
            mBtnKeypad.setVisibility(enableDislaper ? View.VISIBLE : View.GONE);
            mBtnKeypad.setEnabled(enableDislaper);
        }
    }
}
