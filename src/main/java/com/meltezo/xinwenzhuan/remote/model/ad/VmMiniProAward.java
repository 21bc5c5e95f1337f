package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmMiniProAward extends BaseVm {
    /**
     * Gold granted, as a number in a string.
     */
    public String hasUseGold;
    public boolean hasRedBag;
}
