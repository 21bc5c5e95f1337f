package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmAliAuthInfo extends BaseVm {
    /**
     * Signed auth string for AuthTask.authV2.
     */
    public String infoAndSign;
}
