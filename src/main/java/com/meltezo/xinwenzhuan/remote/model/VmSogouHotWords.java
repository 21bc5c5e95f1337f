package com.meltezo.xinwenzhuan.remote.model;

public class VmSogouHotWords extends BaseVm {
    public String kwd;
    public String url;
}
