package com.meltezo.xinwenzhuan.remote.model;

public class VmResultString extends BaseVm {
    public String result;
}
