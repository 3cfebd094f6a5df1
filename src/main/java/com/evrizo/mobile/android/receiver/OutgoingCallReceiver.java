package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

import logging.Logger2;

/**
 * The engine gets the first chance to place an outgoing call; when it places it, the native call is
 * cancelled. If it declines and call setup is not "direct", the native call is cancelled and the
 * number goes to the callback screen.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
    public OutgoingCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.error("OutgoingCallReceiver", intent.getAction());
        CallsManager cm = CallsManager.getInstance();
        final String callee = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (!cm.tryPlaceEngineCall(callee, context)) {
            // A missing setting counts as "direct", which lets the native call proceed.
            if (!AppSettings.getInstance().getString(AppSettings.SettingKey.CallSetup, "direct").equals("direct")) {
                //rejecting the call so it can be called by callback
                setResultData(null);
                Intent callbackCall = new Intent(context, CallbackCallActivity.class);
                // Required because the activity is started from a receiver context, not an
                // activity.
                callbackCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callbackCall.putExtra("number", callee);
                context.startActivity(callbackCall);
            }
        } else {
            setResultData(null);
        }
    }
}
