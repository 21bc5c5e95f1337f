/*
 * Holds one turntable round: a shared index into the preferred and normal ad lists, ad detail
 * records looked up by id, box ads and a mini program config. Callers pick the ad for the current
 * round by index, then resolve its detail through findAdInfo or the default id.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.util.List;

public class VmTurntableAd extends BaseVm {

    public int index;
    public int left;
    public int doubleCard;
    public List<TurntableAd> normalAds;
    public List<TurntableAd> preferredAds;
    public List<TurntableAdInfo> adInfoList;
    public String defaultAdId;
    public List<BoxAds> boxAds;
    public long refreshTimestamp;//时间戳
    public MiniProgramDialConfig miniProgramDialConfig;

    /**
     * Returns null once index reaches the list size. For example, index 2 with two preferred ads
     * gives null instead of throwing.
     */
    public TurntableAd getPreferredAd(){
        return index >= ListUtil.size(preferredAds) ? null : preferredAds.get(index);
    }

    public TurntableAd getNormalAd(){
        return index >= ListUtil.size(normalAds) ? null : normalAds.get(index);
    }

    /**
     * Linear search that skips null entries and returns the first record whose id equals adId. It
     * returns null when the list is empty or nothing matches. getDefaultAdInfo does the same
     * search using defaultAdId.
     */
    public TurntableAdInfo findAdInfo(String adId){
        if (ListUtil.isNotEmpty(adInfoList)){
            for (TurntableAdInfo adInfo : adInfoList) {
                if (adInfo != null && StringUtil.isEqual(adInfo.id, adId)){
                    return adInfo;
                }
            }
        }
        return null;
    }

    public TurntableAdInfo getDefaultAdInfo(){
        if (ListUtil.isNotEmpty(adInfoList)){
            for (TurntableAdInfo adInfo : adInfoList) {
                if (adInfo != null && StringUtil.isEqual(adInfo.id, defaultAdId)){
                    return adInfo;
                }
            }
        }
        return null;
    }

    public static class BoxAds extends BaseVm{

        public int adId;
        public int gold;
        public int type;
        public int pos;
        public int time;
        public int state;


    }

    public static class TurntableAd extends BaseVm {

        public String adId;
        public int gold;
        public int type;
    }

    public static class TurntableAdInfo extends VmAdInfo.ADInfo{

        public int creditType;
        public int gold;

    }

    public static class MiniProgramDialConfig extends BaseVm {
        public String miniProgramWxId;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
