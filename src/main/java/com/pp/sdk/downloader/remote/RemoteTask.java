package com.pp.sdk.downloader.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pp.sdk.downloader.info.RPPDTaskInfo;

import java.util.List;

/**
 * The client's callback that the download service calls (registered through
 * IRPPDService.register), written the way aidl writes a oneway interface.
 */
public interface RemoteTask extends IInterface {

    /**
     * The whole task list, the answer to IRPPDService.requestDTaskInfoList.
     */
    void onDTaskInfoListFetched(List<RPPDTaskInfo> infos) throws RemoteException;

    abstract class Stub extends Binder implements RemoteTask {
        private static final String DESCRIPTOR = "com.pp.sdk.downloader.remote.RemoteTask";
        static final int TRANSACTION_onDTaskInfoListFetched = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteTask asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteTask) {
                return (RemoteTask) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDTaskInfoListFetched:
                    data.enforceInterface(DESCRIPTOR);
                    onDTaskInfoListFetched(data.createTypedArrayList(RPPDTaskInfo.CREATOR));
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteTask {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDTaskInfoListFetched(List<RPPDTaskInfo> infos) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(infos);
                    remote.transact(TRANSACTION_onDTaskInfoListFetched, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
