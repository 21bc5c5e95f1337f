package com.meltezo.xinwenzhuan.remote.model;

public class VmShowStockBanner extends BaseVm {
    public boolean showStockBanner;
}
