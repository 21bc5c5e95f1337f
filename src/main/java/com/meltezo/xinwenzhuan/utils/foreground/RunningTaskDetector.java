/*
 * Finds the top package from `ActivityManager` running tasks. It asks for at most 100 tasks and
 * reads the package of the first task's top activity.
 */
package com.meltezo.xinwenzhuan.utils.foreground;

import android.app.ActivityManager;
import android.content.Context;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;

import java.util.List;

/**
 * 运行的任务
 */
public class RunningTaskDetector extends BaseAppDetector<ActivityManager.RunningTaskInfo> {
    public List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        ActivityManager mActivityManager = (ActivityManager) App.instance().getSystemService(Context.ACTIVITY_SERVICE);
        return mActivityManager.getRunningTasks(100);
    }

    @Override
    public String getTopPackageName() {
        List<ActivityManager.RunningTaskInfo> infos = getRunningTasks();
        // The first task returned counts as the current one. An empty or null list gives "".
        return ListUtil.isEmpty(infos) ? "" : infos.get(0).topActivity.getPackageName();
    }
}
