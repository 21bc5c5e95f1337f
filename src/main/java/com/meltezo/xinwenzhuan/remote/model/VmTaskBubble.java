package com.meltezo.xinwenzhuan.remote.model;

public class VmTaskBubble extends BaseVm {
    public boolean canGetGold;
    public int readGold;
    public boolean newUser;
    public boolean sign;
}
