/*
 * Holds the process-wide news reading speed and maps it to the scroll-page goal for a news reward,
 * using the configured speed table.
 */
package com.meltezo.xinwenzhuan.helper.read;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;

import java.util.Map;

public class ReadGoldCalculator {
    private int readSpeed;

    private ReadGoldCalculator() {
        // Default speed until a news reply raises it.
        readSpeed = 100;
    }

    public static ReadGoldCalculator getInstance() {
        return ReadGoldCalculator.InstanceHolder.instance;
    }

    public void setReadSpeed(int r) {
        if (r < 0) {
            return;
        }
        // Negative values are ignored, and zero is stored as 1.
        if (r == 0) {
            r = 1;
        }
        readSpeed = r;
    }

    public int getReadSpeed() {
        return readSpeed;
    }

    public int getSpeedGoldParam() {
        int allGoldParam = ConfigHolder.getConf().readGoldParam;
        try {
            Map<Integer, Integer> taskReadSpeed = ConfigHolder.getConf().taskReadSpeed;
            if (taskReadSpeed != null) {
                // Lookup by exact key: speed 120 with the table {120: 40} gives 40. A missing
                // table, missing key or non-positive value keeps readGoldParam.
                Integer res = taskReadSpeed.get(readSpeed);
                if (res != null && res > 0) {
                    allGoldParam = res;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allGoldParam;
    }

    private static class InstanceHolder {
        private static final ReadGoldCalculator instance = new ReadGoldCalculator();
    }
}
