package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

public class VmWalkEarnAd extends BaseVm {
    public String adId;
    public int type;
    public VmAdInfo.ADExt ext;
}
