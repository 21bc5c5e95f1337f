/*
 * Binder interface with one call, getProcessName, keyed by the descriptor string.
 * ProcessServiceStub registers itself under that descriptor and answers the interface query with
 * it. For FIRST_CALL_TRANSACTION it writes a no-exception marker and then the name returned by the
 * subclass. Any other code falls back to Binder's default handling.
 */
package com.meltezo.xinwenzhuan.wakeup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProcessService extends IInterface {

    abstract class ProcessServiceStub extends Binder implements IProcessService{

        public ProcessServiceStub() {
            this.attachInterface(this, "com.meltezo.xinwenzhuan.wakeup.ProcessService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = "com.meltezo.xinwenzhuan.wakeup.ProcessService";

            switch (code) {

                case INTERFACE_TRANSACTION:{
                    reply.writeString(descriptor);
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION:{
                    // Throws SecurityException when the caller's parcel carries a different
                    // descriptor token.
                    data.enforceInterface(descriptor);
                    String processName = getProcessName();
                    reply.writeNoException();
                    reply.writeString(processName);
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    String getProcessName() throws RemoteException;
}
