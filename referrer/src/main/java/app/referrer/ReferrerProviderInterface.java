package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReferrerProviderInterface extends IInterface {
  Bundle getReferrer(String name) throws RemoteException;

  void reportInstallTime(String name, long time) throws RemoteException;

  public static abstract class ReferrerProviderStub extends Binder implements ReferrerProviderInterface {
        public static int defaultTransactionResult;

        // Returns the in-process implementation when available, otherwise a remote proxy.
        public static ReferrerProviderInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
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

            public final Bundle getReferrer(String name) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token must equal the descriptor the service checks, or the call is
                    // rejected.
                    data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    data.writeString(name);
                    // Transaction codes 1 and 2 must match the service's codes for these two
                    // calls.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int i = ReferrerProviderStub.defaultTransactionResult;
                    }
                    // Rethrows any exception the service wrote into the reply, so it must come
                    // before reading the result.
                    reply.readException();
                    // A nonzero int flag means a Bundle follows in the reply; zero means the
                    // service returned null.
                    if (reply.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        bundle = null;
                    }
                    return bundle;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void reportInstallTime(String name, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    data.writeString(name);
                    // The service reads the name and then the time, so the write order must stay
                    // the same.
                    data.writeLong(time);
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int i = ReferrerProviderStub.defaultTransactionResult;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
