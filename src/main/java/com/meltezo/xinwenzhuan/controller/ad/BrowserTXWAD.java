/*
 * Browser page for a clicked feed ad or a treasure banner ad that rewards the user after a delay.
 * Both factories fill coordinates from the view and points into the ad's click URL, falling back
 * to the raw URL. initView appends common parameters, starts read tracking for feed ads and calls
 * scheduleReward once after the configured delay. That call requests credit for a feed ad with
 * credit, or an extra reward when slot and ad info are set. A treasure banner also reports success
 * ten seconds later. onDestroy marks the reward as granted and cancels the pending task, the
 * tracker and the banner timer.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.android.jsbridge.BridgeWebView;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.platform.ad.DigTreasureBannerBean;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmCreditExtra;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.remote.crypto.Digests;

import java.util.concurrent.TimeUnit;

public class BrowserTXWAD extends BrowserTXW {

    /**
     * Created only for a feed ad with a URL and null otherwise, so every use checks it.
     */
    protected ReadController readTracker;
    DigTreasureBannerBean treasureBanner;
    /**
     * 延迟发放奖励的毫秒数
     */
    private static int rewardDelayMs = 1000 * 3;
    /**
     * Feed ad model from the first factory; null for slot ads.
     */
    private AdItem adModel;
    /**
     * Together with adInfo, set by the second factory; both must be non-null for the extra reward
     * path.
     */
    private String slotId;
    /**
     * MD5 of the URL followed by the current time in milliseconds, giving the read tracker a
     * per-visit id.
     */
    private String trackingId;
    private VmAdInfo.ADInfo adInfo;
    private Callback<VmReadNews> rewardCallback;

    private Handler delayHandler;
    private Runnable delayedTask;
    /**
     * Set on the first scheduleReward call and in onDestroy, so a reward is scheduled at most once
     * and never after destruction.
     */
    private boolean rewardGranted;
    /**
     * Subscription of the banner timer, disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable disposable;

    public static BrowserTXWAD newInstance(AdItem model, View view, Point[] point) {
        BrowserTXWAD fragment = new BrowserTXWAD();
        if (model.hasAdExt()) {
            try {
                // If filling coordinates throws, the raw click URL is used; without ad ext, url
                // stays unset and no read tracker is created.
                fragment.url = AdApi.fillCoordinates(view, point, model.adInfo.ext.clkUrl);
            } catch (Exception e) {
                fragment.url = model.adInfo.ext.clkUrl;
            }
        }
        fragment.adModel = model;
        return fragment;
    }

    public static BrowserTXWAD newInstance(VmAdInfo.ADInfo model, String slotId, DigTreasureBannerBean banner, View view, Point[] point) {
        BrowserTXWAD fragment = new BrowserTXWAD();
        fragment.adInfo = model;
        try {
            fragment.url = AdApi.fillCoordinates(view, point, model.ext.clkUrl);
        } catch (Exception e) {
            fragment.url = model.ext.clkUrl;
        }
        fragment.slotId = slotId;
        fragment.treasureBanner = banner;
        return fragment;
    }

    public BrowserTXWAD setRewardCallback(Callback<VmReadNews> listener) {
        this.rewardCallback = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return com.xubai.taojinhao.R.layout.browser_ad_txw;
    }

    @Override
    public void initView() {
        // Common parameters are appended before super.initView runs, and only to a non-empty URL.
        if (StringUtil.isNotEmpty(url)) {
            url = UrlBuilder.of(url).appendCommonParams().getUrl();
        }
        super.initView();
        // The static field is overwritten with the configured seconds times 1000, so 5 seconds
        // gives 5000 ms; it is read right after for the delayed post.
        rewardDelayMs = ConfigHolder.getConf().adRewardDelaySeconds * 1000;
        if (adModel != null && StringUtil.isNotEmpty(url)) {
            trackingId = Digests.md5(url) + System.currentTimeMillis();
            initReadTracker();
        }
        // The wait happens here, so scheduleReward gets zero and its request runs with no further
        // delay.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleReward(0);
            }
        }, rewardDelayMs);
        if (treasureBanner != null) {
            showTreasureBanner(treasureBanner);
        }
    }

    private void showTreasureBanner(final DigTreasureBannerBean banner) {
        // One item emitted after 10 seconds triggers claimTreasure; keeping the subscription lets
        // onDestroy dispose it if the page closes first.
        Observable.just(Integer.valueOf(0)).delay(10L, TimeUnit.SECONDS).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                claimTreasure((Integer) o);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                BrowserTXWAD.this.disposable = disposable;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            public void claimTreasure(Integer s) {
                RewardApi.getInstance().reportTreasureSucceed(banner.type, banner.adId, banner.index, banner.gold, banner.goldId)
                        .subscribe(new ResponseSubscriber<Boolean>(null) {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                onTreasureResult(aBoolean);
                            }

                            public void onTreasureResult(Boolean success) {
                                // The overlay with the banner's gold is shown only when the server
                                // returns true.
                                if (success) {
                                    OverlayHelper.showCreditOverlay(BrowserTXWAD.this, banner.gold, "挖宝奖励");
                                }
                            }
                        });
            }
        });
    }

    protected void initReadTracker() {
        // The tracker gets the reward callback and receives every scroll change of the web view.
        readTracker = new ReadController(trackingId, this);
        readTracker.setListener(rewardCallback);
        webView.setOnScrollChangedListener(new BridgeWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                readTracker.onScrollChanged(null, l, t, oldl, oldt);
            }
        });
    }

    private void scheduleReward(long delay) {
        // The flag is set before either branch, so a page with neither credit nor slot info also
        // uses up its one chance. A feed ad with credit takes priority over the extra reward.
        if (rewardGranted) return;
        rewardGranted = true;
        if (adModel != null && adModel.hasCredit()) {
            delayHandler = new Handler();
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    requestCredit(adModel.formatNow(), 0);
                }
            };
            delayHandler.postDelayed(delayedTask, delay);
        } else if (slotId != null && adInfo != null) {
            delayHandler = new Handler();
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    requestExtraReward();
                }
            };
            delayHandler.postDelayed(delayedTask, delay);
        }
    }

    /* =========================================================================== API */

    private void requestCredit(final String time, final int source) {
        // source 0 is the first try. A failure that needs a retry is sent once more with the
        // response time via formatGold and source 1; other failures show a toast with the code.
        RewardApi.getInstance().loadCredit(time, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {
                    @Override
                    public void onSuccess(VmCredit vmCredit) {
                        handleCredit(vmCredit);
                    }

                    public void handleCredit(VmCredit data) {
                        if (data.isSuccess()) {
                            // On success the overlay shows the model's gold and the callback is
                            // called with null.
                            OverlayHelper.showRewardWithCallback(BrowserTXWAD.this, adModel.gold);
                            if (BrowserTXWAD.this.rewardCallback != null) {
                                BrowserTXWAD.this.rewardCallback.onResult(null);
                            }
                        } else {
                            if (!(data.needsRetry() && source == 0)) {
                                ToastUtils.showShort("获取金币失败 " + data.code);
                            } else {
                                requestCredit(adModel.formatGold(data.result.getTime()), 1);
                            }
                        }
                    }
                });
    }

    private void requestExtraReward() {
        RewardApi.getInstance().loadCreditExtra(slotId, adInfo.id, false)
                .subscribe(new ResponseSubscriber<VmCreditExtra>(lifecycle) {
                    @Override
                    public void onSuccess(VmCreditExtra vmCreditExtra) {
                        handleExtra(vmCreditExtra);
                    }

                    public void handleExtra(VmCreditExtra data) {
                        // The response's result goes to the overlay, and the callback is notified
                        // with null.
                        OverlayHelper.showReward(BrowserTXWAD.this.getActivity(), data.result);
                        if (BrowserTXWAD.this.rewardCallback != null) {
                            BrowserTXWAD.this.rewardCallback.onResult(null);
                        }
                    }
                });
    }

    /* =========================================================================== 生命周期 */

    @Override
    public void onShown() {
        super.onShown();
        // Showing the page reports visibility to the tracker, and hiding it pauses the tracker.
        if (readTracker != null) {
            readTracker.onVisibilityChanged(true);
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (readTracker != null) {
            readTracker.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set so that the delayed post from initView, if it still fires, returns without
        // scheduling.
        rewardGranted = true;
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedTask);
            delayHandler = null;
            delayedTask = null;
        }
        if (readTracker != null) {
            readTracker.destroy();
            readTracker = null;
        }
        if (disposable != null) disposable.dispose();
    }
}
