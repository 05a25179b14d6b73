/*
 * Defines a Binder IPC contract with two calls: one fetches a referrer Bundle for a package name,
 * the other consumes it, passing the install time in milliseconds. On the client side, Proxy
 * writes the arguments into a Parcel, sends them through transact, and reads the reply. On the
 * service side, a subclass of Stub implements both methods, and onTransact unpacks each incoming
 * Parcel and calls them. asInterface returns the local object when one is attached in the same
 * process and a Proxy otherwise. A process-wide default implementation can be set once and then
 * handles proxy calls that the remote binder does not handle.
 */
package ir.dorravo.referrer.cafebazaar.communicators.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ReferrerProviderService extends IInterface {
    /**
     * Each proxy call writes this token, and onTransact checks it with enforceInterface, so both
     * processes must use the same value.
     */
    String DESCRIPTOR = "com.farsitel.bazaar.referrerprovider.ReferrerProviderService";

    public static abstract class Stub extends Binder implements ReferrerProviderService {
        /**
         * Proxy passes these codes to transact and onTransact tests them.
         */
        public static final int TRANSACTION_consumeReferrer = 2;
        public static final int TRANSACTION_getReferrer = 1;

        public Stub() {
            // Registering this object lets queryLocalInterface find it in its own process, so
            // asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static class Proxy implements ReferrerProviderService {

            /**
             * Static and shared by every Proxy; it is set only through setDefaultImpl and read by
             * both proxy methods.
             */
            public static ReferrerProviderService sDefaultImpl;

            private final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public Bundle getReferrer(String packageName) throws RemoteException {
                Bundle bundle;
                // Both parcels come from a pool and are recycled on every exit path: the normal
                // reply, the fallback to the default, and a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // When transact returns false and a default implementation exists, the call
                    // goes to that default; in every other case the reply is read.
                    if (this.mRemote.transact(TRANSACTION_getReferrer, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A leading int tells whether a Bundle follows: 1 means it does, 0 means
                        // the result was null, matching what onTransact writes.
                        if (reply.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle = null;
                        }
                        reply.recycle();
                        data.recycle();
                        return bundle;
                    }
                    bundle = Stub.getDefaultImpl().getReferrer(packageName);
                    reply.recycle();
                    data.recycle();
                    return bundle;
                } catch (Throwable throwable) {
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }

            public void consumeReferrer(String packageName, long installTimeMilliSeconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The string must be written before the long, because onTransact reads them in
                    // that same order.
                    data.writeLong(installTimeMilliSeconds);
                    if (this.mRemote.transact(TRANSACTION_consumeReferrer, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side recorded in the reply; otherwise
                        // the call returns no value.
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().consumeReferrer(packageName, installTimeMilliSeconds);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard descriptor query so a caller can tell which interface this
            // binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_getReferrer) {
                if (code != TRANSACTION_consumeReferrer) {
                    // Codes this interface does not know are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
                // Checks the interface token before reading any arguments, and throws
                // SecurityException if it does not match.
                data.enforceInterface(DESCRIPTOR);
                consumeReferrer(data.readString(), data.readLong());
                reply.writeNoException();
                return true;
            } else {
                data.enforceInterface(DESCRIPTOR);
                Bundle referrer = getReferrer(data.readString());
                reply.writeNoException();
                if (referrer != null) {
                    reply.writeInt(1);
                    // The flag marks the Bundle as being written as a return value.
                    referrer.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        }

        public static ReferrerProviderService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A Proxy is used when the binder is remote or its local object does not implement
            // this interface.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ReferrerProviderService)) {
                return new Proxy(iBinder);
            }
            return (ReferrerProviderService) queryLocalInterface;
        }

        public static ReferrerProviderService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a default is set, any later call throws, even one passing null; passing null before
         * that returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(ReferrerProviderService referrerProviderService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (referrerProviderService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = referrerProviderService;
                return true;
            }
        }
    }

    void consumeReferrer(String packageName, long installTimeMilliSeconds) throws RemoteException;

    Bundle getReferrer(String packageName) throws RemoteException;

    /**
     * A no-op implementation: getReferrer returns null, consumeReferrer does nothing, and asBinder
     * returns null.
     */
    public static class Default implements ReferrerProviderService {
        public IBinder asBinder() {
            return null;
        }

        public void consumeReferrer(String packageName, long installTimeMilliSeconds) {
        }

        public Bundle getReferrer(String packageName) {
            return null;
        }
    }
}
