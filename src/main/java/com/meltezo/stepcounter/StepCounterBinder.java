package com.meltezo.stepcounter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What TodayStepService answers to a bound client, in the shape an AIDL interface has, so that the
 * service may also run in its own process.
 */
public interface StepCounterBinder extends IInterface {

    /** Steps counted since midnight. */
    int getTodaySteps() throws RemoteException;

    abstract class Stub extends Binder implements StepCounterBinder {

        private static final String DESCRIPTOR = "com.meltezo.stepcounter.StepCounterBinder";
        static final int TRANSACTION_getTodaySteps = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own object in the same process, a proxy to it across processes.
         */
        public static StepCounterBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof StepCounterBinder) {
                return (StepCounterBinder) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getTodaySteps) {
                data.enforceInterface(DESCRIPTOR);
                int steps = getTodaySteps();
                reply.writeNoException();
                reply.writeInt(steps);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StepCounterBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getTodaySteps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTodaySteps, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
