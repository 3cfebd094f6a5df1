/*
 * Plays call alert sounds and manages call audio routing. It uses custom raw-resource tones
 * through MediaPlayer, built-in ToneGenerator tones, the system ringtone and vibration, and routes
 * audio through AppRTCAudioManager. CallService delivers state changes to onCallStateChanged,
 * which starts or stops sounds, saves the audio state with keepOldAudioMode, routes audio for
 * connected calls and finally calls restoreOldAudioMode once no live call remains. A
 * TelephonyStatus listener, registered while a call is connected, hands Bluetooth over to cellular
 * calls and takes it back afterwards. Routing work goes through runOnMainThread, and the
 * two-argument constructor must run first because it creates the audio manager that most routing
 * methods need.
 */
package com.evrizo.engine.sdk;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.engine.sdk.audiohandling.BluetoothHeadsetButtonEvents;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectionServiceImpl;
import com.evrizo.engine.sdk.telephony.TelephonyStatus;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The controller is both the alert-tone configuration endpoint and a call-state listener. It
 * registers itself with the CallService in init, so every call-state change reaches the tone and
 * routing logic here.
 */
public class AudioController implements AlertToneHandler, CallStateListener {

    /**
     * This flag is static, so all instances share it. It is pushed into the Bluetooth manager by
     * startRtcAudioManager and by the setter, so a value set before rtcAudioManager exists still
     * applies at the next start.
     */
    private static boolean useBluetoothWithoutPermission = true;
    /**
     * Both locks are static, so tone generator use and audio-mode save or restore are serialized
     * across every controller instance, not just within one.
     */
    private static final Object SYNC_TONE_GENERATORS = new Object();
    private static final Object SYNC_AUDIO_MODE = new Object();

    /**
     * Each tone field holds a raw resource id or -1. A value of -1 selects the built-in
     * ToneGenerator tone or the system ringtone instead. Values are loaded from SharedPreferences
     * in init and persisted by the matching setters.
     */
    private int inboundCallAlertToneResourceId = -1;
    private int endedCallAlertToneResourceId = -1;
    private int outboundBusyCallAlertToneResourceId = -1;
    private int failedCallAlertToneResourceId = -1;
    private int outboundCallAlertToneResourceId = -1;

    protected AudioManager mAudioManager;
    /**
     * A value of -1 means no ringer mode is saved. stopRinger stores a mode only while this is -1,
     * and restoreRinger sets it back to -1, so a second call cannot overwrite the mode saved for
     * the first.
     */
    private volatile int oldRingerMode = -1;
    /**
     * Captured by keepOldAudioMode and reapplied on Hold while a cellular call is ringing or
     * off-hook.
     */
    private volatile boolean oldSpeakerMode = false;
    protected Context context;
    /**
     * Hashtable storing per-call information on whether or not a media-player based alert tone would be played on call
     * end or not.<br>
     * Whether a tone is to be played on call end is dependent on whether the conversation is actually established having
     * been accepted by both parties, or not.<br>
     * <br>
     * <b>Note:</b> objects remain in the hashtable only while the call is active (i.e. <i>dialing</i>/<i>ringing</i>,
     * on the phone/active).
     */
    protected Hashtable<String, Boolean> mConnectedCalls;
    protected CallService callService = null;
    /**
     * This is the player for the current custom tone. playAlertToneInternal sets it for each tone,
     * and stopSound, muteInboudCallAlertTone or the completion listener release it and set it to
     * null.
     */
    private MediaPlayer mPlayer = null;
    private Vibrator mVibrator = null;
    private ToneGenerator mToneGenerator;
    private final String TAG = "AlertHandlerImpl";
    private SharedPreferences mPersistence;
    protected boolean enabled = true;
    private boolean vibrationForInboundCallsEnabled = true;
    private boolean defaultAlertTonesEnabled = true;
    protected boolean isSpeakerPhone = false;
    /**
     * The handler and runnable are kept so that stopSound and a later playAlertToneInternal can
     * cancel a delayed player start before it fires.
     */
    private Handler mAlertToneHandler = null;
    private Runnable mAlertToneRunnable = null;
    /**
     * Set on OutboundEarlyMedia and cleared on Ready. While it is set, OutboundRinging plays no
     * local ringback.
     */
    private boolean earlyMediaDetected = false;

    /**
     * This constant false is the fallback for shouldPlayCallWaitingTone when TelecomManager cannot
     * be queried.
     */
    private final boolean mIsNativeCallOngoing = false;
    private Ringtone ringtone;
    private AudioManagerEvents mAudioManagerEvents;
    private AppRTCAudioManager rtcAudioManager;
    /**
     * Holds the device last chosen through selectAudioDeviceOutput. initAudioRoute prefers it
     * while it is still available, and resetAudioRoute sets it back to NONE.
     */
    private AppRTCAudioManager.AudioDevice userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;

    /**
     * Bound to the main looper. runOnMainThread posts to it from other threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A non-null value marks the ringer receiver as registered by stopRinger. restoreRinger and
     * tearDownAudioController set it back to null.
     */
    private IntentFilter intentFilter = null;

    /**
     * Set by ringerModeReceiver when the ringer mode changes while the receiver is registered.
     * restoreRinger then leaves the ringer mode as it is.
     */
    private boolean ringerModeChangedDuringCall = false;

    /**
     * Holds the device in use when a cellular call started. A non-null value means a cellular
     * interruption is waiting to be undone on IDLE.
     */
    private AppRTCAudioManager.AudioDevice audioDeviceBeforeGSMInterruption = null;

    protected HashSet<AudioManagerEvents> mAudioManagerEventsListeners = new HashSet<AudioManagerEvents>();
    /**
     * Records the most recent selected device other than the speakerphone. It is updated on each
     * device-change event and starts as EARPIECE.
     */
    private AppRTCAudioManager.AudioDevice mSpeakerphoneTogglePreviousDevice = AppRTCAudioManager.AudioDevice.EARPIECE;

    /**
     * Non-null while the cellular call listener is registered. The synchronized register and
     * unregister methods check it, so the listener is never registered twice.
     */
    private TelephonyStatus telephonyStatus = null;
    private final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for RINGER_MODE_CHANGED delivers the current sticky intent straight
            // away. Skipping that intent makes only real changes after registration set the flag.
            if (!isInitialStickyBroadcast()) {
                LogUtils.d(TAG, "BroadcastReceiver Ringer Mode Changed : " + mAudioManager.getRingerMode());
                ringerModeChangedDuringCall = true;
            }
        }
    };
    private final TelephonyStatus.CallStatusListener gsmCallStatusListener =
            new TelephonyStatus.CallStatusListener() {
                @Override
                public void onCallStateChanged(int state) {
                    LogUtils.d(TAG, "GSM Call onCallStateChanged: " + state);
                    // RINGING or OFFHOOK on the cellular side releases Bluetooth for the cellular
                    // call. IDLE restores routing only if an interruption was recorded, so
                    // repeated IDLE events do nothing.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (audioDeviceBeforeGSMInterruption != null) {
                                handleAudioAfterGSMCall();
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            handleAudioForGSMCall();
                            break;
                    }
                }
            };

    /**
     * Run when a non-looping custom tone has finished its last play or failed to start. The hangup
     * path uses it to restore the audio mode after the tone.
     */
    interface MediaPlayerCompleted {
        void onCompleted();
    }

    /**
     * With no custom tone, a 400 ms prompt tone plays at 70% volume and the listener runs at once,
     * without waiting for the tone to end. With a custom tone, it plays once and the listener runs
     * on completion or on failure.
     */
    private void alertHangup(final MediaPlayerCompleted listener) {
        LogUtils.d(TAG, "AlertHangup : " + endedCallAlertToneResourceId);

        if (endedCallAlertToneResourceId == -1) {
            playDefaultTone(ToneGenerator.TONE_PROP_PROMPT, 400, 70);

            if (listener != null) {
                listener.onCompleted();
            }
        } else {
            playAlertTone(endedCallAlertToneResourceId, false, -1, 0, listener);
        }
    }

    /**
     * Created lazily and kept, so every start of rtcAudioManager reuses the same adapter that
     * forwards device changes to onAudioManagerDevicesChanged.
     */
    private AudioManagerEvents getAudioManagerEvents() {
        if (mAudioManagerEvents == null) {

            mAudioManagerEvents = new AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
                                                 Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                    onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
                }
            };
        }
        return mAudioManagerEvents;
    }

    /**
     * Runs on the main thread. If Bluetooth SCO is usable outside a call, the Bluetooth manager is
     * restarted with earpiece as default. NONE is selected when Bluetooth was in use before the
     * interruption, and the earpiece otherwise. The marker is cleared in every case, so later IDLE
     * events do nothing.
     */
    private void handleAudioAfterGSMCall() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "isBluetoothScoAvailableOffCall: " + mAudioManager.isBluetoothScoAvailableOffCall());
                if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                    rtcAudioManager.getAppRTCBluetoothManager().start();
                    rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    LogUtils.d(TAG, "audioDeviceBeforeGSMInterruption: " + audioDeviceBeforeGSMInterruption);
                    if (audioDeviceBeforeGSMInterruption == AppRTCAudioManager.AudioDevice.BLUETOOTH) {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                    } else {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
                audioDeviceBeforeGSMInterruption = null;
            }
        });
    }

    private void handleAudioForGSMCall() {
        // The current device must be recorded before Bluetooth is stopped, because
        // handleAudioAfterGSMCall chooses the restored route from it.
        audioDeviceBeforeGSMInterruption = getSelectedAudioDevice();
        Set<AppRTCAudioManager.AudioDevice> audioDevices = getAvailableAudioDevices();
        if (audioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            rtcAudioManager.getAppRTCBluetoothManager().stop();
        }
    }

    /**
     * Reads the global zen_mode setting. Values 1, 2 and 3 count as Do Not Disturb being on. Any
     * other value, or a missing setting, counts as off.
     */
    private boolean isDnDEnabled() {
        boolean isDndOn = false;

        try {
            int mode = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
            LogUtils.d(TAG, "DnD zenMode : " + mode);
            isDndOn = mode == 1 || mode == 2 || mode == 3;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.w(TAG, "Exception getting DND setting : ", Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return isDndOn;
    }

    /**
     * Returns false if the app's notifications are disabled. It also returns false if the
     * configured calls channel exists with IMPORTANCE_NONE. An empty channel id skips the channel
     * check.
     */
    private boolean isVoIPNotificationEnabled() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isEnabled = notificationManager.areNotificationsEnabled();
        String channelId = EngineFactory.getInstance(context).getCallsNotificationChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice selectedAudioDevice,
                                              final Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {

        LogUtils.d(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", selected: "
                + selectedAudioDevice);

        // The speakerphone is excluded, so this field keeps the device to return to when the
        // speakerphone is turned off again.
        if (selectedAudioDevice != AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
            mSpeakerphoneTogglePreviousDevice = selectedAudioDevice;
        }

        // Fans the event out to every registered listener on the thread the audio manager reports
        // on.
        for (AudioManagerEvents currListener : mAudioManagerEventsListeners) {
            currListener.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices);
        }
    }

    /**
     * @param toneType          The type of tone generated by this ToneGenerator as defined in ToneGenerator class
     * @param durationMs        The tone duration in ms
     * @param audioToRingVolume int from 0-100 (A percentage up to 100).
     */
    protected void playDefaultTone(int toneType, int durationMs, int audioToRingVolume) {
        // Does nothing while disabled. One ToneGenerator is reused, so its volume is fixed when it
        // is created. For example, after a 70% busy tone, a later call-waiting request for 90%
        // still plays at 70% until stopDefaultTone releases the generator. Per ToneGenerator, a
        // negative duration plays until the tone is stopped.
        if (enabled) {
            synchronized (SYNC_TONE_GENERATORS) {
                LogUtils.d(TAG, "playDefaultTone - start tone " + toneType + " with duration " + durationMs + "ms");
                if (mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, audioToRingVolume);
                } else {
                    // Stopping the running tone first makes the new tone replace the old one
                    // rather than overlap it.
                    mToneGenerator.stopTone();
                }
                mToneGenerator.startTone(toneType, durationMs);
            }
        }
    }

    private void playDefaultTone(int toneType) {
        // Two-second variant at 70% volume, used for the connect-error tone.
        playDefaultTone(toneType, 2000, 70);
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline. Elsewhere it is posted, so the caller returns
        // before the work has happened.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Synchronized on this instance together with registerPhoneStateListener, so check-and-set of
     * telephonyStatus cannot interleave.
     */
    private synchronized void unRegisterPhoneStateListener() {
        if (telephonyStatus != null) {
            LogUtils.d(TAG, "unregistering phone state listener...");
            telephonyStatus.unregisterPhoneStateListener();
            telephonyStatus = null;
        }
    }

    /**
     * Initialises the controller with the given context and call service.
     * <br/>
     */
    protected void init(Context context, CallService callService) {
        // Registers as a call-state listener on every call to init.
        this.context = context;
        this.callService = callService;
        callService.registerCallStateListener(this);

        // The audio manager, preferences and tone ids are loaded only the first time, while
        // mAudioManager is still null. Re-running init therefore keeps the values already in
        // memory.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            mPersistence = context.getSharedPreferences("AudioControllerSettings", Context.MODE_PRIVATE);
            inboundCallAlertToneResourceId = readIntValue("inboundCallAlertToneResourceId");
            endedCallAlertToneResourceId = readIntValue("endedCallAlertToneResourceId");
            outboundBusyCallAlertToneResourceId = readIntValue("outboundBusyCallAlertToneResourceId");
            failedCallAlertToneResourceId = readIntValue("failedCallAlertToneResourceId");
            outboundCallAlertToneResourceId = readIntValue("outboundCallAlertToneResourceId");
        }

        // The table is recreated on every init, so any connected-call entries from before are
        // dropped.
        mConnectedCalls = new Hashtable<String, Boolean>();
    }

    /**
     * Called before each custom tone starts. If Bluetooth is available, the current device is
     * reselected. Otherwise the cached speakerphone flag is reapplied.
     */
    protected void applyAudioRouteSettings() {
        LogUtils.d(TAG, "applyAudioRouteSettings");
        Set<AppRTCAudioManager.AudioDevice> availAudioDevices = getAvailableAudioDevices();
        if (availAudioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            AppRTCAudioManager.AudioDevice currentAudioDevice = getSelectedAudioDevice();
            LogUtils.d(TAG, "selected Audio device : " + currentAudioDevice.name());
            selectAudioDeviceOutput(currentAudioDevice);
        } else {
            setSpeakerPhoneOn(isSpeakerPhone);
        }
    }

    /**
     * An IllegalArgumentException from unregistering a receiver that was never registered is
     * swallowed, so this can be called at any time.
     */
    public void clearCallbacks() {
        if (callService != null) {
            callService.unRegisterCallStateListener(this);
        }
        try {
            context.unregisterReceiver(ringerModeReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public Set<AppRTCAudioManager.AudioDevice> getAvailableAudioDevices() {
        // These getters return null until the constructor's main-thread task has created
        // rtcAudioManager.
        return rtcAudioManager != null ? rtcAudioManager.getAudioDevices() : null;
    }

    public String getBluetoothDeviceName() {
        return rtcAudioManager != null ? rtcAudioManager.getAppRTCBluetoothManager().getBluetoothHeadsetName() : null;
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return rtcAudioManager != null ? rtcAudioManager.getSelectedAudioDevice() : null;
    }

    @Override
    public boolean isDefaultAlertTonesEnabled() {
        return defaultAlertTonesEnabled;
    }

    public boolean isSpeakerPhoneOn() {
        // Once the audio manager exists, the system's speakerphone state is reported. The cached
        // flag is used only before init.
        if (mAudioManager != null) {
            LogUtils.d(TAG, "isSpeakerPhoneOn - speakerPhone : " + mAudioManager.isSpeakerphoneOn());
            return mAudioManager.isSpeakerphoneOn();
        }
        return isSpeakerPhone;
    }

    public boolean isUseBluetoothWithoutPermission() {
        return rtcAudioManager != null && rtcAudioManager.getAppRTCBluetoothManager().isUseBluetoothWithoutPermission();
    }

    @Override
    public boolean isVibrationForInboundCallsEnabled() {
        return vibrationForInboundCallsEnabled;
    }

    /**
     * Acts only when at most one call exists, so a second call does not overwrite the state saved
     * for the first. It saves the speakerphone state and then starts rtcAudioManager on the main
     * thread, clearing any pending cellular interruption.
     */
    void keepOldAudioMode() {
        synchronized (SYNC_AUDIO_MODE) {
            if (callService != null && callService.getCalls().size() <= 1) {
                oldSpeakerMode = mAudioManager.isSpeakerphoneOn();

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startRtcAudioManager();
                        audioDeviceBeforeGSMInterruption = null;
                        LogUtils.d(TAG, "keepOldAudioMode oldAudioMode : " + rtcAudioManager.getSavedAudioMode() +
                                " ,  oldSpeakerMode : " + oldSpeakerMode);
                    }
                });
            }
        }
    }

    @Override
    public void muteInboudCallAlertTone() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * The capability, duration, quality and remote-party callbacks are no-ops, because only state
     * changes affect audio.
     */
    @Override
    public void onCallCapabilitiesChanged(Call call) {
    }

    @Override
    public void onCallDurationChanged(Call call, long durationInSeconds) {
    }

    @Override
    public void onCallQualityChanged(Call call, double qualityOfExperience) {
    }

    @Override
    public void onCallRemotePartyChanged(Call call) {
    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates callState) {
        LogUtils.d(TAG, "Call State : " + callState);
        // Recomputed on every state change, overriding setEnable. Sounds are disabled whenever
        // TelecomConnectionServiceImpl.isEnabled returns true.
        enabled = !TelecomConnectionServiceImpl.isEnabled(context);
        switch (callState) {
            case Ready:
                earlyMediaDetected = false;
                break;
            case OutboundRinging:
                // Skipped once early media has been seen. The default ringback tone uses duration
                // -1 and so plays until stopSound.
                if (!earlyMediaDetected) {
                    keepOldAudioMode();
                    if (outboundCallAlertToneResourceId == -1) {
                        playDefaultTone(ToneGenerator.TONE_SUP_RINGTONE, -1, 70);
                    } else {
                        playAlertTone(outboundCallAlertToneResourceId, true, -1, 0, null);
                    }
                }
                break;
            // Remote early media replaces local ringback, so local sounds stop and the flag blocks
            // later ringback for this call.
            case OutboundEarlyMedia:
                keepOldAudioMode();
                earlyMediaDetected = true;
                stopSound();
                break;
            case InboundRinging:
                keepOldAudioMode();
                // When another call is already active, a continuous call-waiting tone at 90% plays
                // instead of the ringtone. startRingerVibration applies its own conditions either
                // way.
                if (shouldPlayCallWaitingTone(call.getUniqueId())) {
                    playDefaultTone(ToneGenerator.TONE_SUP_CALL_WAITING, -1, 90);
                } else {
                    startAlertRing();
                }
                startRingerVibration();
                break;
            case Busy:
                stopSound();
                startAlertBusy();
                break;
            // Ringing stops, audio is routed for the call and cellular monitoring starts. Marking
            // the call connected is what enables the hangup tone when it terminates.
            case Started:
                keepOldAudioMode();
                prepareConnectedCall();
                registerPhoneStateListener();
                mConnectedCalls.put(call.getUniqueId(), Boolean.TRUE);
                break;
            case Terminated:
                stopSound();
                // Put stores Boolean.TRUE, so the identity check holds only for connected calls,
                // and a missing entry gives null. For example, a call rejected while ringing has
                // no entry and restores at once. A connected call first plays the hangup tone and
                // restores only when the tone completes.
                if (mConnectedCalls.get(call.getUniqueId()) == Boolean.TRUE) {
                    alertHangup(new MediaPlayerCompleted() {
                        @Override
                        public void onCompleted() {
                            restoreOldAudioMode();
                        }
                    });
                } else {
                    restoreOldAudioMode();
                }
                // The entry is removed in both branches, so the table holds only calls that have
                // not yet terminated.
                mConnectedCalls.remove(call.getUniqueId());
                break;
            case Error:
                startAlertConnectError();
                break;
            case Hold:
                // While a cellular call is ringing or off-hook, the saved audio mode and
                // speakerphone state are handed back. Bluetooth SCO is then dropped on the main
                // thread so the cellular call can use the headset.
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING ||
                        telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mAudioManager.setMode(rtcAudioManager.getSavedAudioMode());
                    mAudioManager.setSpeakerphoneOn(oldSpeakerMode);

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rtcAudioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                                rtcAudioManager.getAppRTCBluetoothManager().stopScoAudio(true);
                            }
                        }
                    });
                }
                break;
            case Resuming:
                // The call audio mode and cached speakerphone state are reapplied only when no
                // cellular call is active.
                telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    rtcAudioManager.setModeForCall();
                    mAudioManager.setSpeakerphoneOn(isSpeakerPhone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallTransferStatusChanged(Call call, CallStateListener.TransferStatus transferStatus) {
    }

    protected void playAlertTone(int resourceId, boolean looping, int loopCount, int delay, MediaPlayerCompleted listener) {
        LogUtils.d(TAG, "playAlertTone, resourceId : " + resourceId + " , looping : " + looping + ", loopCount : " +
                loopCount + " , startDelay : " + delay);
        // Returns without playing, and without calling the listener, when there is no custom tone
        // or sounds are disabled.
        if ((resourceId == -1) || !enabled) {
            return;
        }

        // If the device is not yet in communication mode, the audio state is saved and call mode
        // is set first, so the tone plays on the call route.
        if (rtcAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            keepOldAudioMode();
            rtcAudioManager.setModeForCall();
        }

        playAlertToneInternal(resourceId, looping, loopCount, delay, listener);
    }

    protected void playAlertToneInternal(int resourceId, boolean looping, final int loopCount, int delay, final MediaPlayerCompleted listener) {
        try {
            // A new player is built for each tone. The voice-communication attributes make it
            // follow the call audio routing.
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "playAlertTone error - what=" + what + ", extra=" + extra);
                    return false;
                }
            });

            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());

            // Loads the tone by its raw resource id through an android.resource URI. prepare()
            // runs synchronously and throws into the catch block if the resource cannot be loaded.
            mPlayer.setDataSource(context.getApplicationContext(),
                    Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
            mPlayer.prepare();

            LogUtils.d(TAG, "playAlertTone - ensuring speakerPhone is set to " + isSpeakerPhone);
            // Routing is applied after prepare and before start, so the first sound already uses
            // the chosen device.
            applyAudioRouteSettings();
            // loopCount matters only when looping is false. A looping player repeats until
            // stopSound releases it.
            if (looping) {
                mPlayer.setLooping(looping);
            } else {
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    int count = 0;

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each completion replays while count is below loopCount. For loopCount 5,
                        // completions one to five restart the player and the sixth releases it,
                        // giving six plays in total. A loopCount of 0 or -1 gives a single play.
                        if (loopCount > 0 && count < loopCount) {
                            count++;

                            // The restart is posted rather than done inside the completion
                            // callback. The null check skips it if stopSound released the player
                            // in between.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPlayer != null) {
                                        mPlayer.seekTo(0);
                                        mPlayer.start();
                                    }
                                }
                            }, 0);
                        } else {
                            if (mPlayer != null) {
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                            // The listener runs only after the last play, which is what lets the
                            // hangup path restore audio after the tone.
                            if (listener != null) {
                                listener.onCompleted();
                            }
                        }
                    }
                });
            }

            // A positive delay defers the start through the stored handler, so stopSound can
            // cancel it.
            if (delay > 0) {
                mAlertToneHandler = new Handler();
                mAlertToneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer != null) {
                            mPlayer.start();
                        }
                    }
                };

                mAlertToneHandler.postDelayed(mAlertToneRunnable, delay);
            } else {
                // With no delay, any earlier pending start is cancelled first, so an older delayed
                // start cannot fire on this new player.
                if (mAlertToneHandler != null && mAlertToneRunnable != null) {
                    mAlertToneHandler.removeCallbacks(mAlertToneRunnable);
                }

                mAlertToneHandler = null;
                mAlertToneRunnable = null;

                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "playAlertTone - exception occurred: ", Log.getStackTraceString(ex));
            // The listener still runs on failure, for example when the resource is missing, so the
            // hangup path still restores the audio mode.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    public void prepareConnectedCall() {
        LogUtils.d(TAG, "prepareConnectedCall");
        // Ringback, ringtone and vibration stop before switching to call mode and choosing the
        // route.
        stopSound();

        if (rtcAudioManager != null) {
            rtcAudioManager.setModeForCall();
            initAudioRoute();
        }
    }

    public int readIntValue(String value) {
        // Absent keys read as -1, which the tone methods treat as no custom tone.
        return mPersistence.getInt(value, -1);
    }

    public void refreshAudioDevicesList() {
        if (rtcAudioManager != null) {
            rtcAudioManager.updateAudioDeviceState();
        }
    }

    public void registerAudioManagerEventsListener(AudioManagerEvents listener) {
        // The listeners are held in a HashSet, so registering the same listener twice has no
        // effect.
        mAudioManagerEventsListeners.add(listener);
    }

    public void registerBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents listener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().registerBluetoothEventsListener(listener);
        }
    }

    synchronized void registerPhoneStateListener() {
        // Registers at most once until unRegisterPhoneStateListener clears the field.
        if (telephonyStatus == null) {
            LogUtils.d(TAG, "registering phone state listener...");
            telephonyStatus = new TelephonyStatus(context);
            telephonyStatus.registerPhoneStateListener(gsmCallStatusListener);
        }
    }

    /**
     * Routing returns to earpiece-default and the manager is stopped. The user's choice and the
     * speakerphone flag are cleared so the next call starts fresh.
     */
    public void resetAudioRoute() {
        if (rtcAudioManager != null) {
            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
            stopRtcAudioManager();
        }
        userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
        isSpeakerPhone = false;
    }

    protected void restoreOldAudioMode() {
        LogUtils.d(TAG, "restoreOldAudioMode");
        // Does nothing while disabled.
        if (enabled) {
            synchronized (SYNC_AUDIO_MODE) {
                if (callService != null) {
                    List<Call> calls = callService.getCalls();

                    // Resets only when no calls remain or the single remaining call is Terminated.
                    // For example, with two calls listed, ending one leaves the route alone. Once
                    // the list holds one Terminated call, the route is reset.
                    if (calls.size() <= 1) {
                        Call call = calls.size() == 1 ? calls.get(0) : null;

                        if (call == null || call.getCallState() == Call.CallStates.Terminated) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetAudioRoute();
                                    audioDeviceBeforeGSMInterruption = null;
                                }
                            });
                            // This runs on the calling thread, while the route reset may still be
                            // queued on the main thread.
                            unRegisterPhoneStateListener();
                        }
                    }
                }
            }
        }
    }

    protected void restoreRinger() {
        LogUtils.d(TAG, "restoreRinger");
        // Acts only if stopRinger saved a mode earlier.
        if (mAudioManager != null && oldRingerMode != -1) {
            //Restore the ringer mode only if all calls are terminated
            for (Call call : callService.getCalls()) {
                if (call.getCallState() != Call.CallStates.Terminated) {
                    LogUtils.d(TAG, "not terminated");
                    //At least one call is still active, therefore we do not restore the ringer mode!
                    return;
                }
            }
            //The ringer-mode-changed broadcast receiver is no longer necessary
            try {
                context.unregisterReceiver(ringerModeReceiver);
            } catch (IllegalArgumentException ex) {
                //TODO: log that the receiver for the ringer mode has not been registered
            }
            intentFilter = null;

            if (!ringerModeChangedDuringCall) { //only set back to oldRingerMode, if the mode has not been manually changed

                boolean isDndAccessGranted = true;
                // Setting or leaving silent mode needs notification policy access. That access is
                // checked only when the saved or current ringer mode is silent, and otherwise it
                // is assumed.
                if ((rtcAudioManager != null && rtcAudioManager.getSavedRingerMode() ==
                        AudioManager.RINGER_MODE_SILENT) || mAudioManager.getRingerMode() ==
                        AudioManager.RINGER_MODE_SILENT) {
                    isDndAccessGranted = ((NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE)).
                            isNotificationPolicyAccessGranted();
                }

                if (isDndAccessGranted) {
                    mAudioManager.setRingerMode(oldRingerMode);
                    LogUtils.d(TAG, "Restored ringer mode to : " + oldRingerMode);
                } else {
                    LogUtils.d(TAG, "Cannot restore ringer mode to : " + oldRingerMode);
                }
            }
            // Cleared whether or not the mode was restored, so the next stopRinger saves a fresh
            // mode.
            oldRingerMode = -1;
        }
    }

    public void selectAudioDeviceOutput(final AppRTCAudioManager.AudioDevice audioDevice) {
        // Without rtcAudioManager the request is ignored.
        if (rtcAudioManager != null) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    Set<AppRTCAudioManager.AudioDevice> availableAudioDevices = getAvailableAudioDevices();
                    // A device that is not currently available is ignored, and the previous
                    // selection stays. An available device is recorded as the user's choice, which
                    // initAudioRoute prefers later.
                    if (availableAudioDevices.contains(audioDevice)) {
                        userSelectedAudioDevice = audioDevice;
                        // Earpiece, Bluetooth and wired headset clear the speakerphone flag with
                        // earpiece as default. Speakerphone sets the flag and its own default. Any
                        // other available value is recorded, but nothing is selected.
                        switch (audioDevice) {
                            case EARPIECE:
                            case BLUETOOTH:
                            case WIRED_HEADSET:
                                isSpeakerPhone = false;
                                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                                rtcAudioManager.selectAudioDevice(audioDevice);

                                break;
                            case SPEAKER_PHONE:
                                isSpeakerPhone = true;
                                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                                rtcAudioManager.selectAudioDevice(audioDevice);

                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setDefaultAlertTonesEnabled(boolean defaultAlertTonesEnabled) {
        this.defaultAlertTonesEnabled = defaultAlertTonesEnabled;
    }

    @Override
    public void setEnable(boolean enable) {
        // onCallStateChanged recomputes this on the next state change.
        enabled = enable;
    }

    /**
     * Each tone setter updates its field and persists the id, so the next fresh init loads it.
     * Passing -1 returns that alert to its built-in tone.
     */
    @Override
    public void setEndedCallAlertToneResourceId(int resourceId) {
        endedCallAlertToneResourceId = resourceId;
        writeIntValue("endedCallAlertToneResourceId", resourceId);
    }

    @Override
    public void setFailedCallAlertToneResourceId(int resourceId) {
        failedCallAlertToneResourceId = resourceId;
        writeIntValue("failedCallAlertToneResourceId", resourceId);
    }

    @Override
    public void setInboundCallAlertToneResourceId(int resourceId) {
        inboundCallAlertToneResourceId = resourceId;
        writeIntValue("inboundCallAlertToneResourceId", resourceId);
    }

    @Override
    public void setOutboundBusyCallAlertToneResourceId(int resourceId) {
        outboundBusyCallAlertToneResourceId = resourceId;
        writeIntValue("outboundBusyCallAlertToneResourceId", resourceId);
    }

    @Override
    public void setOutboundCallAlertToneResourceId(int resourceId) {
        outboundCallAlertToneResourceId = resourceId;
        writeIntValue("outboundCallAlertToneResourceId", resourceId);
    }

    public void setSpeakerPhoneOn(final boolean on) {
        if (rtcAudioManager != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The condition assigns on to isSpeakerPhone and then branches on it, so the
                    // cached flag changes on the main thread along with the route. Without
                    // rtcAudioManager only a warning is logged and the flag stays unchanged.
                    if (isSpeakerPhone = on) {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
            });
        } else {
            LogUtils.w(TAG, "setSpeakerPhoneOn - cannot set speakerphone to " + on + ", rtcAudioManager not initialized!");
        }
    }

    public void setUseBluetoothWithoutPermission(boolean useBluetoothWithoutPermission) {
        // The static value is updated even without rtcAudioManager, so startRtcAudioManager
        // applies it later.
        AudioController.useBluetoothWithoutPermission = useBluetoothWithoutPermission;
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().setUseBluetoothWithoutPermission(useBluetoothWithoutPermission);
        }
    }

    @Override
    public void setVibrationForInboundCallsEnabled(boolean vibrationForInboundCallsEnabled) {
        this.vibrationForInboundCallsEnabled = vibrationForInboundCallsEnabled;
    }

    protected boolean shouldPlayCallWaitingTone(String uniqueId) {
        boolean isNativeCallOngoing = mIsNativeCallOngoing;

        // A result of 0 is PERMISSION_GRANTED. Without the permission or without TelecomManager,
        // the check falls back to false.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == 0) {
            TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (manager != null) {
                isNativeCallOngoing = manager.isInCall();
                LogUtils.d(TAG, "shouldPlayCallWaitingTone - call ongoing?: " + isNativeCallOngoing);
            } else {
                LogUtils.w(TAG,
                        "shouldPlayCallWaitingTone - cannot check for ongoing calls, cannot access TelecomManager!");
                //isNativeCallOngoing set to previous default value
            }
        } else {
            LogUtils.w(TAG,
                    "shouldPlayCallWaitingTone - cannot check for ongoing calls, permission READ_PHONE_STATE has not been granted!");
            //isNativeCallOngoing set to previous default value
        }

        // An ongoing cellular call alone is enough. Otherwise there must be more than one call,
        // and no call other than this one may be ending. For example, [A active, B ringing]
        // returns true for B, and [A Disconnecting, B ringing] returns false. A single call
        // returns false.
        boolean playCallWaitingTone = isNativeCallOngoing;
        if (!playCallWaitingTone) {
            List<Call> calls = callService.getCalls();
            if (calls.size() > 1) {
                playCallWaitingTone = true;
                for (Call currCall : calls) {
                    if (TextUtils.equals(uniqueId, currCall.getUniqueId())) {
                        continue;
                    }

                    if (currCall.getCallState() == Call.CallStates.Disconnecting ||
                            currCall.getCallState() == Call.CallStates.Disconnected ||
                            currCall.getCallState() == Call.CallStates.Declining ||
                            currCall.getCallState() == Call.CallStates.Declined ||
                            currCall.getCallState() == Call.CallStates.Failed ||
                            currCall.getCallState() == Call.CallStates.Terminated) {
                        //another call is ending, so no call waiting tone
                        playCallWaitingTone = false;
                    }
                }
            }
        }
        return playCallWaitingTone;
    }

    public void startAlertBusy() {
        LogUtils.d(TAG, "StartAlertBusy");
        // The default busy tone plays until stopped. A custom busy tone plays once and then
        // repeats five more times.
        if (outboundBusyCallAlertToneResourceId == -1) {
            playDefaultTone(ToneGenerator.TONE_SUP_BUSY, -1, 70);
        } else {
            playAlertTone(outboundBusyCallAlertToneResourceId, false, 5,
                    0, null);
        }
    }

    public void startAlertConnectError() {
        LogUtils.d(TAG, "StartAlertConnectError : ");
        // The default error tone lasts two seconds. A custom error tone is set to loop, so it
        // plays until stopSound.
        if (failedCallAlertToneResourceId == -1) {
            playDefaultTone(ToneGenerator.TONE_SUP_ERROR);
        } else {
            playAlertTone(failedCallAlertToneResourceId, true, 5,
                    0, null);
        }
    }

    void startAlertRing() {
        LogUtils.d(TAG, "StartAlertRing");
        // Uses the system's default ringtone when no custom tone is set. The Ringtone is stored
        // even when it is not played, so stopSound and mute can stop it.
        if (inboundCallAlertToneResourceId == -1) {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE));
        } else {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + inboundCallAlertToneResourceId));
        }
        // Plays only when sounds are enabled, Do Not Disturb is off and call notifications are
        // allowed.
        if (enabled && !isDnDEnabled() && isVoIPNotificationEnabled()) {
            ringtone.play();
        }
    }

    void startRingerVibration() {
        LogUtils.d(TAG, "startRingerVibration()");
        int ringerMode = mAudioManager.getRingerMode();

        // Vibrates only in normal or vibrate ringer mode and under the same Do Not Disturb,
        // notification and enabled checks as the ringtone, plus the vibration setting.
        if ((ringerMode == AudioManager.RINGER_MODE_NORMAL || ringerMode == AudioManager.RINGER_MODE_VIBRATE) &&
                !isDnDEnabled() && isVoIPNotificationEnabled() && enabled && vibrationForInboundCallsEnabled) {

            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                // The pattern means no delay, one second on and one second off. Repeat index 1
                // loops from the on segment until cancel is called.
                long[] pattern = {0, 1000, 1000};
                mVibrator.vibrate(pattern, 1);
            }
        }
    }

    public void startRtcAudioManager() {
        if (rtcAudioManager != null) {
            // The shared Bluetooth flag is applied before start, so the manager starts with it.
            rtcAudioManager.getAppRTCBluetoothManager().setUseBluetoothWithoutPermission(useBluetoothWithoutPermission);
            rtcAudioManager.start(getAudioManagerEvents());
        }
    }

    /**
     * Releasing the generator lets the next playDefaultTone create a new one with its own volume.
     */
    protected void stopDefaultTone() {
        synchronized (SYNC_TONE_GENERATORS) {
            if (mToneGenerator != null) {
                LogUtils.d(TAG, "stopDefaultTone");
                mToneGenerator.stopTone();
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    protected void stopRinger() {
        // The current mode is saved only once. Normal ringing is downgraded to vibrate.
        if (mAudioManager != null && oldRingerMode == -1) {
            //first store the current ringer-mode.
            oldRingerMode = mAudioManager.getRingerMode();
            if (oldRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                //If the ringer-mode was set to RINGER_MODE_NORMAL, switch it to RINGER_MODE_VIBRATE first.
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            //register a broadcast-receiver that notifies in case the user manually changes the ringer-mode.
            if (intentFilter == null) {
                // The receiver is registered once and the manual-change flag reset. The sticky
                // broadcast delivered on registration is ignored by the receiver.
                intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                context.registerReceiver(ringerModeReceiver, intentFilter);
                ringerModeChangedDuringCall = false;
            }
        }
    }

    public void stopRtcAudioManager() {
        if (rtcAudioManager != null) {
            rtcAudioManager.stop();
        }
    }

    public void stopSound() {
        LogUtils.d(TAG, "StopSound");
        // A pending delayed start is cancelled first, so the player cannot start after being
        // released.
        if (mAlertToneHandler != null && mAlertToneRunnable != null) {
            mAlertToneHandler.removeCallbacks(mAlertToneRunnable);
        }
        // The player is stopped if playing, and released in any case.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (ringtone != null) {
            LogUtils.d(TAG, "ringtone not null and : " + ringtone.isPlaying());
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }

        // The vibrator is fetched again here, so vibration is cancelled even if this instance
        // never started it.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.cancel();
        }

        // The tone generator is released as well as stopped, so the next default tone builds a new
        // one.
        stopDefaultTone();
    }

    /**
     * After teardown the context and managers are null, so init must run again before further use.
     * Because mAudioManager is null again, init then reloads the tone ids.
     */
    public void tearDownAudioController() {
        clearCallbacks();
        unRegisterPhoneStateListener();
        intentFilter = null;
        context = null;
        callService = null;
        mAudioManager = null;
    }

    public void unRegisterAudioDevicesListener(AudioManagerEvents listener) {
        // Removing a listener that was never registered has no effect.
        mAudioManagerEventsListeners.remove(listener);
    }

    public void unRegisterBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents listener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().unRegisterBluetoothEventsListener(listener);
        }
    }

    public void writeIntValue(String key, int alertTone) {
        SharedPreferences.Editor def = mPersistence.edit();
        def.putInt(key, alertTone);
        // apply() writes to disk in the background, while the in-memory preferences update at
        // once.
        def.apply();
    }

    /**
     * The route is chosen in order of priority. A still-available user choice comes first, then
     * Bluetooth, then the cached speakerphone flag, then earpiece-default with NONE selected. For
     * example, a user who chose the speakerphone stays on it even after a Bluetooth headset
     * connects.
     */
    public void initAudioRoute() {
        if (rtcAudioManager != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Set<AppRTCAudioManager.AudioDevice> audioDevices = rtcAudioManager.getAudioDevices();
                    if (userSelectedAudioDevice != AppRTCAudioManager.AudioDevice.NONE
                            && audioDevices.contains(userSelectedAudioDevice)) {
                        if (userSelectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        }
                        rtcAudioManager.selectAudioDevice(userSelectedAudioDevice);
                    } else if (audioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                    } else if (isSpeakerPhone) {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                    }
                }
            });
        }
    }

    /**
     * Leaves everything uninitialized. rtcAudioManager is created only by the two-argument
     * constructor, so with this one the routing methods that check for it do nothing.
     */
    public AudioController() {
    }

    public AudioController(Context context, CallService callService) {
        // init runs synchronously. Creating rtcAudioManager is posted when the constructor runs
        // off the main thread, so its getters return null until that task has run.
        init(context, callService);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rtcAudioManager = AppRTCAudioManager.create(context.getApplicationContext());
                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        });
    }
}
