/*
 * Reports phone call state to the native engine and answers whether the device is busy with a
 * call. initialize() registers a PhoneStateListener, which turns TelephonyManager states into
 * CallState names and passes them to the native callStateChanged. That only happens while neither
 * of the app's ConnectionService phone accounts is enabled. isBusy() applies the same check. From
 * Android 12 on, both paths also need READ_PHONE_STATE, and without it they do nothing.
 */
package com.evrizo.engine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrizo.engine.logger.LogUtils;

public class Telephony {

    public enum CallState {
        IDLE,
        RINGING,
        OFFHOOK;
    }

    private Context context;

    /**
     * The ConnectionService check runs on every event, so enabling a phone account later stops
     * forwarding without unregistering. States other than the three constants are dropped; a
     * ringing event, for example, arrives natively as "RINGING".
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            if (!isConnectionServiceEnabled()) {
                LogUtils.d("Telephony", "PhoneStateListener onCallStateChanged: " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        callStateChanged(CallState.IDLE.toString());
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        callStateChanged(CallState.RINGING.toString());
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        callStateChanged(CallState.OFFHOOK.toString());
                        break;
                }
            }
        }
    };

    public Telephony(Context context) {
        LogUtils.d("Telephony", "Initiating Android Engine Telephony");
        this.context = context;
    }

    private boolean checkPhoneStatePermission() {
        // Below Android 12 (S) this always passes. From S on, READ_PHONE_STATE must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Builds the handle from the app's own package, the given service class name and the account
     * id. TelecomManager returns null when no account is registered under that handle.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private PhoneAccount getPhoneAccount(String className, String phoneAccountId) {
        String packageName = context.getApplicationContext().getPackageName();
        ComponentName component = new ComponentName(packageName, className);

        PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(component, phoneAccountId);

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getPhoneAccount(phoneAccountHandle);
    }

    /**
     * True when at least one of the two accounts exists and is enabled. It is false when both are
     * missing or disabled, or when the permission check fails.
     */
    private boolean isConnectionServiceEnabled() {
        // when there are no permission, vendor should use [TelephonyManager.CALL_STATE_*] as the old way.
        if (checkPhoneStatePermission()) {
            PhoneAccount delegatePhoneAccount = getPhoneAccount("com.evrizo.engine.sdk.telecom.VoipConnectionService", "SystemManaged");
            PhoneAccount selfManagedPhoneAccount = getPhoneAccount("com.evrizo.engine.sdk.telecom.SelfManagedVoipConnectionService", "SelfManaged");

            boolean delegateEnabled = false;
            if(delegatePhoneAccount != null) {
                delegateEnabled = delegatePhoneAccount.isEnabled();
                LogUtils.d("Telephony", "System Managed ConnectionService is available and currently " + (delegateEnabled ? "enabled" : "disabled"));
            } else {
                LogUtils.d("Telephony", "System Managed ConnectionService is unavailable");
            }

            boolean selfManagedEnable = false;
            if(selfManagedPhoneAccount != null) {
                selfManagedEnable = selfManagedPhoneAccount.isEnabled();
                LogUtils.d("Telephony", "Self Managerd ConnectionService is available and currently " + (selfManagedEnable ? "enabled" : "disabled"));
            } else {
                LogUtils.d("Telephony", "Self Managed ConnectionService is unavailable");
            }
            return selfManagedEnable || delegateEnabled;
        }
        return false;
    }

    /**
     * Must be called to start receiving call-state events. If the permission is missing at this
     * moment, no listener is registered, and callStateChanged never fires from this instance.
     */
    public void initialize() {
        LogUtils.d("Telephony", "initialize()");

        if (checkPhoneStatePermission()) {
            LogUtils.d("Telephony", "Permissions are granted to start PhoneStateListener");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * When a ConnectionService account is enabled, this returns false at once without looking at
     * the system call state. Otherwise only a ringing or off-hook state counts as busy; without
     * permission the result is false.
     */
    public boolean isBusy() {
        boolean inCall = false;
        if (isConnectionServiceEnabled()) {
            return inCall;
        }

        if (checkPhoneStatePermission()) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                inCall = true;
            }
        }
        LogUtils.d("Telephony", "isBusy : " + inCall);
        return inCall;
    }

    /**
     * Implemented in native code and fed the enum name, such as "IDLE" or "OFFHOOK".
     */
    private native void callStateChanged(String callState);
}
