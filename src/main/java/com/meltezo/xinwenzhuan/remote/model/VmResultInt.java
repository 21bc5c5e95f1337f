package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body; result is the amount granted, 0 or less when nothing was granted.
 */
public class VmResultInt extends BaseVm {
    public int result;
}
