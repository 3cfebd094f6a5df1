// Stand-in for the engine SDK's call audio routing manager (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk.audiohandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A plain form over AudioManager: it knows which outputs exist (speaker, earpiece, wired headset,
 * Bluetooth headset), picks one (the user's choice if available, else a headset, else the default
 * device), switches the speaker and Bluetooth SCO to match, and tells its listener when the choice
 * or the set of outputs changes.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    private final Context context;
    private final AudioManager audioManager;
    private final AppRTCBluetoothManager bluetoothManager;
    private AudioManagerEvents audioManagerEvents;
    private boolean running;
    private boolean hasWiredHeadset;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private int savedRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private boolean savedIsSpeakerPhoneOn;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice userSelectedAudioDevice = AudioDevice.NONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new HashSet<>();

    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothManager = new AppRTCBluetoothManager(context, this, audioManager);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public AppRTCBluetoothManager getAppRTCBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * Takes over call audio: remembers the audio mode, ringer mode and speaker state to hand back
     * later, watches headsets and picks the output. Starting again while running does nothing.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            return;
        }
        this.audioManagerEvents = audioManagerEvents;
        running = true;
        savedAudioMode = audioManager.getMode();
        savedRingerMode = audioManager.getRingerMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        userSelectedAudioDevice = AudioDevice.NONE;
        selectedAudioDevice = AudioDevice.NONE;
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        bluetoothManager.start();
        updateAudioDeviceState();
    }

    /** Gives call audio back: Bluetooth off, the speaker state restored, no more listener calls. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(wiredHeadsetReceiver);
        bluetoothManager.stop();
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManagerEvents = null;
    }

    public int getSavedAudioMode() {
        return savedAudioMode;
    }

    public int getSavedRingerMode() {
        return savedRingerMode;
    }

    /** Puts the audio system in communication mode for a VoIP call. */
    public void setModeForCall() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /** The device used when nothing better is chosen: the speaker, or the earpiece if the device has one. */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        } else if (defaultDevice == AudioDevice.SPEAKER_PHONE || defaultDevice == AudioDevice.EARPIECE) {
            defaultAudioDevice = defaultDevice;
        }
        updateAudioDeviceState();
    }

    /** The user's choice; NONE leaves the choice to this manager. An unavailable device is ignored. */
    public void selectAudioDevice(AudioDevice device) {
        if (device == AudioDevice.NONE || audioDevices.contains(device)) {
            userSelectedAudioDevice = device;
        }
        updateAudioDeviceState();
    }

    public Set<AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(new HashSet<>(audioDevices));
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Works out the outputs on offer and the one to use, applies it, and reports any change. */
    public void updateAudioDeviceState() {
        Set<AudioDevice> newAudioDevices = new HashSet<>();
        newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            newAudioDevices.add(AudioDevice.EARPIECE);
        }
        if (bluetoothManager.isHeadsetAvailable()) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }
        boolean devicesChanged = !newAudioDevices.equals(audioDevices);
        audioDevices = newAudioDevices;

        if (userSelectedAudioDevice != AudioDevice.NONE && !audioDevices.contains(userSelectedAudioDevice)) {
            userSelectedAudioDevice = AudioDevice.NONE;
        }
        AudioDevice newDevice;
        if (userSelectedAudioDevice != AudioDevice.NONE) {
            newDevice = userSelectedAudioDevice;
        } else if (audioDevices.contains(AudioDevice.BLUETOOTH)) {
            newDevice = AudioDevice.BLUETOOTH;
        } else if (audioDevices.contains(AudioDevice.WIRED_HEADSET)) {
            newDevice = AudioDevice.WIRED_HEADSET;
        } else {
            newDevice = defaultAudioDevice;
        }

        if (newDevice == AudioDevice.BLUETOOTH) {
            bluetoothManager.startScoAudio();
        } else {
            bluetoothManager.stopScoAudio(false);
        }
        audioManager.setSpeakerphoneOn(newDevice == AudioDevice.SPEAKER_PHONE);

        if (devicesChanged || newDevice != selectedAudioDevice) {
            selectedAudioDevice = newDevice;
            if (audioManagerEvents != null) {
                audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, getAudioDevices());
            }
        }
    }
}
