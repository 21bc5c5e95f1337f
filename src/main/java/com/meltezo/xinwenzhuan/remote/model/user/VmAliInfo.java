package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmAliInfo extends BaseVm {
    public String realName;
    public String idCard;
    public String aliNickname;
    public String aliImage;
}
