package com.meltezo.xinwenzhuan.remote.model;

public class VmWechatGroup extends BaseVm {
    public String imageUrl;
}
