/*
 * Routes call-style audio between the built-in speaker, a wired headset and a Bluetooth headset,
 * and can let the proximity sensor switch the speaker. Broadcast receivers and the Bluetooth
 * helper's callbacks update shared flags for the wired headset, the Bluetooth headset, SCO audio
 * and the forced speaker. Headset and SCO changes then feed into setSpeakerOn,
 * notifySpeakerListeners and updateSensorRegistration, which registers the proximity listener only
 * when no headset is in use and the speaker is not forced on. Callers construct it, call start to
 * register receivers and begin the Bluetooth profile connection, and must later call stop. stop
 * unregisters those receivers, clears all listeners and restores the normal audio mode when
 * Bluetooth was enabled.
 */
package com.belrazo.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MXAudioManager {
    private static final String TAG = "MXAudioManager";

    private final Context context;
    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private final TelephonyManager telephonyManager;
    private final MXBluetoothManager bluetoothManager;

    /**
     * Fixed at construction. When false, the headset callbacks never start or stop SCO and the
     * audio mode is left alone, though headset connection is still tracked.
     */
    private final boolean bluetoothEnabled;
    /**
     * When false, setSensorEventListener ignores every call, so sensorListener stays null and the
     * sensor is never registered.
     */
    private final boolean proximityEnabled;

    private final List<SpeakerStateListener> speakerStateListeners = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * Outside listener that receives forwarded proximity events; proximityListener is registered
     * with the sensor only while this is non-null.
     */
    private SensorEventListener sensorListener;

    private AudioFocusRequest focusRequest;
    private AudioAttributes audioAttributes;

    private boolean sensorRegistered = false;
    /**
     * Last seen telephony call state, seeded by start and compared by telephonyStateReceiver to
     * detect a call ending.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private boolean wiredHeadsetOn = false;
    private boolean bluetoothHeadsetConnected = false;
    private boolean scoAudioConnected = false;
    private boolean proximityNear = false;
    /**
     * Tri-state override set by forceSpeakerOn: null means no override, so proximity may drive the
     * speaker, while TRUE or FALSE pins it. It is cleared when a wired headset is plugged in, when
     * SCO connects, and by stop.
     */
    private Boolean forcedSpeakerOn = null;
    private OnMXAudioStateListener audioStateListener = null;


    private final BroadcastReceiver telephonyStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                return;
            }

            // If phone call enter 'idle' state we must set bluetooth SCO audio state again
            int newState = telephonyManager.getCallState();
            // Only a move from a non-idle state back to idle with SCO still up re-enables SCO
            // routing. For example, OFFHOOK then IDLE with scoAudioConnected true calls
            // setBluetoothScoOn(true), whereas IDLE followed by IDLE does nothing.
            if (newState == TelephonyManager.CALL_STATE_IDLE
                    && callState != TelephonyManager.CALL_STATE_IDLE
                    && scoAudioConnected) {
                audioManager.setBluetoothScoOn(true);
            }
            // Stored after the comparison so the next broadcast is compared against this state.
            callState = newState;
        }
    };

    /** Receiver which handle changes in wired headset availability. */
    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!Intent.ACTION_HEADSET_PLUG.equals(action)) {
                return;
            }

            // The plug extra is 1 when plugged and 0 when unplugged; a missing extra defaults to 0
            // and counts as unplugged.
            final int state = intent.getIntExtra("state", 0);

            Log.d(TAG, "wired headset(name=" + intent.getStringExtra("name") + ", microphone=" + intent.getIntExtra("microphone", 0) + ") plugged state update to " + state);

            wiredHeadsetOn = (state == 1);

            if (wiredHeadsetOn) {
                Log.d(TAG, "wired headset plugged");

                // Plugging in drops any forced-speaker override and routes audio off the speaker.
                // Unplugging switches no route; it only notifies listeners and re-evaluates the
                // sensor.
                forcedSpeakerOn = null;
                setSpeakerOn(false);
            }

            // Runs on both plug and unplug, so listeners hear the current speaker state. After an
            // unplug the proximity listener can be registered again if a sensor listener is set.
            notifySpeakerListeners();
            updateSensorRegistration();
        }
    };


    private final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (sensorListener != null) {
                sensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensorListener == null) {
                return;
            }
            if (Sensor.TYPE_PROXIMITY != event.sensor.getType()) {
                return;
            }

            // Ignore proximity sensor while speakerphone has forced on
            // Ignore proximity sensor while bluetooth headset connected
            // Ignore proximity sensor while wired headset plugged
            if (forcedSpeakerOn != null || wiredHeadsetOn || bluetoothHeadsetConnected) {
                return;
            }

            if (!shouldListenProximity()) {
                return;
            }

            // The value is either the distance in cm or a qualitative value of either "near" or "far".
            float[] values = event.values;

            // Only a reading of exactly 0 counts as near. For example, 0.0 turns the speaker off
            // and 5.0 turns it on.
            proximityNear = (values[0] == 0);

            Log.d(TAG, "Proximity near: {}", proximityNear);

            // Turn off speakerphone when the distance is "near"
            setSpeakerOn(!proximityNear);

            // The outside listener gets the event only after the speaker has been switched, so it
            // sees the updated route.
            sensorListener.onSensorChanged(event);
        }
    };

    /**
     * Receives the speakerphone state read back from AudioManager after each change, not the value
     * that was requested.
     */
    public interface SpeakerStateListener {
        void onSpeakerStateUpdated(boolean speakerOn);
    }

    /**
     * Receives AudioManager.SCO_AUDIO_STATE_CONNECTED or SCO_AUDIO_STATE_DISCONNECTED whenever the
     * Bluetooth helper reports an SCO change.
     */
    public interface OnMXAudioStateListener {
        void onScoAudioStateUpdated(int state);
    }

    /**
     * Listens for Bluetooth headset connected or disconnected.
     */
    private final MXBluetoothManager.HeadSetStateListener headSetStateListener = new MXBluetoothManager.HeadSetStateListener() {
        @Override
        public void onConnected() {
            Log.d(TAG, "Bluetooth HeadSet connected");
            // Repeated connect reports are ignored, so SCO start is scheduled only once per
            // connection.
            if (bluetoothHeadsetConnected) {
                return;
            }
            bluetoothHeadsetConnected = true;
            // With Bluetooth enabled, the speaker is switched off at once and SCO is started 800
            // ms later on the handler's thread.
            if (bluetoothEnabled) {
                // Turn off speakerphone while bluetooth headset connected
                setSpeakerOn(false);

                // We start bluetooth sco audio connection here
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "startBluetoothSco...");
                        audioManager.startBluetoothSco();
                    }
                }, 800);
            }

            updateSensorRegistration();
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Bluetooth HeadSet disconnected");
            // A disconnect without a prior connect is ignored.
            if (!bluetoothHeadsetConnected) {
                return;
            }

            bluetoothHeadsetConnected = false;
            // SCO is treated as gone together with the headset, without waiting for the SCO
            // broadcast.
            scoAudioConnected = false;

            if (bluetoothEnabled) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }

            // This only notifies listeners; no route is switched here, so the speaker stays as it
            // was.
            notifySpeakerListeners();

            updateSensorRegistration();
        }
    };

    /**
     * Listens for Bluetooth SCO audio connected or disconnected.
     */
    private final MXBluetoothManager.ScoAudioStateListener scoAudioStateListener = new MXBluetoothManager.ScoAudioStateListener() {
        @Override
        public void onConnected() {
            Log.d(TAG, "Bluetooth SCO audio connected");
            scoAudioConnected = true;

            // Force speaker phone off
            forcedSpeakerOn = null;
            setSpeakerOn(false);
            audioManager.setBluetoothScoOn(true);

            if (audioStateListener != null) {
                audioStateListener.onScoAudioStateUpdated(AudioManager.SCO_AUDIO_STATE_CONNECTED);
            }

            notifySpeakerListeners();
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Bluetooth SCO audio disconnected");
            // A disconnect does not turn the speaker back on or restart SCO; it only records the
            // state and informs listeners.
            scoAudioConnected = false;

            if (audioStateListener != null) {
                audioStateListener.onScoAudioStateUpdated(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            }

            notifySpeakerListeners();
        }
    };


    /**
     * Gets the system services and the default proximity sensor, creates the Bluetooth helper and
     * turns the speaker off; no receiver is registered until start. The SCO listener is passed to
     * the helper only when Bluetooth is enabled, and only then is the mode switched to
     * MODE_IN_COMMUNICATION, right away.
     */
    public MXAudioManager(Context context,
                          boolean bluetoothEnabled,
                          boolean proximityEnabled) {
        this.context = context;

        this.bluetoothEnabled = bluetoothEnabled;
        this.proximityEnabled = proximityEnabled;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } else {
            proximitySensor = null;
        }

        if (bluetoothEnabled) {
            bluetoothManager = new MXBluetoothManager(context, headSetStateListener, scoAudioStateListener);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            bluetoothManager = new MXBluetoothManager(context, headSetStateListener, null);
        }

        // Voice-communication speech attributes, reused by every focus request.
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        // Make sure default is speaker phone off
        setSpeakerOn(false);
    }

    /**
     * Releases the request last built by requestAudioFocus. The listener argument is not used, and
     * nothing happens if no request was made or stop has cleared it.
     */
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        Log.d(TAG, "abandonAudioFocus()");

        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
    }

    public void addSpeakerStateListener(SpeakerStateListener listener) {
        // The equals-based check keeps each listener at most once, so adding the same listener
        // twice still notifies it only once.
        if (speakerStateListeners.indexOf(listener) == -1) {
            speakerStateListeners.add(listener);
        }
    }

    /**
     * Forcing on tears down an active SCO link before enabling the speaker. Forcing off restarts
     * SCO when a Bluetooth headset is connected, then disables the speaker. Either override stops
     * proximity from switching the speaker until it is cleared. Sensor registration is
     * re-evaluated afterwards: forced on unregisters the sensor, while forced off may leave it
     * registered.
     */
    public void forceSpeakerOn(boolean forced) {
        Log.d(TAG, "forceSpeakerOn: " + forced);
        if (forced) {
            if (scoAudioConnected) {
                Log.d(TAG, "forceSpeakerOn: setBluetoothScoOn false");
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else {
            if (bluetoothEnabled && bluetoothHeadsetConnected) {
                Log.d(TAG, "forceSpeakerOn: startBluetoothSco...");
                audioManager.startBluetoothSco();
            }
        }

        this.forcedSpeakerOn = forced;
        this.setSpeakerOn(forced);

        updateSensorRegistration();
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Reads the real speakerphone state once and loops over a copy, so a listener may add or
     * remove listeners during its callback.
     */
    public void notifySpeakerListeners() {
        Log.d(TAG, "notifySpeakerListeners: mSpeakerStateListeners={}", speakerStateListeners);

        final boolean enabled = audioManager.isSpeakerphoneOn();
        for (SpeakerStateListener listener : new ArrayList<>(speakerStateListeners)) {
            listener.onSpeakerStateUpdated(enabled);
        }
    }

    public void removeSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.remove(listener);
    }

    /**
     * Builds a new transient-gain request on every call, replacing the one that abandonAudioFocus
     * releases. A delayed grant returns false here and is reported later through the listener.
     */
    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        Log.d(TAG, "requestAudioFocus()");

        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(listener)
                .build();
        return audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void setOnMXAudioStateListener(OnMXAudioStateListener listener) {
        this.audioStateListener = listener;
    }

    /**
     * Ignored when proximity is disabled or there is no sensor. A non-null listener leads to
     * registration 800 ms later, checked against the state at that moment, so a listener cleared
     * within those 800 ms is never registered. A null listener takes effect at once, so
     * proximityListener stops forwarding events immediately.
     */
    public void setSensorEventListener(SensorEventListener listener) {
        if (!proximityEnabled) {
            return;
        }

        if (proximitySensor == null) {
            return;
        }

        sensorListener = listener;

        if (listener != null) {
            // Delay the registration a while
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSensorRegistration();
                }
            }, 800);
        } else {
            updateSensorRegistration();
        }
    }

    /**
     * Reads the wired-headset and call state from the system before registering receivers, so the
     * first broadcast is compared against current values. isIncomingCall is not used. Must be
     * paired with stop, which unregisters both receivers.
     */
    public void start(boolean isIncomingCall) {
        Log.d(TAG, "start...");

        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        callState = telephonyManager.getCallState();

        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        context.registerReceiver(telephonyStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Initialize bluetooth manager
        if (bluetoothManager != null) {
            bluetoothManager.connect();
        }
    }

    /**
     * Listeners are cleared first, so the later setSpeakerOn(false) notifies nobody.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * stop must follow start.
     */
    public void stop() {
        Log.d(TAG, "stop...");

        focusRequest = null;

        speakerStateListeners.clear();
        audioStateListener = null;
        wiredHeadsetOn = false;

        // Deactivate bluetooth SCO audio, release bluetooth headset profile
        context.unregisterReceiver(wiredHeadsetReceiver); // Deactivate wired headset receiver
        context.unregisterReceiver(telephonyStateReceiver);
        if (bluetoothManager != null) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();

            bluetoothManager.release();

            // The flags are reset here by hand because release itself calls no listener.
            scoAudioConnected = false;
            bluetoothHeadsetConnected = false;
        }

        forcedSpeakerOn = null;

        // Turn off speaker phone
        setSpeakerOn(false);

        // Disable proximity sensor
        sensorListener = null;
        // With sensorListener null, proximityListener ignores any further events.
        updateSensorRegistration();

        if (bluetoothEnabled) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * True only when the speaker is not forced on and no headset is in use. A forced-off override
     * still counts as listenable.
     */
    private boolean shouldListenProximity() {
        return !(Boolean.TRUE.equals(forcedSpeakerOn)) && !bluetoothHeadsetConnected && !wiredHeadsetOn;
    }

    private void setSpeakerOn(boolean enable) {
        Log.d(TAG, "setSpeakerOn: " + enable);

        // Writes only when the state actually changes, but listeners are notified on every call,
        // so a no-op request still reports the current state.
        if (audioManager.isSpeakerphoneOn() != enable) {
            audioManager.setSpeakerphoneOn(enable);
        }

        notifySpeakerListeners();
    }

    /**
     * Moves between the registered and unregistered states tracked by sensorRegistered, doing
     * nothing if already in the target state. Registering also needs a non-null sensorListener,
     * and the sampling period of 400000 microseconds asks for about 0.4 s between events.
     * Unregistering resets proximityNear so an old near reading does not outlive the registration.
     */
    private void updateSensorRegistration() {
        if (sensorManager == null || proximitySensor == null) {
            return;
        }

        // Enable proximity listener only while speakerphone is not forced on and no headset is connected
        if (shouldListenProximity()) {
            if (sensorRegistered) {
                return;
            }

            if (sensorListener == null) {
                return;
            }

            Log.d(TAG, "register sensor event listener");

            // Keeps the return value, so a refused registration is tried again on the next call.
            sensorRegistered = sensorManager.registerListener(proximityListener, proximitySensor, 400000);
        } else {
            if (!sensorRegistered) {
                return;
            }

            Log.d(TAG, "unregister sensor event listener");

            sensorManager.unregisterListener(proximityListener);
            sensorRegistered = false;
            proximityNear = false;
        }
    }
}
