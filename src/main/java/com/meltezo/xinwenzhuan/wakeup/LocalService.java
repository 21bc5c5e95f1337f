/*
 * LocalService and RemoteService each bind to the other and restart the other when that binding
 * drops. onCreate starts NotificationNewsService if it is not running. It also starts the
 * lock-screen service when the lock screen is active and a user id exists. Each start command
 * binds to RemoteService, and the binder this service returns reports "LocalService" through
 * IProcessService.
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

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.meltezo.xinwenzhuan.service.NotificationNewsService;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.StringUtil;

public class LocalService extends Service {

    private Context context;
    private LocalBinder binder;
    private LocalServiceConnection  connection;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new LocalBinder();
        // Created once per instance and reused for every bind, including the rebinds made in
        // onServiceDisconnected.
        if(connection == null) {
            connection = new LocalServiceConnection();
        }
        if (!NotificationNewsService.running) {
            NotificationNewsService.start(LocalService.this);
        }
        if(ScreenLockHelper.isScreenLockActive()&& StringUtil.isNotEmpty(App.userId())){
            LockScreenRemoteService.start(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binds on every start command with the same connection; BIND_IMPORTANT asks that
        // RemoteService be kept at this service's importance.
        bindService(new Intent(context, RemoteService.class), connection, BIND_IMPORTANT);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class LocalServiceConnection  implements ServiceConnection  {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Info", "本地连接远程服务！！！");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the bound RemoteService goes away. Starting it and then rebinding with
            // the same connection brings it back. Failures are reported to the crash service
            // instead of being thrown.
            try {
                Intent intent = new Intent(context, RemoteService.class);
                context.startService(intent);
                context.bindService(intent, connection, BIND_IMPORTANT);
            }catch (Exception e){
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    class LocalBinder extends IProcessService.ProcessServiceStub {

        @Override
        public String getProcessName() throws RemoteException {
            return "LocalService";
        }
    }


}
