package com.evrizo.engine.sdk.telecom.impl;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.telecom.SelfManagedVoipConnectionService;
import com.evrizo.engine.sdk.telecom.TelecomConnectionService;

/**
 * A service that manages VoIP calls through the Android Telecom framework using the
 * self-managed API available on Android sdk version 26+ ({@code Oreo}).
 */
@TargetApi(Build.VERSION_CODES.O)
public class SelfManagedTelecomConnectionServiceImpl implements TelecomConnectionService, CallLifecycleListener {
    /**
     * Handle id and account label. A different id gives a different handle, so an account already
     * registered under the old id is not matched by the new one.
     */
    private static final String LOG_TAG = SelfManagedTelecomConnectionServiceImpl.class.getSimpleName();
    private static final String ACCOUNT_ID = "SelfManaged";
    /**
     * Static, so every instance and isEnabled share one account and one handle for the whole
     * process.
     */
    private static PhoneAccount mPhoneAccount = null;
    private static PhoneAccountHandle mPhoneAccountHandle = null;
    private final Context mContext;

    /**
     * Construct an {@code instance} of a  {@link TelecomConnectionService}.
     *
     * @param pContext An Android {@link Context}
     */
    public SelfManagedTelecomConnectionServiceImpl(Context pContext) {
        mContext = pContext;
    }

    /**
     * Below Android 12 (S) this returns true without checking. From S on, the READ_PHONE_NUMBERS
     * result must be PERMISSION_GRANTED.
     */
    private static boolean checkReadPhoneNumbersPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (PermissionChecker.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS)
                        == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Built once and then reused. The component is SelfManagedVoipConnectionService in the app's
     * own package, so every caller gets an equal handle.
     */
    private static PhoneAccountHandle getPhoneAccountHandle(Context pContext) {
        if (mPhoneAccountHandle == null) {
            ComponentName cname =
                    new ComponentName(pContext.getApplicationContext().getPackageName(),
                            SelfManagedVoipConnectionService.class.getName());
            mPhoneAccountHandle = new PhoneAccountHandle(cname, ACCOUNT_ID);
        }
        return mPhoneAccountHandle;
    }

    /**
     * Return {@code true} if the {@code ConnectionService} phone account is enabled.
     *
     * @param pContext An Android {@link Context}.
     * @return {@code true} if the {@code ConnectionService} phone account is enabled.
     */
    public static boolean isEnabled(Context pContext) {
        // Without the permission the lookup is skipped, and the result comes from whatever account
        // is already cached, if any.
        boolean result = false;
        if (checkReadPhoneNumbersPermission(pContext)) {
            PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(pContext);
            // Replaces the shared cache, with null when the system holds no account for this
            // handle.
            mPhoneAccount = ((TelecomManager) pContext.getSystemService(Context.TELECOM_SERVICE)).getPhoneAccount(phoneAccountHandle);
        }
        if (mPhoneAccount != null) {
            result = mPhoneAccount.isEnabled();
        }
        return result;
    }

    /**
     * Disable the Telecom connection Service.
     */
    @Override
    public void disableTelecomConnectionService() {
        LogUtils.d(LOG_TAG, "disableTelecomConnectionService()");
        PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(mContext);
        ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).unregisterPhoneAccount(phoneAccountHandle);
    }

    /**
     * Enable the Telecom {@link android.telecom.ConnectionService} by registering its phone account.
     */
    @Override
    public void enableTelecomConnectionService() {
        LogUtils.d(LOG_TAG, "enableTelecomConnectionService()");
        // The account is registered only when the MANAGE_OWN_CALLS result is PERMISSION_GRANTED;
        // otherwise the attempt is only logged.
        if (PermissionChecker.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MANAGE_OWN_CALLS) == PackageManager.PERMISSION_GRANTED) {
            // A cached account is registered as is, including one that isEnabled obtained from the
            // system.
            if (mPhoneAccount == null) {
                // The tel and sip schemes match the two address forms built in onCallCreated and
                // placeCall.
                mPhoneAccount = PhoneAccount.builder(getPhoneAccountHandle(mContext), ACCOUNT_ID)
                        .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                        .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                        .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                        .build();
            }
            ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).registerPhoneAccount(mPhoneAccount);
        } else {
            LogUtils.e(LOG_TAG, "enableTelecomConnectionService - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
        }
    }

    /**
     * An intent to pop up dialog to enable {@link android.telecom.ConnectionService}.
     *
     * @return intent to enable {@link android.telecom.ConnectionService}.
     */
    @Override
    public Intent getPhoneAccountIntent() {
        Intent intent;
        // On Samsung devices the Telecom account settings activity is addressed by explicit
        // component. Elsewhere the generic change-accounts action is used.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.server.telecom",
                    "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
        }
        return intent;
    }

    /**
     * A new call is detected.
     *
     * @param pCall The newly detected call.
     */
    @Override
    public void onCallCreated(Call pCall) {
        boolean isIncoming = pCall.isIncoming();
        if (isIncoming) {
            // Only incoming calls are reported to the telecom framework here.
            LogUtils.i(LOG_TAG, "onCallCreated - incoming call detected, uniqueId: " + pCall.getUniqueId());
            if (PermissionChecker.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MANAGE_OWN_CALLS) == PackageManager.PERMISSION_GRANTED) {
                final Bundle extras = new Bundle();
                String callAddress = pCall.getRemotePartyDisplayNumber();
                // Fallback order: display number as tel, then remote party id as sip, then display
                // name as tel. For example, an empty number with id "alice@host" gives
                // sip:alice@host.
                final boolean useRemotePartyNumber = !TextUtils.isEmpty(callAddress);
                String scheme = PhoneAccount.SCHEME_TEL; // default to tel scheme. if sip then switch to sip scheme.
                if (!useRemotePartyNumber) {
                    callAddress = pCall.getRemotePartyId();
                    if (TextUtils.isEmpty(callAddress)) {
                        callAddress = pCall.getRemotePartyDisplayName();
                    } else {
                        scheme = PhoneAccount.SCHEME_SIP;
                    }
                }
                // If all three values are empty, no address extras are set and the call is still
                // reported.
                if (!TextUtils.isEmpty(callAddress)) {
                    final Uri callAddressUri;
                    // An address that already starts with "sip:" is parsed as is, instead of being
                    // wrapped in the chosen scheme.
                    if (callAddress.startsWith("sip:")) {
                        callAddressUri = Uri.parse(callAddress);
                    } else {
                        callAddressUri = Uri.fromParts(scheme, callAddress, null);
                    }
                    if (callAddressUri != null) {
                        LogUtils.i(LOG_TAG, "onCallCreated - setting incoming call address in ConnectionRequest to " + callAddressUri);
                        // The same Uri is stored under both the Telecom and the Telephony
                        // incoming-number keys.
                        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, callAddressUri);
                        extras.putParcelable(TelephonyManager.EXTRA_INCOMING_NUMBER, callAddressUri);
                    }
                }
                // Set whether or not an address was found, so every incoming request carries the
                // call's unique id.
                extras.putString("callUniqueId", pCall.getUniqueId());
                ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).addNewIncomingCall(getPhoneAccountHandle(mContext), extras);
            } else {
                LogUtils.e(LOG_TAG, "onCallCreated - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
            }
        }
    }

    /**
     * A call is terminated.
     *
     * @param pCall The call that got terminated.
     */
    @Override
    public void onCallTerminated(Call pCall) {
    }

    /**
     * Places an outgoing VoIP call through the Android telecom framework as a self-managed calling
     * application. Without the {@code MANAGE_OWN_CALLS} permission no call will be placed.
     *
     * @param pToNumber    The number to call.
     * @param pDisplayName The outgoing display name. Can be {@code null} to specify no "display name".
     * @param callOpUUID   Local reference of the pending call on the telecom framework flow.
     * @return {@code true} if Android's {@link TelecomManager} was called successfully to place the call.
     */
    @Override
    public boolean placeCall(String pToNumber, String pDisplayName, String callOpUUID) {
        boolean callPlaced = false;
        if (PermissionChecker.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MANAGE_OWN_CALLS) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.i(LOG_TAG, "placeCall - ConnectionService enabled, placing call to " + pToNumber + " (" + pDisplayName + "), callOpUUID=" + callOpUUID);
            // Address is a Uri; a sip: Uri if the number starts with "sip:", else a tel: Uri
            Uri address = pToNumber.startsWith("sip:") ? Uri.parse(pToNumber) : Uri.fromParts("tel", pToNumber, null);
            Bundle callInfo = new Bundle();
            callInfo.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccountHandle(mContext));
            Bundle outgoingCallExtras = new Bundle();
            // The display name is added only when it is non-empty. callOpUUID is always added.
            if (pDisplayName != null && !pDisplayName.isEmpty()) {
                outgoingCallExtras.putString("displayName", pDisplayName);
            }
            outgoingCallExtras.putString("callOpUUID", callOpUUID);
            // Set an extra bundle for the designated display name and our local reference callOpUUID
            callInfo.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, outgoingCallExtras);
            // Any exception leaves callPlaced false. True means only that TelecomManager accepted
            // the request without throwing.
            try {
                ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).placeCall(address, callInfo);
                callPlaced = true;
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "TelecomManager.placeCall failed with exception: ", Log.getStackTraceString(e));
            }
        } else {
            LogUtils.e(LOG_TAG, "placeCall - cannot use ConnectionService, MANAGE_OWN_CALLS permission not granted");
        }
        return callPlaced;
    }
}
