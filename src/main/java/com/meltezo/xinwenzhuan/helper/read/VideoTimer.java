/*
 * Computes the long-video reward goal from the number of videos watched. It is configured once
 * from the video section of videoTime, or from defaults when that section is missing.
 */
package com.meltezo.xinwenzhuan.helper.read;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.model.VmConf;

public class VideoTimer {
    private int readCount;
    private int preThreshold;
    private int preDelay;
    private int midThreshold;
    /** Video read interval */
    private int midDelay;
    private int maxDelay;

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int computeDelay() {
        // Steps use integer division. With pre 2, preTime 20, mid 4, midTime 10 and max 60: count
        // 1 gives 20; count 9 gives 7/4+1 = 2 steps, so 20+10*2 = 40; count 30 gives 100, capped
        // to 60.
        if (readCount - preThreshold < 0) {
            return preDelay;
        }
        int res = (readCount - preThreshold) / midThreshold + 1;
        res = preDelay + midDelay * res;
        if (res >= maxDelay) {
            return maxDelay;
        }
        return res;
    }

    private VideoTimer() {

        VmConf.VideoScreenTime config = null;
        if (ConfigHolder.getConf().videoTime != null) {
            config = ConfigHolder.getConf().videoTime.video;
        }
        if (config == null) {
            config = new VmConf.VideoScreenTime();
        }
        readCount = 0;
        preThreshold = config.pre;
        preDelay = config.preTime;
        midThreshold = config.mid;
        midDelay = config.midTime;
        maxDelay = config.max;
    }

    public static VideoTimer getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final VideoTimer instance = new VideoTimer();
    }
}
