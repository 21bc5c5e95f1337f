package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmIncomeWelMall extends BaseVm {
    public boolean entry;
    public int rate;
}
