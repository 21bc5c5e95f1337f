package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmWxBind extends BaseVm {
    public String wechatNickname;
    public String wechatImage;
    public String name;
    public String idCard;
}
