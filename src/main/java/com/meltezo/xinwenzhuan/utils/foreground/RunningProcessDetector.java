/*
 * Finds the top package from the process list of `ActivityManager`. It takes the first running
 * process and returns the first package in that process.
 */
package com.meltezo.xinwenzhuan.utils.foreground;

import android.app.ActivityManager;
import android.content.Context;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;

import java.util.List;

/**
 * 运行的进程
 */
public class RunningProcessDetector extends BaseAppDetector<ActivityManager.RunningAppProcessInfo> {

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        ActivityManager mActivityManager = (ActivityManager) App.instance().getSystemService(Context.ACTIVITY_SERVICE);
        return mActivityManager.getRunningAppProcesses();
    }

    @Override
    public String getTopPackageName() {
        List<ActivityManager.RunningAppProcessInfo> infos = getRunningProcesses();
        // An empty or null list gives "". Otherwise the first entry of the first process's
        // `pkgList` counts as the top package.
        return ListUtil.isEmpty(infos) ? "" : infos.get(0).pkgList[0];
    }
}
