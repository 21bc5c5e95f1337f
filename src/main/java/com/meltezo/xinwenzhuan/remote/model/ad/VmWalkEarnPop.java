package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmWalkEarnPop extends BaseVm {
    public VmWalkEarnAd popUpAd;
    public VmWalkEarnAd doubleAd;
}
