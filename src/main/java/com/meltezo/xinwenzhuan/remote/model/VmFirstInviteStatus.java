package com.meltezo.xinwenzhuan.remote.model;

public class VmFirstInviteStatus extends BaseVm {
    public boolean isShowFirstInviteTips;
}
