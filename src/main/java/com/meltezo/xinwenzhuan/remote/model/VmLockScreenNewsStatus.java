package com.meltezo.xinwenzhuan.remote.model;

public class VmLockScreenNewsStatus extends BaseVm {
    public boolean hasReward;

    public boolean hasReward() {
        return hasReward;
    }
}
