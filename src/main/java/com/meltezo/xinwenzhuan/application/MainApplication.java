package com.meltezo.xinwenzhuan.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;

/**
 * The process's Application, named in the manifest: it constructs the App delegate and forwards
 * its lifecycle to it.
 */
public class MainApplication extends Application {
    private App app;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        app = new App(this, versionCode, isDebug, System.currentTimeMillis(), SystemClock.elapsedRealtime(), new Intent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        app.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        app.onTerminate();
        super.onTerminate();
    }

    @Override
    public Resources getResources() {
        return app == null ? super.getResources() : app.getResources(super.getResources());
    }
}
