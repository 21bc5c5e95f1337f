/*
 * Finds the most recently used package from the usage statistics service. It queries daily stats
 * over the last ten minutes and sorts them newest first by last-used time. The package of the
 * first entry is returned.
 */
package com.meltezo.xinwenzhuan.utils.foreground;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 使用统计类
 */
public class UsageStatsDetector extends BaseAppDetector<UsageStats> {
    private UsageStatsManager usageStatsManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public UsageStatsDetector() {
        // When the usage stats service is unavailable, construction fails with
        // `NoClassDefFoundError`, so no instance exists without a manager.
        usageStatsManager = (UsageStatsManager) App.instance().getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            throw new NoClassDefFoundError();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<UsageStats> queryRecentUsageStats() {
        final long end = System.currentTimeMillis();
        // The window is 10 × 60 × 1000 = 600000 ms before now.
        final long start = end - (10L * 60L * 1000L);
        //获取某一个断时间的所有应用使用情况
        return usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, start, end);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String getTopPackageName() {
        List<UsageStats> infos = queryRecentUsageStats();
        String topPackageName = "";
        if (!ListUtil.isEmpty(infos)) {
            // This sorts the returned list in place, so the entry with the latest
            // `getLastTimeUsed` comes first.
            Collections.sort(infos, UsageStatsComparator.INSTANCE);
            topPackageName = infos.get(0).getPackageName();
        }
        return topPackageName;
    }

    private static class UsageStatsComparator implements Comparator {
        public static UsageStatsComparator INSTANCE = new UsageStatsComparator();

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Object object1, Object object2) {
            UsageStats usageStats1 = (UsageStats) object1;
            UsageStats usageStats2 = (UsageStats) object2;
            return compareLastUsed(usageStats1, usageStats2);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public int compareLastUsed(UsageStats usageStats1, UsageStats usageStats2) {
            // The order is descending: if stats 2 was used later, `diff` is positive and the
            // result is 1, so stats 1 sorts after it. The difference is reduced to -1, 0 or 1
            // rather than cast to int.
            long diff = usageStats2.getLastTimeUsed() - usageStats1.getLastTimeUsed();
            return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
        }
    }
}
