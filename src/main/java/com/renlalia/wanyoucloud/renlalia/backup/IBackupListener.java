/*
 * Carries the backup side's callbacks across Binder as numbered transactions. A caller holding a
 * Proxy writes the interface token, then the arguments, then waits on a synchronous transact.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method and writes an empty success reply. The TRANSACTION_ codes are the only link between the
 * two sides, so both must use the same numbering and argument order.
 */
package com.renlalia.wanyoucloud.renlalia.backup;

/**
 * Callback interface of the backup service (AIDL shape: Stub on the receiving side, Proxy on the
 * calling side).
 */
public interface IBackupListener extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements IBackupListener {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface on receipt.
         * queryLocalInterface looks the local object up by it.
         */
        private static final java.lang.String DESCRIPTOR = "com.renlalia.wanyoucloud.renlalia.backup.IBackupListener";

        public Stub() {
            // Registers this object under the descriptor, so that asInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub is returned as itself, so its calls run directly
         * with no parceling; any other binder is wrapped in a Proxy.
         */
        public static IBackupListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBackupListener))) {
                return ((IBackupListener) iin);
            }
            return new IBackupListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the descriptor, without calling
                    // any method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNotifyBackupStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotifyBackupStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    ProgressEntity _arg0;
                    // A leading int marks null. The value 0 means no ProgressEntity follows, and
                    // any other value means one is read from the parcel. This mirrors what
                    // Proxy.onNotifyProgress writes.
                    if ((0 != data.readInt())) {
                        _arg0 = ProgressEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onNotifyProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyBackupFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotifyBackupFinished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyMonitorStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotifyMonitorStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyMonitorStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotifyMonitorStopped();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyDifFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onNotifyDifFiles(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackupListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared path for the argument-less callbacks: the token only, then a synchronous
             * call. Both parcels come from the pool and are recycled in finally, even when
             * transact or readException throws.
             */
            private void call(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it blocks until the receiving side
                    // has written its reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNotifyBackupStarted() throws android.os.RemoteException {
                call(Stub.TRANSACTION_onNotifyBackupStarted);
            }

            @Override
            public void onNotifyProgress(ProgressEntity progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same 1 or 0 marker that the Stub reads before the ProgressEntity.
                    if ((progress != null)) {
                        _data.writeInt(1);
                        progress.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onNotifyProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNotifyBackupFinished() throws android.os.RemoteException {
                call(Stub.TRANSACTION_onNotifyBackupFinished);
            }

            @Override
            public void onNotifyMonitorStarted() throws android.os.RemoteException {
                call(Stub.TRANSACTION_onNotifyMonitorStarted);
            }

            @Override
            public void onNotifyMonitorStopped() throws android.os.RemoteException {
                call(Stub.TRANSACTION_onNotifyMonitorStopped);
            }

            @Override
            public void onNotifyDifFiles(int fileNum) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the count crosses the boundary. The Stub reads it back with readInt, in
                    // the same position.
                    _data.writeInt(fileNum);
                    mRemote.transact(Stub.TRANSACTION_onNotifyDifFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Six codes, FIRST_CALL_TRANSACTION plus 0 to 5. The Proxy sends them and onTransact
         * switches on them, so a value changed on one side only reaches the wrong method or none.
         */
        static final int TRANSACTION_onNotifyBackupStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onNotifyProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onNotifyBackupFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onNotifyMonitorStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onNotifyMonitorStopped = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onNotifyDifFiles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Across processes, the Stub side of these methods runs on a Binder thread, not the main
     * thread.
     */
    public void onNotifyBackupStarted() throws android.os.RemoteException;

    public void onNotifyProgress(ProgressEntity progress) throws android.os.RemoteException;

    public void onNotifyBackupFinished() throws android.os.RemoteException;

    public void onNotifyMonitorStarted() throws android.os.RemoteException;

    public void onNotifyMonitorStopped() throws android.os.RemoteException;

    public void onNotifyDifFiles(int fileNum) throws android.os.RemoteException;
}
