/*
 * Coordinates call transfers: it decides whether a transfer is possible, picks blind or attended
 * mode from settings or a dialog, and starts the transfer over HTTP through TransferManager2, as
 * DTMF through CallsManager, or for VoIP calls by calling transferTo on the engine call. All state
 * is static: an in-progress flag, a main-looper Handler that polls the server, and two listener
 * collections. Status listeners hear when transfer availability changes; adding the first one
 * hooks an engine call-state listener and a telephony monitor, and removing the last one unhooks
 * both. Mode listeners hear whether an HTTP transfer is active or idle, based on the flag.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.mobile.android.AppSettings.TransferType;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ConnectionListener;
import logging.AppLog;

public class CallTransferManager {

    private static final String TAG = "CallTransferManager";

    /**
     * Delay in milliseconds before each server check that a pending attended transfer still
     * exists, including the first check after the cancel alert appears.
     */
    private static final int TRANSFER_CHECK_TIMEOUT = 5000;

    /**
     * Set when an HTTP transfer request is sent. It is cleared by an HTTP error, a blind transfer
     * id, the cancel button, or a poll that finds the transfer gone. While it is true,
     * startTransfer ignores new requests and notifyModeListeners reports active.
     */
    private static boolean transferInProgress = false;

    /**
     * Created lazily on the main looper by postTimeoutCheck and null until then, which is why
     * removeTimeoutCallbacks checks it first.
     */
    private static Handler handler;

    /**
     * Copy-on-write, so notifyStatusListeners can iterate while listeners are added or removed
     * from callbacks. When it becomes empty, callStateListener and phoneStateMonitor are torn
     * down.
     */
    private static CopyOnWriteArrayList<ConnectionListener> statusListeners;

    /**
     * Null until the first addModeListener; being a HashSet, it keeps one entry for a listener
     * added twice.
     */
    private static HashSet<TransferModeListener> modeListeners;

    /**
     * Last dialog shown by showVoipBlindTransferDialog, kept so dismissTransferDialog can close
     * it; each new dialog replaces the reference.
     */
    private static AlertDialog transferDialog;

    /**
     * One engine listener shared by all status listeners; non-null means it is registered with the
     * call service.
     */
    private static CallStateListener callStateListener;

    /**
     * Non-null while status listeners are registered; it forwards telephony idle and offhook
     * changes to refreshStatus.
     */
    private static PhoneStateMonitor phoneStateMonitor;

    /**
     * The current call is read when the dialog opens, so Transfer acts on that call even if
     * another call becomes current meanwhile; a null call makes transferCall do nothing. The name
     * is only logged.
     */
    public static void showVoipBlindTransferDialog(final Context context, final String number, String name) {
        AppLog.debug(TAG, "showVoipBlindTransferDialog : " + number + " , " + name);
        final Call call = VoipCallsController.getInstance().getCurrentCall();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.transfer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performBlindTransfer(context, call, number);
                dialog.dismiss();
           }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.transfer_confirmation_message);
        transferDialog = builder.show();
    }


    public static void startTransfer(final AppCompatActivity activity, final String number, final String name, final TransferCallback callback) {
        // An empty number or a running HTTP transfer ends the request silently, without calling
        // the callback.
        if (TextUtils.isEmpty(number) || isTransferInProgress()) {
            return;
        }

        // The stored value indexes TransferMode.values() directly, so it must be a valid ordinal;
        // the default is ASK's ordinal.
        int transferType = AppSettings.getInstance().getInt(
                AppSettings.SettingKey.UserSelectedTransfer,
                AppSettings.TransferMode.ASK.ordinal());

        // ASK shows the blind/attended chooser, the ALWAYS modes skip it, and any other mode does
        // nothing.
        switch (AppSettings.TransferMode.values()[transferType]) {
            case ASK:
                createTransferTypeDialog(activity, number, name, callback).show();
                break;
            case ALWAYS_ATTENDED_TRANSFER:
                attemptTransfer(activity, number, name, TransferType.ATTENDED_TRANSFER, callback);
                break;
            case ALWAYS_BLIND_TRANSFER:
                attemptTransfer(activity, number, name, TransferType.BLIND_TRANSFER, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while the cellular telephony state is OFFHOOK; otherwise nothing happens and the
     * callback is not called. HTTP is preferred when the feature flag is on and Wi-Fi or fast
     * cellular is present. Otherwise DTMF is used if a transfer prefix is set. With neither, the
     * request is dropped. These are the same rules as the second half of canTransfer.
     */
    private static void attemptTransfer(AppCompatActivity activity, String number, String name, TransferType type, TransferCallback callback) {
        if (PhoneStateMonitor.Companion.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureHTTPTransfer, false) && (AppUtils.isWifiConnected(activity) || AppUtils.isFastCellularNetwork(activity))) {
                if (activity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) activity).setProgressVisible(true);
                }
                // The flag is set and listeners are told before the request goes out, so the UI
                // shows an active transfer while the server answers; HttpTransferCallback clears
                // it on error.
                transferInProgress = true;
                notifyModeListeners();
                TransferManager2.getInstance().startTransfer(number, type, new HttpTransferCallback(type, activity, callback));
            } else if (AppSettings.getInstance().getString(AppSettings.SettingKey.TransferPrefix, "").length()!= 0){
                // The DTMF path reports a start only when CallsManager accepts the transfer. It
                // passes a null transfer id and leaves transferInProgress untouched.
                if (CallsManager.getInstance().transferCall(activity, number, type, callback)) {
                    callback.onTransferStarted(TransferMethod.DTMF, type, null);
                }
            }

        }
    }

    static void performBlindTransfer(Context context, Call call, String number) {
        transferCall(context, call, number);
    }

    /**
     * Removing the last listener unregisters and clears the engine listener and stops the monitor,
     * so a later addStatusListener registers fresh ones.
     */
    public static void removeStatusListener(ConnectionListener listener) {
        if (statusListeners != null) {
            statusListeners.remove(listener);
            if (statusListeners.isEmpty()) {
                EvrizoApplication.getInstance().getMainController().getEngine().getCallService().unRegisterCallStateListener(callStateListener);
                callStateListener = null;
                // Runs only on the last removal. The next addStatusListener creates a new
                // monitor.
                stopPhoneStateMonitor();
            }
        }
    }

    /**
     * Has no effect if no mode listener was ever added or this listener is not in the set.
     */
    public static void removeModeListener(TransferModeListener listener) {
        if (modeListeners != null && modeListeners.contains(listener)) {
            Iterator<TransferModeListener> iter = modeListeners.iterator();
            while (iter.hasNext()) {
                TransferModeListener eventListener = iter.next();
                if (eventListener == listener) {
                    iter.remove();
                }
            }
            modeListeners.remove(listener);
        }
    }

    /**
     * A null call or empty number returns without action; otherwise the engine call performs the
     * transfer itself.
     */
    private static void transferCall(Context context, Call call, String number) {
        if (TextUtils.isEmpty(number) || call == null) {
            return;
        }

        call.transferTo(number);
    }

    /**
     * Checks the engine's VoIP calls. With several calls, only the current call is checked: it
     * must be Connected or Resuming, and no blind transfer may already be running. With a single
     * call, held and remote-hold states also qualify. Conference calls and calls whose canTransfer
     * is false never qualify, and an empty list gives false.
     */
    private static boolean hasTransferableCall() {
        List<Call> calls = VoipCallsController.getInstance().getCallList();
        boolean canTransfer = false;
        if (!calls.isEmpty()) {
            if (calls.size() > 1) {
                Call call = VoipCallsController.getInstance().getCurrentCall();
                if ((call != null) && call.canTransfer() && !call.isConference() && VoipCallsController.getInstance().isInStates(call,
                        Call.CallStates.Connected, Call.CallStates.Resuming) && !VoipCallsController.getInstance().hasBlindTransfer()) {
                    return true;
                }
            } else {
                Call call = calls.get(0);
                if ((call != null) && call.canTransfer() && !call.isConference() && VoipCallsController.getInstance().isInStates(call,
                        Call.CallStates.Connected, Call.CallStates.OnHold, Call.CallStates.Holding, Call.CallStates.Resuming, Call.CallStates.RemoteHold)) {
                    return true;
                }
            }

        }
        // Still false here, because every true result has already returned.
        return canTransfer;
    }


    /**
     * The VoIP check runs first. Failing that, a cellular call counts when telephony is OFFHOOK
     * and isInManagedCall passes, under the same HTTP and prefix rules as attemptTransfer.
     * notifyStatusListeners calls this once per notification.
     */
    public static boolean canTransfer() {
        if (hasTransferableCall()) {
            return true;
        }
        AppLog.debug(TAG, "canTransfer()");
        if (PhoneStateMonitor.Companion.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && isInManagedCall()) {
            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureHTTPTransfer, false) && (AppUtils.isWifiConnected(EvrizoApplication.getInstance()) || AppUtils.isFastCellularNetwork(EvrizoApplication.getInstance()))) {
                return true;
            } else if (AppSettings.getInstance().getString(AppSettings.SettingKey.TransferPrefix, "").length()!= 0){
                return true;
            }
        }
        return false;
    }

    static Handler getHandler() {
        return handler;
    }

    /**
     * Together with getHandler, this lets the anonymous timeoutTask repost itself.
     */
    static Runnable getTimeoutTask() {
        return timeoutTask;
    }

    static void setTransferInProgress(boolean transferInProgress) {
        CallTransferManager.transferInProgress = transferInProgress;
    }

    /**
     * Cancels pending posts of timeoutTask; a check already sent to the server still delivers its
     * callback.
     */
    private static void removeTimeoutCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    static void stopTimeout() {
        removeTimeoutCallbacks();
    }

    /**
     * Returns an unshown builder; startTransfer calls show. Blind is the positive button and
     * attended the neutral one. Both go through attemptTransfer, so the offhook and method checks
     * run at click time. There is no negative button, and dismissing the dialog does nothing.
     */
    public static AlertDialog.Builder createTransferTypeDialog(final AppCompatActivity activity, final String number, final String name, final TransferCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.select_transfer_type)
                .setPositiveButton(R.string.transfer_type_blind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startModeTransfer(activity, number, name, TransferType.BLIND_TRANSFER, callback);
                    }
                })
                .setNeutralButton(R.string.transfer_type_attended, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startModeTransfer(activity, number, name, TransferType.ATTENDED_TRANSFER, callback);
                    }
                }).setMessage(R.string.select_transfer_type_info);

        return builder;
    }

    /**
     * Covers only the confirmation from showVoipBlindTransferDialog; the type chooser is not
     * tracked.
     */
    public static void dismissTransferDialog() {
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.dismiss();
        }
    }

    static void startModeTransfer(AppCompatActivity activity, String number, String name, TransferType type, TransferCallback callback) {
        attemptTransfer(activity, number, name, type, callback);
    }

    // Polls the server until the pending transfer no longer exists
    private static Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Each run asks the server once. If the transfer exists, the flag stays set and the
            // task reposts after 5000 ms, so it polls every 5 seconds until the transfer is gone.
            // If not, the flag is cleared, the cancel alert is removed and mode listeners are
            // told.
            TransferManager2.getInstance().checkExists(new TransferManager2.TransferExistsCallback() {
                @Override
                public void onExistsChecked(boolean exists) {
                    setTransferInProgress(exists);
                    if (!exists) {
                        EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
                        refreshModeListeners();
                    } else {
                        getHandler().postDelayed(getTimeoutTask(), TRANSFER_CHECK_TIMEOUT);
                    }
                }

                // An error ends the polling: nothing is reposted, the in-progress flag is cleared
                // and mode listeners are told. The cancel alert stays until the call ends.
                @Override
                public void onError(int responseCode, String errorDescription) {
                    setTransferInProgress(false);
                    refreshModeListeners();
                }
            });
        }
    };

    /**
     * The handler uses the main looper, so the poll and its repost run on the main thread whatever
     * thread schedules them.
     */
    private static void postTimeoutCheck() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(timeoutTask, TRANSFER_CHECK_TIMEOUT);
    }

    static void scheduleTimeoutCheck() {
        postTimeoutCheck();
    }

    /**
     * Starts as true, so the check passes when there is no TelecomManager, the self-managed
     * connection service is disabled, or READ_PHONE_STATE is not granted. Only when all three are
     * present does TelecomManager.isInManagedCall decide.
     */
    private static boolean isInManagedCall() {
        boolean isManagedCall = true;
        TelecomManager telecomManager = (TelecomManager) EvrizoApplication.getInstance().getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null && SelfManagedTelecomConnectionServiceImpl.isEnabled(EvrizoApplication.getInstance())) {
            if (EvrizoApplication.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                isManagedCall = telecomManager.isInManagedCall();
            }
        }
        AppLog.debug(TAG, "isInManagedCall -> " + isManagedCall);
        return isManagedCall;
    }

    public static boolean isTransferInProgress() {
        return transferInProgress;
    }

    /**
     * True when either a transfer prefix or the HTTP feature flag is set; unlike canTransfer, it
     * ignores call state and network.
     */
    public static boolean isTransferFeatureEnabled() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getString(AppSettings.SettingKey.TransferPrefix, "")) || AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureHTTPTransfer, false);
    }

    static void refreshStatus() {
        notifyStatusListeners();
    }

    static void refreshModeListeners() {
        notifyModeListeners();
    }

    /**
     * canTransfer is computed once before the loop, so every listener gets the same value and the
     * checks are not repeated per listener.
     */
    private static void notifyStatusListeners() {
        if (statusListeners != null) {
            boolean canTransfer = canTransfer();
            for (ConnectionListener listener : statusListeners) {
                listener.onTransferAvailabilityChanged(canTransfer);
            }
        }
    }

    /**
     * Each listener gets onTransferActive or onTransferIdle from the current flag. There is no
     * change detection, so each call repeats the callback even when the state is unchanged.
     */
    private static void notifyModeListeners() {
        if (modeListeners != null) {
            for (TransferModeListener listener : modeListeners) {
                if (isTransferInProgress()) {
                    listener.onTransferActive();
                } else {
                    listener.onTransferIdle();
                }

            }
        }
    }

    /**
     * Only call-state changes trigger refreshStatus; transfer status is only logged and the other
     * callbacks are ignored. The null check registers the listener once, however many status
     * listeners are added.
     */
    private static void registerCallStateListener() {
        if (callStateListener == null) {
            callStateListener = new CallStateListener() {
                @Override
                public void onCallStateChanged(Call call, Call.CallStates states) {
                    refreshStatus();
                }

                @Override
                public void onCallCapabilitiesChanged(Call call) {

                }

                @Override
                public void onCallQualityChanged(Call call, double quality) {

                }

                @Override
                public void onCallRemotePartyChanged(Call call) {

                }

                @Override
                public void onCallDurationChanged(Call call, long duration) {

                }

                @Override
                public void onCallTransferStatusChanged(Call call, TransferStatus status) {
                    AppLog.debug(TAG, "onCallTransferStatusChanged: " + status.name());
                }
            };
            EvrizoApplication.getInstance().getMainController().getEngine().getCallService().registerCallStateListener(callStateListener);
        }
    }

    /**
     * The engine listener is registered before the listener is stored. No immediate notification
     * is sent, so a new listener waits for the first change. The list accepts duplicates: a
     * listener added twice is notified twice, and one removal leaves one copy.
     */
    public static void addStatusListener(ConnectionListener listener) {
        if (statusListeners == null) {
            statusListeners = new CopyOnWriteArrayList<>();
        }
        registerCallStateListener();
        statusListeners.add(listener);
        // Telephony changes also affect availability, because canTransfer checks the cellular
        // call state.
        registerPhoneStateMonitor();
    }

    private static void registerPhoneStateMonitor() {
        if (phoneStateMonitor == null) {
            phoneStateMonitor = new PhoneStateMonitor();
            phoneStateMonitor.registerPhoneStateListener(new PhoneStateMonitor.PhoneStateListener2() {
                @Override
                public void onCallStateChanged(int state) {
                    // RINGING is ignored. Only idle and offhook change what canTransfer can
                    // return.
                    if (state == TelephonyManager.CALL_STATE_IDLE  || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        refreshStatus();
                    }
                }
            });
        }
    }

    /**
     * Creates the set on first use; a duplicate add leaves the set unchanged.
     */
    public static void addModeListener(TransferModeListener listener) {
        if (modeListeners == null) {
            modeListeners = new HashSet<>();
        }
        modeListeners.add(listener);
    }

    /**
     * Unregisters and drops the monitor, so registerPhoneStateMonitor builds a new one next time.
     */
    private static void stopPhoneStateMonitor() {
        if (phoneStateMonitor != null) {
            phoneStateMonitor.unregisterPhoneStateListener();
            phoneStateMonitor = null;
        }
    }

    /**
     * Sets the flag false whatever is passed, and does not notify mode listeners.
     */
    public static void clearTransferInProgress(boolean in) {
        transferInProgress = false;
    }

    /**
     * Called by notifyModeListeners, once per listener per notification.
     */
    public interface TransferModeListener {
        void onTransferActive();

        void onTransferIdle();
    }

    /**
     * onTransferStarted receives the server id for HTTP and null for DTMF; in this class
     * onTransferFailed comes only from the HTTP path.
     */
    public interface TransferCallback {
        void onTransferStarted(TransferMethod method, TransferType type, String transferId);

        void onTransferFailed(TransferMethod method, int resultCode, String reason);
    }

    public enum TransferMethod {
        HTTP,
        DTMF
    }

    /**
     * Receives the server's answer to an HTTP transfer request. The activity is kept for string
     * resources and the progress indicator, and the type decides how a returned id is handled.
     */
    static class HttpTransferCallback implements TransferManager2.TransferIdCallback {

        final TransferType type;
        final AppCompatActivity hostActivity;
        final TransferCallback callback;

        HttpTransferCallback(TransferType type, AppCompatActivity hostActivity, TransferCallback callback) {
            this.type = type;
            this.hostActivity = hostActivity;
            this.callback = callback;
        }

        /**
         * Runs on the main thread. For an attended transfer, it shows a persistent alert keyed
         * transfer_cancel with a cancel action and starts polling, and the flag stays set. For a
         * blind transfer, the returned id ends the process, so the flag is cleared.
         */
        static class TransferCancelNotifier implements Runnable {

            final String transferId;
            final HttpTransferCallback httpCallback;

            TransferCancelNotifier(HttpTransferCallback httpCallback, String transferId) {
                this.httpCallback = httpCallback;
                this.transferId = transferId;
            }

            @Override
            public void run() {
                if (httpCallback.type == TransferType.ATTENDED_TRANSFER) {
                    String cancel = httpCallback.hostActivity.getResources().getString(R.string.cancel_transfer);
                    String transfer = httpCallback.hostActivity.getResources().getString(R.string.transfer);
                    String message = httpCallback.hostActivity.getResources().getString(R.string.to_transfer_end_the_call);
                    EvrizoAlertsManager.getInstance().addInfoAction("transfer_cancel", message, false, cancel, R.drawable.ic_stat_notify_transfer, new TransferCancelActionListener(this));
                    scheduleTimeoutCheck();
                } else if (httpCallback.type == TransferType.BLIND_TRANSFER) {
                    setTransferInProgress(false);
                    refreshModeListeners();
                }
            }

            static class TransferCancelActionListener implements EvrizoAlertsManager.Callback {

                final TransferCancelNotifier notifier;

                TransferCancelActionListener(TransferCancelNotifier notifier) {
                    this.notifier = notifier;
                }

                @Override
                public void onResult(Bundle state) {
                    // Only a value of 2 starts cancellation; a missing key yields -1 and is
                    // ignored like any other value. The flag is cleared and listeners are told
                    // before the server confirms. stopTimeout then removes pending polls, but a
                    // check already in flight may still run its callback.
                    int buttonPressed = state.getInt("actionButton", -1);
                    if (buttonPressed == 2) {
                        setTransferInProgress(false);
                        refreshModeListeners();
                        TransferManager2.getInstance().cancelTransfer(notifier.transferId, new TransferCancelResultListener(this));
                        stopTimeout();
                    }
                }

                /**
                 * Success removes both the cancel and info alerts; an error removes only the
                 * cancel alert, and the flag stays cleared either way.
                 */
                static class TransferCancelResultListener implements TransferManager2.TransferResultCallback {

                    final TransferCancelActionListener actionListener;

                    TransferCancelResultListener(TransferCancelActionListener actionListener) {
                        this.actionListener = actionListener;
                    }

                    @Override
                    public void onSuccess() {
                        EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
                        EvrizoAlertsManager.getInstance().dismiss("transfer_info");
                    }

                    @Override
                    public void onError(final int responseCode, String errorMessage) {
                        EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
                    }
                }
            }

        }

        @Override
        public void onTransferId(String transferId) {
            // The notifier is posted to the main thread first. The callback runs on whatever
            // thread delivers the id, and the progress indicator is hidden only when a callback
            // exists.
            EvrizoApplication.runOnMainThread(new TransferCancelNotifier(this, transferId));
            if (callback != null) {
                callback.onTransferStarted(TransferMethod.HTTP, type, transferId);
                if (hostActivity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) hostActivity).setProgressVisible(false);
                }
            }
        }

        @Override
        public void onError(final int responseCode, String errorMessage) {
            // The flag is cleared before the message is built. For errorMessage
            // "calls.transfer.already_in_progress", the text is the transfer_failed string, " - ",
            // then the transfer_already_in_progress string; any other error gives only
            // transfer_failed. The activity is read even when callback is null.
            setTransferInProgress(false);
            refreshModeListeners();
            String error;
            if (TextUtils.equals("calls.transfer.already_in_progress", errorMessage)) {
                error = hostActivity.getString(R.string.transfer_failed) + " - " + hostActivity.getString(R.string.transfer_already_in_progress);
            } else {
                error = hostActivity.getString(R.string.transfer_failed);
            }
            if (callback != null) {
                callback.onTransferFailed(TransferMethod.HTTP, responseCode, error);
                if (hostActivity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) hostActivity).setProgressVisible(false);
                }
            }
        }
    }
}
