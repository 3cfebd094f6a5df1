/*
 * Audio control for calls that run through Android's ConnectionService. It listens to call
 * presentation and lifecycle events and subscribes to each CallImplCS for audio-state changes. It
 * caches the selected and available devices under AUDIO_STATE_SYNC, and while any call exists the
 * getters return that cache instead of the base controller's view. Route and speaker requests are
 * pushed to each call's connection, and the base hooks for audio mode and ringer do nothing here.
 * Ring and call-waiting tones are queued as messages on mCsHandler; all pending messages are
 * dropped when a call terminates.
 */
package com.evrizo.engine.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.telecom.CallAudioState;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.engine.sdk.impl.CallImplCS;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectionServiceImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(value = 26)
public class AudioControllerCS extends AudioController implements CallPresentationListener, CallLifecycleListener, CallImplCS.AudioStateChangeListener {

    /**
     * Static, so one lock is shared by all instances. It guards the two cached device fields.
     */
    private static final Object AUDIO_STATE_SYNC = new Object();
    private final String TAG = "AudioControllerCS";
    private static final int MSG_PLAY_TONE_SUP_CALL_WAITING = 0;
    private static final int MSG_PLAY_RINGING_TONE = 1;

    /**
     * Earpiece until a call reports its audio state. It is reset to earpiece when the last call
     * ends.
     */
    private AppRTCAudioManager.AudioDevice mSelectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
    private final Set<AppRTCAudioManager.AudioDevice> mDefaultAvailableAudioDevices = new HashSet<AppRTCAudioManager.AudioDevice>(Arrays.asList(AppRTCAudioManager.AudioDevice.EARPIECE, AppRTCAudioManager.AudioDevice.SPEAKER_PHONE));
    /**
     * Starts as the same set object as the defaults. Updates replace the reference rather than
     * changing either set.
     */
    private Set<AppRTCAudioManager.AudioDevice> mAvailableAudioDevices = mDefaultAvailableAudioDevices;

    private final Handler mCsHandler;
    /**
     * Written when a call is created and read when the incoming-call UI is shown. volatile makes
     * the write visible if those happen on different threads.
     */
    private volatile boolean mIsAnyOtherCallOngoing = false;
    public AudioControllerCS(Context context, CallService callService) {
        super(context, callService);

        callService.registerCallPresentationListener(this);
        callService.registerCallServiceListener(this);

        // A Handler built without a Looper binds to the constructing thread's Looper. The
        // constructor must therefore run on a thread that has one, and the tones play on that
        // thread.
        mCsHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PLAY_TONE_SUP_CALL_WAITING:
                        LogUtils.d(TAG, "handleMessage MSG_PLAY_TONE_SUP_CALL_WAITING");
                        playDefaultTone(ToneGenerator.TONE_SUP_CALL_WAITING, -1, 90);
                        break;

                    case MSG_PLAY_RINGING_TONE:
                        LogUtils.d(TAG, "handleMessage MSG_PLAY_RINGING_TONE");
                        startAlertRing();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Devices not listed, or with no case here, leave 0. selectAudioDeviceOutput treats 0 as
     * nothing to apply. For example, SPEAKER_PHONE gives ROUTE_SPEAKER.
     */
    private int getCSAudioRoute(AppRTCAudioManager.AudioDevice audioDevice) {
        int audioRoute = 0;
        switch (audioDevice) {
            case BLUETOOTH:
                audioRoute = CallAudioState.ROUTE_BLUETOOTH;
                break;

            case EARPIECE:
                audioRoute = CallAudioState.ROUTE_EARPIECE;
                break;

            case WIRED_HEADSET:
                audioRoute = CallAudioState.ROUTE_WIRED_HEADSET;
                break;

            case SPEAKER_PHONE:
                audioRoute = CallAudioState.ROUTE_SPEAKER;
                break;
        }
        return audioRoute;
    }

    /**
     * Also removes the two registrations made in the constructor.
     */
    @Override
    public void clearCallbacks() {
        super.clearCallbacks();

        if (callService != null) {
            callService.unregisterCallServiceListener(this);
            callService.unregisterCallPresentationListener(this);
        }
    }

    /**
     * The cache is used only while callService has at least one call; otherwise the base
     * controller answers.
     */
    @Override
    public Set<AppRTCAudioManager.AudioDevice> getAvailableAudioDevices() {
        synchronized (AUDIO_STATE_SYNC) {
            if (callService != null && !callService.getCalls().isEmpty()) {
                return mAvailableAudioDevices;
            } else {
                return super.getAvailableAudioDevices();
            }
        }
    }

    @Override
    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        synchronized (AUDIO_STATE_SYNC) {
            if (callService != null && !callService.getCalls().isEmpty()) {
                return mSelectedAudioDevice;
            } else {
                return super.getSelectedAudioDevice();
            }
        }
    }

    @Override
    protected void keepOldAudioMode() {
        // NO-OP for ConnectionService. Not needed, as AudioManager is controlled there
    }

    /**
     * Called by CallImplCS. Listeners are notified while the lock is held, so a listener that
     * reads the getters re-enters the same monitor.
     */
    @Override
    public void onAudioStateChanged(AppRTCAudioManager.AudioDevice selectedDevice, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        synchronized (AUDIO_STATE_SYNC) {
            mSelectedAudioDevice = selectedDevice;
            mAvailableAudioDevices = availableDevices;

            for (AudioManagerEvents audioManagerEvent : mAudioManagerEventsListeners) {
                audioManagerEvent.onAudioDeviceChanged(selectedDevice, availableDevices);
            }
        }
    }

    /**
     * Decides once, at creation, whether this call's incoming UI will play the call-waiting tone
     * instead of ringing.
     */
    public void onCallCreated(Call createdCall) {
        mIsAnyOtherCallOngoing = super.shouldPlayCallWaitingTone(createdCall.getUniqueId());
        LogUtils.d(TAG, "onCallCreated : " + createdCall.getUniqueId() + " , mIsAnyOtherCallOngoing : " + mIsAnyOtherCallOngoing);
        ((CallImplCS) createdCall).registerAudioStateChangeListener(this);
    }

    /**
     * enabled is recomputed on every state change as the inverse of the ConnectionService setting,
     * so playAlertTone stays silent while that service is on. Holding, Resuming, OnHold and
     * Ringing skip the base handling entirely.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {

        LogUtils.d(TAG, "Call State : " + state);
        enabled = !TelecomConnectionServiceImpl.isEnabled(context);

        switch (state) {
            case Connected:
                prepareConnectedCall();
                mConnectedCalls.put(call.getUniqueId(), Boolean.TRUE);
                break;

            case Terminated:
                // Drops queued tones before the base handles termination, so a ring delayed by 700
                // ms cannot start after the call has ended.
                mCsHandler.removeCallbacksAndMessages(null);
                super.onCallStateChanged(call, state);
                break;

            case Holding:
            case Resuming:
            case OnHold:
            case Ringing:
                //NO-OP
                break;

            default:
                super.onCallStateChanged(call, state);
                break;
        }
    }

    /**
     * The cache is reset only when the ending call is the sole call left. With calls [A], ending A
     * restores earpiece and the default devices; with [A, B], ending A keeps the cache.
     */
    public void onCallTerminated(Call terminatedCall) {
        ((CallImplCS) terminatedCall).unregisterAudioStateChangeListener(this);

        if (callService != null) {
            synchronized (AUDIO_STATE_SYNC) {
                List<Call> remainingCalls = callService.getCalls();
                if (remainingCalls.size() == 1 && remainingCalls.contains(terminatedCall)) {
                    mSelectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
                    mAvailableAudioDevices = mDefaultAvailableAudioDevices;
                    isSpeakerPhone = false;
                }
            }
        }
    }

    /**
     * With another call ongoing, only the call-waiting tone is queued. Otherwise any default tone
     * is stopped, and an incoming call in Ringing, Idle or Connecting vibrates and rings; in
     * vibrate mode the ring is queued 700 ms later.
     */
    public void onShowIncomingCallUi(Call call) {
        LogUtils.d(TAG, "onShowIncomingCallUi - call id : " + call.getUniqueId() + " , CallState : " + call.getCallState());

        if (mIsAnyOtherCallOngoing) {
            mCsHandler.sendEmptyMessage(MSG_PLAY_TONE_SUP_CALL_WAITING);
        } else {
            stopDefaultTone();

            boolean alertVisibleInternal = (call.isIncoming() && (call.getCallState() == Call.CallStates.Ringing || call.getCallState() == Call.CallStates.Idle || call.getCallState() == Call.CallStates.Connecting));
            LogUtils.d(TAG, "isIncomingRinging : " + alertVisibleInternal);
            if (alertVisibleInternal) {
                keepOldAudioMode();
                startRingerVibration();
                if (mAudioManager != null && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    LogUtils.d(TAG, "MSG_PLAY_RINGING_TONE with delay ");
                    mCsHandler.sendEmptyMessageDelayed(MSG_PLAY_RINGING_TONE, 700);
                } else {
                    LogUtils.d(TAG, "MSG_PLAY_RINGING_TONE without delay ");
                    mCsHandler.sendEmptyMessage(MSG_PLAY_RINGING_TONE);
                }
            }
        }
    }

    /**
     * A resource id of -1 means no tone. Tones are also suppressed while enabled is false.
     */
    protected void playAlertTone(int defaultResourceId, boolean overrideRingStream, int loopCount, int mediaPlayerDelay, MediaPlayerCompleted completionListener) {
        LogUtils.d(TAG, "playAlertTone, resourceId : " + defaultResourceId + " , looping : " + overrideRingStream + ", loopCount : " + loopCount + " , startDelay : " + mediaPlayerDelay);
        if (defaultResourceId != -1 && enabled) {
            playAlertToneInternal(defaultResourceId, overrideRingStream, loopCount, mediaPlayerDelay, completionListener);
        }
    }

    /**
     * Stops current sounds first, so route settings are applied without an alert still playing.
     */
    @Override
    public void prepareConnectedCall() {
        LogUtils.d(TAG, "prepareConnectedCall");
        stopSound();
        applyAudioRouteSettings();
    }

    protected void restoreOldAudioMode() {
        // NO-OP for ConnectionService. Not needed, as AudioManager is controlled there
    }

    protected void restoreRinger() {
        // NO-OP for ConnectionService. Not needed, as AudioManager is controlled there
    }

    /**
     * The route is set on each call that is a CallImplCS with a connection; other calls are
     * skipped. With no calls, the base controller handles the request.
     */
    public void selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice audioDevice) {
        if (callService != null && !callService.getCalls().isEmpty()) {
            int newAudioRoute = getCSAudioRoute(audioDevice);

            if (newAudioRoute != 0) {
                // select audio device on all calls
                for (Call call : callService.getCalls()) {
                    if (call instanceof CallImplCS && ((CallImplCS) call).getCallConnection() != null) {
                        LogUtils.i(TAG, "selectAudioDeviceOutput - setting audio route of call " + call.getUniqueId() + " to " + CallAudioState.audioRouteToString(newAudioRoute));
                        ((CallImplCS) call).getCallConnection().setAudioRoute(newAudioRoute);
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "selectAudioDeviceOutput - no active call, but setting output device using AudioController");
            super.selectAudioDeviceOutput(audioDevice);
        }
    }

    /**
     * isSpeakerPhone is recorded only after the setting has been sent to every call. With no
     * calls, the base handles it.
     */
    public void setSpeakerPhoneOn(boolean newIsSpeakerPhone) {
        LogUtils.i(TAG, "setSpeakerPhoneOn to " + newIsSpeakerPhone);
        if (callService != null && !callService.getCalls().isEmpty()) {
            for (Call call : callService.getCalls()) {
                ((CallImplCS) call).setSpeakerPhoneOn(newIsSpeakerPhone);
            }
            isSpeakerPhone = newIsSpeakerPhone;
        } else {
            LogUtils.w(TAG, "setSpeakerPhoneOn - cannot set speakerphone to " + newIsSpeakerPhone + ", CallService not available!");
            super.setSpeakerPhoneOn(newIsSpeakerPhone);
        }
    }

    protected void stopRinger() {
        // NO-OP for ConnectionService. Not needed, as AudioManager is controlled there
    }

}
