package com.meltezo.xinwenzhuan.remote.model;

public class VmAwakenCheckResult extends BaseVm {
    public int gold;
}
