package com.meltezo.xinwenzhuan.remote.model;

public class VmUCWord extends BaseVm {
    public String title;
}
