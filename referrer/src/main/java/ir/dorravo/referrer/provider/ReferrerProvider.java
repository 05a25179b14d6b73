package ir.dorravo.referrer.provider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to Bazaar's referrer provider service.
 */
public interface ReferrerProvider extends IInterface {

    /**
     * Requests the referrer bundle from the service.
     *
     * @param packageName string sent to the service
     * @return the referrer bundle, or null if the reply carries none
     */
    Bundle fetchReferrer(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements ReferrerProvider {

        public static class Proxy implements ReferrerProvider {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle fetchReferrer(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle bundle = null;
                try {
                    // Token and argument order must match what the service reads: token first,
                    // then the string.
                    data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService");
                    data.writeString(packageName);
                    // The reply is read whatever transact returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, so it must run
                    // before the flag and bundle are read.
                    reply.readException();
                    // A nonzero flag means a Bundle follows in the reply; zero leaves the result
                    // null.
                    if (reply.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    // Runs even when transact or reading throws.
                    reply.recycle();
                    data.recycle();
                }

                return bundle;
            }
        }
    }
}
