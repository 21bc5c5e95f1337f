package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmCpaAbandonTask extends BaseVm {
    public int ret;     // 0: 成功
}
