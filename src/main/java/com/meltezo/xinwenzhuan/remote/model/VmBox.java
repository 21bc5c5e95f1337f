package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.galriria.base.helper.GsonUtils;

/**
 * Result of opening the treasure box. setting is a JSON string, read by parseSetting.
 */
public class VmBox extends BaseVm {
    public int channel;
    public int amount;
    public int maxGold;
    public int countDown;
    public boolean isAB;
    public boolean showGoods;
    public Goods goods;
    public String setting;

    public transient Setting vmSetting;

    public void parseSetting() {
        vmSetting = GsonUtils.fromJson(setting, Setting.class);
    }

    public static class Setting extends BaseVm {
        public String btnMsg;
        public String extraMsg;
    }

    public static class Goods extends BaseVm {
        public String id;
        public String name;
        public String url;
        public String stock;
        /**
         * In hundredths of a yuan.
         */
        public int discount;

        public String discount() {
            return AmountFormatter.formatHundredths(discount);
        }
    }
}
