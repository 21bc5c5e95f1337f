package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.StringUtil;

public class VmAppIdResult extends BaseVm {
    public String appId;
    public String packageName;

    public boolean isValid() {
        return StringUtil.isNotEmpty(appId) && StringUtil.isNotEmpty(packageName);
    }
}
