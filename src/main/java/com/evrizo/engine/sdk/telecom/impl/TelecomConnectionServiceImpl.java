/*
 * Registers a system-managed phone account with Android Telecom, reports each engine call to
 * Telecom through addNewIncomingCall, and places outgoing calls with TelecomManager.placeCall. The
 * phone account handle is cached in a static field, so every instance in the process shares it.
 * The telecomManager field is set only by enableTelecomConnectionService, so that method must run
 * before disableTelecomConnectionService or onCallCreated, which both use the field. isEnabled
 * lets callers check the account without an instance.
 */
package com.evrizo.engine.sdk.telecom.impl;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.R;
import com.evrizo.engine.sdk.telecom.TelecomConnectionService;
import com.evrizo.engine.sdk.telecom.VoipConnectionService;

/**
 * A service that manages VoIP calls through the Android Telecom framework using the
 * system managed API.
 */
public class TelecomConnectionServiceImpl implements TelecomConnectionService,
        CallLifecycleListener {
    private static final String LOG_TAG = TelecomConnectionServiceImpl.class.getSimpleName();
    private static final String ACCOUNT_ID = "SystemManaged";
    /**
     * Built lazily on first use from the application package name, so any context yields the same
     * handle.
     */
    private static PhoneAccountHandle phoneAccountHandle = null;
    private final Context context;
    /**
     * Null until enableTelecomConnectionService runs.
     */
    private TelecomManager telecomManager;

    public TelecomConnectionServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Below Android S this returns true without checking anything; from S on, both
     * READ_PHONE_STATE and READ_PHONE_NUMBERS must be granted, because && binds tighter than ||.
     */
    private static boolean checkPhoneStatePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (PermissionChecker.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) &&
                        (PermissionChecker.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS)
                                == PackageManager.PERMISSION_GRANTED);
    }

    private static PhoneAccountHandle getPhoneAccountHandle(Context context) {
        if (phoneAccountHandle == null) {
            ComponentName cname =
                    new ComponentName(context.getApplicationContext().getPackageName(),
                            VoipConnectionService.class.getName());
            phoneAccountHandle = new PhoneAccountHandle(cname, ACCOUNT_ID);
        }

        return phoneAccountHandle;
    }

    /**
     * Returns false when the permissions are missing or when Telecom has no account for the
     * handle, which makes getPhoneAccount return null.
     */
    public static boolean isEnabled(Context context) {
        boolean result = false;
        if (checkPhoneStatePermission(context)) {
            PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(context);
            PhoneAccount phoneAccount =
                    ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).getPhoneAccount(phoneAccountHandle);
            if (phoneAccount != null) {
                result = phoneAccount.isEnabled();
            }
        }
        return result;

    }

    @Override
    public void disableTelecomConnectionService() {
        // Depends on telecomManager having been set by enableTelecomConnectionService.
        telecomManager.unregisterPhoneAccount(getPhoneAccountHandle(context));
    }

    @Override
    public void enableTelecomConnectionService() {
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The label is the app name, and the account has connection-manager and call-provider
        // capabilities rather than the self-managed one.
        PhoneAccount phoneAccount = PhoneAccount.builder(getPhoneAccountHandle(context), context.getString(R.string.app_name)).setCapabilities(PhoneAccount.CAPABILITY_CONNECTION_MANAGER | PhoneAccount.CAPABILITY_CALL_PROVIDER).build();
        // The handle is always the same, so calling this again re-registers the same account.
        telecomManager.registerPhoneAccount(phoneAccount);
    }

    @Override
    public Intent getPhoneAccountIntent() {
        Intent intent;
        // On Samsung devices the telecom settings activity is opened by explicit component; all
        // other makers get the standard change-phone-accounts action.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.server.telecom",
                    "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
        }
        return intent;
    }

    @Override
    public void onCallCreated(Call call) {
        LogUtils.d(LOG_TAG, "onCallCreated : " + call.getUniqueId());
        // Calls are reported only while the account is enabled and permissions allow the check;
        // otherwise nothing is sent to Telecom.
        if (isEnabled(context)) {
            Bundle extras = new Bundle();
            // The remote number always becomes a tel URI, even for a SIP party or an empty number.
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, call.getRemotePartyDisplayNumber(), null);
            extras.putParcelable(TelephonyManager.EXTRA_INCOMING_NUMBER, uri);
            extras.putString("VOIP_CONNECTION_SERVICE_CALL_ID", call.getUniqueId());

            if (!call.isIncoming()) {
                // Outgoing calls are also reported through addNewIncomingCall, and this extra is
                // what marks them as outgoing.
                extras.putString("callType", "outgoing");
            }
            telecomManager.addNewIncomingCall(getPhoneAccountHandle(context), extras);
        }

    }

    @Override
    public void onCallTerminated(Call pCall) {
        LogUtils.d(LOG_TAG, "onCallTerminated : " + pCall.getUniqueId());
    }

    @Override
    public boolean placeCall(String toNumber, String displayName, String callOpUUID) {
        boolean callPlaced = false;
        LogUtils.i(LOG_TAG, "placeCall - System-managed ConnectionService enabled, placing call to " + toNumber + " (" + displayName + "), callOpUUID=" + callOpUUID);
        // Address is a Uri; a sip: Uri if the number starts with "sip:", else a tel: Uri
        Uri address = toNumber.startsWith("sip:") ? Uri.parse(toNumber) : Uri.fromParts("tel", toNumber, null);
        Bundle callInfo = new Bundle();
        callInfo.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccountHandle(context));
        // Do not start the call on the speakerphone.
        callInfo.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, false);
        Bundle outgoingCallExtras = new Bundle();
        // A null or empty display name leaves the key out entirely.
        if (displayName != null && !displayName.isEmpty())
            outgoingCallExtras.putString("displayName", displayName);
        outgoingCallExtras.putString("callOpUUID", callOpUUID);
        // Set an extra bundle for the designated display name and our local reference callOpUUID
        callInfo.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, outgoingCallExtras);
        // Without CALL_PHONE the prepared bundle is dropped and the method returns false without
        // placing a call.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).placeCall(address, callInfo);
                callPlaced = true;
            } catch (Exception e) {
                // Any exception from Telecom is logged and the method returns false rather than
                // throwing.
                LogUtils.w(LOG_TAG, "TelecomManager.placeCall failed with exception: ", Log.getStackTraceString(e));
            }
        }

        return callPlaced;
    }
}
