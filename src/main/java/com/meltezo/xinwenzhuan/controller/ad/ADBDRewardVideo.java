/*
 * Shows a Baidu reward-video ad page for an AdItem, loading the video as soon as the view is built
 * and playing it once it is downloaded or when the action button is tapped. The anonymous listener
 * in loadAd logs each ad event through trackAdEvent. On completion or failure it also clears
 * rewardVideoAd and the loading flag, and on failure it swaps this page for a full-screen video
 * page built from the configured default ad. Credit goes through requestCredit, which retries once
 * with a new id when the server asks and calls the shared callback on success. The destroyed flag
 * set in onDestroy is checked by playCompletion, onAdShow, onAdClick, onAdClose and
 * onVideoDownloadSuccess before they touch the page.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.AdModelFactory;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.view.DrawableTextView;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

@Instrumented
public class ADBDRewardVideo extends BaseFragment implements View.OnClickListener {

    private AdItem adItem;
    private RewardVideoAd rewardVideoAd;
    private ImageView imagePlaceholder;
    private TextView titleView;
    private TextView playTipView;
    private TextView onePerHourView;
    private DrawableTextView actionView;
    private ActionCallback callback;
    private VmAdInfo.ADInfo adInfo;
    /**
     * True from the start of loadAd until playCompletion, onAdFailed or onVideoDownloadFailed
     * resets it, so a second loadAd during that window only shows a toast. A successful download
     * does not reset it.
     */
    private boolean loading;
    private boolean destroyed;
    /**
     * Counts load failures in a row and is reset to 0 by onVideoDownloadSuccess. Once it reaches
     * 2, each loadAd asks for the credit before it starts the load.
     */
    private int failCount;

    /**
     * adItem must be non-null, since its adInfo is read here and adInfo.ext is dereferenced later
     * in bindAdInfo and loadAd.
     */
    public static ADBDRewardVideo newInstance(AdItem adItem) {
        ADBDRewardVideo fragment = new ADBDRewardVideo();
        fragment.adItem = adItem;
        fragment.adInfo = adItem.adInfo;
        return fragment;
    }

    public ADBDRewardVideo() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_bd_video;
    }

    public ADBDRewardVideo setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void initView() {
        imagePlaceholder = (ImageView) findView(R.id.ad_placeholder_image);
        titleView = (TextView) findView(R.id.ad_bd_title);
        playTipView = (TextView) findView(R.id.ad_bd_play_tip);
        onePerHourView = (TextView) findView(R.id.ad_bd_one_per_hour);
        actionView = (DrawableTextView) findView(R.id.action);
        actionView.setOnClickListener(this);

        // The Baidu app id must be set before loadAd runs a few lines below, because that call
        // builds and loads the SDK ad.
        XAdManager.getInstance(getHostActivity()).setAppSid(AdConfigManager.getAdInfo().baiduAppId);

        bindAdInfo();
        loadAd();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ADBDRewardVideo.class);
        switch (v.getId()) {
            case R.id.action:
                // rewardVideoAd is null after playCompletion or a failure, so a tap starts a fresh
                // load. If it exists but is not ready yet, the tap does nothing.
                if (rewardVideoAd != null) {
                    try {
                        if (rewardVideoAd.isReady()) {
                            rewardVideoAd.show();
                            AdApi.getInstance().reportAdClick(adInfo.id);
                            EventLogger.logAdType("click", adInfo.id, "ad_bd_video", "", "BDReward");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadAd();
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, ADBDRewardVideo.class);
    }
    
    private void bindAdInfo() {
        getTitleBar().setTitle(adInfo.ext.title);
        // Uses the first image URL, so imgUrl must hold at least one entry.
        ImageLoader.loadFragmentImage(this, adInfo.ext.imgUrl.get(0), imagePlaceholder, false);
        titleView.setText(adInfo.ext.title);

        if (adItem.hasCredit()) {
            String text1 = "点击\"去播放\"按钮, 观看完视频即可领取" + adItem.creditInfo.credit;
            String text = text1 + "金币.";
            // Only the credit amount is colored: the span starts at the end of the fixed prefix
            // and stops at the end of text1. With a credit of 50, the text ends "领取50金币." and only
            // "50" is colored.
            playTipView.setText(SpanBuilder.create(text).setForegroundColor(Colors.COLOR_CORAL, "点击\"去播放\"按钮, 观看完视频即可领取".length(), text1.length()).build());
            ViewUtils.show(onePerHourView);

            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);
        } else {
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            playTipView.setText("点击\"去播放\"按钮, 观看精彩视频.");
            ViewUtils.hide(onePerHourView);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        if (rewardVideoAd != null) {
            rewardVideoAd.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardVideoAd != null) {
            rewardVideoAd.pause();
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void loadAd() {

        if (loading) {
            ToastUtils.showShort("加载中");
            return;
        }

        loading = true;
        ToastUtils.showShort("正在加载, 请稍后...");

        String posId = adInfo.ext.posId;
        // After repeated load failures, the reward is requested anyway
        if (failCount >= 2) {
            EventLogger.logAdReasonType("reward", posId, "ad_bd_video", "BDReward", "", 0);
            // requestCredit does nothing unless adItem.hasCredit(), so this fallback reward
            // applies only to items that carry credit. It starts at step 0, which allows one
            // retry.
            requestCredit(adItem.formatNow(), 0);
        }

        trackAdEvent("request", posId, "BDReward");

        // The listener is attached before load() is called at the end of this method, so every
        // callback of this load reaches it.
        rewardVideoAd = BaiduAdLoader.loadRewardVideo(getHostActivity(), posId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void playCompletion() {
                if (!destroyed) {
                    if (adItem.hasCredit()) {
                        EventLogger.logAdReasonType("reward", posId, "ad_bd_video", "BDReward", "", 1);
                        requestCredit(adItem.formatNow(), 0);
                    }
                    // Dropping the finished ad means the next tap on the action button goes
                    // through loadAd again.
                    rewardVideoAd = null;
                    loading = false;
                    trackAdEvent("reward", posId, "BDReward");
                }
            }

            @Override
            public void onAdShow() {
                if (!destroyed) {
                    trackAdEvent("exposure", posId, "BDReward");
                }
            }

            @Override
            public void onAdClick() {
                if (!destroyed) {
                    trackAdEvent("click", posId, "BDReward");
                    // Ten seconds after an ad click, the credit is requested once more, but only
                    // if the fragment is still attached and the item still has credit.
                    getRootView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && adItem != null && adItem.hasCredit()) {
                                requestCredit(adItem.formatNow(), 0);
                            }
                        }
                    }, 10 * 1000L);
                }
            }

            @Override
            public void onAdClose(float playScale) {
                if (!destroyed) {
                    trackAdEvent("skip", posId, "BDReward");
                }
            }

            @Override
            public void onAdFailed(String arg0) {
                // Unlike the playback callbacks, the failure paths do not check destroyed. They
                // record the failure, free the loading guard and hand over to the fallback page.
                trackAdEventDetail("error", posId, "BDReward", arg0);
                failCount++;
                rewardVideoAd = null;
                loading = false;
                loadFallbackAd();
            }

            @Override
            public void onVideoDownloadSuccess() {
                if (!destroyed) {
                    failCount = 0;
                    trackAdEvent("loaded", posId, "BDReward");
                    ToastUtils.showShort("加载成功");
                    try {
                        // The video is shown automatically as soon as it finishes downloading.
                        // isReady and show are wrapped because any exception only gets printed
                        // here.
                        if (rewardVideoAd.isReady()) {
                            rewardVideoAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                trackAdEvent("error", posId, "BDReward");
                failCount++;
                rewardVideoAd = null;
                loading = false;
                loadFallbackAd();
            }

            // Replaces this page with the full-screen video ad
            private void loadFallbackAd() {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Builds a new AdItem from the configured default gold-video ad,
                            // copying pool, base gold, enabled flag and tab from the current item.
                            AdItem toutiaoVideoAdItem = AdModelFactory.create(
                                    AdConfigManager.getAdInfo().defaultAdForGoldVedio,
                                    adItem.fromPool,
                                    adItem.baseGold,
                                    adItem.enabled,
                                    adItem.tabRef.get()
                            );
                            if (toutiaoVideoAdItem != null) {
                                // Credit and gift info are carried over so the replacement page
                                // can still pay out, and the same callback is passed on through
                                // setListener.
                                toutiaoVideoAdItem.setCredit(adItem.creditInfo);
                                toutiaoVideoAdItem.setGift(adItem.giftInfo);
                                toutiaoVideoAdItem.withBoost();
                                open(ADTTFullVideo.newInstance(toutiaoVideoAdItem).setListener(callback));
                                // The fallback page is opened before this one is closed. A null
                                // item or any exception leaves this page open and shows a retry
                                // toast instead.
                                close();
                            } else {
                                ToastUtils.showShort("加载失败，请重试");
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort("加载失败，请重试");
                        }
                    }
                });
            }
        });
        rewardVideoAd.load();
    }

    /**
     * step is 0 on a first attempt and 1 on the retry. A needsRetry answer at step 0 triggers
     * exactly one more call with an id built from the server's time. A second needsRetry, or any
     * other failure, shows a toast with the result code.
     */
    private void requestCredit(String resultId, int step) {
        if (adItem.hasCredit()) {
            RewardApi.getInstance().loadCredit(resultId, AdConfigManager.getAdInfo().timeSlot)
                    .subscribe(new ResponseSubscriber(lifecycle) {
                        @Override
                        public void onSuccess(Object data) {
                            handleCredit((VmCredit) data);
                        }

                        public void handleCredit(VmCredit result) {
                            if (result.isSuccess()) {
                                if (callback != null) {
                                    callback.call();
                                }
                                // hasCredit is checked again after success to decide whether the
                                // gift icon stays on the button.
                                if (adItem.hasCredit()) {
                                    actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);
                                } else {
                                    actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            } else if (result.needsRetry() && step == 0) {
                                String nextId = adItem.formatGold(result.result.getTime());
                                requestCredit(nextId, 1);
                            } else {
                                ToastUtils.showShort("获取金币失败 " + result.code);
                            }
                        }
                    });
        }
    }

    private void trackAdEvent(String reason, String posId, String channel) {
        // Plain events pass an empty extra. Only onAdFailed passes the SDK's error text through
        // trackAdEventDetail.
        trackAdEventDetail(reason, posId, channel, "");
    }

    private void trackAdEventDetail(String reason, String posId, String channel, String extra) {
        EventLogger.logAdReason(
                reason,
                posId,
                "ad_bd_video",
                channel,
                extra
        );
    }
}
