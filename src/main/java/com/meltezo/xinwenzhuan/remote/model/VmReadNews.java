package com.meltezo.xinwenzhuan.remote.model;

/**
 * Read-reward state for the day: amount is the gold of the read just reported; while
 * availExhausted is set rewards pause for timeCountDown milliseconds.
 */
public class VmReadNews extends BaseVm {
    /**
     * Whether the pause tip has been shown in this run; not part of the response.
     */
    public static boolean hasShowTip;

    public int amount;
    public boolean availExhausted;
    public long timeCountDown;
    public int totalTimes;
    public int totalTimesGot;
    public int readTime;
    public int videoTime;
    public int smallVideoTime;

    /**
     * Rewards left today.
     */
    public int getRemainTimes() {
        return totalTimes - totalTimesGot;
    }
}
