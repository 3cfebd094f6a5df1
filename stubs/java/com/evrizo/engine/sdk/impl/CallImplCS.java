// Stand-in for the engine SDK's call wrapper used with the self-managed ConnectionService (native
// SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk.impl;

import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides CallImpl it holds the call's telecom Connection, routes audio through it, and passes
 * Telecom's audio state on to its listeners.
 */
public class CallImplCS extends CallImpl {

    public interface AudioStateChangeListener {
        void onAudioStateChanged(AppRTCAudioManager.AudioDevice selectedDevice, Set<AppRTCAudioManager.AudioDevice> availableDevices);
    }

    private final CopyOnWriteArrayList<AudioStateChangeListener> audioStateChangeListeners = new CopyOnWriteArrayList<>();
    private Connection callConnection;

    public CallImplCS(String uniqueId, CallControl callControl) {
        super(uniqueId, callControl);
    }

    /** Null until the ConnectionService has made the call's connection. */
    public Connection getCallConnection() {
        return callConnection;
    }

    public void setCallConnection(Connection callConnection) {
        this.callConnection = callConnection;
    }

    public void registerAudioStateChangeListener(AudioStateChangeListener listener) {
        if (!audioStateChangeListeners.contains(listener)) {
            audioStateChangeListeners.add(listener);
        }
    }

    public void unregisterAudioStateChangeListener(AudioStateChangeListener listener) {
        audioStateChangeListeners.remove(listener);
    }

    public void setSpeakerPhoneOn(boolean on) {
        if (callConnection != null) {
            callConnection.setAudioRoute(on ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        }
    }

    private static AppRTCAudioManager.AudioDevice toAudioDevice(int route) {
        switch (route) {
            case CallAudioState.ROUTE_BLUETOOTH:
                return AppRTCAudioManager.AudioDevice.BLUETOOTH;
            case CallAudioState.ROUTE_WIRED_HEADSET:
                return AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
            case CallAudioState.ROUTE_SPEAKER:
                return AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            case CallAudioState.ROUTE_EARPIECE:
                return AppRTCAudioManager.AudioDevice.EARPIECE;
            default:
                return AppRTCAudioManager.AudioDevice.NONE;
        }
    }

    /** Called by the call's Connection when Telecom changes the audio route or the routes on offer. */
    public void onCallAudioStateChanged(CallAudioState state) {
        Set<AppRTCAudioManager.AudioDevice> available = new HashSet<>();
        for (int route : new int[] {CallAudioState.ROUTE_BLUETOOTH, CallAudioState.ROUTE_WIRED_HEADSET,
                CallAudioState.ROUTE_SPEAKER, CallAudioState.ROUTE_EARPIECE}) {
            if ((state.getSupportedRouteMask() & route) != 0) {
                available.add(toAudioDevice(route));
            }
        }
        AppRTCAudioManager.AudioDevice selected = toAudioDevice(state.getRoute());
        for (AudioStateChangeListener listener : audioStateChangeListeners) {
            listener.onAudioStateChanged(selected, available);
        }
    }
}
