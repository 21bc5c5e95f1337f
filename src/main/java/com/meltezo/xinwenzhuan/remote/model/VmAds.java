package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmAds extends BaseVm {
    public List<String> idList;
    public List<VmAdInfo.ADInfo> adInfo;
    public VmAdInfo.ADInfo defaultAd;
    public int groupSize;
    public int pos;
    public String baiduAppId;
    public String toutiaoAppId;
}
