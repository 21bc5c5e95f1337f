/*
 * Holds a generic list of amount records, each able to format its own signed amount.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.AmountFormatter;

import java.util.List;

/**
 * 通用明细列表
 */
public class VmItems extends BaseVm {


    public static class Item extends BaseVm {
        public String desc; // 描述
        public long createTime; // 创建时间
        public int amount; // 金额
        int plus; // 加还是减

        public boolean isPlus() {
            return 1 == plus;
        }

        public String formatAmountText(boolean amountInYuan) {
            // Shows "+" only when plus is 1; any other value gives "-". For example, amount 150
            // renders as "+150金币", or in yuan as the AmountFormatter hundredths text followed by
            // "元".
            return (isPlus() ? "+" : "-") + (amountInYuan ? AmountFormatter.formatHundredths(this.amount) + "元" : this.amount + "金币");
        }
    }

    /**
     * 获取的记录
     */
    public List<Item> items;
}
