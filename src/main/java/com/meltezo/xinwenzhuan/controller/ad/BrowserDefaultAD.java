/*
 * An ad landing browser builds on BrowserAD and adds read-to-earn timing for ads that carry
 * credit. create builds the landing URL from the ad's click URL with the click coordinates filled
 * in. Once the user has moved past the first page, the web view client asks the page for its body
 * height through the "meltezo" bridge. WebContentHeight then starts either the 10 s read timer or,
 * for tall pages, the 4 s slide reminder. Scrolling past half of ReadController.contentHeight also
 * starts the read timer, and its end calls scheduleReward; both timers run only for credited ads
 * whose isDefaultAdTwiceJump is true.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

@Instrumented
public class BrowserDefaultAD extends BrowserAD {

    /**
     * Counts debounced page finishes that happen while back history exists.
     */
    private int pageFinishCount;
    /**
     * Set once the height request is sent; the scroll listener checks it before starting the read
     * timer.
     */
    private boolean heightReported;
    /**
     * Time of the previous page finish, used for the 500 ms debounce.
     */
    private long lastPageFinishTime;
    /**
     * Stops scrolling from starting the read timer more than once per page; each new page load
     * resets it.
     */
    private boolean rewardTriggered;

    /**
     * url is assigned only when the ad has an ext. If filling in coordinates throws, the raw click
     * URL is used instead.
     */
    public static BrowserDefaultAD create(AdItem adItem, View adView, Point[] clickPoints) {
        BrowserDefaultAD defaultAD = new BrowserDefaultAD();
        defaultAD.adItem = adItem;
        defaultAD.adInfo = adItem.adInfo;
        if (adItem.hasAdExt()) {
            try {
                defaultAD.url = AdApi.fillCoordinates(adView, clickPoints, adItem.adInfo.ext.clkUrl);
            } catch (Exception e) {
                defaultAD.url = adItem.adInfo.ext.clkUrl;
            }
        }
        return defaultAD;
    }

    @Override
    public void initView() {
        super.initView();
        if (adItem.hasCredit() && adInfo.ext.isDefaultAdTwiceJump()) {
            ToastUtils.showLong("选择任意结果并阅读一段时间才能获得红包");
        }
    }

    @Override
    protected void setupWebView() {
        super.setupWebView();
        webView.addJavascriptInterface(new WebContentHeight(), "meltezo");
        NewsWebView newsWebView = webView;
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!UrlRouter.isHttpUrl(url)) {
                    Intent intent_1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent_1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent_1);
                        startReadTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewInstrumentation.webViewPageFinished(view, url);
                super.onPageFinished(view, url);
                if (adItem.hasCredit()) {
                    long currTime = System.currentTimeMillis();
                    // A finish within 500 ms of the previous one counts as the same load. It only
                    // updates lastPageFinishTime. For example, finishes at 1000 and 1300 ms: the
                    // second is skipped, while one at 1900 ms is processed.
                    if (currTime - lastPageFinishTime > 500) {
                        rewardTriggered = false;
                        cancelReadTimer();
                        cancelSlideTimer();
                        // Nothing further happens once timerStarted is set or while there is no
                        // back history, that is, on the first landing page.
                        if (!timerStarted) {
                            if (webView.canGoBack()) {
                                pageFinishCount += 1;
                                // Because the count is incremented first, the check passes from
                                // the first counted finish on: count 0 becomes 1, and 1 + 1 = 2.
                                if (pageFinishCount + 1 >= 2) {
                                    heightReported = true;
                                    // Asks the page to report document.body.offsetHeight to
                                    // WebContentHeight.height.
                                    webView.loadUrl("javascript:window.meltezo" +
                                            ".height(document.body.offsetHeight);");
                                    EventLogger.logAdReason("landing", adInfo.id,
                                            "feed", EventLogger.PageSourceTag
                                                    .sourceTagOf(adInfo.type), "");
                                }
                            }
                        }
                    }
                    lastPageFinishTime = currTime;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebViewInstrumentation.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewInstrumentation.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                WebViewInstrumentation.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                WebViewInstrumentation.onReceivedSslError(view, handler, error);
            }
        };
        if (newsWebView instanceof WebView)
            WebViewInstrumentation.setsetWebViewClient((WebView) newsWebView, webViewClient);
        else
            newsWebView.setWebViewClient(webViewClient);
    }

    /**
     * Every scroll is forwarded to ReadController. After the height has been reported, scrolling
     * past half of ReadController.contentHeight starts the read timer once per page.
     */
    @Override
    protected void initReadTracker() {
        readHelper = new ReadController(sessionId, this);
        readHelper.setListener(readListener);

        webView.setOnScrollChangedListener(new NewsWebView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                readHelper.onScrollChanged(null, l, t, oldl, oldt);
                if (heightReported && !timerStarted &&
                        t > ReadController.contentHeight / 2 &&
                        !rewardTriggered) {
                    rewardTriggered = true;
                    startReadTimer();
                }
                // Any vertical offset counts as scrolling, so the pending slide reminder is
                // cancelled.
                if (t > 0){
                    cancelSlideTimer();
                }
            }
        });
    }

    private class WebContentHeight {
        // The bridge calls on its own thread; the timers and the fields belong to the main thread.
        @JavascriptInterface
        public void height(final int v) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The height arrives in dp and is converted to px; zero or negative values are
                    // ignored.
                    if (v > 0) {
                        contentHeight = ViewUtils.dpToPx(v);
                        // If ReadController.contentHeight is 1000, a page taller than 1800 px gets
                        // the slide reminder and waits for scrolling; shorter pages start the read
                        // timer at once.
                        if (!requestCreditExtra()) {
                            startReadTimer();
                        } else {
                            startSlideTimer();
                        }
                    }
                }
            });
        }
    }

    private int contentHeight;

    private boolean requestCreditExtra() {
        return contentHeight > ReadController.contentHeight * 1.8;
    }

    private CountDownTimer slideTimer;
    /**
     * Shows the reminder toast after 4 s unless scrolling or a new page cancels it first.
     */
    private void startSlideTimer() {
        cancelSlideTimer();
        if (adItem.hasCredit() && adInfo.ext.isDefaultAdTwiceJump()) {
            slideTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    ToastUtils.showLong("滑动并认真阅读一段时间才能获得奖励");
                }
            };
            slideTimer.start();
        }
    }

    private CountDownTimer readTimer;
    /**
     * Any previous read timer is cancelled first, so only one runs at a time. After 10 s it calls
     * scheduleReward with no delay.
     */
    private void startReadTimer() {
        cancelReadTimer();
        if (adItem.hasCredit() && adInfo.ext.isDefaultAdTwiceJump()) {
            readTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    scheduleReward(0L);
                }
            };
            readTimer.start();
        }
    }

    /**
     * Both timers are cancelled so none of their callbacks fire after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        cancelReadTimer();
        cancelSlideTimer();
        super.onDestroy();
    }

    /**
     * Setting the field to null makes later cancel calls no-ops.
     */
    private void cancelReadTimer() {
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
    }

    private void cancelSlideTimer(){
        if (slideTimer != null){
            slideTimer.cancel();
            slideTimer = null;
        }
    }
}
