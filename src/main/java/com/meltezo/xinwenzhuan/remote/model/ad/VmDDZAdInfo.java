/*
 * Ad record for a reading reward: its id and type, the reward state and the number of articles
 * read so far. Its Ext adds the read count, read time, reward gold and a click-to-earn mode to the
 * shared ad extension.
 */
package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

public class VmDDZAdInfo extends BaseVm {

    public Ext ext;
    public int type;
    public String id;
    public int rewardState;//奖励状态
    public int hasReadNum;//已经读了几篇文章

    public static class Ext extends VmAdInfo.ADExt {
        public int clickEarnType;
        /**
         * Only a clickEarnType of 2 means click to earn.
         */
        public boolean isClickToEarn() {
            return clickEarnType == 2;
        }

        public int readNum;
        public int readTime;
        public int rewardGold;
    }
}
