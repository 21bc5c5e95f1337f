package com.pp.sdk.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store's threads: post, postDelayed and removeCallbacks run on the main thread, execute on
 * one background thread. init gives it the application context.
 */
public class AppExecutor {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        AppExecutor.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public static void execute(Runnable runnable) {
        background.execute(runnable);
    }
}
