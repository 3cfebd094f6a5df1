package com.belrazo.binder.ui.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of MXRemoteNotificationService: the process that binds to the service hands
 * in its own binder (setBinder), so the service can tell when that process dies. Written the way
 * the aidl tool lays out an interface.
 */
public interface IRemoteNotificationService extends IInterface {
    void setBinder(IBinder binder) throws RemoteException;

    /** The service side: reads the calls off the transaction parcel. */
    abstract class Stub extends Binder implements IRemoteNotificationService {
        private static final String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";
        static final int TRANSACTION_setBinder = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setBinder:
                    data.enforceInterface(DESCRIPTOR);
                    setBinder(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
