package com.pp.sdk.downloader.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pp.sdk.downloader.info.RPPDTaskInfo;

import java.util.List;

/**
 * The download service's binder interface, written the way aidl writes one: Stub is the service
 * side, Stub.asInterface gives the service itself in its own process and a Proxy elsewhere.
 * Results come back through the registered RemoteTask.
 */
public interface IRPPDService extends IInterface {

    void requestDTaskInfoList() throws RemoteException;

    void createDTask(RPPDTaskInfo info) throws RemoteException;

    void createBatchDTask(List<RPPDTaskInfo> infos) throws RemoteException;

    void startDTask(long taskId, int sourceType) throws RemoteException;

    void restartDTask(long taskId, int sourceType) throws RemoteException;

    void restartNewDTask(RPPDTaskInfo info, int sourceType) throws RemoteException;

    void stopDTask(long taskId, int sourceType) throws RemoteException;

    void deleteDTask(long taskId, int reason, boolean reserveFile) throws RemoteException;

    void deleteBatchDTask(List<RPPDTaskInfo> infos, int reason, boolean reserveFile) throws RemoteException;

    void setDMaxTask(int maxTask) throws RemoteException;

    void setWifiOnly(boolean wifiOnly, boolean alwaysPause, boolean autoRestart) throws RemoteException;

    void restoredDTaskInfoList(List<RPPDTaskInfo> infos, List<String> archiveFilePaths) throws RemoteException;

    void changeDTaskSourceType(long taskId, int sourceType) throws RemoteException;

    void changeDTaskScheduleType(long taskId, boolean scheduleFirst) throws RemoteException;

    void stopBatchDTask(List<RPPDTaskInfo> infos) throws RemoteException;

    void stopAllRunningDTask() throws RemoteException;

    void register(RemoteTask remoteTask) throws RemoteException;

    void unregister(RemoteTask remoteTask) throws RemoteException;

    abstract class Stub extends Binder implements IRPPDService {
        private static final String DESCRIPTOR = "com.pp.sdk.downloader.remote.IRPPDService";
        static final int TRANSACTION_requestDTaskInfoList = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_createDTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createBatchDTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startDTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_restartDTask = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_restartNewDTask = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopDTask = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deleteDTask = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_deleteBatchDTask = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setDMaxTask = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setWifiOnly = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_restoredDTaskInfoList = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_changeDTaskSourceType = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_changeDTaskScheduleType = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_stopBatchDTask = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_stopAllRunningDTask = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 17;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRPPDService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRPPDService) {
                return (IRPPDService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_requestDTaskInfoList || code > TRANSACTION_unregister) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_requestDTaskInfoList:
                    requestDTaskInfoList();
                    break;
                case TRANSACTION_createDTask:
                    createDTask(data.readInt() != 0 ? RPPDTaskInfo.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_createBatchDTask:
                    createBatchDTask(data.createTypedArrayList(RPPDTaskInfo.CREATOR));
                    break;
                case TRANSACTION_startDTask:
                    startDTask(data.readLong(), data.readInt());
                    break;
                case TRANSACTION_restartDTask:
                    restartDTask(data.readLong(), data.readInt());
                    break;
                case TRANSACTION_restartNewDTask:
                    RPPDTaskInfo info = data.readInt() != 0 ? RPPDTaskInfo.CREATOR.createFromParcel(data) : null;
                    restartNewDTask(info, data.readInt());
                    break;
                case TRANSACTION_stopDTask:
                    stopDTask(data.readLong(), data.readInt());
                    break;
                case TRANSACTION_deleteDTask:
                    deleteDTask(data.readLong(), data.readInt(), data.readInt() != 0);
                    break;
                case TRANSACTION_deleteBatchDTask:
                    deleteBatchDTask(data.createTypedArrayList(RPPDTaskInfo.CREATOR), data.readInt(), data.readInt() != 0);
                    break;
                case TRANSACTION_setDMaxTask:
                    setDMaxTask(data.readInt());
                    break;
                case TRANSACTION_setWifiOnly:
                    setWifiOnly(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    break;
                case TRANSACTION_restoredDTaskInfoList:
                    restoredDTaskInfoList(data.createTypedArrayList(RPPDTaskInfo.CREATOR), data.createStringArrayList());
                    break;
                case TRANSACTION_changeDTaskSourceType:
                    changeDTaskSourceType(data.readLong(), data.readInt());
                    break;
                case TRANSACTION_changeDTaskScheduleType:
                    changeDTaskScheduleType(data.readLong(), data.readInt() != 0);
                    break;
                case TRANSACTION_stopBatchDTask:
                    stopBatchDTask(data.createTypedArrayList(RPPDTaskInfo.CREATOR));
                    break;
                case TRANSACTION_stopAllRunningDTask:
                    stopAllRunningDTask();
                    break;
                case TRANSACTION_register:
                    register(RemoteTask.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregister:
                    unregister(RemoteTask.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRPPDService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call: the interface token, then what write puts in.
             */
            private void call(int code, Writer write) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    write.write(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private interface Writer {
                void write(Parcel data);
            }

            private static void writeInfo(Parcel data, RPPDTaskInfo info) {
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void requestDTaskInfoList() throws RemoteException {
                call(TRANSACTION_requestDTaskInfoList, new Writer() {
                    @Override
                    public void write(Parcel data) {
                    }
                });
            }

            @Override
            public void createDTask(final RPPDTaskInfo info) throws RemoteException {
                call(TRANSACTION_createDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        writeInfo(data, info);
                    }
                });
            }

            @Override
            public void createBatchDTask(final List<RPPDTaskInfo> infos) throws RemoteException {
                call(TRANSACTION_createBatchDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeTypedList(infos);
                    }
                });
            }

            @Override
            public void startDTask(final long taskId, final int sourceType) throws RemoteException {
                call(TRANSACTION_startDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(sourceType);
                    }
                });
            }

            @Override
            public void restartDTask(final long taskId, final int sourceType) throws RemoteException {
                call(TRANSACTION_restartDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(sourceType);
                    }
                });
            }

            @Override
            public void restartNewDTask(final RPPDTaskInfo info, final int sourceType) throws RemoteException {
                call(TRANSACTION_restartNewDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        writeInfo(data, info);
                        data.writeInt(sourceType);
                    }
                });
            }

            @Override
            public void stopDTask(final long taskId, final int sourceType) throws RemoteException {
                call(TRANSACTION_stopDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(sourceType);
                    }
                });
            }

            @Override
            public void deleteDTask(final long taskId, final int reason, final boolean reserveFile) throws RemoteException {
                call(TRANSACTION_deleteDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(reason);
                        data.writeInt(reserveFile ? 1 : 0);
                    }
                });
            }

            @Override
            public void deleteBatchDTask(final List<RPPDTaskInfo> infos, final int reason, final boolean reserveFile) throws RemoteException {
                call(TRANSACTION_deleteBatchDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeTypedList(infos);
                        data.writeInt(reason);
                        data.writeInt(reserveFile ? 1 : 0);
                    }
                });
            }

            @Override
            public void setDMaxTask(final int maxTask) throws RemoteException {
                call(TRANSACTION_setDMaxTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(maxTask);
                    }
                });
            }

            @Override
            public void setWifiOnly(final boolean wifiOnly, final boolean alwaysPause, final boolean autoRestart) throws RemoteException {
                call(TRANSACTION_setWifiOnly, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(wifiOnly ? 1 : 0);
                        data.writeInt(alwaysPause ? 1 : 0);
                        data.writeInt(autoRestart ? 1 : 0);
                    }
                });
            }

            @Override
            public void restoredDTaskInfoList(final List<RPPDTaskInfo> infos, final List<String> archiveFilePaths) throws RemoteException {
                call(TRANSACTION_restoredDTaskInfoList, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeTypedList(infos);
                        data.writeStringList(archiveFilePaths);
                    }
                });
            }

            @Override
            public void changeDTaskSourceType(final long taskId, final int sourceType) throws RemoteException {
                call(TRANSACTION_changeDTaskSourceType, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(sourceType);
                    }
                });
            }

            @Override
            public void changeDTaskScheduleType(final long taskId, final boolean scheduleFirst) throws RemoteException {
                call(TRANSACTION_changeDTaskScheduleType, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeLong(taskId);
                        data.writeInt(scheduleFirst ? 1 : 0);
                    }
                });
            }

            @Override
            public void stopBatchDTask(final List<RPPDTaskInfo> infos) throws RemoteException {
                call(TRANSACTION_stopBatchDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeTypedList(infos);
                    }
                });
            }

            @Override
            public void stopAllRunningDTask() throws RemoteException {
                call(TRANSACTION_stopAllRunningDTask, new Writer() {
                    @Override
                    public void write(Parcel data) {
                    }
                });
            }

            @Override
            public void register(final RemoteTask remoteTask) throws RemoteException {
                call(TRANSACTION_register, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeStrongBinder(remoteTask != null ? remoteTask.asBinder() : null);
                    }
                });
            }

            @Override
            public void unregister(final RemoteTask remoteTask) throws RemoteException {
                call(TRANSACTION_unregister, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeStrongBinder(remoteTask != null ? remoteTask.asBinder() : null);
                    }
                });
            }
        }
    }
}
