package com.meltezo.xinwenzhuan.remote.model;

/**
 * 新人任务提醒数据
 */

public class VmNewUserRemindTask extends BaseVm {

    /**
     * Plain response data. Every flag and count is false or 0 when the server omits it.
     */
    public boolean hasUserBoon;       // 是否有新人福利

    public boolean has03Cash;        // 0.3元提现机会

    public boolean oneYuanCashOut;   // 一元提现

    public boolean canGetGold;      // 可领取金币

    public int toReadNum;          // 可阅读篇数

    public int readNum;           // 已阅读篇数

    public boolean hasReadTask;    // 是否有阅读任务

    public int readGold;          // 阅读任务金币数

    public int totalGold;          // 金币总数

    public boolean registerOutOfDate;   // 注册是否已经过期
}
