package com.meltezo.xinwenzhuan.remote.model;

public class VmFavoriteAdd extends BaseVm {
    public String id;
}
