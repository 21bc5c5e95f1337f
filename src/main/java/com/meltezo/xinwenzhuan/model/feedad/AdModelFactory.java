/*
 * Turns one ad record into a concrete AdItem subclass. It chooses the subclass from the record's
 * numeric type and, for some types, from flags on its ext. Every branch passes the same five
 * constructor arguments through unchanged, so the subclasses differ only in behaviour, not in how
 * they are built.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

public class AdModelFactory {

    /**
     * The result is null for any type the switch does not list, and for type 1 when ext is null,
     * so callers must handle a null item. For example, type 4 matches no case and returns null.
     */
    public static AdItem create(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        AdItem adItem = null;
        switch (adInfo.type) {
            case 1:
                // Type 1 needs ext to pick between its two classes, so without ext nothing is
                // built. Type 2 below tolerates a null ext instead.
                if (adInfo.ext != null) {
                    adItem = adInfo.ext.isExtendTypeTwo() ?
                            new TemplateFeedAd2(adInfo, fromPool, baseGold, enabled, tab) :
                            new GdtNativeFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                }
                break;
            case 2:
                // The extend-type-two check runs first, so an ext with both flags set gets the
                // template class. A null ext fails both checks and falls through to the third,
                // default constructor.
                adItem = adInfo.ext != null && adInfo.ext.isExtendTypeTwo() ?
                        new TemplateFeedAd(adInfo, fromPool, baseGold, enabled, tab) :
                        adInfo.ext != null && adInfo.ext.isExtendTypeThree() ?
                                new RewardVideoFeedAd(adInfo, fromPool, baseGold, enabled, tab) :
                                new BaiduFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 3:
                adItem = new FeedAdItem2(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 6:
                adItem = new MiniProgramFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 7:
            // Types 7 and 8 share one class.
            case 8:
                adItem = new FeedAdItem(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 9:
                adItem = new FeedShareAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 11:
                adItem = new VideoFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 18:
            // Types 18 and 35 use the extend-type-three flag to choose the reward-video class.
            // Type 26 below builds that same class with no flag check.
            case 35:
                adItem = adInfo.ext != null && adInfo.ext.isExtendTypeThree() ?
                        new RewardVideoFeedAd2(adInfo, fromPool, baseGold, enabled, tab) :
                        new NativeFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 20:
                adItem = new FeedApkAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 25:
                adItem = new ImageFeedAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 26:
                adItem = new RewardVideoFeedAd2(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 27:
                adItem = new ReadCreditFeedAD(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 30:
                adItem = new AppDownloadAD(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 32:
                adItem = new MiniProgramFeedAD(adInfo, fromPool, baseGold, enabled, tab);
                break;
            case 33:
                adItem = new FeedBrowserAd(adInfo, fromPool, baseGold, enabled, tab);
                break;
        }
        // The result may be null, as described on the method.
        return adItem;
    }
}
