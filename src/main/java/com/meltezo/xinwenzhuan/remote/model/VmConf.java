/*
 * Holds the app-wide configuration: feature switches, share texts, H5 page addresses, ad and
 * reward settings, and nested value types for video timing, video rewards, client texts and SDK
 * links. Many fields have initializers, so any instance built through the no-arg constructor, such
 * as the fallback from getStoredOrNew, starts from those values rather than zero or null.
 * Persistence goes through Pref: getStored and getStoredOrNew read an instance back,
 * reloadFromPref hands this one to Pref.save, and getKey supplies the class name. The helper
 * methods turn missing nested objects into defaults, and isHotArticleEnabled caches its answer in
 * a static field shared by every instance.
 */
package com.meltezo.xinwenzhuan.remote.model;

import android.os.Build;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.Pref;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VmConf extends BaseVm implements Pref.Rememberable {
    public boolean hasNovelModel;   //是否有小说模块
    /**
     * Three-state cache for isHotArticleEnabled: 0 means not yet decided, 1 enabled, -1 disabled.
     * Because it is static, every VmConf shares it, so once it is set, a later config with a
     * different hasHotArticleV2 does not change the answer until something resets it to 0.
     */
    public static transient int localHotArticle;

    public int newsFeedSource;   //默认新闻流来源
    public int scrollNews = 15;
    public String domainNameNew;
    public String domainNameH5New;
    public int newsTimeRatio = 12;
    public String registerReward = "最高18元";
    public List<String> cpaInstallPackage;
    public boolean isShowAdRedBag;
    public boolean isShowAdEarn;
    public boolean isShowAdShare;
    public String newsSharePrefix;                  //阅读页分享内容前缀
    public boolean oldTreasureBoxShare;             //阅读页老宝箱是否强制分享
    public String shareConfigCopyText;              //本地分享内容
    /**
     * Evaluated on every construction, so App.instance() must already return the running
     * application before any VmConf is created, or the getString call throws NullPointerException.
     */
    public String maSmsUrl = App.instance().getString(R.string.send_sms);
    public boolean adOldReportOn = true;            //是否启用旧广告上报
    public String melteZoLockUrl = "http://download-sp.dl-host.example/download?ch=xinwz_A";
    public String browserUrl = "http://app.news-host.example/HuoGuoBrowser-online-release-v1.4.5.1_15_txw_task_sign.apk";
    public int goldRateMultiple = 1;                //金币倍数

    public int retainTaskTimes = 2;         // 挽留次数
    public int readGoldParam = 8;         // 阅读奖励加成系数
    public boolean useShareBonusTab;
    public String firstInviteText = "";         // 邀请说明文本
    public String customerPhoneNumber = "010-12345678";     // 客服号码
    public String hotArticleShareType = "";         // 热文分享类型
    public String hotWordsCpwText;          // 热文关键字吸顶文案
    public String push = "JPush";           // 推送渠道
    public PasteAd patchAd;
    public int digTreasureWalkTime = 2;        // 挖宝 walkTime 配置
    public int digTreasureTime = 1;            // 挖宝时间配置
    public String ucHotWords;
    public String ucTipDesc;
    public int ucTipShowRatio;
    public int ucGiftRatio;
    public String ucUrlHotSearch;
    public String ucUrlHot24;
    public int splashDelayTime = 1000;                 // 开屏延迟时间
    /**
     * Held as text rather than an int like splashDelayTime, so any numeric use needs parsing
     * first.
     */
    public String splashAdTimeOut = "2000";            //开屏广告加载超时
    // H5
    public String videoDomainNameH5 = "https://www.news-host.example/share2/xwz_article/video_hq_self_as.html";
    // 有料 H5 分享链接配置项
    public String hotArticleDomainNameH5;
    public String galleryDomainNameH5;
    public String lockScreenDomainNameH5 = "https://www.news-host.example/share2/xwz_article/article_lock_self_short.html";
    public String noticeBoardDomainNameH5 = "https://www.news-host.example/share2/xwz_article/article_msg_self_short.html";              //消息通知H5
    public boolean showAdType;                           // 展示图片广告/视频广告开关
    public VideoTime videoTime;
    public boolean isShowChangeMobile;                   // 是否显示切换手机号按钮
    public boolean unlockRedBagNews;                     // 是否解锁红包文
    public boolean isNonLimitRegionAllowArticleReward;   // 非限制区域是否允许阅读奖励 true-允许
    public boolean disableCommentInput;             // 是否禁用评论输入框
    public boolean disableCommentShow;              // 是否禁用评论内容显示
    public String tipWx;
    public String tipAli;
    public boolean hasHighRewardShare;
    public String highRewardShareUrl;               // 高奖金信息流 分享链接
    public String shareBannerUrl;                   // 分享赚页banner点击链接
    public String taskHallNewUrl;                   // 任务大厅新链接
    public boolean newUserGuide;                    // 是否展示新人引导
    public ClientTexts clientTexts;                        // 客户端文案，及开关配置
    public String ucUrlHotSearchPull;
    public int feedCacheNum = 3;                            //缓存新闻条数
    public boolean isABTest;                                //ABTest开关
    public String orderShareModel = "3";                    //分享入口配置
    public boolean toutiaoVideo;                                   //是否启用今日头条视频流
    public String yiQiNiuJumpUrl;     // 亿启牛助手跳转链接
    public boolean yiQiNiuVisable;    // 亿启牛助手入口 ---- 是否展示

    public String shareIncomeBtnTxt = "晒收入赚金币(好友阅读加金币)";
    /**
     * Like maSmsUrl, computed from ServerUrls when the object is constructed, so it reflects the
     * server settings active at that moment, not at the time it is read.
     */
    public String shareIncomeJumpUrl = ServerUrls.getShareIncomeUrl();
    // 热文分享图标
    public String hotArticleShareIcon = "https://imgs-xwz.news-host.example/20190107/201901071125028010.jpeg";
    public int hotArticleShareChannel;
    public String newsTTFullScreenAdId;             // 头条全屏广告id
    public int adRewardDelaySeconds = 3;
    public int miniProgramRewardDelaySeconds = 30;  // 小程序奖励延迟秒数
    public boolean miniAddGold;                     // 小程序奖励走 addGold 接口
    public String articleUrl;                       // 文章详情页地址，为空时用新闻自带的 url
    public String meltezoNovelUrl = "http://www.novel-host.example:6001/novel/channel_tab/index.html?gender=2&ch=txwbanner";
    public boolean useMeltezoNovel = true;                   // 是否使用自有小说页
    public boolean tryPlayGame;
    public boolean shareLimitCode = false;           // 是否限制二维码分享
    public boolean hasTopArticle;
    /**
     * Read only through isHotArticleEnabled, which copies it into localHotArticle on first use.
     */
    private boolean hasHotArticleV2;
    public String hotTimeLimit;            //超时时间配置

    public Map<String, VideoReward> watchVideoAd;
    public List<ShareQQAppId> shareConfOrder;
    public boolean isShareToFriend = false;             // 支持仅分享到好友
    public boolean isShareWxFirst = false;              // 设置微信平台优先展示
    public String videoShareContent;  // 视频分享文案
    public boolean appActiveKeepSwitcher;           //开启保活策略
    public boolean switchShareIncome;               //晒收益开关
    public boolean switchShareArticleUrl;
    public List<JsSDkBean> jsSdk;
    public Map<Integer, Integer> taskReadSpeed;     //任务阅读速度配置
    public String orderShareUrl;                    //晒收益页面分享地址
    public boolean badgeSwitch;                     //徽章系统开关
    public int adReportPercent;                     //广告上报比例
    public int wakeAmountMaster;                    //邀请师傅唤醒的金额
    public int wakeAmountPrentice;                  //邀请徒弟唤醒的金额
    public boolean manualExchangeOn;
    public List<String> specialPhoneType;           //特殊机型列表
    int versionUpdateTipN;
    int versionUpdateTipNSeconds;
    public String walletMasterIconUrl;
    public VmWalletTopItem walletTopItem;
    /**
     * Never returns null. When patchAd is absent, each call builds a fresh PasteAd with that
     * class's defaults and does not store it, so changes made to the returned object are lost.
     */
    public PasteAd getPatchAd() {
        return patchAd == null ? new PasteAd() : patchAd;
    }
    public String aliCode;
    public boolean showProList;
    public boolean miMallBubbleSwitch;              //是否展示气泡
    public int shareArticleGold = 30;               //阅读加速分享获取金币数
    public boolean articleUseMPShare;               //文章是否使用小程序分享

    public String loginWithdrawalsSuccess;          //登录提现成功文案
    public String cpwTitle;                          //cpw标题
    public String cpwBg;                             //cpw背景
    public String cpwJmp;                             //cpw跳转

    /**
     * Returns true when clientTexts is absent. A present clientTexts whose share_switch was never
     * set yields false, because an unset boolean field is false.
     */
    public boolean shareSwitch() {
        if (clientTexts != null) {
            return clientTexts.share_switch;
        }
        return true;
    }

    /**
     * Whether a mini program award is claimed through useMiniProAddGold rather than the share
     * award.
     */
    public boolean useMiniAddGold() {
        return miniAddGold;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    /**
     * Same fallback rule as shareSwitch, applied to feed_redbag_switch.
     */
    public boolean feedRedBagSwitch() {
        if (clientTexts != null) {
            return clientTexts.feed_redbag_switch;
        }
        return true;
    }

    /**
     * Same fallback rule as shareSwitch, applied to teach_text_switch.
     */
    public boolean teachTextSwitch() {
        if (clientTexts != null) {
            return clientTexts.teach_text_switch;
        }
        return true;
    }

    public List<String> getUcHotWordList() {
        // Splits only on CRLF, so words joined by bare newlines come back as one entry. For
        // example, "a\r\nb\r\n" gives [a, b], because split drops trailing empty strings. The
        // non-empty result from Arrays.asList is fixed-size, so add or remove throws
        // UnsupportedOperationException; the empty case returns a growable ArrayList.
        return !StringUtil.isEmpty(ucHotWords) ? Arrays.asList(ucHotWords.split("\r\n")) : new ArrayList<>();
    }

    /**
     * 当前机型是否在特殊机型列表中（忽略大小写和空格）
     */
    public boolean isSpecialPhone() {
        if (ListUtil.isNotEmpty(specialPhoneType)) {
            Iterator<String> iterator = specialPhoneType.iterator();
            while (iterator.hasNext()) {
                // Both sides are lowercased and stripped of space characters only. An entry "MI 8"
                // therefore matches model "mi8", but tabs or other whitespace still count.
                if (StringUtil.isEqual(iterator.next().toLowerCase().replace(" ", ""),
                        Build.MODEL.toLowerCase().replace(" ", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void adaptDomainsForDevice() {
        // Normalizes the model the same way as isSpecialPhone, so a model reported as "LEX 62"
        // becomes "lex62" and passes the "lex6" prefix test.
        String model = Build.MODEL.toLowerCase().replace(" ", "");
        // Only domainNameH5New, galleryDomainNameH5 and hotArticleDomainNameH5 are rewritten;
        // videoDomainNameH5 and the other H5 addresses keep their scheme. The rewrite acts on the
        // current field values, so it has to run after the server values are in place, or they
        // would replace it.
        if (model.startsWith("lex6")
                || model.startsWith("letvx6")
                || model.startsWith("lex5")
                || model.startsWith("letvx5")
                || model.startsWith("lex8")) {
            // 乐视部分机型需转换 H5 域名
            domainNameH5New = UrlBuilder.forceHttp(domainNameH5New);
            galleryDomainNameH5 = UrlBuilder.forceHttp(galleryDomainNameH5);
            hotArticleDomainNameH5 = UrlBuilder.forceHttp(hotArticleDomainNameH5);
        }
    }

    public boolean isHotArticleEnabled() {
        // The first call decides from the hasHotArticleV2 of whichever instance runs it. For
        // example, a config with hasHotArticleV2 true sets localHotArticle to 1, and every later
        // call on any instance returns true without reading its own field.
        if (localHotArticle == 0) {
            localHotArticle = hasHotArticleV2 ? 1 : -1;
        }
        return localHotArticle == 1;
    }

    /**
     * 查找js-sdk
     */
    public String findJsSdkUrl() {
        // Returns the url of the first entry whose sid equals BaiduAdLoader.appId. Returns null
        // if jsSdk is null, appSid is empty, or no entry matches. Entries with an empty sid are
        // skipped.
        if (jsSdk != null) {
            for (JsSDkBean jsSDkBean : jsSdk) {
                // The appId is a static value read at call time, and the first entry whose sid
                // matches wins, even if later entries share that sid.
                if (StringUtil.isNotEmpty(jsSDkBean.sid) && StringUtil.isNotEmpty(BaiduAdLoader.appId) && jsSDkBean.sid.equals(BaiduAdLoader.appId)) {
                    return jsSDkBean.url;
                }
            }
        }
        return null;
    }

    public VmConf reloadFromPref() {
        // Hands this instance to Pref.save and returns that call's result; nothing is read back
        // here.
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        // Uses the fully qualified class name, so moving or renaming the class changes the key,
        // and a subclass gets a key of its own.
        return getClass().getName();
    }

    public static VmConf getStored() {
        // Returns Pref.load's result unchecked; getStoredOrNew is the variant that replaces null
        // with a new instance.
        return Pref.load(VmConf.class);
    }

    public static VmConf getStoredOrNew() {
        VmConf conf = Pref.load(VmConf.class);
        // The fallback is a fresh default instance that is not saved, so edits to it persist only
        // if the caller saves it.
        if (conf == null) {
            return new VmConf();
        } else {
            return conf;
        }
    }
// -------------------------------------------------------------------------------------------------

    public static class VmWalletTopItem extends BaseVm {
        public String iconUrl;
        public String jumpUrl;
    }

    public static class PasteAd extends BaseVm {
        /**
         * Copies the ad manager's static appId when each PasteAd is constructed; later changes to
         * that static do not reach existing instances.
         */
        public String appId = ToutiaoAdManager.appId;
        public String adId = "901221823";
    }

    public static class VideoTime extends BaseVm {
        public VideoScreenTime smallVideo;  //小视频
        public VideoScreenTime video;       //视频
    }

    public static class VideoScreenTime extends BaseVm {
        public int pre = 10;
        public int mid = 5;
        public int preTime = 40;
        public int midTime = 5;
        public int max = 60;
    }

    /**
     * 新版视频激励
     */
    public static class VideoReward extends BaseVm {
        public String type;         // 2：头条激励视频
        public String subType;      // 1：网易   2：点开
        public String appId;        // 头条广告id
        public String adId;         // 头条广告位id

        public static final String TYPE_TT_REWARD = "2";
        public static final String TYPE_TT_FULLSCREEN = "3";
        public static final String TYPE_API_VIDEO = "4";
        public static final String TYPE_TT_DRAW = "6";
        public static final String SUBTYPE_WANGYI = "1";
        public static final String SUBTYPE_DIANKAI = "2";

        /**
         * Starting with empty strings rather than null lets callers compare type and subType with
         * equals right away. A fresh instance matches none of the TYPE_ or SUBTYPE_ constants.
         */
        public VideoReward() {
            type = "";
            subType = "";
        }
    }

    public static class ClientTexts extends BaseVm {

        public boolean share_switch; // 分享文案开关
        public String closed_box_text; // 宝箱内文案
        public boolean feed_redbag_switch; // 信息流广告红包开关
        public BottomTabText bottom_tab_text; // 底部 tab 文本
        public boolean teach_text_switch;
        public String high_reward_text;

        public static class BottomTabText extends BaseVm {
            public String tab_news; // 首页 tab 名称
            public String tab_task; // 任务大厅 tab 名称
            public String tab_ma;
            public String tab_mine; // 我的 tab 名称
        }
    }

    public static class JsSDkBean extends BaseVm {
        public String sid;
        public String url;
    }

    public static class ShareQQAppId implements com.galriria.base.proguard.Keep {
        public String pkg;
        public String wxAppId;
    }
}
