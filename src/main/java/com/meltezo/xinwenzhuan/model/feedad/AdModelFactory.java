package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

/**
 * Maps adInfo.type to an AdItem subclass.
 */
public class AdModelFactory {

    /**
     * Returns null for any type not listed and for type 1 without an ext, so callers must handle
     * null. adInfo itself must be non-null, since its type is read first.
     */
    public static AdItem create(VmAdInfo.ADInfo adInfo, boolean isOdd, int rewardCredit, boolean remain, TabBase task) {
        AdItem adItem = null;
        switch (adInfo.type) {
            case 1:
                // Type 1 needs an ext to choose between its two classes, so it yields nothing
                // without one.
                if (adInfo.ext != null) {
                    adItem = adInfo.ext.isExtendTypeTwo() ?
                            new TemplateFeedAd2(adInfo, isOdd, rewardCredit, remain, task) :
                            new GdtNativeFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                }
                break;
            case 2:
                // Type 2 tries template, then reward video, and otherwise uses the last class,
                // including when ext is null.
                adItem = adInfo.ext != null && adInfo.ext.isExtendTypeTwo() ?
                        new TemplateFeedAd(adInfo, isOdd, rewardCredit, remain, task) :
                        adInfo.ext != null && adInfo.ext.isExtendTypeThree() ?
                                new RewardVideoFeedAd(adInfo, isOdd, rewardCredit, remain, task) :
                                new BaiduFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 3:
                adItem = new FeedAdItem2(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 6:
                adItem = new MiniProgramFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 7:
            case 8:
                adItem = new FeedAdItem(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 9:
                adItem = new FeedShareAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 11:
                adItem = new VideoFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 18:
            case 35:
                // Types 18 and 35 share one mapping. A null ext gives NativeFeedAd.
                adItem = adInfo.ext != null && adInfo.ext.isExtendTypeThree() ?
                        new RewardVideoFeedAd2(adInfo, isOdd, rewardCredit, remain, task) :
                        new NativeFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 20:
                adItem = new FeedApkAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 25:
                adItem = new ImageFeedAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 26:
                // Type 26 always maps here, with no ext check, unlike 18 and 35.
                adItem = new RewardVideoFeedAd2(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 27:
                adItem = new ReadCreditFeedAD(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 30:
                adItem = new AppDownloadAD(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 32:
                adItem = new MiniProgramFeedAD(adInfo, isOdd, rewardCredit, remain, task);
                break;
            case 33:
                adItem = new FeedBrowserAd(adInfo, isOdd, rewardCredit, remain, task);
                break;
        }
        return adItem;
    }
}
