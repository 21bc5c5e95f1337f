package com.meltezo.xinwenzhuan.remote.model;

public class VmPunchTheClockAdd extends BaseVm {
    public int addGold;
    public VmTreasureConfig adCreditResponse;
    public VmTask adReadTask;
    public VmTask adBrowseTask;
}
