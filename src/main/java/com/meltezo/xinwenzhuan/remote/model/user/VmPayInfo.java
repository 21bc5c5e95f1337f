package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmPayInfo extends BaseVm {
    public String aliNickname;
    public String wechatNickname;
    public String wechatImage;
    public boolean isFillAddress;
}
