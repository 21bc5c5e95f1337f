package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmAd3rd extends BaseVm {
    public List<VmAdInfo.ADInfo> adInfo;
}
