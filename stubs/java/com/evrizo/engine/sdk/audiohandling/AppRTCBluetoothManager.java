// Stand-in for the engine SDK's Bluetooth headset manager (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk.audiohandling;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain form: it follows headset connections from the system broadcasts and starts or stops the
 * SCO audio link when the audio manager asks.
 */
public class AppRTCBluetoothManager {

    private final Context context;
    private final AppRTCAudioManager audioManagerOwner;
    private final AudioManager audioManager;
    private final CopyOnWriteArrayList<BluetoothHeadsetButtonEvents> bluetoothEventsListeners = new CopyOnWriteArrayList<>();
    private boolean useBluetoothWithoutPermission;
    private boolean started;
    private BluetoothDevice headset;
    private boolean scoOn;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                headset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                headset = null;
                scoOn = false;
            }
            audioManagerOwner.updateAudioDeviceState();
        }
    };

    AppRTCBluetoothManager(Context context, AppRTCAudioManager audioManagerOwner, AudioManager audioManager) {
        this.context = context;
        this.audioManagerOwner = audioManagerOwner;
        this.audioManager = audioManager;
    }

    private boolean hasPermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Watches headset connections, if Bluetooth may be used. */
    public void start() {
        if (started || (!hasPermission() && !useBluetoothWithoutPermission)) {
            return;
        }
        started = true;
        context.registerReceiver(headsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    public void stop() {
        if (!started) {
            return;
        }
        stopScoAudio(true);
        context.unregisterReceiver(headsetReceiver);
        started = false;
        headset = null;
    }

    boolean isHeadsetAvailable() {
        return started && headset != null;
    }

    void startScoAudio() {
        if (isHeadsetAvailable() && !scoOn) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            scoOn = true;
        }
    }

    /** Drops the SCO link; force drops it even when this manager did not start it. */
    public void stopScoAudio(boolean force) {
        if (scoOn || force) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            scoOn = false;
        }
    }

    /** The connected headset's name, or null. */
    public String getBluetoothHeadsetName() {
        if (headset == null) {
            return null;
        }
        try {
            return headset.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public boolean isUseBluetoothWithoutPermission() {
        return useBluetoothWithoutPermission;
    }

    public void setUseBluetoothWithoutPermission(boolean useBluetoothWithoutPermission) {
        this.useBluetoothWithoutPermission = useBluetoothWithoutPermission;
    }

    public void registerBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
        if (!bluetoothEventsListeners.contains(listener)) {
            bluetoothEventsListeners.add(listener);
        }
    }

    public void unRegisterBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
        bluetoothEventsListeners.remove(listener);
    }
}
