/*
 * Reads TelephonyManager.EXTRA_STATE from the broadcast, using an empty string when there are no
 * extras, and uses it only for logging. If CallTransferManager reports the transfer feature as
 * enabled, it asks the MidcallManager singleton to start monitoring on every broadcast received.
 */
package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.MidcallManager;

import logging.Logger2;

public class PhoneStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getExtras() != null ? intent.getExtras().getString(TelephonyManager.EXTRA_STATE) : "";
		boolean mTransferFeatureEnabled = CallTransferManager.isTransferFeatureEnabled();
		Logger2.debug("PhoneStatusReceiver", "intent action: " + intent.getAction() + " , state : " + state + " , "
				+ mTransferFeatureEnabled);
		if (mTransferFeatureEnabled) {
			MidcallManager.getInstance().startMonitoring();
			Logger2.debug("PhoneStatusReceiver", "MidcallManager started");
		}
	}

}
