package com.meltezo.xinwenzhuan.remote.model;

public class VmMiniIncome extends BaseVm {
    public int ownGold;
    public int otherGold;
}
