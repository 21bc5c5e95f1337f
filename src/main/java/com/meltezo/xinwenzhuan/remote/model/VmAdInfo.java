/*
 * Models the ad configuration: per-slot ad ids, a list of ADInfo entries, placement groups of
 * popups, gifts, credits and ads, rotation sets, hot-word gifts and quota counters. The lookup
 * methods scan adInfo in order and return the first entry whose type or id matches. Only
 * findAdById falls back, to defaultAd. The nested types carry their own helpers that match against
 * an ADInfo list by comparing ids as strings. Some state changes at runtime: the rotation cursor
 * in RandomGroupAdMulti, Gift.cost, UcGift's surplus and list, and UcADInfo.pos.
 */
package com.meltezo.xinwenzhuan.remote.model;

import android.text.TextUtils;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.model.AdTrackInfo;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.model.LabelInfo;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.proguard.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VmAdInfo extends BaseVm {
    public String newsDetailAdId;
    public String newsDetailAdId2;
    public String vedioPageAdId1;
    public String vedioPageAdId2;
    public String newsDetailBottomAdId;
    public Map<String, Gift> nativeDownloadGift;
    public String toutiaoAppId;
    public List<Group> group;
    public List<ADInfo> adInfo;
    public RandomGroupAd randomGroupAd;
    public RandomGroupAdMulti randomGroupAdMulti;
    /**
     * Initialised to 5, so an instance that never gets a value for this field still reports 5.
     */
    public int groupSize = 5;
    /**
     * Each of these three type codes is compared against ADInfo.type by find360Ad, findTtAd or
     * findGdtAd respectively.
     */
    public int default360AdType;
    public int ttDefualtAdType;
    public int defaultGdtAdType;
    /**
     * Returned by findAdById when no entry in adInfo has the requested id, including when adInfo
     * is null or empty; it may itself be null.
     */
    public ADInfo defaultAd;
    public ADInfo defaultAdForGoldVedio;
    /**
     * May hold a negative value; callers that need a count should use getLeftTimesOrZero.
     */
    public int leftTimes;
    public int totalTimes;
    public int costCredit;
    public int totalCredit;
    /**
     * A value of 1 means restricted, as read by isRegionRestricted; the mock instance copies it
     * from App.isRestrict.
     */
    public int regionFlag;
    public Map<String, Integer> extensionGold;
    public FeedTopAd feedTopAd;
    /**
     * Marked transient, so serializers that honour the modifier skip it; in this code only
     * createMockAdInfo sets it to true.
     */
    public transient boolean isMock;
    public UcGift ucGift;
    public long serverTime;
    public long updateTime;
    public int timeSlot;
    public String baiduAppId;

    /**
     * Returns the first entry whose type equals defaultGdtAdType, or null when adInfo is null,
     * empty or has no match; if the code is left at 0, any entry with type 0 matches.
     */
    public ADInfo findGdtAd() {
        if (ListUtil.isNotEmpty(adInfo)) {
            for (ADInfo ad : adInfo) {
                if (defaultGdtAdType == ad.type) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as findGdtAd, keyed on ttDefualtAdType.
     */
    public ADInfo findTtAd() {
        if (ListUtil.isNotEmpty(adInfo)) {
            for (ADInfo ad : adInfo) {
                if (ttDefualtAdType == ad.type) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as findGdtAd, keyed on default360AdType.
     */
    public ADInfo find360Ad() {
        if (ListUtil.isNotEmpty(adInfo)) {
            for (ADInfo ad : adInfo) {
                if (default360AdType == ad.type) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Clamps negatives to zero: leftTimes -1 gives 0, while 3 gives 3.
     */
    public int getLeftTimesOrZero() {
        return leftTimes > -1 ? leftTimes : 0;
    }

    /**
     * Builds a placeholder with 30 groups whose ids run 0 to 29 and whose popup, gift, credit and
     * ad lists stay null; adInfo and defaultAd are not set, so id lookups return null.
     */
    public static VmAdInfo createMockAdInfo() {
        VmAdInfo data = new VmAdInfo();
        List<Group> group = new ArrayList<>(30);
        for (int i = 0; i < 30; i++) {
            Group g = new Group();
            g.id = i;
            group.add(g);
        }
        data.group = group;
        data.regionFlag = App.isRestrict() ? 1 : 0;
        data.isMock = true;
        return data;
    }

    /**
     * An id that parses to a number below 1, such as "0" or "-3", returns null at once. A
     * non-numeric id such as "abc" throws NumberFormatException, which is caught and printed, and
     * the search still runs. After that the first entry with an equal id wins; otherwise defaultAd
     * is returned.
     */
    public ADInfo findAdById(String id) {
        try {
            Integer adSourceType = Integer.parseInt(id);
            if (adSourceType < 1) {
                return null;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        ADInfo ad = defaultAd;
        if (!ListUtil.isEmpty(adInfo)) {
            // The loop variable shadows the adInfo field, which is why the list is reached through
            // this.adInfo.
            for (ADInfo adInfo : this.adInfo) {
                if (StringUtil.isEqual(id, adInfo.id)) {
                    ad = adInfo;
                    break;
                }
            }
        }
        return ad;
    }

    /**
     * Yields null when the map is null or the key is absent; a key that is mapped to null also
     * yields null.
     */
    public Gift findNativeDownloadGift(String id) {
        if (nativeDownloadGift != null && nativeDownloadGift.containsKey(id)) {
            return nativeDownloadGift.get(id);
        }
        return null;
    }

    /**
     * 是否被限制
     *
     * @return 是否被限制
     */
    public boolean isRegionRestricted() {
        return 1 == regionFlag;
    }

    /**
     * Requires both a non-null ucGift and its showHotSearch flag.
     */
    public boolean hasHotSearch() {
        return ucGift != null && ucGift.showHotSearch;
    }

    /**
     * One placement group; the id is the only field the mock data fills in.
     */
    public static class Group extends BaseVm {
        public int id;
        public List<PopupAd> popUpAd;
        public List<Gift> gift;
        public List<Credit> credit;
        public List<AD> ad;
    }

    /**
     * 独立成组合广告
     */
    public static class RandomGroupAd extends BaseVm {
        private int adIdPos;
        public List<String> adIds;
        public int pos;
    }

    /**
     * Picks ad ids in turn through the private adIdPos cursor, which persists between calls on the
     * same instance.
     */
    public static class RandomGroupAdMulti extends BaseVm {
        private int adIdPos;
        public List<Integer> pos;
        public List<String> adIds;

        // 循环取下一个广告 id
        public String nextAdId() {
            // Example with three ids: successive calls return index 0, 1, 2 and then 0 again,
            // because the post-increment leaves the cursor at 3 and the wrap check resets it.
            int size = ListUtil.size(adIds);
            if (size < 1) {
                return null;
            }
            // Uses <= rather than == so the cursor is reset even if adIds has shrunk below it
            // since the last call.
            if (size <= adIdPos) {
                adIdPos = 0;
            }
            return adIds.get(adIdPos++);
        }

        /**
         * Advances the cursor only when infos is non-empty. If the chosen id has no match it
         * returns null, but the cursor has still moved, so the next call tries the next id. When
         * adIds is empty the id is null, and TextUtils.equals then matches only an info whose id
         * is also null.
         */
        public ADInfo findAdByRotation(List<ADInfo> infos) {
            if (ListUtil.isNotEmpty(infos)) {
                String adId = nextAdId();
                for (ADInfo info : infos) {
                    if (TextUtils.equals(adId, info.id)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A reward slot; cost records whether it has already been used, and the class is Serializable
     * so it can be passed as a whole.
     */
    public static class Gift extends BaseVm implements Serializable {
        public String id;
        public int credit;
        public int subtype;
        public int type;
        public int pos;
        public boolean cost;

        /**
         * Reports availability as the inverse of cost.
         */
        public boolean isAvailable() {
            return !cost;
        }

        /**
         * One-way: no shown method sets cost back to false.
         */
        public void markCost() {
            cost = true;
        }
    }

    public static class Credit extends BaseVm {
        public int credit;
        public int pos;
    }

    public static class PopupAd extends BaseVm {
        public int pos;
        public int subType;
        public int type;
        /**
         * Held as an int, but matched against ADInfo.id, which is a String, by findAdInList.
         */
        public int adId;
        public boolean remain;
        public boolean showDefaultAd;
        public int stayTime;

        // runtime
        public ADInfo adInfo;

        /**
         * Converts adId with "" + adId, so 42 matches an id of "42" but not "042".
         */
        public ADInfo findAdInList(List<ADInfo> list) {
            if (ListUtil.isNotEmpty(list)) {
                for (ADInfo info : list) {
                    if (TextUtils.equals("" + adId, info.id)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    public static class AD extends BaseVm {
        public String adId;
        public int pos;
        /**
         * Defaults to true, unlike PopupAd.showDefaultAd, which starts false.
         */
        public boolean showDefaultAd = true;

        /**
         * Compares the String adId directly; a null adId matches only an info whose id is also
         * null.
         */
        public ADInfo findAdInList(List<ADInfo> list) {
            if (ListUtil.isNotEmpty(list)) {
                for (ADInfo info : list) {
                    if (TextUtils.equals(this.adId, info.id)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    public static class FeedTopAd extends BaseVm {
        /**
         * Boxed Long, so a missing value stays null rather than 0.
         */
        public Long adId;
        public Integer gold;

        // runtime
        public boolean isClick = false;

        /**
         * Concatenating a null adId yields the text "null", so a missing id matches only an info
         * whose id is literally "null".
         */
        public ADInfo findAdInList(List<ADInfo> infos) {
            if (ListUtil.isNotEmpty(infos)) {
                for (ADInfo info : infos) {
                    if (TextUtils.equals("" + adId, info.id)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A hot-word or ad item; pos is transient and filled in by UcGift.findUcAdInfo from the
     * matching AD.
     */
    public static class UcADInfo extends BaseVm {
        public static final int COMMERCIAL_AD = 3;
        public static final int COMMERCIAL_HOT_WORD = 2;
        public static final int NORMAL_HOT_WORD = 1;

        public static final int API = 4;
        public static final int BAIDU = 1;
        public static final int SOGOU = 2;

        public String id;
        public String url;
        public int type;
        public String word;
        public int pr;
        public int twiceJumpTimes;
        public String fetchUrl;
        public Gift gift;
        // runtime
        public transient int pos;

        public int fetchStrategy;
        public int sourceFrom;

        /**
         * True only when the item is a second fetch and sourceFrom equals 2, the same value as the
         * SOGOU constant.
         */
        public boolean isSogouCommercialAd() {
            return isSecondFetch() && sourceFrom == 2;
        }

        /**
         * A fetchStrategy of 2 marks the second-fetch path; any other value, including the default
         * 0, returns false.
         */
        public boolean isSecondFetch() {
            return fetchStrategy == 2;
        }


        /**
         * Renames fields into AdTrackInfo: id becomes title, pr becomes position, word becomes
         * extra, pos becomes state and twiceJumpTimes becomes count. The same Gift reference is
         * assigned, so marking it cost through either object shows in both.
         */
        public AdTrackInfo toAdModel() {
            AdTrackInfo ad = new AdTrackInfo();
            ad.title = this.id;
            ad.type = this.type;
            ad.position = this.pr;
            ad.url = this.url;
            ad.extra = this.word;
            ad.gift = this.gift;
            ad.state = this.pos;
            ad.count = twiceJumpTimes;
            return ad;
        }
    }

    public static class DefaultUcADInfo extends BaseVm {
        public String id;
        public String url;
        public int type;
        public String word;
        public Gift gift;
        public int pr;
    }

    /**
     * Groups the hot-search items, their placements and the hot-word gifts; giftSurplus counts how
     * many gifts remain.
     */
    public static class UcGift extends BaseVm {
        public DefaultUcADInfo defaultUcAdInfo;
        public List<UcADInfo> ucAdInfo;
        public List<AD> ucAd;
        public List<Gift> hotWordGiftList;
        public boolean showHotSearch;
        /**
         * Decremented by consumeHotWordGift with no lower bound in this class, so it can go
         * negative.
         */
        public int giftSurplus;

        /**
         * Returns the first gift not yet marked cost, or null; it neither marks nor removes that
         * gift.
         */
        public Gift findUsableHotWordGift() {
            if (ListUtil.isNotEmpty(hotWordGiftList)) {
                for (Gift gift : hotWordGiftList) {
                    if (gift.isAvailable()) {
                        return gift;
                    }
                }
            }
            return null;
        }

        /**
         * Decrements giftSurplus even when the gift is absent from the list. List.remove(Object)
         * then drops only the first element that is equal to the argument.
         */
        public void consumeHotWordGift(Gift hotWordGift) {
            giftSurplus--;
            if (hotWordGiftList != null && hotWordGiftList.contains(hotWordGift)) {
                hotWordGiftList.remove(hotWordGift);
            }
        }

        /**
         * Has a side effect: before returning the matched UcADInfo, it copies ad.pos onto that
         * item's transient pos. ad must be non-null, because ad.adId is read inside the loop.
         */
        public UcADInfo findUcAdInfo(AD ad) {
            if (!ListUtil.isEmpty(ucAdInfo)) {
                for (UcADInfo adInfo : ucAdInfo) {
                    if (TextUtils.equals(ad.adId, adInfo.id)) {
                        adInfo.pos = ad.pos;
                        return adInfo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * One ad source entry. Most constants are codes for type, while API_CPD and API_CPC are codes
     * for apiType.
     */
    public static class ADInfo extends BaseVm {
        public static final int GDT = 1;
        public static final int BD = 2;
        public static final int DA_DI = 3;
        public static final int ZK = 7;
        public static final int ZK_VIDEO = 8;
        public static final int ZK_DOWN = 9;
        public static final int ZK_SHARE = 11;
        @Deprecated
        public static final int NEWS_SHARE = 14;
        @Deprecated
        public static final int DEEP_LINK = 15;
        public static final int TT = 18;
        public static final int Torch = 20;
        public static final int OPPO = 22;
        /**
         * These overlap numerically with BD (2) and GDT (1) but are compared against apiType, not
         * type, so they do not clash.
         */
        public static final int API_CPD = 2;
        public static final int API_CPC = 1;

        public static final int API = 6;
        public static final int GDT_REWARD = 38;
        public static final int API_REWARD_VIDEO = 27;
        public static final int API_VIDEO = 33;
        public static final int SPLASH_ZK = 28;
        public static final int ZK_ROUTE = 30;
        public static final int TT_REWARD = 26;
        public static final int TT_FULL_VIDEO_AS_DEFAULT = 35;
        public static final int WANDOUJIA = 32;
        public static final int MINI_PRO = 25;

        public String id;
        public ADExt ext;
        public boolean remain;

        // 优先显示金币的气泡提示
        public boolean bubble;
        public int type;
        public int apiType;

        /**
         * Needs a non-null ext whose isMiniProgram field equals 1; a null ext returns false.
         */
        public boolean isMiniProgram() {
            return ext != null && ext.isMiniProgram == 1;
        }

        /**
         * Needs a non-null ext whose miniOpenStyle equals 4.
         */
        public boolean isMiniOpenStyleFour() {


            return ext != null && ext.miniOpenStyle == 4;
        }

        /**
         * Checks only apiType against API_CPD (2); the type field is not consulted.
         */
        public boolean isBaiduApi() {
            return API_CPD == apiType;
        }
    }

    /**
     * Per-ad creative and tracking data: style codes, text and images, mini-program fields and
     * tracking URL lists. The ShareInfo and LabelInfo methods return its own fields directly;
     * getDesc and getTrackUrls always return null.
     */
    public static class ADExt extends BaseVm implements ShareInfo, LabelInfo {

        public final static int IMG = 101;
        public final static int IMG_LARGE = 201;
        public final static int IMG_LARGE_L = 202;
        public final static int IMG_LARGE_MINIPRO = 205;
        public final static int IMG_MULTI = 301;
        /**
         * 模版支持 BD
         */
        public final static int AD_BD_TEMPLATE = 1006;
        /**
         * bd视频
         */
        public final static int BD_VIDEO = 1011;
        /**
         * gdt多图小图
         */
        public final static int GDT_MULTI_DOWNLOAD = 50004;
        public final static int GDT_MULTI = 50003;
        public final static int GDT_LARGE = 50001;
        public final static int GDT_LARGE_DOWNLOAD = 50002;

        /**
         * 模版
         */
        public final static int GDT_TEMPLATE = 50005;

        public final static int GDT_TEMPLATE_LARGE = 50006;

        /**
         * 闪电下载的
         */
        public final static int TORCH_MULTI = 1003;
        public final static int TORCH_MULTI_DOWNLOAD = 1005;
        public final static int TORCH_LARGE = 1002;
        public final static int TORCH_LARGE_DOWNLOAD = 1004;
        public final static int DOWNLOAD_AD = 10001;
        public final static int DOWNLOAD_AD_LARGE = 10002;
        public final static int DOWNLOAD_AD_MULTI = 10003;

        public final static int TT = 40000;
        public final static int TT_DOWNLOAD = 40001;
        public final static int TT_LARGE = 40002;
        public final static int TT_LARGE_DOWNLOAD = 40003;
        public final static int TT_MULTI = 40004;
        public final static int TT_MULTI_DOWNLOAD = 40005;
        public final static int TT_VIDEO_LARGE_DOWNLOAD = 40007;
        public final static int TT_VIDEO_LARGE = 40006;

        public final static int API_VIDEO = 30000;
        public final static int API_VIDEO_DOWNLOAD = 30001;

        public static final int TYPE_REWARD_VIDEO = 3;

        public int duration;
        public String adTag;
        public String appId;
        public String bakPosId;
        public int gdtDownload;
        public int defaultAdTwiceJump;
        public String adSource;
        public String content;
        public String title;
        public String url;
        public String clkUrl;
        public String downloadUrl;
        public List<String> imgUrl;
        public String adIcon;
        public String posId;
        public List<String> clkTrackUrl;
        public List<String> impTrackUrl;
        public List<String> unmute;
        public List<String> mute;
        public List<String> videoLoaded;
        public List<String> error;
        public List<String> videoclose;
        public List<String> play40;
        public List<String> play41;
        public List<String> play42;
        public List<String> play43;
        public List<String> play44;
        public int shareTimes;
        public int shareReadGold;

        public int style;
        public int showAdSource;
        public String shareImgUrl;
        public boolean detailPageShare;
        public String endcardHtml;

        public int templateImgSize;

        /**
         * Only a value of exactly 1 counts; 0 or 2 both return false.
         */
        public boolean isShowAdSource() {
            return showAdSource == 1;
        }

        public int styleType;

        public String deeplinkUrl;
        public String deeplinkOpenType;
        public String deeplinkPkgName;

        public String miniProgramId;
        public String miniProgramIdFake;
        public String miniProgramPathFake;
        public String miniName;
        public String miniMissionDesc;
        public String miniLogoImgUrl;
        public String miniProductImgUrl;
        public String miniProductDesc;
        public String miniGuideImgUrl;
        public String miniProgramWxId;
        public String miniProgramWxIdFake;
        public String miniProgramPath;
        public String miniProgramPkgFake;
        public int isMiniProgram;
        public int shareType;

        public String viewId;
        public String videoUrl;

        public int preType;

        // 迷你剧模板参数
        public int miniOpenStyle;
        public int iconRight;
        public int extendType;
        public boolean timeReward;
        public List<String> videoFinishTrackUrl;
        public List<String> videoStop;
        public List<String> videoCancelStop;
        public List<String> videoStartTrackUrl;
        public int activationTime;
        // 视频播放上报
        public List<VideoPlayReport> videoPlayReports;
        // 视频播放的暂停上报事件
        public List<String> videoPauseTrackUrl;
        // 激活上报
        public List<String> appActiveMonitorUrls;
        public List<String> startDownloadMonitorUrls;
        public List<String> finishDownloadMonitorUrls;
        public List<String> startInstallMonitorUrls;
        public List<String> endInstallMonitorUrls;
        public String appPkgName;
        // 视频播放总时长
        public String videoDuration;
        // 是否显示CTA蓝色按钮
        public boolean showCtaButton;

        /**
         * This flag helper and those below each compare one int field against a fixed code, so
         * unset fields (0) read as false.
         */
        public boolean isDefaultAdTwiceJump() {
            return 1 == defaultAdTwiceJump;
        }

        /**
         * Uses StringUtil.isNotEmpty, so both a null and an empty videoUrl return false.
         */
        public boolean hasVideoUrl() {
            return StringUtil.isNotEmpty(videoUrl);
        }

        public boolean hasViewId() {
            return StringUtil.isNotEmpty(viewId);
        }

        public boolean isGdtDownload() {
            return 1 == gdtDownload;
        }

        public boolean isMiniOpenStyleOne() {
            return 1 == miniOpenStyle;
        }

        public boolean isIconRight() {
            return 1 == iconRight;
        }

        public boolean isExtendTypeTwo() {
            return 2 == extendType;
        }

        public boolean isExtendTypeFour() {
            return 4 == extendType;
        }

        public boolean isExtendTypeThree() {
            return 3 == extendType;
        }

        public boolean isExtendTypeSix() {
            return 6 == extendType;
        }

        /**
         * Multiplies the two int fields, for example 10 gold times 3 shares gives 30; a product
         * beyond the int range wraps around.
         */
        public int getShareGoldTotal() {
            return shareReadGold * shareTimes;
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Always null; this type has no description field.
         */
        @Override
        public String getDesc() {
            return null;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getShareImgUrl() {
            return shareImgUrl;
        }

        @Override
        public String getUrl() {
            return url;
        }


        /**
         * Always returns null; the impTrackUrl and clkTrackUrl lists are not exposed through this
         * method.
         */
        @Override
        public List<String> getTrackUrls() {
            return null;
        }

        /**
         * Decimal text of styleType, such as 3 becoming "3"; an unset value gives "0".
         */
        @Override
        public String getStyleTypeText() {
            return String.valueOf(styleType);
        }


        @Override
        public String getMiniProgramIdFake() {
            return miniProgramIdFake;
        }

        @Override
        public String getMiniProgramPathFake() {
            return miniProgramPathFake;
        }

        /**
         * Reuses title, so the share title and the label title are always the same.
         */
        @Override
        public String getShareTitle() {
            return title;
        }

        @Override
        public String getMiniProductDesc() {
            return miniProductDesc;
        }

        /**
         * Returns the same shareImgUrl as getShareImgUrl.
         */
        @Override
        public String getShareImgUrlAlt() {
            return shareImgUrl;
        }

        /**
         * One playback checkpoint: once progress passes videoPlayTime, the videoPvUrl list is
         * reported. The transient isUseful flag then stops any repeat report.
         */
        public static class VideoPlayReport implements Keep {
            public int videoPlayTime;
            public List<String> videoPvUrl;
            public transient boolean isUseful = true;

            /**
             * Fires only when videoPlayTime is non-zero, the checkpoint is still useful and
             * progress is strictly greater. With videoPlayTime 15, a progress of 15 does nothing
             * and 16 reports and clears isUseful. The closing check disables the checkpoint for
             * good when videoPlayTime is 0 or the URL list is empty.
             */
            public void reportPlayProgress(int progress) {
                if (0 != videoPlayTime && isUseful) {
                    if (progress > videoPlayTime) {
                        if (ListUtil.isNotEmpty(videoPvUrl)) {
                            isUseful = false;
                            AdApi.getInstance().reportTrackingUrlsWithTime(videoPvUrl);
                        }
                    }
                }
                if (videoPlayTime == 0
                        || ListUtil.isEmpty(videoPvUrl)) {
                    isUseful = false;
                }
            }

            /**
             * Unlike reportPlayProgress, there is no zero check on videoPlayTime, so a checkpoint
             * at 0 fires on the first positive progress; only an empty URL list disables it
             * without reporting.
             */
            public void reportPlayProgressWithFlag(int progress, boolean needShowAd) {
                if (isUseful) {
                    if (progress > videoPlayTime) {
                        if (ListUtil.isNotEmpty(videoPvUrl)) {
                            isUseful = false;
                            AdApi.getInstance().reportTrackingUrlsWithTime(videoPvUrl);
                        }
                    }
                }
                if (ListUtil.isEmpty(videoPvUrl)) {
                    isUseful = false;
                }
            }
        }

        /**
         * Runtime-only click state, marked transient.
         */
        public transient String clickId;
        public transient boolean hasClick;

        /**
         * Sends the activation URLs only when the list is non-empty; nothing here guards against
         * sending them more than once.
         */
        public void reportAppActive() {
            if (ListUtil.isNotEmpty(appActiveMonitorUrls)) {
                AdApi.getInstance().sendValidTrackingUrls(appActiveMonitorUrls);
            }
        }
    }
}
