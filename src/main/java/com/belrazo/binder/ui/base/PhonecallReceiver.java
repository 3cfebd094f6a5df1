/*
 * Turns telephony broadcasts into call-level events that subclasses receive by overriding the
 * protected hooks. An outgoing-call broadcast only records the dialed number; phone-state
 * broadcasts are mapped to a TelephonyManager state and fed to handleCallState, which compares it
 * with the previous state. State lives in static fields so it carries over between broadcasts even
 * when each one is delivered to a new receiver instance. For example, RINGING then OFFHOOK then
 * IDLE reports an incoming call started and then ended, while RINGING then IDLE reports a missed
 * call.
 */
package com.belrazo.binder.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belrazo.util.Log;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {

    private static final String TAG = "PhonecallReceiver";

    private static Date callStartTime;
    private static boolean isIncoming;
    private static String phoneNumber;
    /**
     * Starts at IDLE, so an IDLE broadcast before any other state is ignored as no change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;

    //Derived classes should override these to respond to specific events of interest

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            //We must get PROCESS_OUTGOING_CALLS permission to use EXTRA_PHONE_NUMBER
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        } else {
            final int state;
            String tmpState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Broadcasts without a state extra carry nothing to track and are ignored.
            if (tmpState == null)
                return;

            // May be absent, for example in OFFHOOK and IDLE broadcasts. It is used only on
            // RINGING.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (tmpState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (tmpState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (tmpState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else {
                // Any unrecognized state string is treated as IDLE.
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            handleCallState(context, state, number);
        }
    }

    private void handleCallState(Context context, int state, String number) {
        // Repeated broadcasts of the same state trigger no callback, so each transition fires at
        // most once.
        if (lastState == state) {
            //no change
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // The ringing number replaces any number stored by an earlier outgoing-call
                // broadcast.
                phoneNumber = number;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Reaching OFFHOOK from IDLE means a call was placed, so the start time is
                    // taken here instead of at RINGING.
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);
                } else {
                    // Passes the stored phoneNumber, while
                    // keeping the start time taken at RINGING.
                    onIncomingCallStarted(context, phoneNumber, callStartTime);
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(TAG, "onCallStateChanged: lastState={}, isIncoming={}", lastState, isIncoming);
                //Went to idle-IE end of is calls
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-a miss
                    onMissedCall(context, phoneNumber, callStartTime);
                } else if (isIncoming) {
                    // isIncoming was set at RINGING; an answered incoming call keeps it until a
                    // later OFFHOOK from IDLE clears it.
                    onIncomingCallEnded(context, phoneNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the switch, so each case above still sees the previous state.
        lastState = state;
    }
}
