package com.meltezo.xinwenzhuan.remote.model;

/**
 * Amounts of cash are in hundredths of a yuan.
 */
public class VmExchange extends BaseVm {
    public int gold;
    public int credit;
    public int currGold;
    public int currCredit;
    public int totalIncome;
}
