/*
 * Defines a Binder interface with two calls: fetch a referrer Bundle for a package, and report an
 * install time for a package. asInterface turns a raw IBinder into this interface. It gives back
 * the local object when the binder lives in this process, or else a proxy. The proxy packs each
 * call into a Parcel, headed by the interface token. It sends the call with a fixed transaction
 * code, 1 for the referrer and 2 for the install time, and rethrows any exception the service
 * wrote to the reply.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReferrerProviderInterface extends IInterface {
  Bundle getReferrer(String packageName) throws RemoteException;

  void reportInstallTime(String packageName, long time) throws RemoteException;

  public static abstract class ReferrerProviderStub extends Binder implements ReferrerProviderInterface {
        // Returns the in-process implementation when available, otherwise a remote proxy.
        public static ReferrerProviderInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface gives a non-null result only for an in-process binder that was
            // registered under this exact descriptor string.
            IInterface localInterface = binder.queryLocalInterface("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
            return localInterface instanceof ReferrerProviderInterface ? (ReferrerProviderInterface) localInterface : new ReferrerProviderProxy(binder);
        }

        public static final class ReferrerProviderProxy implements ReferrerProviderInterface {

            public final IBinder remote;

            public ReferrerProviderProxy(IBinder binder) {
                this.remote = binder;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final Bundle getReferrer(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    data.writeString(packageName);
                    // Code 1 picks getReferrer on the service side, and flag 0 makes this a
                    // blocking call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    // This must run before any result is read, because it rethrows an exception
                    // that the service wrote into the reply.
                    reply.readException();
                    // The int is a presence marker: 0 means the service returned null, and any
                    // other value means a Bundle follows.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void reportInstallTime(String packageName, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    data.writeString(packageName);
                    // The service reads the package name and then the time, so the write order must
                    // stay the same.
                    data.writeLong(time);
                    // The reply is still read with code 2, so that remote exceptions surface even
                    // though nothing is returned.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
