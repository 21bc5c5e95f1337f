package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.ListUtil;

import java.util.List;

/**
 * Dig-treasure config: num digs, and the ads with the gold each pays.
 */
public class VmTreasureConfig extends BaseVm {
    public int num;
    public List<AdCreditInfosBean> adCreditInfos;
    public List<VmAdInfo.ADInfo> adInfos;

    public boolean hasTreasure() {
        return num > 0;
    }

    public boolean isValid() {
        return ListUtil.isNotEmpty(adCreditInfos) && ListUtil.isNotEmpty(adInfos);
    }

    public static class AdCreditInfosBean extends BaseVm {
        public String adId;
        public int type;
        public int index;
        public int gold;
        public String goldId;
        public boolean extraReward;

        public boolean isExtraReward() {
            return extraReward;
        }
    }
}
