package com.meltezo.xinwenzhuan.remote.model.turntable;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmNextIndex extends BaseVm {
    public int index;
}
