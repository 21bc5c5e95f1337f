/*
 * Counterpart to LocalService. On each start command it binds to LocalService. Once that binding
 * connects, it starts NotificationNewsService if that is not running. When the binding drops, it
 * starts and rebinds LocalService. Its binder answers getProcessName with "RemoteService", and
 * onDestroy releases the binding.
 */
package com.meltezo.xinwenzhuan.wakeup;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltezo.xinwenzhuan.service.NotificationNewsService;

public class RemoteService extends Service {

    private Context context;
    private RemoteBinder binder;
    private RemoteServiceConnection connection;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new RemoteBinder();
        if(connection == null) {
            connection = new RemoteServiceConnection();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the connection created once in onCreate, so onDestroy can unbind that same object.
        bindService(new Intent(this,LocalService.class),connection,BIND_IMPORTANT);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onStartCommand when this service goes away.
        unbindService(connection);
    }

    class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Info", "本地连接远程服务！！！");
            // The notification service is also started from LocalService.onCreate; the running
            // check skips the start when it is already up.
            if (!NotificationNewsService.running) {
                NotificationNewsService.start(RemoteService.this);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Restarts LocalService so it exists again before rebinding with the same connection.
            Intent intent = new Intent(context, LocalService.class);
            context.startService(intent);
            context.bindService(intent, connection, BIND_IMPORTANT);


        }
    }

    class RemoteBinder extends IProcessService.ProcessServiceStub {

        @Override
        public String getProcessName() throws RemoteException {
            return "RemoteService" ;
        }
    }
}
