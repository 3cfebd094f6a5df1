/*
 * Wraps the Bluetooth HEADSET profile proxy and the SCO audio broadcast for MXAudioManager,
 * turning system callbacks into two listener interfaces. connect requests the proxy and, when an
 * SCO listener was given, registers the SCO receiver. The proxy callback then registers the
 * headset connection receiver and reports a device that is already connected. release undoes both
 * and closes the proxy; proxyRequested marks the span between the two so that a proxy delivered
 * after release is closed instead of kept. Without the BLUETOOTH permission the adapter is null,
 * and both methods do nothing beyond resetting the SCO state.
 */
package com.belrazo.core.audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.util.Log;

/**
 * MXBluetoothManager manages the bluetooth connection.
 */
final class MXBluetoothManager {
    private static final String TAG = "MXBluetoothManager";

    private final Context context;
    /**
     * Null when the BLUETOOTH permission was missing at construction; every Bluetooth call checks
     * it first.
     */
    private final BluetoothAdapter bluetoothAdapter;

    private ScoAudioStateListener scoListener = null;
    private HeadSetStateListener headSetListener = null;

    /**
     * Non-null exactly while headsetStateReceiver is registered, so it also serves as that
     * receiver's registration flag.
     */
    private BluetoothHeadset headset = null;

    /**
     * True from connect() until release(). A HEADSET proxy arriving outside that span is closed.
     */
    private boolean proxyRequested = false;

    /**
     * Last SCO state read from the broadcast; release resets it to disconnected.
     */
    private int scoAudioState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;


    public interface ScoAudioStateListener {
        void onConnected();
        void onDisconnected();
    }

    public interface HeadSetStateListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Listener for BluetoothProfile.HEADSET profile connection changed.
     */
    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // A proxy that arrives after release, or without a prior connect, is handed back
                // to the adapter.
                if (!proxyRequested) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    return;
                }
                // Registering only when no proxy is held avoids a second registration if the
                // service connects again.
                if (null == headset) {
                    // Register receiver for change in connection state of the HEADSET profile.
                    context.registerReceiver(headsetStateReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                }

                headset = (BluetoothHeadset) proxy;

                // From Android 12 (S), getConnectedDevices needs BLUETOOTH_CONNECT; without it the
                // headset is taken as not connected and no query is made. A device that is already
                // connected gets onConnected here, because the receiver registered just now only
                // sees later changes.
                boolean connected = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    connected = !headset.getConnectedDevices().isEmpty();
                }

                if (connected && headSetListener != null) {
                    headSetListener.onConnected();
                }
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                Log.d(TAG, "onServiceDisconnected: HEADSET");
                if (null != headset) {
                    // Unregister receiver when the BluetoothHeadset proxy object is disconnected.
                    context.unregisterReceiver(headsetStateReceiver);

                    headset = null;
                }

                // Listeners hear a disconnect whenever the service drops, whether or not a proxy
                // was held; MXAudioManager ignores it if it never saw a connect.
                if (headSetListener != null) {
                    headSetListener.onDisconnected();
                }
            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };

    /**
     * Receiver for changes in the Bluetooth HEADSET profile connection state.
     */
    private final BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                return;
            }

            // Missing extras default to disconnected. Only CONNECTED and DISCONNECTED reach the
            // listener; in-between states such as CONNECTING are only logged.
            final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            final int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);

            Log.i(TAG, "headset profile connection state updates from " + prevState + " to " + state);

            if (BluetoothProfile.STATE_CONNECTED == state) {
                if (headSetListener != null) {
                    headSetListener.onConnected();
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                if (headSetListener != null) {
                    headSetListener.onDisconnected();
                }
            }
        }
    };

    /** Receiver for changes in the SCO audio layer service connection state (android.media.ACTION_SCO_AUDIO_STATE_UPDATED). */
    private final BroadcastReceiver scoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                return;
            }

            // ERROR is handled like DISCONNECTED, and CONNECTING is only recorded. For example,
            // CONNECTING followed by CONNECTED produces a single onConnected.
            scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            final int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);

            Log.i(TAG, "SCO audio state updates from " + prevState + " to " + scoAudioState);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoAudioState) {
                if (scoListener != null) {
                    scoListener.onConnected();
                }
            } else if (scoAudioState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED || AudioManager.SCO_AUDIO_STATE_ERROR == scoAudioState) {
                if (scoListener != null) {
                    scoListener.onDisconnected();
                }
            }
        }
    };

    /**
     * Checks the BLUETOOTH permission once and stores the listeners; nothing is registered until
     * connect. scoListener may be null, which turns off the SCO receiver in both connect and
     * release.
     */
    public MXBluetoothManager(Context context, HeadSetStateListener headSetListener, ScoAudioStateListener scoListener) {
        this.context = context;
        this.headSetListener = headSetListener;
        this.scoListener = scoListener;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothAdapter = null;
        }
    }


    /**
     * Must follow connect, because the SCO receiver is unregistered whenever an SCO listener
     * exists. proxyRequested is cleared before the proxy is closed, so a proxy still on its way is
     * closed when it arrives.
     */
    public void release() {
        if (bluetoothAdapter != null) {
            if (scoListener != null) {
                // Deactivate SCO audio state change receiver
                context.unregisterReceiver(scoStateReceiver); // sco audio
            }

            // Deactivate bluetooth headset profile
            proxyRequested = false;
            if (headset != null) {
                context.unregisterReceiver(headsetStateReceiver);

                // Release headset
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
        }

        scoAudioState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    public void connect() {
        if (bluetoothAdapter != null) {
            // Get the Bluetooth headset profile proxy used to control the headset service via IPC.
            proxyRequested = true;
            // The proxy arrives later through profileListener; proxyRequested is set first so that
            // callback accepts it.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);

            if (scoListener != null) {
                // Register receiver for change in audio connection state of the Audio SCO Over Bluetooth.
                context.registerReceiver(scoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            }
        }

    }
}
