/*
 * Exposes data-binding state for the in-call controls: whether the action that transfers two calls
 * to each other can be shown and clicked, and whether the info line about a finished transfer is
 * visible. Each query reads the live call list and current call from the VoipCallsController
 * singleton, so results follow call state changes; the only state kept here is the transferred
 * flag. A click goes through confirmTransfer, which may ask for confirmation, then transferCall,
 * which sets the flag and notifies the binding. resetTransferred clears the flag, and removeCall
 * rebinds the views to a given call and makes it current.
 */
package app.voip.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.BaseObservable;

import app.ui.binding.InCallBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.VoipCallsController;

import java.util.ArrayList;

public class CallControlsViewModel extends BaseObservable {
    private final InCallBinding binding;
    /**
     * While true, the info line shows and the action stops being clickable; transferCall sets it
     * and only resetTransferred clears it.
     */
    private boolean transferred = false;

    public CallControlsViewModel(InCallBinding callBinding) {
        binding = callBinding;
    }

    /**
     * An empty array yields true because no element fails, but hasTransferableCalls never passes
     * one since it builds the array only for two or more calls.
     */
    private boolean allTrue(boolean[] array) {
        for (boolean value : array) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when there are at least two calls and the controller reports every one as
     * connected; for example, three calls with one not connected give values {true, false, true}
     * and a false result, and one call or none stays false.
     */
    private boolean hasTransferableCalls() {
        ArrayList<Call> calls = (ArrayList<Call>) VoipCallsController.getInstance().getCallList();
        boolean result = false;
        if (calls.size() > 1) {
            boolean[] values = new boolean[calls.size()];
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                values[i] = VoipCallsController.getInstance().isConnectedState(call);
            }
            result = allTrue(values);
        }
        return result;
    }

    /*
     * Checks is call is in a stable state
     */
    private boolean isCallStable(Call call) {
        // Transferring, Holding and Resuming are the only states treated as in flight; every other
        // state counts as stable, so transfers and card switching wait on just these three.
        switch (call.getCallState()) {
            case Transferring:
            case Holding:
            case Resuming:
                return false;
            default:
                break;
        }
        return true;
    }

    void removeCall(Call call) {
        // The controls and status bindings are pointed at the same call before the controller's
        // current call is switched, so getActiveCall and getActiveCallId agree with what is shown.
        binding.controlsBinding.setCall(call);
        binding.statusBinding.setCall(call);
        // set current active call as last call
        VoipCallsController.getInstance().setCurrentCall(call);
    }

    public void confirmTransfer(Context context) {
        ArrayList<Call> list = (ArrayList<Call>) VoipCallsController.getInstance().getCallList();
        // Only the first two entries of the call list take part; with fewer than two calls nothing
        // happens, and a third call is ignored.
        if (list.size() > 1) {
            Call call1 = list.get(0);
            Call call2 = list.get(1);
            // incoming calls show dialog
            if (call1.isIncoming() && call2.isIncoming()) {
                String msg = context.getString(R.string.transfer_confirmation_message);
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog. On OK, transferCall checks stability
                        // again at that moment, so a call that began holding while the dialog was
                        // open blocks the transfer.
                        transferCall(call1, call2);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                transferCall(call1, call2);
            }
        }
    }

    private void transferCall(Call call1, Call call2) {
        // If either call is in a transitional state, the request is dropped without feedback and
        // transferred stays false, so the action stays clickable.
        if (isCallStable(call1) && isCallStable(call2)) {
            call1.transferTo(call2);
            // The flag is set before the notification, so the bound getters already read true when
            // the binding refreshes.
            transferred = true;
            // BR field id of the bound property
            notifyPropertyChanged(6);
        }
    }

    public void resumeHeldCall() {
        // A held call takes priority and is resumed; only when none is held and a blind transfer
        // is running is the current call put on hold instead.
        if (isInCall()) {
            Call call = VoipCallsController.getInstance().getHeldCall();
            if (call != null) {
                call.resume();
            } else if (VoipCallsController.getInstance().hasBlindTransfer()) {
                getActiveCall().hold();
            }
        }
    }

    public boolean hasConnectedCall() {
        if (isInCall()) {
            ArrayList<Call> list = (ArrayList<Call>) VoipCallsController.getInstance().getCallList();
            boolean hasConnected = false;
            // With a single call this returns false even if that call is connected; with two or
            // more, any Connected or BlindTransferring call makes it true.
            if (list.size() > 1) {
                for (Call callItem : list) {
                    if (callItem.getCallState() == Call.CallStates.Connected || callItem.getCallState() == Call.CallStates.BlindTransferring) {
                        hasConnected = true;
                        break;
                    }
                }
            }
            return hasConnected;
        }
        return false;
    }

    /*
     * Gets current active call
     */
    public Call getActiveCall() {
        return VoipCallsController.getInstance().getCurrentCall();
    }

    /*
     * Returns current call's id
     */
    String getActiveCallId() {
        Call currentCall = VoipCallsController.getInstance().getCurrentCall();
        if (currentCall != null) {
            return currentCall.getUniqueId();
        }
        return null;
    }

    public boolean canTransfer() {
        // Three conditions must all hold: isInCall, two or more calls that are all connected, and
        // no conference in the controller.
        return isInCall() && hasTransferableCalls() && !VoipCallsController.getInstance().hasConference();
    }

    public boolean isTransferred() {
        return transferred;
    }

    public boolean isInCall() {
        // Returns whatever isIncomingCallBlocked reports; every method here that is gated on being
        // in a call uses this test.
        return VoipCallsController.getInstance().isIncomingCallBlocked();
    }

    /*
     * Whether there is a call in the stack
     * that is in either connected or resuming state
     */
    public boolean hasConnectedOrResumingCall() {
        // Uses the same gate and two-call minimum as hasConnectedCall, but a Resuming call also
        // counts.
        if (VoipCallsController.getInstance().isIncomingCallBlocked()) {
            ArrayList<Call> list = (ArrayList<Call>) VoipCallsController.getInstance().getCallList();
            boolean hasConnected = false;
            if (list.size() > 1) {
                for (Call callItem : list) {
                    if (callItem.getCallState() == Call.CallStates.Connected
                            || callItem.getCallState() == Call.CallStates.Resuming
                            || callItem.getCallState() == Call.CallStates.BlindTransferring) {
                        hasConnected = true;
                        break;
                    }
                }
            }
            return hasConnected;
        }
        return false;
    }

    void resetTransferred() {
        transferred = false;
    }

    public boolean hasMultipleCalls() {
        // Counts calls in any state, unlike canTransfer, which also needs each of them connected.
        return VoipCallsController.getInstance().getCallList().size() > 1;
    }

    /**
     * Switching the selected call card is locked while a call is changing state (transferring,
     * holding, resuming) or a blind transfer runs.
     */
    public boolean isSelectionLocked() {
        // A running blind transfer locks selection before any call is inspected; otherwise one
        // unstable call is enough, and an empty call list leaves selection unlocked.
        if (VoipCallsController.getInstance().hasBlindTransfer()) {
            return true;
        }
        for (Call call : VoipCallsController.getInstance().getCallList()) {
            if (!isCallStable(call)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action icon transfers the two calls to each other, so it shows while that is possible.
     */
    public boolean isActionVisible() {
        return canTransfer();
    }

    public boolean isActionClickable() {
        // The action stays visible after a transfer but does not respond until resetTransferred
        // clears the flag.
        return canTransfer() && !transferred;
    }

    public void onActionClick(Context context) {
        confirmTransfer(context);
    }

    /**
     * The info line reports the result once a transfer was made.
     */
    public boolean isInfoTextVisible() {
        return transferred;
    }

    public void resumeActiveCall() {
        if (isInCall()) {
            // The current call is looked up again by its unique id, so nothing is resumed when
            // there is no current call, its id is empty, or the id no longer resolves to a call.
            if (!TextUtils.isEmpty(getActiveCallId())) {
                // get a call
                Call call = VoipCallsController.getInstance().getCallById(getActiveCallId());
                if (call != null) {
                    call.resume();
                }
            }
        }
    }

}
