package com.meltezo.xinwenzhuan.remote.model;

public class VmWebInviteCode extends BaseVm {
    /**
     * Invite code left on the web page for this mobile; 0 when none.
     */
    public int userInvite;
}
