/*
 * Places phone calls that transfer the current call to another number by dialling a coded string,
 * and shows a reminder notification for attended transfers. startTransfer builds the number
 * through buildTransferUri and fires a CALL intent. The dial string is the configured transfer
 * prefix, a one-digit code for the transfer kind, then the number with pause and wait letters
 * turned into dialer characters.
 */
package com.evrizo.mobile.android;

import app.permission.PermissionsHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class CallTransfer {


	public static void startTransfer(Context context, String ref, AppSettings.TransferType transferType) {
		// Any of these cases makes the call do nothing, without an error or a return value to
		// report it.
		if(TextUtils.isEmpty(ref) || context == null || !PermissionsHandler.getInstance().hasPhonePermissions()) {
			return;
		}

		context.startActivity(new Intent("android.intent.action.CALL", buildTransferUri(ref, transferType)));

		// The notification depends on the stored FeatureTransfer setting (default blind), not on
		// the transferType argument passed in.
		if (AppSettings.getInstance().getInt(AppSettings.SettingKey.FeatureTransfer, AppSettings.TransferType.BLIND_TRANSFER.ordinal()) == AppSettings.TransferType.ATTENDED_TRANSFER.ordinal()) {
			NotificationHandler.getInstance(context).showNotification(NotificationHandler.NT_ATT_TRANSFERS, context.getResources().getString(R.string.attended_transfer_notification_ticker), context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.attended_transfer_notification_text), System.currentTimeMillis(), null);
		}
	}


	/**
	 * Returns null when refNum is empty. Example with an empty prefix: blind "1234" gives "01234",
	 * blind "+4412" gives "14412", and attended gives "21234" or "34412".
	 */
	public static Uri buildTransferUri(String refNum, AppSettings.TransferType transferType) {
		Uri transferText = null;
		String transferRef = null;
		if(!TextUtils.isEmpty(refNum)) {
			switch(transferType) {
				case ATTENDED_TRANSFER:
					// Every '+' in the number is replaced, not only a leading one.
					transferRef = AppSettings.getInstance().getString(AppSettings.SettingKey.TransferPrefix, "") + (refNum.contains("+") ? refNum.replace('+', '3') : "2" + refNum);
					break;
				case BLIND_TRANSFER:
				default:
					transferRef = AppSettings.getInstance().getString(AppSettings.SettingKey.TransferPrefix, "") + (refNum.contains("+") ? refNum.replace('+', '1') : "0" + refNum);
					break;
			}

			// The prefix is converted here as well, since it is already part of transferRef.
			if(transferRef.contains("p")) transferRef = transferRef.replace('p', ',');
			if(transferRef.contains("P")) transferRef = transferRef.replace('P', ',');
			if(transferRef.contains("w")) transferRef = transferRef.replace('w', ';');
			if(transferRef.contains("W")) transferRef = transferRef.replace('W', ';');

			String dialString = transferRef;
			// Example: "0123p45" becomes "0123,45" and then "0123,45#".
			if(dialString.contains(",") || dialString.contains(";")) {
				dialString += "#";
			}

			transferText = Uri.fromParts("tel", dialString, null);
		}

		return transferText;
	}
}
