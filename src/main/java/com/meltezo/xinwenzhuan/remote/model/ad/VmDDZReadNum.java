package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmDDZReadNum extends BaseVm {
    public int readNum;
}
