package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of gift/goldAdd. On failure (s + m) / 1000 is the server time in seconds
 * to sign the retry with.
 */
public class VmGiftAdd extends BaseVm {
    public int code;
    public String message;
    public long s;
    public long m;

    public boolean isSuccess() {
        return code == 0;
    }
}
