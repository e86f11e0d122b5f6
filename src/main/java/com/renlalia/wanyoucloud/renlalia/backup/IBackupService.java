/*
 * Makes twelve backup-service operations callable across Binder. Each one has a TRANSACTION_ code,
 * a Proxy method that writes the token and arguments, and a case in onTransact that reads them
 * back in the same order. Most operations take an int type first. Boolean results travel as int 1
 * or 0, and objects travel behind a 1/0 null marker. registerListener and unregisterListener send
 * an IBackupListener as a binder, which the service can later call back through.
 */
package com.renlalia.wanyoucloud.renlalia.backup;

/**
 * Control interface of the backup service (AIDL shape). The service returns a Stub from onBind;
 * clients turn the binder they get into this interface with Stub.asInterface, which gives the Stub
 * itself in the same process and a Proxy that marshals the calls otherwise.
 */
public interface IBackupService extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements IBackupService {
        /**
         * Sent as the token by every Proxy method and checked by enforceInterface in every case of
         * onTransact.
         */
        private static final java.lang.String DESCRIPTOR = "com.renlalia.wanyoucloud.renlalia.backup.IBackupService";

        public Stub() {
            // Lets queryLocalInterface find this object, which asInterface relies on for
            // same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackupService asInterface(android.os.IBinder obj) {
            // A null binder, such as from a lost connection, gives null, so callers must check
            // before use.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBackupService))) {
                return ((IBackupService) iin);
            }
            return new IBackupService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the descriptor alone.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The type int is read first, as the Proxy wrote it. The boolean result goes
                    // back as 1 for true and 0 for false, after writeNoException, matching the
                    // order in which the Proxy reads them.
                    boolean _result = this.startAutoBackup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stopAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Same layout as startAutoBackup: the type in, the boolean out as 1 or 0.
                    boolean _result = this.stopAutoBackup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getIsInAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The type in, and the boolean answer out as an int.
                    boolean _result = this.getIsInAutoBackup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getIsInBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The type in, and the boolean answer out as an int.
                    boolean _result = this.getIsInBackup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getBackupProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ProgressEntity _result = this.getBackupProgress(_arg0);
                    reply.writeNoException();
                    // A null progress is sent as a lone 0. Otherwise 1 is followed by the entity,
                    // and the Proxy reads it in that order. PARCELABLE_WRITE_RETURN_VALUE tells
                    // the entity it is being written as a return value.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_doFullBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The type in, and the boolean result out as 1 or 0.
                    boolean _result = this.doFullBackup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stopCurrentBackupTask: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The type in, and the boolean result out as 1 or 0.
                    boolean _result = this.stopCurrentBackupTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_modifyMonitorDirectories: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // This class's loader is given so that Parcelable values inside the map can be
                    // rebuilt. The map arrives as a raw HashMap, and a map sent as null reads back
                    // as null.
                    java.lang.ClassLoader cl = (java.lang.ClassLoader) this.getClass().getClassLoader();
                    java.util.Map _arg1 = data.readHashMap(cl);
                    this.modifyMonitorDirectories(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_modifyBackupPath: {
                    data.enforceInterface(DESCRIPTOR);
                    BackupPathEntity _arg0;
                    // The 1/0 marker written by Proxy.modifyBackupPath. 0 passes null to
                    // modifyBackupPath.
                    if ((0 != data.readInt())) {
                        _arg0 = BackupPathEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.modifyBackupPath(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBackupPath: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments, only the token check.
                    this.removeBackupPath();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // In the same process this gives back the caller's listener object itself;
                    // otherwise it gives a listener Proxy around the binder. A null binder gives a
                    // null listener.
                    IBackupListener _arg1 = IBackupListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Across processes each call builds a new Proxy here. So the listener passed
                    // to unregister is not the object register received; only its asBinder() is
                    // the same.
                    IBackupListener _arg1 = IBackupListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackupService {
            /**
             * The remote service binder. Every method sends its transaction through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean startAutoBackup(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // Synchronous call, which blocks until the service replies. Calling it on the
                    // main thread holds that thread for as long as the service takes.
                    mRemote.transact(Stub.TRANSACTION_startAutoBackup, _data, _reply, 0);
                    // readException comes before the result read, so an exception recorded by the
                    // service is thrown here instead of a value being misread.
                    _reply.readException();
                    // Any nonzero int counts as true. The Stub writes only 1 or 0.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after finally has recycled both parcels. If transact or readException
                // threw, the exception propagates instead and nothing is returned.
                return _result;
            }

            @Override
            public boolean stopAutoBackup(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same token, type, transact and boolean pattern as startAutoBackup, under
                    // its own code.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_stopAutoBackup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getIsInAutoBackup(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is the only argument. The answer comes back as an int read after
                    // readException.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getIsInAutoBackup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getIsInBackup(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is the only argument. The answer comes back as an int read after
                    // readException.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getIsInBackup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ProgressEntity getBackupProgress(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ProgressEntity _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getBackupProgress, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, so null is returned. Otherwise the
                    // ProgressEntity is rebuilt from the reply.
                    if ((0 != _reply.readInt())) {
                        _result = ProgressEntity.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean doFullBackup(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is the only argument. The result comes back as a boolean int.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_doFullBackup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopCurrentBackupTask(int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is the only argument. The result comes back as a boolean int.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_stopCurrentBackupTask, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void modifyMonitorDirectories(int type, java.util.Map directories) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // writeMap accepts null, which reads back as null. Every key and value must be
                    // a type Parcel can write, or writeMap throws a RuntimeException before
                    // anything is sent.
                    _data.writeMap(directories);
                    mRemote.transact(Stub.TRANSACTION_modifyMonitorDirectories, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void modifyBackupPath(BackupPathEntity backupPathEntity) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 1 followed by the entity's fields, or a lone 0 for null. The Stub reads the
                    // same marker first.
                    if ((backupPathEntity != null)) {
                        _data.writeInt(1);
                        backupPathEntity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_modifyBackupPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeBackupPath() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and there is no result to read.
                    mRemote.transact(Stub.TRANSACTION_removeBackupPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(int type, IBackupListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The listener travels as its binder, so the service can call it later. A null
                    // listener sends a null binder.
                    _data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(int type, IBackupListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The same binder is sent as at registration, which is what lets the other
                    // side match the two calls.
                    _data.writeStrongBinder(((((listener != null)) ? (listener.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Twelve codes, FIRST_CALL_TRANSACTION plus 0 to 11. The Proxy methods send them and
         * onTransact switches on them, so the numbering must match on both sides.
         */
        static final int TRANSACTION_startAutoBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopAutoBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getIsInAutoBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getIsInBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getBackupProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_doFullBackup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_stopCurrentBackupTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_modifyMonitorDirectories = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_modifyBackupPath = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_removeBackupPath = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    }

    public boolean startAutoBackup(int type) throws android.os.RemoteException;

    public boolean stopAutoBackup(int type) throws android.os.RemoteException;

    public boolean getIsInAutoBackup(int type) throws android.os.RemoteException;

    public boolean getIsInBackup(int type) throws android.os.RemoteException;

    public ProgressEntity getBackupProgress(int type) throws android.os.RemoteException;

    public boolean doFullBackup(int type) throws android.os.RemoteException;

    public boolean stopCurrentBackupTask(int type) throws android.os.RemoteException;

    /**
     * The map is sent untyped through writeMap and readHashMap, so its contents are limited to
     * types Parcel can write.
     */
    public void modifyMonitorDirectories(int type, java.util.Map directories) throws android.os.RemoteException;

    public void modifyBackupPath(BackupPathEntity backupPathEntity) throws android.os.RemoteException;

    public void removeBackupPath() throws android.os.RemoteException;

    /**
     * The listener crosses as a binder, through which the service can call onNotify methods back.
     */
    public void registerListener(int type, IBackupListener listener) throws android.os.RemoteException;

    public void unregisterListener(int type, IBackupListener listener) throws android.os.RemoteException;
}
