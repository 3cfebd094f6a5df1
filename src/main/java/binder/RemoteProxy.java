/*
 * Client-side base for a Binder interface. A subclass builds a request with obtainRequestParcel,
 * which stamps the interface token first. It then passes the request to transactAndRead, which
 * sends it synchronously to the remote binder and returns the reply once any exception the remote
 * side wrote into it has been rethrown.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String interfaceName) {
        binder = remote;
        descriptor = interfaceName;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Takes ownership of data, which is recycled on every path. The reply is recycled only when a
     * RuntimeException escapes, such as one rethrown by readException; otherwise it is returned
     * and the caller must recycle it.
     */
    protected final Parcel transactAndRead(int transactId, Parcel data) throws RemoteException {
        Parcel parcel = Parcel.obtain();

        try {
            // Flags 0 make this a two-way call that blocks until the remote side has filled the
            // reply.
            binder.transact(transactId, data, parcel, 0);
            parcel.readException();
        } catch (RuntimeException e) {
            parcel.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return parcel;
    }
}
