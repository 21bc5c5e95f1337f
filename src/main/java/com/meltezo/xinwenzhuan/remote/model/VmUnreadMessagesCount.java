package com.meltezo.xinwenzhuan.remote.model;

public class VmUnreadMessagesCount extends BaseVm {
    public int unreadMsgCount;
    public boolean hasPraise;
}
