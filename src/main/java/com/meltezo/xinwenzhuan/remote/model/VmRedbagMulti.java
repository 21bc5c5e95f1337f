package com.meltezo.xinwenzhuan.remote.model;

public class VmRedbagMulti extends BaseVm {
    public int goldAmount;
    public int creditAmount;    // 分
    public String desc;
}
