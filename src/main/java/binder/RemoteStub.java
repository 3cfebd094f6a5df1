/*
 * Server-side base for a Binder interface. The constructor registers the stub under its descriptor
 * so local lookups can return it directly. onTransact routes each incoming call, and subclasses
 * handle their own codes by overriding onCustomTransact, which by default reports a code as
 * unhandled.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int id, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
        if (id > IBinder.LAST_CALL_TRANSACTION) {
            // System codes that Binder itself does not handle fall through to onCustomTransact as
            // well.
            if (super.onTransact(id, data, reply, flags)) {
                return true;
            }
        } else {
            // User codes must carry the caller's matching interface token; enforceInterface throws
            // a SecurityException otherwise, before any subclass code runs.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onCustomTransact(id, data, reply, flags);
    }

    protected boolean onCustomTransact(int id, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
