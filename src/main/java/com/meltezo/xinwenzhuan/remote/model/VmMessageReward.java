package com.meltezo.xinwenzhuan.remote.model;

public class VmMessageReward extends BaseVm {
    public int gold;
}
