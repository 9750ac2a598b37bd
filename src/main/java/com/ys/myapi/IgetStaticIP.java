/*
 * Defines a Binder interface for fetching two strings from another process, a static IP and an
 * Ethernet mode, in the shape Android's AIDL tooling produces. A service extends Stub and
 * implements both getters. Its onTransact checks the interface token and writes an empty exception
 * header before the result. A client passes the IBinder it receives to asInterface. That returns
 * the local object when caller and service share a process, and otherwise a Proxy that marshals
 * each call into Parcels. Both sides must agree on DESCRIPTOR and on the transaction codes.
 */
package com.ys.myapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IgetStaticIP extends IInterface {

    String getStaticIP() throws RemoteException;

    String getEthMode() throws RemoteException;

    abstract class Stub extends Binder implements IgetStaticIP {
        /**
         * Interface token the Proxy writes before each call and enforceInterface checks in
         * onTransact; both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.ys.myapi.IgetStaticIP";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, with getStaticIP on the first and
         * getEthMode on the next; renumbering either one breaks clients built against the old
         * values.
         */
        static final int TRANSACTION_getEthMode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getStaticIP = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can hand it straight
            // back to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }
        public static IgetStaticIP asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when obj is this process's own Stub; a remote binder yields null and
            // falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IgetStaticIP))) {
                return ((IgetStaticIP) iin);
            }
            return new IgetStaticIP.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a caller ask which interface this binder implements; the reply carries only
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStaticIP: {
                    data.enforceInterface(DESCRIPTOR);

                    String _result = this.getStaticIP();
                    // The exception header must come before the string, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getEthMode: {
                    data.enforceInterface(DESCRIPTOR);

                    String _result = this.getEthMode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

            }
            // Binder's own handler deals with its built-in codes and returns false for unknown
            // ones.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IgetStaticIP {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getStaticIP() throws RemoteException {

                // Both Parcels come from a pool and go back to it in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the thread waits here until the
                    // service replies.
                    mRemote.transact(Stub.TRANSACTION_getStaticIP, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply, so a remote
                    // failure surfaces here before any string is read.
                    _reply.readException();

                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getEthMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEthMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

}
