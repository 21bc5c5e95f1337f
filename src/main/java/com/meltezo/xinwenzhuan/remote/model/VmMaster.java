package com.meltezo.xinwenzhuan.remote.model;

public class VmMaster extends BaseVm {
    public boolean goldMaster;
    public int treasureBoxCountDown;

    public boolean isGoldMaster() {
        return goldMaster;
    }
}
