package com.meltezo.xinwenzhuan.remote.model;

/**
 * Search-reward state: while availExhausted is set rewards pause for timeCountDown milliseconds,
 * counted from markShown.
 */
public class VmReadSearch extends BaseVm {
    public int amount;
    public boolean availExhausted;
    public boolean visable;
    public long timeCountDown;
    public int totalTimesGot;
    public int totalTimesLeft;

    private transient long shownAt;

    public void markShown() {
        shownAt = System.currentTimeMillis();
    }

    public boolean isCountDownActive() {
        return availExhausted && timeCountDown > 0;
    }

    /**
     * Milliseconds until rewards resume; negative once the pause is over.
     */
    public long getAvailableIn() {
        return shownAt + timeCountDown - System.currentTimeMillis();
    }

    /**
     * Forgets when the state was shown, so the pause counts as over.
     */
    public void release() {
        shownAt = 0;
    }
}
