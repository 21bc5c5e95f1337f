package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of redbag/cost and redbag/goldCost: result is the amount (gold, or cash in
 * hundredths); on failure (s + m) / 1000 is the server time in seconds to sign the retry with.
 */
public class VmRedbagCost extends BaseVm {
    public int code;
    public String message;
    public int result;
    public long s;
    public long m;

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * 1000 and 1001: an anonymous user, who has to log in to keep the amount.
     */
    public boolean isAnonymous() {
        return code == 1000 || code == 1001;
    }

    /**
     * The bag is claimed: now, or already before (70017, 71105).
     */
    public boolean isClaimed() {
        return isSuccess() || code == 70017 || code == 71105;
    }
}
