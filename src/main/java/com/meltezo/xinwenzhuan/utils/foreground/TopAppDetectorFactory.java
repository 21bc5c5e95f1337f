package com.meltezo.xinwenzhuan.utils.foreground;

import android.os.Build;

import com.meltezo.xinwenzhuan.helper.PackageHelper;

/**
 * 获取前台应用, 具体规则:
 * SDK_INT < 21 , 使用 RunningTask 获取;
 * 否则根据 PackageHelper.isOnlyAppRunning() 选择 UsageStats 或 RunningProcess 获取.
 */
public class TopAppDetectorFactory {
    public static AppDetector create() {
        // Below API 21, running tasks are used; otherwise PackageHelper.isOnlyAppRunning() chooses
        // usage stats or running processes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new RunningTaskDetector();
        } else {
            if (PackageHelper.isOnlyAppRunning()) {
                return new UsageStatsDetector();
            } else {
                return new RunningProcessDetector();
            }
        }
    }
}
