package com.meltezo.xinwenzhuan.remote.model;

public class VmStock extends BaseVm {
    public int stock;           // 千分之一股
    public int unReceivedGold;
}
