package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of gift/cost and gift/goldCost: result is the amount granted; on failure
 * (s + m) / 1000 is the server time in seconds to sign the retry with.
 */
public class VmGiftCost extends BaseVm {
    public int code;
    public String message;
    public int result;
    public long s;
    public long m;

    public boolean isSuccess() {
        return code == 0;
    }
}
