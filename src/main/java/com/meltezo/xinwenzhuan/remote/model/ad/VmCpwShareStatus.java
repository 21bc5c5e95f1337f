package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

/**
 * 0: not done yet, 1: done.
 */
public class VmCpwShareStatus extends BaseVm {
    public int shareUrlStatus;
    public int sharePicStatus;
    public int addGoldStatus;
}
