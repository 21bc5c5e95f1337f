/*
 * Tracks whether the app has any started activity and records how long each foreground stretch
 * lasts. It must be registered as activity lifecycle callbacks, and only the start and stop
 * callbacks do anything. A counter rises on each start and falls on each stop. When it first goes
 * above zero, `App.isForeground` is set and the start time is stored. When it drops back to zero,
 * the flag is cleared and the elapsed time is logged.
 */
package com.meltezo.xinwenzhuan.utils.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.activity.TTDelegateActivity;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;

/**
 * 统计一下界面切换
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities currently between start and stop. A value of 1 or more means the app is
     * in the foreground.
     */
    private int startedActivityCount = 0;
    private boolean inForeground = false;
    private long foregroundStartTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        // The `inForeground` check means only the first start of a stretch sets the start time.
        // Later starts while the app is already visible leave it alone.
        if (!(startedActivityCount <= 0) && !inForeground) {
            inForeground = true;
            App.isForeground = true;
            foregroundStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // Further activities are still started, so the app stays in the foreground and nothing is
        // logged.
        if (!(startedActivityCount <= 0)) return;
        inForeground = false;
        App.isForeground = false;
        long currentTimeMillis = System.currentTimeMillis();
        // The use time is not logged when the last activity to stop has the same simple class name
        // as `TTDelegateActivity`.
        if (!activity.getClass().getSimpleName().equals(TTDelegateActivity.class.getSimpleName()))
            EventLogger.logUseTime(foregroundStartTime, currentTimeMillis, currentTimeMillis - foregroundStartTime);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
