/*
 * Runs a search results page in the in-app browser and rewards the user for reading a later page
 * of it. Each distinct page finish resets per-page state. Once enough pages have been opened, the
 * page body height is fetched through the "meltezo" JavaScript bridge. A short page then starts a
 * read countdown at once, while a tall one waits until the user scrolls past half of
 * ReadController.contentHeight. When the countdown ends, restricted users get a search reward from
 * loadSearch, and others may get a gift that is added and then cost, each request with one
 * re-signed retry; a landing event is reported when no gift is found or the add succeeds.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;

import com.android.lib_http.ApiError;
import com.meltezo.lib_tentent.utils.X5WebView;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.model.AdTrackInfo;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmGiftAdd;
import com.meltezo.xinwenzhuan.remote.model.VmGiftCost;
import com.meltezo.xinwenzhuan.remote.model.VmReadSearch;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.RandomUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;

public class BrowserSearch extends Browser {
    /**
     * Seconds the read countdown runs, drawn once in parseWaitTime from conf.hotTimeLimit or from
     * the 3 to 7 fallback.
     */
    private int waitSeconds;
    /**
     * Time of the previous onPageFinished call in milliseconds; a finish less than 500 ms after it
     * is treated as the same page.
     */
    private long lastPageFinishTime;
    /**
     * Set when the read countdown ends; after that no height is requested and scrolling starts no
     * countdown.
     */
    private boolean timerFinished;
    /**
     * Becomes true the first time a height is requested and is never reset, so later pages can
     * also start the countdown by scrolling.
     */
    private boolean heightRequested;
    /**
     * Lets one page start the countdown from scrolling at most once; reset on each distinct page
     * finish.
     */
    private boolean scrollTriggered;
    /**
     * Page body height from the bridge, converted from dp to pixels and compared against 1.8 times
     * ReadController.contentHeight.
     */
    private int contentHeight;
    private CountDownTimer readTimer;
    private CountDownTimer stayTimer;
    private VmConf conf;
    private VmAdInfo adInfo;
    private AdTrackInfo searchConfig;
    /**
     * Gift chosen in grantUcGift; requestGift and its retry read it, so it must be set before
     * requestGift is called.
     */
    private VmAdInfo.Gift gift;
    private Callback<VmReadSearch> searchListener;
    /**
     * Counts distinct page finishes that have back history, that is, pages navigated to after the
     * first one.
     */
    private int pageCount;
    /**
     * Makes the UC tip check run only on the first finished page.
     */
    private boolean tipShown;

    /**
     * The fragment is built without arguments, so the URL, ad info, config and search config are
     * set directly on fields. searchConfig may be null, which the rest of the class treats as a
     * plain hot-word search.
     */
    public static BrowserSearch create(String url, VmAdInfo vmAdInfo, VmConf conf, AdTrackInfo searchConfig) {
        BrowserSearch instance = new BrowserSearch();
        instance.url = url;
        instance.adInfo = vmAdInfo;
        instance.conf = conf;
        instance.searchConfig = searchConfig;
        return instance;
    }

    /**
     * Returns this so it can be chained after create. The listener gets the VmReadSearch from the
     * restricted path, or null after a gift is added.
     */
    public BrowserSearch setSearchListener(Callback<VmReadSearch> listener) {
        this.searchListener = listener;
        return this;
    }

    @Override
    protected void initWebView() {
        // Super must set up webView before the bridge, client and scroll listener are attached to
        // it.
        super.initWebView();
        // Parsed before any page can finish, so waitSeconds is ready when the countdown starts.
        parseWaitTime();
        // The name "meltezo" must match the window.meltezo.height call injected in onPageFinished.
        webView.addJavascriptInterface(new WebContentHeight(), "meltezo");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;
                // Schemes other than http(s) go to the system as a view intent in a new task. A
                // failure to start, such as no app for the scheme, is printed and still counts as
                // handled, so the WebView does not try to load it.
                if (!UrlRouter.isHttpUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handled = true;
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Without conf there is no reward flow, not even the tip.
                if (conf == null) return;
                if (!tipShown) {
                    tipShown = true;
                    showUcTip();
                }
                long current = System.currentTimeMillis();
                // One navigation can raise several finishes, and only one more than 500 ms after
                // the previous call starts the per-page reset. lastPageFinishTime is updated on
                // every call, so finishes that keep arriving less than 500 ms apart never pass.
                if (current - lastPageFinishTime > 500) {
                    // A new page drops any countdown or stay timer from the previous page and
                    // allows one more scroll trigger.
                    scrollTriggered = false;
                    cancelReadTimer();
                    cancelStayTimer();
                    // canGoBack is false on the first loaded page, so the results page itself is
                    // not counted.
                    if (!timerFinished && view.canGoBack()) {
                        pageCount++;
                        // With count 3, the first page navigated to makes pageCount 1, and 1 + 1
                        // >= 3 fails. The second makes it 2, and 2 + 1 >= 3 holds, so the height
                        // is requested from then on. Without a search config every counted page
                        // qualifies.
                        if (searchConfig == null || pageCount + 1 >= searchConfig.count) {
                            heightRequested = true;
                            // The result comes back through WebContentHeight.height.
                            view.loadUrl("javascript:window.meltezo.height(document.body.offsetHeight);");
                        }
                    }
                }
                lastPageFinishTime = current;
            }
        });
        webView.setOnScrollChangedListener(new X5WebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Only after a height was requested and before the reward: scrolling past half the
                // reference height starts the countdown once for this page.
                if (heightRequested && !timerFinished) {
                    if (t > ReadController.contentHeight / 2 && !scrollTriggered) {
                        scrollTriggered = true;
                        startReadTimer();
                    }
                }
                // Any positive scroll offset cancels the pending stay prompt, since the user has
                // started scrolling.
                if (t > 0) {
                    cancelStayTimer();
                }
            }
        });
    }

    // hotTimeLimit holds the two comma-separated bounds of the read wait in seconds
    private void parseWaitTime() {
        // Example: "5,10" gives nextInt(5, 10). A missing second bound, a non-number or a null
        // conf throws, and the fallback nextInt(3, 7) is used.
        try {
            String[] parts = conf.hotTimeLimit.split(",");
            waitSeconds = RandomUtils.nextInt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (Exception e) {
            waitSeconds = RandomUtils.nextInt(3, 7);
        }
    }

    private boolean isScrolledFar() {
        // With a reference of 1000 px, a 2000 px page counts as tall and an 1800 px page does not.
        return contentHeight > 1.8 * ReadController.contentHeight;
    }

    private void showUcTip() {
        // Shows only when the ad info carries a UC gift, and then with chance conf.ucTipShowRatio.
        if (adInfo != null && adInfo.ucGift != null && RandomUtils.hitRatio(conf.ucTipShowRatio)) {
            ToastUtils.showLongOnce(conf.ucTipDesc);
        }
    }

    private void startReadTimer() {
        // Cancels first, so a second scroll trigger or height callback restarts the countdown
        // instead of running two.
        cancelReadTimer();
        // Ticks are unused; only the end matters. With waitSeconds 5 the countdown is 5000 ms.
        readTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                onReadTimeUp();
            }
        }.start();
    }

    private void onReadTimeUp() {
        // Set before the reward requests, so a page finish or scroll during them starts no new
        // countdown.
        timerFinished = true;
        if (App.isRestrict()) {
            showRestrictedReward();
        } else {
            grantUcGift();
        }
    }

    /**
     * Called for a tall page. It starts a 3.5 s timer that asks the user to scroll and read, and
     * the timer is cancelled by any scroll, a new page or onDestroy.
     */
    private void onBack() {
        cancelStayTimer();
        stayTimer = new CountDownTimer(3500, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ToastUtils.showLong("滑动并认真阅读一段时间，才有机会获得奖励");
            }
        }.start();
    }

    private void showRestrictedReward() {
        fetchSearchReward();
    }

    /**
     * Passes 0 to loadSearch. The listener gets the result before any coin overlay, and no overlay
     * is shown for an amount of 0 or less.
     */
    private void fetchSearchReward() {
        RewardApi.getInstance().loadSearch(0)
                .subscribe(new ResponseSubscriber<VmReadSearch>(lifecycle) {
                    @Override
                    public void onSuccess(VmReadSearch result) {
                        handleSearch(result);
                    }

                    public void handleSearch(VmReadSearch result) {
                        if (searchListener != null) {
                            searchListener.onResult(result);
                        }

                        if (result.amount > 0) {
                            showCoinReward(result.amount);
                        }
                    }
                });
    }

    private void showCoinReward(int coins) {
        OverlayHelper.showReward(getHostActivity(), coins);
    }

    private void grantUcGift() {
        // Without a UC gift on the ad info, nothing is granted and no landing is reported.
        if (adInfo != null && adInfo.ucGift != null) {
            // No search config behaves like types 1 and 2: a conf.ucGiftRatio chance of a usable
            // hot-word gift. Types 3 and 4 use the config's own gift, with searchConfig.position
            // as the chance. Any other type leaves gift unchanged.
            if (searchConfig == null) {
                if (RandomUtils.hitRatio(conf.ucGiftRatio)) {
                    gift = adInfo.ucGift.findUsableHotWordGift();
                }
            } else {
                switch (searchConfig.type) {
                    case 1:
                        if (RandomUtils.hitRatio(conf.ucGiftRatio)) {
                            gift = adInfo.ucGift.findUsableHotWordGift();
                        }
                        break;
                    case 2:
                        if (RandomUtils.hitRatio(conf.ucGiftRatio)) {
                            gift = adInfo.ucGift.findUsableHotWordGift();
                        }
                        break;
                    case 3:
                        if (RandomUtils.hitRatio(searchConfig.position)) {
                            gift = searchConfig.gift;
                        }
                        break;
                    case 4:
                        if (RandomUtils.hitRatio(searchConfig.position)) {
                            gift = searchConfig.gift;
                        }
                        break;
                }
            }

            // A gift that is missing or not available still reports the landing, marked as having
            // no gift.
            if (gift != null && gift.isAvailable()) {
                requestGift(RequestSigner.signGift(gift), 0);
            } else {
                // 无红包也要上报落地归因
                reportLanding(false);
            }
        }
    }

    private void requestGift(final String sign, final int retryIndex) {
        // Sends the gift id and the ad's time slot with the signature; the first attempt is signed
        // by signGift.
        RewardApi.getInstance().loadGiftAdd(sign, gift.id, adInfo.timeSlot)
                .subscribe(new ResponseSubscriber<VmGiftAdd>(lifecycle) {
                    @Override
                    public void onSuccess(VmGiftAdd result) {
                        handleGiftAdd(result);
                    }

                    public void handleGiftAdd(VmGiftAdd result) {
                        // On success the gift is marked and consumed locally before the cost
                        // request. The listener gets null because there is no search result here.
                        if (result.isSuccess()) {
                            gift.markCost();
                            adInfo.ucGift.consumeHotWordGift(gift);
                            requestGiftCost(gift.id);
                            if (searchListener != null) {
                                searchListener.onResult(null);
                            }
                            reportLanding(true);
                        } else {
                            // Only the first failure retries, re-signing at (s + m) / 1000 from
                            // the response; s 12000 and m 345 give 12 after integer division. A
                            // failed retry ends without a landing report.
                            if (retryIndex == 0) {
                                long signTime = (result.s + result.m) / 1000;
                                requestGift(RequestSigner.signGiftAtTime(signTime, gift), 1);
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // The listed codes show an overlay with the code, whose button closes this
                        // browser, and only while the fragment is attached. Any other code uses
                        // the subscriber's default handling.
                        switch (error.getCode()) {
                            case 70016:
                            case 71101:
                            case 71102:
                            case 71103:
                            case 71104:
                            case 71106:
                            case 71107:
                            case 71108: {
                                if (isAdded()) {
                                    Overlay.withMessage("" + error.getCode())
                                            .setPositiveText("")
                                            .onPositive(new ActionCallback() {
                                                @Override
                                                public void call() {
                                                    BrowserSearch.this.close();
                                                }
                                            })
                                            .show(getHostActivity());
                                }
                                break;
                            }

                            default: {
                                super.onApiError(error);
                                break;
                            }
                        }

                    }
                });
    }

    private void requestGiftCost(String giftId) {
        // The first cost attempt is signed for the current time.
        requestGiftCostWithTip(RequestSigner.signNow(giftId), giftId, 0);
    }

    private void requestGiftCostWithTip(final String sign, final String giftId, final int retryIndex) {
        RewardApi.getInstance().loadGiftCost(sign, true)
                .subscribe(new ResponseSubscriber<VmGiftCost>(lifecycle) {
                    @Override
                    public void onSuccess(VmGiftCost result) {
                        handleGiftCost(result);
                    }

                    public void handleGiftCost(VmGiftCost result) {
                        // On success result.result is the coin amount shown in the overlay.
                        if (result.isSuccess()) {
                            showCoinReward(result.result);
                        } else {
                            // Follows the same one-retry rule as requestGift, signing the gift id
                            // at (s + m) / 1000; a second failure shows a toast.
                            if (retryIndex == 0) {
                                long signTime = (result.s + result.m) / 1000;
                                requestGiftCostWithTip(RequestSigner.signStringAtTime(signTime, giftId), giftId, 1);
                            } else {
                                ToastUtils.showShort("");
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // Uses the same codes as the add request, but the message says the box can
                        // be collected from the wallet page and appends the code.
                        switch (error.getCode()) {
                            case 70016:
                            case 71101:
                            case 71102:
                            case 71103:
                            case 71104:
                            case 71106:
                            case 71107:
                            case 71108: {
                                if (isAdded()) {
                                    Overlay.withMessage("抱歉，礼盒领取失败，请到我的钱包页领取" + error.getCode())
                                            .setPositiveText("")
                                            .onPositive(new ActionCallback() {
                                                @Override
                                                public void call() {
                                                    BrowserSearch.this.close();
                                                }
                                            })
                                            .show(getHostActivity());
                                }
                                break;
                            }
                            default: {
                                super.onApiError(error);
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled before teardown so neither runs onReadTimeUp nor shows a toast
        // after the fragment is gone.
        cancelReadTimer();
        cancelStayTimer();
        super.onDestroy();
    }

    private void cancelReadTimer() {
        // Nulls the field after cancelling, so repeated calls do nothing.
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
    }

    private void cancelStayTimer() {
        if (stayTimer != null) {
            stayTimer.cancel();
            stayTimer = null;
        }
    }

    private void reportLanding(boolean hasGift) {
        // Without a search config the ad type is -1 and the ad id "-1". The same landing goes to
        // LandingTracker and to EventLogger under "search".
        int adType = searchConfig == null ? -1 : searchConfig.state;
        String adId = searchConfig == null ? "-1" : searchConfig.title;
        String trackKey = searchConfig == null ? "" : searchConfig.getTrackKey();
        LandingTracker.create("")
                .setPage("")
                .setAction("landing")
                .setAdId(adId)
                .setPosition(adType)
                .setExtra("")
                .setResult(hasGift ? "gift" : "none")
                .build()
                .send();
        EventLogger.logAdTypeDetail("landing", adId, adType, "search", trackKey);
    }

    private class WebContentHeight {
        // The bridge calls on its own thread; the timers and the fields belong to the main thread.
        @JavascriptInterface
        public void height(final int height) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // A height of 0 or less is ignored and starts nothing. A short page starts the
                    // countdown at once; a tall one gets the stay prompt and waits for scrolling.
                    if (height > 0) {
                        contentHeight = ViewUtils.dpToPx(height);
                        if (!isScrolledFar()) {
                            startReadTimer();
                        } else {
                            onBack();
                        }
                    }
                }
            });
        }
    }
}
