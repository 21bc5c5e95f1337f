package com.meltezo.xinwenzhuan.remote.model;

public class VmTomorrowTotalIncome extends BaseVm {
    public int limitFixedGold;
    public int unLimitFixedGold;
    public int apprenticeIncome;
    public int signIncome;
}
