package com.meltezo.xinwenzhuan.application;

import android.preference.PreferenceManager;

import standin.StandInServer;

/**
 * The manifest's Application, pointed at the server stand-in through the app's own server setting
 * before the app starts.
 */
public class StandInApp extends MainApplication {
    @Override
    public void onCreate() {
        StandInServer.writeSettings(PreferenceManager.getDefaultSharedPreferences(this));
        super.onCreate();
        // The analytics SDK's crash handler ends the process; in the test JVM a late background
        // crash is printed instead, so it does not take the other tests with it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }
}
