/*
 * Shows an ad landing page in the browser and may grant a reward while it is open. The factories
 * build the url from the ad's click url, filling in touch coordinates when a view and points are
 * given, and some also keep the ad item, ad info, scene or treasure banner. initView reads the
 * reward delay from config, starts scroll-based read tracking when both an ad item and a url
 * exist, and 10 s later calls scheduleReward. scheduleReward posts one request: the ad item credit
 * request, or the scene and adInfo extra-credit request. A treasure banner gets its own 10 s
 * delayed report. onDestroy cancels the pending reward task, the read controller and the banner
 * subscription.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserNative;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.js.NewsWebView;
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
import com.xubai.taojinhao.R;

import java.util.concurrent.TimeUnit;

@Instrumented
public class BrowserAD extends BrowserNative {
    protected ReadController readHelper;
    protected Callback<VmReadNews> readListener;
    protected io.reactivex.disposables.Disposable disposable;
    protected String sessionId;
    protected Runnable delayedTask;
    protected Handler handler;
    protected String scene;
    protected VmAdInfo.ADInfo adInfo;

    protected AdItem adItem;

    // reward timer
    protected boolean timerStarted;
    /**
     * Static, so every instance shares the value last written by initView.
     */
    private static int rewardDelayMillis = 3 * 1000;

    private DigTreasureBannerBean treasureBanner;


    public static BrowserAD fromAdItem(AdItem adItem, View dispatchToView, Point[] motionEventPoints) {
        BrowserAD ad = new BrowserAD();
        // url stays unset when the ad item has no ad ext. If filling in the coordinates throws,
        // the raw click url is used.
        if (adItem.hasAdExt()) {
            try {
                ad.url = AdApi.fillCoordinates(dispatchToView, motionEventPoints, adItem.adInfo.ext.clkUrl);
            } catch (Exception e) {
                ad.url = adItem.adInfo.ext.clkUrl;
            }
        }
        ad.adItem = adItem;
        return ad;
    }

    /**
     * fillCoordinates is called without a fallback, so its exceptions reach the caller. adInfo and
     * scene are not stored, so scheduleReward finds nothing to request.
     */
    public static BrowserAD fromAdInfo(VmAdInfo.ADInfo adInfo, View dispatchToView, Point[] motionEventPoints) {
        BrowserAD ad = new BrowserAD();
        ad.url = AdApi.fillCoordinates(dispatchToView, motionEventPoints, adInfo.ext.clkUrl);
        return ad;
    }

    public static BrowserAD fromAdInfoWithBanner(VmAdInfo.ADInfo adInfo, String scene, DigTreasureBannerBean treasureBanner) {
        BrowserAD ad = new BrowserAD();
        ad.adInfo = adInfo;
        // Uses the raw click url with no coordinates filled in.
        ad.url = adInfo.ext.clkUrl;
        ad.scene = scene;
        ad.treasureBanner = treasureBanner;
        return ad;
    }

    public static BrowserAD fromAdInfoWithBannerView(VmAdInfo.ADInfo adInfo, String scene, DigTreasureBannerBean treasureBanner, View dispatchToView, Point[] motionEventPoints) {
        BrowserAD ad = new BrowserAD();
        ad.adInfo = adInfo;
        try {
            ad.url = AdApi.fillCoordinates(dispatchToView, motionEventPoints, adInfo.ext.clkUrl);
        } catch (Exception e) {
            ad.url = adInfo.ext.clkUrl;
        }

        ad.scene = scene;
        ad.treasureBanner = treasureBanner;
        return ad;
    }

    public BrowserAD setReadListener(Callback<VmReadNews> readListener) {
        this.readListener = readListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_ad;
    }

    @Override
    public void initView() {
        super.initView();

        // Converts the configured seconds to milliseconds, e.g. 5 becomes 5000.
        rewardDelayMillis = ConfigHolder.getConf().adRewardDelaySeconds * 1000;
        if (adItem != null && StringUtil.isNotEmpty(url)) {
            // The current millis are appended to the url's md5, so opening the same url twice
            // yields different session ids.
            this.sessionId = Digests.md5(url) + System.currentTimeMillis();
            initReadTracker();
        }
        // Only a BrowserDefaultAD whose ad ext reports isDefaultAdTwiceJump skips this scheduling.
        // Any other instance posts it.
        if (!(this instanceof BrowserDefaultAD) || !adInfo.ext.isDefaultAdTwiceJump()) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay passed here is zero, so the reward request runs as soon as this 10
                    // s post fires.
                    scheduleReward(0L);
                }
            }, 10000);
        }
        if (treasureBanner != null) {
            showTreasureBanner(treasureBanner);
        }
    }

    private void showTreasureBanner(final DigTreasureBannerBean treasureBanner) {
        // claim the dig treasure reward after 10 seconds
        Observable.just(Integer.valueOf(0)).delay(10L, TimeUnit.SECONDS).subscribe(new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object o) {
                requestTreasureReward((Integer) o);
            }

            public void requestTreasureReward(Integer integer) {
                RewardApi.getInstance().reportTreasureSucceed(treasureBanner.type, treasureBanner.adId, treasureBanner.index, treasureBanner.gold, treasureBanner.goldId).subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object o) {
                        onClaimed((Boolean) o);
                    }

                    public void onClaimed(Boolean claimed) {
                        // The credit overlay appears only when the server reports the claim as
                        // succeeded.
                        if (claimed) {
                            OverlayHelper.showCreditOverlay(BrowserAD.this, treasureBanner.gold, "挖宝奖励");
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void initReadTracker() {
        // This is only called when sessionId was set from an ad item and url. It forwards every
        // web view scroll to the read controller.
        this.readHelper = new ReadController(this.sessionId, this);
        this.readHelper.setListener(readListener);
        webView.setOnScrollChangedListener(new NewsWebView.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                readHelper.onScrollChanged(null, x, y, oldX, oldY);
            }
        });
    }

    protected void scheduleReward(long delayMillis) {
        // Runs at most once per instance. onDestroy also sets the flag, so the 10 s post from
        // initView does nothing after destroy.
        if (timerStarted) {
            return;
        }
        timerStarted = true;
        // An ad item with credit takes priority over the scene and adInfo reward.
        if (adItem != null && adItem.hasCredit()) {
            handler = new Handler();
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    requestCredit(adItem.formatNow(), 0);
                }
            };
            handler.postDelayed(delayedTask, delayMillis);
            return;
        }

        // With neither a credited ad item nor both scene and adInfo, nothing is posted, but
        // timerStarted stays true.
        if (scene != null && adInfo != null) {
            handler = new Handler();
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    requestCreditExtra();
                }
            };
            handler.postDelayed(delayedTask, delayMillis);
        }
    }

    /**
     * retry counts attempts. When the first response (retry 0) asks for a retry, the request is
     * sent once more with the server time formatted by formatGold and retry 1. Any failure after
     * that, or one that does not ask for a retry, shows a toast with the response code. On success
     * the reward overlay shows the item's gold and readListener gets null.
     */
    private void requestCredit(String time, final int retry) {
        RewardApi.getInstance().loadCredit(time, AdConfigManager.getAdInfo().timeSlot).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onCredit((VmCredit) o);
            }

            public void onCredit(VmCredit credit) {
                if (credit.isSuccess()) {
                    OverlayHelper.showRewardWithCallback(BrowserAD.this, BrowserAD.this.adItem.gold);
                    if (readListener != null) {
                        readListener.onResult(null);
                    }
                } else if (credit.needsRetry() && retry == 0) {
                    String nextParam = BrowserAD.this.adItem.formatGold(credit.result.getTime());
                    requestCredit(nextParam, 1);
                } else {
                    ToastUtils.showShort("获取金币失败 " + credit.code);
                }
            }
        });
    }

    private void requestCreditExtra() {
        RewardApi.getInstance().loadCreditExtra(scene, adInfo.id, false).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onCreditExtra((VmCreditExtra) o);
            }

            public void onCreditExtra(VmCreditExtra creditExtra) {
                // Shows the reward from the response and then notifies readListener with null, the
                // same way the ad item path does.
                OverlayHelper.showReward(BrowserAD.this.getActivity(), creditExtra.result);
                if (readListener != null) {
                    readListener.onResult(null);
                }
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        if (this.readHelper != null) {
            this.readHelper.onVisibilityChanged(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.readHelper != null) {
            this.readHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blocks any scheduleReward call that still arrives from the webView post after destroy.
        timerStarted = true;
        if (this.handler != null) {
            // Removes the credit request if its delay has not run out yet.
            this.handler.removeCallbacks(this.delayedTask);
            this.handler = null;
            this.delayedTask = null;
        }
        if (this.readHelper != null) {
            this.readHelper.destroy();
            this.readHelper = null;
        }

        if (disposable != null) {
            disposable.dispose();
        }
    }
}
