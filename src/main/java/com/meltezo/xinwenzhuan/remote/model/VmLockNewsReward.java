package com.meltezo.xinwenzhuan.remote.model;

public class VmLockNewsReward extends BaseVm {
    public int amount;
}
