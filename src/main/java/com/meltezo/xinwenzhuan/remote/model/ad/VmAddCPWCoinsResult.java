package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmAddCPWCoinsResult extends BaseVm {
    public int addGold;
}
