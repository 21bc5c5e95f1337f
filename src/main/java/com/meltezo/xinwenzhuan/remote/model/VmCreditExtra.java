package com.meltezo.xinwenzhuan.remote.model;

public class VmCreditExtra extends BaseVm {
    /**
     * Gold granted.
     */
    public int result;
}
