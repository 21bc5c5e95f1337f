package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmSms extends BaseVm {
    public boolean isUseVoiceSms;
}
