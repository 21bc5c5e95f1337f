package com.meltezo.xinwenzhuan.remote.model;

public class VmRobotApprenticeResult extends BaseVm {
    public boolean tip;
    public long apprenticeId;
}
