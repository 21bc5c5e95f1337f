package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmShareTask extends BaseVm {
    public int gold;
    public String tip;
    public List<Integer> sharedDays;
}
