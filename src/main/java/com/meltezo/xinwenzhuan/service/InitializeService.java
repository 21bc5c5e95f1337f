/*
 * Runs the app's startup initialisation off the main thread through an IntentService. startInit
 * sends an intent with the INIT action, and onHandleIntent runs initModules on the service's
 * worker thread only for that action. initModules starts the news notification and lock-screen
 * services when their conditions hold, sets up push, logging, stored display preferences, the
 * keep-alive job and several SDKs, and finally creates the shared app store manager. That manager
 * lives in a static field that getStoreManager also fills lazily if asked before initModules has
 * run.
 */
package com.meltezo.xinwenzhuan.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ak.torch.shell.TorchAd;
import com.android.lib_http.ApiClient;
import com.meltezo.pushsdk.core.PushManager;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.meltezo.xinwenzhuan.wakeup.KeepLiveJobService;
import com.getui.gis.sdk.GInsightManager;
import com.pp.sdk.AppStoreManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.Pref;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 初始化服务，用于app的异步初始化
 */
public class InitializeService extends IntentService {

    private static AppStoreManager storeManager;
    /**
     * Builds the manager on demand so callers get an instance even before initialisation finishes;
     * both this path and initModules may assign the field.
     */
    public static AppStoreManager getStoreManager() {
        if (storeManager == null) {
            initAppStore();
        }
        return storeManager;
    }

    public InitializeService(String name) {
        super(name);
    }

    public InitializeService() {
        super("InitializeService");
    }

    public static void startInit(Context context) {
        // startService failures are caught and sent to the crash reporter rather than thrown to
        // the caller.
        try {
            Intent i = new Intent(context, InitializeService.class);
            i.setAction("com.meltezo.xinwenzhuan.service.action.INIT");
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            if ("com.meltezo.xinwenzhuan.service.action.INIT".equals(intent.getAction())) {
                initModules();
            }
        }
    }

    /**
     * 初始化各个模块
     */
    private void initModules() {
        // The static running flag is set once NotificationNewsService's onStartCommand finds a
        // user id, and it keeps this from sending a second start.
        if(!NotificationNewsService.running){
            NotificationNewsService.start(getApplication());
        }
        ScreenLockHelper.loadScreenLockState();
        // The lock screen service needs both the stored lock state, loaded on the line above, and
        // a non-empty user id.
        if(ScreenLockHelper.isScreenLockActive() && StringUtil.isNotEmpty(App.userId())){
            LockScreenRemoteService.start(getApplication());
        }

        PushManager.initPush(App.instance(),getPackageName(),"com.meltezo.xinwenzhuan.push.CHReceiver");

        AppUtils.preloadClasses();

        // Turns off app logging and HTTP logging for the rest of the process.
        LogUtils.setLogEnabled(false);
        ApiClient.getInstance().getLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        com.meltezo.lib_tentent.TencentSdk.init(getApplicationContext());

        // Restores the stored picture mode and text size, using 0 and Settings.defaultTextSize as
        // defaults when nothing is stored.
        App.setPicMode(Pref.getInt("pictureModeKey", 0));
        App.setTextSize(Pref.getInt("textSize", Settings.defaultTextSize));
        App.setIsABTest(VmConf.getStoredOrNew().isABTest);

        // The keep-alive job is scheduled only on API 21 and above, and a scheduling failure is
        // logged without stopping the rest of initialisation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                KeepLiveJobService.scheduleJob();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TorchAd.initSdk(this, false,false);

        //个推初始化
        GInsightManager.getInstance().init(this,"YOUR_GETUI_APP_ID");

        // Creates the store manager last, replacing any instance that getStoreManager already
        // made.
        initAppStore();
    }

    private static void initAppStore() {
        String tuid = "YOUR_APP_STORE_KEY";
        storeManager = AppStoreManager.getInstance(App.instance(), tuid);
    }

}
