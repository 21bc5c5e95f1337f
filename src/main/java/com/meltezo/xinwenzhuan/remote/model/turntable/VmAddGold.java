package com.meltezo.xinwenzhuan.remote.model.turntable;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

/**
 * gold is read from the wrapped answer, result from the bare one of the box call.
 */
public class VmAddGold extends BaseVm {
    public int gold;
    public boolean twice;
    public int result;
}
