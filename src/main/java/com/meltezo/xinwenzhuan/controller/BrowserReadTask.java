/*
 * Timed reading task: the user must stay on the page for a set number of seconds to earn coins.
 * initView shows a hint, starts a timer whose end calls initRefresh to claim the reward, and
 * records the deepest scroll. Each finished page logs read time and scroll depth for the previous
 * page and asks the page for its height through the "meltezo" bridge. Leaving the app and coming
 * back, downloads and the finish are logged too. onDestroy cancels the timer, logs the last page
 * and shows the reward or a reminder.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.jsbridge.BridgeWebView;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDandanzhuan;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

/**
 * 有限制阅读的 Browser
 */
public class BrowserReadTask extends BrowserTXW {
    private String taskId;
    private int reward;
    /**
     * Largest vertical offset seen since the last page finish.
     */
    private int maxScrollY;
    /**
     * Page height in pixels from the bridge; 0 until the first report.
     */
    private int contentHeight;
    private long lastLoadTime;
    /**
     * When a link was last handed to another app; 0 when none is pending.
     */
    private long jumpOutTime;
    private String lastUrl;
    private String coinReward;
    private String adSlot;
    /**
     * Start time of the current page, for the read-time log.
     */
    private long openTime;
    /**
     * 任务时长
     */
    private int seconds;
    /**
     * 定时器
     */
    private Handler handler;
    private Runnable finishRunnable;
    private String toastMessage;

    public static BrowserReadTask create(String taskUrl, String taskId, int taskSeconds, String coinReward, String adSlot, String toastMessage) {
        BrowserReadTask fragment = new BrowserReadTask();
        fragment.url = taskUrl;
        fragment.taskId = taskId;
        fragment.seconds = taskSeconds;
        fragment.coinReward = coinReward;
        fragment.adSlot = adSlot;
        fragment.toastMessage = toastMessage;
        // initArguments is not called here, unlike some sibling create methods.
        return fragment;
    }

    @Override
    public void initView() {
        super.initView();
        if (!TextUtils.isEmpty(toastMessage)) {
            ToastUtils.showShort(toastMessage);
        } else {
            // Default hint, used when no toast message was given.
            ToastUtils.showShort("在页面认真阅读" + seconds + "秒，即可获得" + coinReward + "金币奖励");
        }
        // The page-finished script calls window.meltezo.height.
        webView.addJavascriptInterface(new WebContentHeight(), "meltezo");
        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                initRefresh();
            }
        };
        // Fires once after the task time, e.g. 30 seconds gives 30000 ms; onDestroy removes it, so
        // leaving early never claims the reward.
        handler.postDelayed(finishRunnable, seconds * 1000);
        webView.setOnScrollChangedListener(new BridgeWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                if (top > maxScrollY) {
                    maxScrollY = top;
                }
            }
        });
    }

    @Override
    public boolean onCustomUrlOverride(WebView view, String url) {
        // Egg-game links open in their own browser instead of this one.
        if (url.contains("ifsapp.pceggs.com") || url.contains("weal_hall_egg")) {
            open(BrowserDandanzhuan.newInstance(url));
            return true;
        }
        if (!UrlRouter.isHttpUrl(url) && !url.startsWith("ne://")) {
            // 如果非Http, 则直接跳转
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                jumpOutTime = System.currentTimeMillis();
                EventLogger.logReadTime("jump_out", taskId, lastUrl, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onCustomUrlOverride(view, url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the time away once, e.g. out at 10000 and back at 25000 gives 15000, then resets.
        if (jumpOutTime > 0) {
            EventLogger.logReadTime("back", taskId, lastUrl, System.currentTimeMillis() - jumpOutTime);
            jumpOutTime = 0;
        }
    }

    @Override
    public boolean onCustomTitle(WebView view, String title) {
        // 屏蔽自定义 Title
        actionBar.setTitle(adSlot);
        return true;
    }

    @Override
    public boolean onCustomPageFinished(WebView view, String url) {
        // 计算内容高度
        long currentClickTime = System.currentTimeMillis();
        // Finishes within 500 ms of the previous one count as the same page.
        if (currentClickTime - lastLoadTime > 500) {
            String previousUrl = lastUrl;
            // APK URLs are not recorded as the page being read.
            if (!url.endsWith(".apk")) {
                lastUrl = url;
            }
            // The height comes back later through the "meltezo" bridge, so the detail log below
            // uses the previous height report.
            webView.loadUrl("javascript:window.meltezo.height(document.body." +
                    "offsetHeight);");
            // Logs the page just left with scroll percent, e.g. maxScrollY 1500 over contentHeight
            // 3000 gives 50, and -1 when no height is known yet.
            if (openTime > 0) {
                EventLogger.logReadTimeDetail("open", taskId, previousUrl,
                        System.currentTimeMillis() - openTime, contentHeight,
                        contentHeight == 0 ? -1 : ((maxScrollY * 100) / contentHeight));
            }
            openTime = System.currentTimeMillis();
            maxScrollY = 0;
        }
        lastLoadTime = currentClickTime;
        return super.onCustomPageFinished(view, url);
    }

    @Override
    public boolean onCustomDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        EventLogger.logReadTime("download", taskId, lastUrl, 0);
        return super.onCustomDownload(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    private class WebContentHeight {

        @JavascriptInterface
        public void height(int height) {
            if (height > 0) {
                // The reported height is taken as dp and converted to pixels; zero or negative
                // values keep the old height.
                BrowserReadTask.this.contentHeight = ViewUtils.dpToPx(height);
            }
        }
    }

    private void initRefresh() {
        // taskId must be numeric, or Integer.valueOf throws NumberFormatException.
        TaskService.getInstance().addGoldForReadAd(Integer.valueOf(taskId))
                .subscribe(new ResponseSubscriber<VmResultInt>(lifecycle) {
                    @Override
                    public void onSuccess(VmResultInt vmResult) {
                        onResult(vmResult);
                    }

                    private void onResult(VmResultInt result) {
                        // Kept for onDestroy, which decides between the reward overlay and the
                        // reminder.
                        reward = result.result;
                        delayRewardCheck(result.result);
                        EventLogger.logReadTime("finish",
                                BrowserReadTask.this.taskId, currentUrl, 0);
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Cancelling here means closing before the timer ends never sends the claim.
            handler.removeCallbacks(finishRunnable);
            handler = null;
            finishRunnable = null;
        }
        // Logs the page still open at close, with the same percent rule as above.
        if (openTime > 0) {
            EventLogger.logReadTimeDetail("open", taskId, currentUrl,
                    System.currentTimeMillis() - openTime, contentHeight,
                    contentHeight == 0 ? -1 : ((maxScrollY * 100) / contentHeight));
        }
        // reward stays 0 when the claim never succeeded, so only the reminder toast shows.
        if (reward > 0) {
            OverlayHelper.showRewardWithCallback(this, reward);
        } else {
            ToastUtils.showShort("阅读时长还不够哦");
        }
        super.onDestroy();
    }
}
