/*
 * Starts, transfers and hangs up phone calls, choosing between the engine, a callback flow and the
 * system phone app. placeCall tries, in order: the system dialer for numbers AppSettings treats as
 * emergency numbers, an engine call through tryPlaceEngineCall, CallbackCallActivity when call
 * setup is not direct and the network is validated, and last a cellular ACTION_CALL. When phone
 * permissions are missing, placeCall and transferCall store the number, session, listener and a
 * PendingAction in the shared singleton, then ask through a PhonePermissionHelper. That helper's
 * grant callback replays the stored action via handlePendingAction and then clears it.
 */
package com.evrizo.mobile.android;

import app.permission.PermissionCallback;
import app.permission.PermissionsHandler;
import app.permission.PhonePermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallOperationResultListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

import logging.AppLog;

import java.lang.reflect.Method;

public class CallsManager {
    private static CallsManager instance;
    private final String logTag = "EvrizoCallsManager";
    /**
     * Number waiting on a permission grant; INIT_CALL and TRANSFER_CALL read it when replayed, and
     * clearPendingAction leaves it in place.
     */
    private String pendingNumber = null;
    private PendingAction pendingAction = null;
    private AppSettings.TransferType pendingSession = null;
    private CallTransferManager.TransferCallback pendingTransferListener = null;
    private PhonePermissionHelper actionHelper = null;
    /**
     * Runs when the user grants the request made through actionHelper, and replays the stored
     * action on that helper's activity. A denial does nothing, so the pending action stays set
     * until a later request overwrites it.
     */
    private final PermissionCallback actionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            if (actionHelper != null)
                handlePendingAction(actionHelper.getActivity());
        }

        @Override
        public void onDenied() {
        }
    };
    private enum PendingAction{
        INIT_CALL, HANGUP_CALL, TRANSFER_CALL
    }

    private CallsManager(){}
    /**
     * Creates the single instance on first use; every caller therefore shares the pending fields
     * above.
     */
    public static CallsManager getInstance(){
        if (instance==null)
            instance = new CallsManager();
        return instance;
    }

    /**
     * The helper is built again whenever a different activity asks. If none exists yet and the
     * activity is not an AppCompatActivity, this returns null.
     */
    private PhonePermissionHelper createActionHelper(Activity activity){
        // Reuses the existing helper only for the same activity instance, because the helper is
        // built from that activity's result registry.
        if (actionHelper==null || actionHelper.getActivity()!=activity) {
             AppCompatActivity act = activity instanceof AppCompatActivity ?
                    (AppCompatActivity) activity : null;
            if (act != null)
                actionHelper = new PhonePermissionHelper(act.getActivityResultRegistry(), act, actionCallback, false, true);
        }
        return actionHelper;
    }
    // Ends the current cellular call through the hidden ITelephony interface.
    private boolean tryEndCallViaTelephony(){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up getITelephony on the runtime class of the manager, makes it accessible and
            // invokes it, then looks up and invokes endCall on the returned object. Any exception,
            // such as a missing method or a refused call, is logged and gives false.
            Method getITelephonyMethod = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
            Method endCallMethod = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
            endCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            AppLog.error("CallTransferManager", "PhoneStateReceiver **" +e);
            return false;
        }
        return true;
    }
    private void startCallIntent(AppCompatActivity activity) {
        if (pendingNumber!=null && activity!=null){
            // The AUTO_POPUP_UI broadcast is sent before the CALL_PHONE check, so it goes out even
            // when the call intent is then skipped.
            activity.sendBroadcast(new Intent("AUTO_POPUP_UI"));
        if (ContextCompat.checkSelfPermission(EvrizoApplication.getInstance(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED)
            return;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", pendingNumber, null));
            activity.startActivity(callIntent);
        }
    }

    private void handlePendingAction(AppCompatActivity activity){
        if (pendingAction!=null)
            switch (pendingAction){
                case INIT_CALL: startCallIntent(activity);
                    break;
                case TRANSFER_CALL:
                    // A number and a session are both needed; without them no transfer starts and
                    // the listener is not told. When the transfer starts, the listener is told
                    // DTMF with a null last argument.
                    if (!TextUtils.isEmpty(pendingNumber) && pendingSession!=null) {
                        CallTransfer.startTransfer(activity, pendingNumber, pendingSession);
                        pendingTransferListener.onTransferStarted(CallTransferManager.TransferMethod.DTMF, pendingSession, null);
                    }
                    break;
                case HANGUP_CALL:
                        tryEndCallViaTelephony();
                        EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
                    break;
            }
        // Runs after every branch, including a skipped transfer, so a grant replays an action only
        // once; pendingNumber and pendingSession are not reset here.
        clearPendingAction();
    }
    private void clearPendingAction(){
        pendingAction = null;
    }
    private void setPendingAction(PendingAction action){
        pendingAction = action;
    }
    /**
     * True for numbers that AppSettings.isEmergencyNumber accepts. placeCall sends these to the
     * system phone app, bypassing the engine and the callback setup.
     */
    public boolean isInternalNumber(String number){
        return AppSettings.getInstance().isEmergencyNumber(number);
    }

    /**
     * False while the engine or its call service is not yet available, true once the service holds
     * at least one call.
     */
    public boolean hasActiveCalls(){
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        return (engine!=null && engine.getCallService()!=null && engine.getCallService().getCalls().size()>0);
    }

    /**
     * Returns true when the transfer starts at once and false when it waits on a permission
     * request. Only the deferred path reports to the listener, through onTransferStarted after the
     * grant.
     */
    public boolean transferCall(AppCompatActivity activity, String number, AppSettings.TransferType session, CallTransferManager.TransferCallback listener){
        if (PermissionsHandler.getInstance().hasPhonePermissions()) {
            CallTransfer.startTransfer(activity, number, session);
            pendingSession = null;
            pendingNumber = null;
            return true;
        }
        pendingSession = session;pendingNumber = number;
        pendingTransferListener = listener;
        setPendingAction(PendingAction.TRANSFER_CALL);
        PhonePermissionHelper permissionHelper = createActionHelper(activity);
        permissionHelper.requestPermission();
        return false;
    }

    public void placeCall(String number, Activity activity, String contactId, ContactDTO contact) {
        if (TextUtils.isEmpty(number))
            return;

        // Emergency numbers skip the engine. With phone permissions ACTION_CALL dials at once;
        // without them ACTION_DIAL opens the dialer with the number filled in, and the user must
        // press call.
        if (isInternalNumber(number)){
            pendingNumber = number;
            if (PermissionsHandler.getInstance().hasPhonePermissions()) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            return;
        }

        // A true result ends placeCall even when the engine placed no call, as happens when it
        // already holds two or more calls.
        if (tryPlaceEngineCall(number, activity))
            return;

        // Any stored value other than direct, together with a validated network, routes through
        // CallbackCallActivity; an unset value defaults to direct and leads to a cellular call.
        String callSetup = AppSettings.getInstance().getString(AppSettings.SettingKey.CallSetup, "direct");
        if (!callSetup.equals("direct") && AppUtils.isNetworkValidated(EvrizoApplication.getInstance())) {
            pendingNumber = null;
            Intent intent = new Intent(activity, CallbackCallActivity.class);
            intent.putExtra("number",number);

            if (!TextUtils.isEmpty(contactId))
                intent.putExtra("contact.id",contactId);
            if (contact!=null)
                intent.putExtra("contactDTO", contact.toContentValues());
            activity.startActivity(intent);
        }
        else {
            pendingNumber = number;
            // CALL_PHONE is checked separately from hasPhonePermissions, and the call starts only
            // if some activity resolves ACTION_CALL.
            if (PermissionsHandler.getInstance().hasPhonePermissions()) {
                activity.sendBroadcast(new Intent("AUTO_POPUP_UI"));
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                if (callIntent.resolveActivity(EvrizoApplication.getInstance().getPackageManager()) != null) {
                    activity.startActivity(callIntent);
                }
                clearPendingAction();
            } else if (activity instanceof AppCompatActivity) {
                // The phone permission flag is stored as false before asking, then INIT_CALL is
                // queued so the grant runs startCallIntent with the stored number. A non-AppCompat
                // activity without permission gets neither a call nor a request.
                PermissionsHandler.getInstance().storePermissionFlag(PermissionsHandler.PermissionType.Phone, false);
                setPendingAction(PendingAction.INIT_CALL);
                PhonePermissionHelper permissionHelper = createActionHelper(activity);
                permissionHelper.requestPermission();
            }

        }
    }

    /**
     * True only when the engine is ready and logged in and the connection required by the network
     * policy is present. None, or any other policy, leaves it false so placeCall falls back. The
     * call itself is placed only while the engine has at most one call, and its result is only
     * logged.
     */
    public boolean tryPlaceEngineCall(String number, Context context){
        boolean netCondition = false, isReady = EvrizoApplication.getInstance().getMainController().isEngineReady();
        // getEngine is used only after isEngineReady returned true.
        Engine engine = isReady ? EvrizoApplication.getInstance().getMainController().getEngine() : null;
        if (isReady && engine!=null && engine.isLoggedIn()) {
            // The policy is stored as an int and converted with fromInt, and defaults to None when
            // unset. For example, WifiOnly while only on mobile data gives false, and placeCall
            // falls back.
            NetworkService.NetworkPolicy netPolicy = NetworkService.NetworkPolicy.fromInt(AppSettings.getInstance().getInt(AppSettings.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
            switch (netPolicy){
                case WifiOnly: netCondition = AppUtils.isWifiConnected(context);
                    break;
                case WifiAndMobile: netCondition = AppUtils.isWifiConnected(context) || AppUtils.isCellularConnected(context);
                    break;
            }
        }
        // netCondition can be true only if the ready and logged-in checks passed, so the
        // short-circuit keeps this engine lookup from running otherwise.
        if (netCondition && EvrizoApplication.getInstance().getMainController().getEngine().getCallService().getCalls().size() <= 1) {
            EvrizoApplication.getInstance().getMainController().getEngine().getCallService().placeCall(number, "", new CallOperationResultListener() {
                @Override
                public void callOperationSuccess(Call call) {
                    if (call!=null)
                        AppLog.info(logTag, "callOperationSuccess " + call.getUniqueId());
                }
                @Override
                public void callOperationFailure(FailureReasons reason) {
                    AppLog.info(logTag, "callOperationFailure " + reason.name());
                }
            });
        }
        return netCondition;
    }
}
