/*
 * Hosts the contact sync adapter: onCreate builds one LocalContactSyncAdapter, kept in a static
 * field across service instances, and onBind returns its binder.
 */
package com.evrizo.mobile.android.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import contacts.LocalContactSyncAdapter;

public class ContactSyncService extends Service {
	/**
	 * the sync adapter.
	 */
	private static LocalContactSyncAdapter syncAdapter = null;

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (syncAdapter == null) {
			syncAdapter = new LocalContactSyncAdapter(getApplicationContext(), true);
		}
	}

}
