package com.meltezo.xinwenzhuan.remote.model;

public class VmResultBoolean extends BaseVm {
    public boolean result;
}
