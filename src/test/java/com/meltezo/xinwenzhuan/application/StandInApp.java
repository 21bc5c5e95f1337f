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
    }
}
