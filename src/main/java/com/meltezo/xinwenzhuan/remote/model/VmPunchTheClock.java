package com.meltezo.xinwenzhuan.remote.model;

public class VmPunchTheClock extends BaseVm {
    public boolean isPunchTheLock;
    public int addGold;
    public int countDown;
}
