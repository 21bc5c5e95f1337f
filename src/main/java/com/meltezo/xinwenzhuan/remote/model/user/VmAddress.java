package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmAddress extends BaseVm {
    public String name;
    public String mobile;
    public String region;
    public String street;
    public String detail;
}
