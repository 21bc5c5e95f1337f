package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmMallCashGuide extends BaseVm {
    public String content;
}
