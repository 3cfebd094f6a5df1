/*
 * Backs the in-call screen through data binding: its predicates decide which controls show or are
 * enabled for a given call, and its actions (answer, end, mute, DTMF, merge, record, add or remove
 * participants) forward to the call object or the shared calls controller singleton. Most call
 * state is read from that singleton on each check rather than stored here; the fields keep only UI
 * flags, the last DTMF tone and a cached caller name. Setters that change shown state raise
 * property-change notifications so bound views refresh, and answer and hang-up outcomes are
 * reported to the supplied callback.
 */
package app.voip.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.BaseObservable;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.ui.voip.VoipContactSearchActivity;

import java.util.List;

import app.ui.binding.InCallBinding;

import app.calllog.CallPartyAdapter;

import logging.Logger2;

import androidx.appcompat.content.res.AppCompatResources;

public class CallControls extends BaseObservable {

    /**
     * Told of answers and hang-ups after the call object has been acted on.
     */
    private CallActionCallback callback;
    /**
     * Nested bindings that updateCall pushes each new call into; may be null, in which case only
     * the controller is updated.
     */
    private final app.ui.binding.InCallBinding viewModel;

    private boolean speakerOn = false;
    private boolean enabled = true;
    /**
     * Last display name resolved by updateCall, returned by getCallerName when it is given a null
     * call.
     */
    private String cachedName = null;
    /**
     * Set by setHold and read by getHold, canEndCurrentCall and the dialpad and controls
     * visibility getters.
     */
    private boolean hold = false;
    private char dtmfTone;
    /**
     * Read by canEndCurrentCall once a call is past the pre-connect state; setInteractive changes
     * it without a notification.
     */
    public boolean interactive = true;
    /**
     * Written by setDialpadVisible, which notifies observers; isDialpadVisible does not read this
     * field but returns hold.
     */
    public boolean dialpadVisible;


    public CallControls(app.ui.binding.InCallBinding viewModel, CallActionCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    /**
     * Dims a disabled view to half opacity so it still shows but looks inactive; enabling restores
     * full opacity.
     */
    public static void setEnabledWithAlpha(View view, boolean enable) {
        view.setEnabled(enable);

        if (enable) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * Casts the layout params, so the view must sit in a parent whose params extend
     * MarginLayoutParams, or a ClassCastException follows. The float is truncated, e.g. 12.8
     * becomes a 12 pixel margin.
     */
    public static void setBottomMargin(View view, float density) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.bottomMargin = (int) density;
    }

    public boolean isCurrentCall(Call c) {
        return VoipCallsController.getInstance().isConnectedState(c);
    }

    public boolean canRecordCall(Call c) {
        return canRecord(c) && VoipCallsController.getInstance().isConnectedState(c);
    }

    public boolean canSendDtmf(Call c) {
        return c != null && c.canSendDtmf();
    }

    public boolean getHold() {
        return hold;
    }

    public boolean canToggleHold(Call c) {
        return c != null && (c.canHold() || c.canResume());
    }

    /**
     * True only for a non-null call in the Connected state that is not managed (see isManagedCall)
     * while the controller reports incoming calls blocked.
     */
    public boolean isConnectedCall(Call c) {
        return c != null
                && c.getCallState() != null
                && !isManagedCall(c)
                && VoipCallsController.getInstance().isIncomingCallBlocked()
                && c.getCallState().equals(Call.CallStates.Connected);
    }

    /**
     * When the active call is a plain call and the held one is a conference, the held conference's
     * canAdd decides on its own; otherwise the active call must allow adding, incoming calls must
     * be blocked and no blind transfer may be running.
     */
    public boolean canAddParticipant(Call c) {
        Call held = VoipCallsController.getInstance().getHeldCall();

        if (c != null && !c.isConference() && held != null && held.isConference()) {
            return held.canAdd();
        }

        return c != null
                && c.canAdd()
                && VoipCallsController.getInstance().isIncomingCallBlocked()
                && !VoipCallsController.getInstance().hasBlindTransfer();
    }

    public boolean isSelectedCall(Call c) {
        return c != null && VoipCallsController.getInstance().isConnectedState(c);
    }

    /**
     * Also requires the controller to still track the call's id, so a call in Calling, Connecting
     * or Connected state that is no longer tracked counts as not in progress.
     */
    public boolean isCallInProgress(Call c) {
        return c != null
                && VoipCallsController.getInstance().isCallTracked(c.getUniqueId())
                && (c.getCallState() == Call.CallStates.Calling || c.getCallState() == Call.CallStates.Connected || c.getCallState() == Call.CallStates.Connecting);
    }

    public boolean isOnHold(Call c) {
        return c != null
                && (c.getCallState() == Call.CallStates.OnHold ||
                c.getCallState() == Call.CallStates.Holding);
    }

    public boolean canRecord(Call c) {
        if (c != null) {
            return c.canRecord();
        }
        return false;
    }

    public boolean isRecording(Call c) {
        if (c != null) {
            return c.isRecording();
        }
        return false;
    }

    public boolean isNotEnded(Call c) {
        return c != null && !VoipCallsController.getInstance().isEndedState(c);
    }


    /**
     * A null quality, which toSignalQuality returns for zero or negative input, hides the signal
     * even on a connected call.
     */
    public boolean isConnectedWithSignal(Call c, SignalQuality quality) {
        return VoipCallsController.getInstance().isInStates(c, Call.CallStates.Connected)
                && !isCallEnded(c)
                && quality != null;
    }

    public void leaveConference(Call c) {
        if (c != null && c.canLeave()) {
            c.leaveConference();
        }
    }

    /**
     * Shows a merging toast, then folds the held call into the active one when the active call is
     * a conference, and otherwise adds the active call to the held one. Nothing happens unless
     * both calls exist.
     */
    public void mergeCalls(Call c) {
        Call held = VoipCallsController.getInstance().getHeldCall();

        if (c != null && held != null) {
            Toast.makeText(EvrizoApplication.getInstance(), EvrizoApplication.getInstance().getString(R.string.call_merging), Toast.LENGTH_SHORT).show();
            if (c.isConference()) {
                c.addParticipant(held);
            } else if (held.isConference()) {
                held.addParticipant(c);
            } else {
                held.addParticipant(c);
            }
        }
    }

    public void muteCall(Call c) {
        if (c != null) {
            c.mute();
            notifyPropertyChanged(21);
        }
    }

    public void sendDtmf(Call c, char tone) {
        if (c != null) {
            // The tone is stored before sending so getDtmfTone already returns it when observers
            // are notified.
            setDtmfTone(tone);
            c.sendDTMF(tone);
            notifyPropertyChanged(22);
        }
    }

    public void removeParticipant(Call c, String removableUserId, CallPartyAdapter adapter) {
        if (c != null && c.canRemove()) {
            c.removeParticipant(removableUserId);
        }
    }

    /**
     * Makes the call current in the controller, refreshes the cached name (the anonymous string
     * for anonymous callers) and pushes the call into every nested binding. A null call is still
     * passed to the controller and the bindings, but the previously cached name is kept.
     */
    public void updateCall(Call c) {
        VoipCallsController.getInstance().setCurrentCall(c);
        if (c != null) {
            if (VoipCallsController.getInstance().isAnonymous(c)) {
                cachedName = EvrizoApplication.getInstance().getString(R.string.anonymous);
            } else {
                cachedName = VoipCallsController.getInstance().getDisplayName(c);
            }
        }

        if (viewModel != null) {
            viewModel.controlsBinding.setCall(c);
            viewModel.statusBinding.setCall(c);
            viewModel.setCall(c);
            viewModel.dialpadBinding.setCall(c);
        }
    }


    public Call getCurrentCall() {
        return VoipCallsController.getInstance().getCurrentCall();
    }


    /**
     * True when at most one call exists and the given call is not in the controller's connected
     * state.
     */
    public boolean isSoleCall(Call c) {
        return VoipCallsController.getInstance().getCallList().size() <= 1
                && !VoipCallsController.getInstance().isConnectedState(c);
    }

    public void setSpeakerOn(boolean value) {
        speakerOn = value;
        notifyPropertyChanged(3);
    }

    public void setHold(boolean hold) {
        this.hold = hold;
        notifyPropertyChanged(16);
    }

    public boolean canEndCurrentCall() {
        Call c = VoipCallsController.getInstance().getCurrentCall();

        // Before connecting, only an outgoing call can be ended from here; afterwards the controls
        // must be non-interactive. Either way the hold flag must be clear, e.g. an outgoing call
        // still in pre-connect with hold false gives true.
        return VoipCallsController.getInstance().isPreConnectState(c) ? !c.isIncoming() && !getHold() : !interactive && !getHold();
    }

    public void setInteractive(boolean show) {
        interactive = show;
    }

    /**
     * Maps the five qualities to five bar icons, Best to signal5 down to Poor, which like a null
     * quality falls to signal1.
     */
    public Drawable getSignalIcon(Context context, SignalQuality signalQuality) {
        int res;

        if (signalQuality != null) {
            switch (signalQuality) {
                case Best:
                    res = R.drawable.ic_voip_signal5;
                    break;
                case High:
                    res = R.drawable.ic_voip_signal4;
                    break;
                case Medium:
                    res = R.drawable.ic_voip_signal3;
                    break;
                case Low:
                    res = R.drawable.ic_voip_signal2;
                    break;
                default:
                    res = R.drawable.ic_voip_signal1;
                    break;
            }
        } else {
            res = R.drawable.ic_voip_signal1;
        }

        return AppCompatResources.getDrawable(context, res);
    }

    /**
     * Three outcomes: an incoming call not yet connected is declined; a conference with more than
     * one participant asks whether to end it for everyone or just leave; anything else is hung up.
     * The callback hears of the hang-up in each case, and from the dialog only once one of its two
     * buttons is pressed.
     */
    public void endCall(Context context, Call c) {
        if (c != null) {
            if (c.isIncoming() && VoipCallsController.getInstance().isPreConnectState(c)) {
                c.decline();
                callback.onHangupCall(c);
            } else if (c.isConference() && c.getParticipants().size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(context.getString(R.string.adhoc_conf_leving_message));
                builder.setPositiveButton(context.getString(R.string.end_conference), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        c.hangup();
                        callback.onHangupCall(c);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(context.getString(R.string.Leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallControls.this.leaveConference(c);
                        callback.onHangupCall(c);
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                c.hangup();
                callback.onHangupCall(c);
            }
        }
    }

    public void answerCall(Call c) {
        if (c != null) {
            List<Call> list = VoipCallsController.getInstance().getCallList();

            if (list.size() > 1) {
                // end every other call that has not connected yet
                for (Call ca : list) {
                    // Calls are compared by unique id so the call being answered is skipped; of
                    // the others, incoming ones are declined and outgoing ones hung up.
                    if (!TextUtils.equals(ca.getUniqueId(), c.getUniqueId())) {
                        if (VoipCallsController.getInstance().isPreConnectState(ca)) {
                            if (ca.isIncoming()) {
                                Logger2.log("VoipDialogFragment", "declinging call : " +
                                        ca.getUniqueId());
                                ca.decline();
                            } else {
                                Logger2.log("VoipDialogFragment", "hanging up call : " +
                                        ca.getUniqueId());
                                ca.hangup();
                            }
                        }
                    }
                }
            }
            // Answered only after the other pending calls have been ended, then the callback is
            // told.
            c.answer();
            callback.onAnswerCall(c);
        }
    }


    public void toggleRecording(Call c) {

        if (c != null) {
            if (c.isRecording()) {
                c.stopRecording();
            } else {
                c.startRecording();
            }
        }


    }


    public void openContactSearch(Context context) {

        Intent intent = new Intent(context, VoipContactSearchActivity.class);

        // NO_HISTORY keeps the search screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public void unmuteCall(Call c) {
        if (c != null) {
            c.unMute();
            notifyPropertyChanged(21);
        }
    }


    public String getStatusText(Call call, Context context) {
        // The on-hold string is the result both for a null call and for any state not listed, such
        // as Connected or Connecting.
        String result = context.getString(R.string.on_hold);

        if (call != null) {
            switch (call.getCallState()) {
                case OnHold:
                    result = context.getString(R.string.on_hold);
                    break;
                case Holding:
                    result = context.getString(R.string.holding);
                    break;
                case Resuming:
                    result = context.getString(R.string.resuming);
                    break;
                case Ringing:
                    result = context.getString(R.string.ringing);
                    break;
                case Disconnecting:
                case Disconnected:
                case Terminated:
                    result = context.getString(R.string.disconnected);
                    break;
                case Calling:
                    result = context.getString(R.string.calling);
                    break;
                case BlindTransferring:
                    result = context.getString(R.string.transferring);
                    break;
            }
        }
        return result;
    }

    /**
     * Answers only whether the controller reports a blind transfer in progress.
     */
    public boolean isAnyCallActive() {
        return VoipCallsController.getInstance().hasBlindTransfer();
    }

    public char getDtmfTone() {
        return dtmfTone;
    }

    public void setDtmfTone(char dtmfTone) {
        this.dtmfTone = dtmfTone;
    }

    public void setDialpadVisible(boolean dialpadVisible) {
        this.dialpadVisible = dialpadVisible;
        notifyPropertyChanged(23);
    }

    /**
     * The dialpad is open while the hold flag is set: the keypad control sets it (setHold(true), which animates the
     * dialpad in), and the hold label or a transfer clears it.
     */
    public boolean isDialpadVisible() {
        return hold;
    }

    /**
     * The controls make way for the dialpad while it is open.
     */
    public boolean isControlsVisible() {
        return !hold;
    }

    /**
     * The divider separates the two call cards, so it shows only while there is a second call.
     */
    public boolean isDividerVisible(Call c) {
        return c != null && VoipCallsController.getInstance().getCallList().size() > 1;
    }

    /**
     * The info line also shows while a blind transfer is running.
     */
    public boolean isInfoTextVisible() {
        return isAnyCallActive();
    }

    /**
     * Ordered from strongest to weakest; produced by toSignalQuality and drawn by getSignalIcon.
     */
    public enum SignalQuality {
        Best,
        High,
        Medium,
        Low,
        Poor
    }

    /**
     * Thresholds are tried from the highest down: e.g. 4.1 fails 4.34 but passes 4.03 and gives
     * High, 3.0 passes none and gives Poor, and 0 or any negative value gives null, which
     * isConnectedWithSignal treats as no signal.
     */
    public SignalQuality toSignalQuality(double value) {
        if (value > 0) {
            if (value >= 4.34) {
                return SignalQuality.Best;
            }

            if (value >= 4.03) {
                return SignalQuality.High;
            }

            if (value >= 3.6) {
                return SignalQuality.Medium;
            }

            if (value >= 3.1) {
                return SignalQuality.Low;
            }

            return SignalQuality.Poor;
        } else {
            return null;
        }
    }


    public boolean isManagedCall(Call c) {

        // Managed means connected while the controller reports spare incoming-call capacity;
        // isConnectedCall leaves such calls out.
        return c != null && VoipCallsController.getInstance().isConnectedState(c) && VoipCallsController.getInstance().hasIncomingCallCapacity();
    }

    public String getCallerName(Call c) {
        // A live call always gets a fresh display name; for a null call the name cached by
        // updateCall is used, or an empty string if there is none.
        return c != null ? VoipCallsController.getInstance().getDisplayName(c) : !TextUtils.isEmpty(cachedName) ? cachedName : "";
    }


    /**
     * The listed states set the result to true and the empty default only breaks; afterwards a
     * tracked call in Calling or Connected is forced back to false. E.g. a tracked OnHold call
     * gives true, an untracked Calling call true, and any Connected call false.
     */
    public boolean isCallEnded(Call c) {
        if (c == null)
            return false;

        boolean result = false;

        switch (c.getCallState()) {
            case OnHold:
            case Holding:
            case Resuming:
            case Disconnecting:
            case Disconnected:
            case Terminated:
            case Calling:
            case Ringing:
            case BlindTransferring:
                result = true;
            default:
                break;
        }

        if (VoipCallsController.getInstance().isCallTracked(c.getUniqueId())) {
            if (c.getCallState() == Call.CallStates.Calling || c.getCallState() == Call.CallStates.Connected) {
                result = false;
            }
        }
        return result;
    }
}
