/*
 * A bound service that builds a DraterixAuthenticator in onCreate and returns its binder on every
 * bind; onCreate runs before onBind, so the field is already set.
 */
package com.evrizo.mobile.android.draterix.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import draterix.DraterixAuthenticator;

public class DraterixAccountAuthService extends Service
{
    private DraterixAuthenticator authenticator;

    public DraterixAccountAuthService()
    {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
       authenticator=new DraterixAuthenticator(this);
    }
}
