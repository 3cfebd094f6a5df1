/*
 * A bound service that returns the binder of a single process-wide DraterixSyncAdapter. onBind
 * relies on onCreate having run first, which the service lifecycle ensures.
 */
package com.evrizo.mobile.android.draterix.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import draterix.DraterixSyncAdapter;

public class DraterixSyncService extends Service
{
   private static DraterixSyncAdapter syncAdapter;

   private static final Object lock = new Object();

   public DraterixSyncService()
   {
   }

   @Override
   public IBinder onBind(Intent intent) {
      return syncAdapter.getSyncAdapterBinder();
   }


   @Override
   public void onCreate() {
      super.onCreate();
      Log.i("SyncService", "Service created");
      // The lock and the null check create the adapter only once, with the application context,
      // and every later service instance reuses it.
      synchronized (lock) {
          if (syncAdapter == null)
             syncAdapter = new DraterixSyncAdapter(getApplicationContext(), true);
      }
   }
}
