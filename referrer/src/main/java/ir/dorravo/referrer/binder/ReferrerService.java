/*
 * Declares a Binder interface for fetching a package's referrer Bundle from a remote service and
 * reporting its install time, with a proxy that marshals each call into Parcels. Each proxy call
 * writes the interface token and arguments, transacts synchronously, then rethrows any remote
 * exception before reading results.
 */
package ir.dorravo.referrer.binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder interface to Bazaar's referrer provider service.
public interface ReferrerService extends IInterface {
    Bundle getReferrer(String packageName) throws RemoteException;

    void reportInstallTime(String packageName, long installTime) throws RemoteException;

    abstract class ReferrerServiceStub extends Binder implements ReferrerService {

        public static class ReferrerServiceProxy implements ReferrerService {
            public final IBinder remote;

            public ReferrerServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getReferrer(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain(), _reply = Parcel.obtain();
                try {
                    // Must come first and match the descriptor the remote side checks before
                    // reading arguments.
                    _data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    _data.writeString(packageName);
                    // Code 1 selects the referrer call; flag 0 makes it a blocking two-way call,
                    // so a reply arrives.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // A leading int marks whether a Bundle follows: zero yields null, anything
                    // else reads the Bundle.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportInstallTime(String packageName, long installTime) throws RemoteException {
                Parcel _data = Parcel.obtain(), _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    _data.writeString(packageName);
                    _data.writeLong(installTime);
                    // Code 2 selects the install-time report; its reply carries only a possible
                    // exception.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
