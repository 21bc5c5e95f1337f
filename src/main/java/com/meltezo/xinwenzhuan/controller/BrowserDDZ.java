/*
 * Runs a reading task on top of BrowserTXW. newInstance copies the click URL, required read count,
 * reward and title from VmDDZAdInfo, and a banner shows progress toward that count. Each distinct
 * page load that is not a back navigation restarts a countdown. The first countdown to finish only
 * arms the longer per-article timer. After that, when a timer ends, and for ads that are not
 * click-to-earn the user has also scrolled past half the content, one read is reported to AdApi.
 * The server's new count feeds updateRewardText, which claims the reward through TaskService once
 * the requirement is met.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.jsbridge.BridgeWebView;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.ad.VmDDZAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.VmDDZReadNum;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

public class BrowserDDZ extends com.meltezo.xinwenzhuan.controller.BrowserTXW implements BridgeWebView.OnScrollChangedListener {

    /**
     * With a null adInfo or a null ext, url, counts and title keep their defaults, but
     * initArguments still runs.
     */
    public static com.meltezo.xinwenzhuan.controller.BrowserDDZ newInstance(VmDDZAdInfo adInfo) {
        com.meltezo.xinwenzhuan.controller.BrowserDDZ browserDdz = new com.meltezo.xinwenzhuan.controller.BrowserDDZ();
        if (null != adInfo && null != adInfo.ext) {
            browserDdz.adInfo = adInfo;
            browserDdz.url = adInfo.ext.clkUrl;
            browserDdz.requiredReadNum = adInfo.ext.readNum;
            browserDdz.rewardGold = adInfo.ext.rewardGold;
            browserDdz.title = adInfo.ext.title;
        }
        browserDdz.initArguments();
        return browserDdz;
    }

    private TextView rewardText;
    private VmDDZAdInfo adInfo;
    /**
     * If this stays 0, as when ext was missing, updateRewardText's readNum >= requiredReadNum test
     * passes for every non-negative count.
     */
    private int requiredReadNum;
    private int rewardGold;
    /**
     * readCount counts loads that were not back navigations and pullCount counts back steps; both
     * are used only in the onDestroy report.
     */
    private int readCount;
    private int pullCount;
    /**
     * Time of the previous onCustomPageFinished call, used to merge finish callbacks that arrive
     * less than 500 ms apart into one load.
     */
    private long lastLoadTime;
    private boolean isGoingBack;// 是否是返回 刷新
    private boolean hasScrolled; // 是否滚动过
    private boolean finishedReading; // 定时器是否读完
    private boolean rewardClaimed; // 奖励是否领取
    /**
     * Separate from Browser's private title; initView applies it to the action bar after
     * super.initView() has built the bar.
     */
    private String title;
    private boolean firstTimerDone; // 第一次定时器是否完成

    @Override
    public int getLayoutId() {
        return R.layout.browser_ddz;
    }

    /**
     * At most one countdown runs at a time: initRefresh cancels the old one before it creates the
     * next.
     */
    private CountDownTimer timer;

    @Override
    public void initView() {
        super.initView();

        this.rewardText = (TextView) findView(R.id.browser_ddz_read);
        // This fragment receives the scroll events, and onScrollChanged uses them to set
        // hasScrolled.
        this.webView.setOnScrollChangedListener(this);
        
        if (null != actionBar && StringUtil.isNotEmpty(title)) {
            actionBar.setTitle(title);
        }

        // 初始化阅读数
        if (adInfo != null && adInfo.rewardState == 1) {
            // A rewardState of 1 marks a reward that was already claimed: passing rewardGold as
            // rewardNum shows the congratulation branch and never reaches claimReward.
            rewardClaimed = true;
            updateRewardText(adInfo.hasReadNum, rewardGold);
        } else if (adInfo != null) {
            // rewardNum 0 makes updateRewardText compare the stored read count with the
            // requirement, which can start a claim right away.
            updateRewardText(adInfo.hasReadNum, 0);
        }
    }

    @Override
    public boolean onCustomTitle(WebView webView, String s) {
        return true;
    }

    @Override
    public boolean onCustomPageFinished(WebView webView, String s) {
        final long now = System.currentTimeMillis();
        // For example, finishes at 1000 ms and 1300 ms count once. lastLoadTime still moves to
        // 1300, so a finish at 1700 is skipped as well.
        if (now - lastLoadTime > 500) {
            // Each new load clears both reading conditions and restarts the timer, so every
            // article must be timed and scrolled on its own.
            hasScrolled = false;
            finishedReading = false;
            initRefresh();
            // A load caused by goBackOrExit only clears the isGoingBack flag and does not add to
            // readCount.
            if (!isGoingBack)
                readCount++;
            else
                isGoingBack = false;
        }
        lastLoadTime = now;
        return super.onCustomPageFinished(webView, s);
    }

    private static int defaultReadTime = 5000;

    private void initRefresh() {
        cancelTimer();
        // The first timer lasts defaultReadTime (5000 ms); once one has finished, each timer lasts
        // adInfo.ext.readTime seconds, so readTime 10 gives 10000 ms. It ticks every second, but
        // onTick does nothing.
        timer = new CountDownTimer(firstTimerDone ? adInfo.ext.readTime * 1000 : defaultReadTime, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The first timer to finish only sets firstTimerDone and checks no reward, so the
                // open page needs another load before a counted timer starts.
                if (firstTimerDone) {
                    finishedReading = true;
                    checkReward();
                } else {
                    firstTimerDone = true;
                }
            }
        }.start();
    }

    // 检查阅读奖励
    private void checkReward() {
        // Called both when the timer ends and on the first deep scroll, so whichever comes last
        // reports the read; click-to-earn ads need only the timer. Once rewardClaimed is set,
        // nothing is reported.
        if (!rewardClaimed) {
            if (adInfo.ext.isClickToEarn()) {
                if (finishedReading)
                    reportReadNum();
            } else {
                if (finishedReading && hasScrolled)
                    reportReadNum();
            }
        }
    }

    @Override
    public void onScrollChanged(int i, int i1, int i2, int i3) {
        // The second argument is compared with half of ReadController.contentHeight, so a height
        // of 4000 needs a value above 2000; only the first crossing after each load calls
        // checkReward.
        if (i1 > ReadController.contentHeight / 2 && !hasScrolled) {
            hasScrolled = true;
            checkReward();
        }
    }

    // 刷新阅读数
    private void updateRewardText(int readNum, int rewardNum) {
        // Returns quietly until initView has bound rewardText; the branches below are tested in
        // order, so a positive reward wins over any count.
        if (rewardText == null) return;
        if (rewardNum > 0) { // "恭喜，已获得50金币奖励！"
            rewardText.setText(Html.fromHtml("恭喜，已获得<font color='" + "#F8E71C" + "'>"
                    + rewardNum + "金币</font>奖励！"));
        } else if (readNum >= requiredReadNum) { // 已达到阅读数，领取奖励
            // claimReward's success calls back here with rewardNum set, and the first branch then
            // shows the result.
            claimReward();
        } else if (readNum == 0) { // 看3篇即可得100金币
            rewardText.setText(Html.fromHtml("看" + requiredReadNum + "篇即可得<font color='" + "#F8E71C" + "'>" + rewardGold + "金币</font>"));
        } else if (readNum > 0) { // 看3篇即可得100金币，已读2篇
            rewardText.setText(Html.fromHtml("看" + requiredReadNum + "篇即可得<font color='" + "#F8E71C" + "'>" + rewardGold + "金币</font>，已读" + readNum + "篇"));
        } else if (adInfo != null && adInfo.rewardState == 1) {
            rewardText.setText("奖励已领取");
        }
    }

    // 取消定时器
    private void cancelTimer() {
        if (timer != null) {
            // Setting the field to null after cancel lets both initRefresh and onDestroy call this
            // without acting twice.
            timer.cancel();
            timer = null;
        }
    }

    // 上报有效阅读
    private void reportReadNum() {
        if (adInfo != null) {
            // The server replies with the updated count, which re-enters updateRewardText with
            // rewardNum 0 and can start claimReward once the requirement is met.
            AdApi.getInstance().addDdzReadTimes(adInfo.id)
                    .subscribe(new ResponseSubscriber<VmDDZReadNum>(lifecycle) {
                        @Override
                        public void onSuccess(VmDDZReadNum data) {
                            updateReadNum(data);
                        }

                        void updateReadNum(VmDDZReadNum data) {
                            updateRewardText(data.readNum, 0);
                        }
                    });
        }
    }

    // 领取阅读奖励
    private void claimReward() {
        if (null != adInfo) {
            // Only a positive result counts as success and sets rewardClaimed, which stops further
            // read reports; a null or non-positive result changes nothing.
            TaskService.getInstance().finishLuckyAd(adInfo.id)
                    .subscribe(new ResponseSubscriber<VmResultInt>(lifecycle) {
                        @Override
                        public void onSuccess(VmResultInt data) {
                            handleClaimResult(data);
                        }

                        void handleClaimResult(VmResultInt data) {
                            // 领取成功
                            if (null != data && data.result > 0) {
                                updateRewardText(0, data.result);
                                rewardClaimed = true;
                            }
                        }
                    });
        }
    }

    @Override
    protected void goBackOrExit() {
        // Replaces the inherited back handling so that the next page finish counts as a back load
        // and pullCount records the step.
        if (webView.canGoBack()) {
            webView.goBack();
            isGoingBack = true;
            pullCount++;
            if (closeButton == null) {
                this.closeButton = actionBar.findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, com.meltezo.xinwenzhuan.controller.BrowserDDZ.class);
                        close();
                        webView.destroy();
                        CrashTrail.getInstance().onClickEventEnd(v, com.meltezo.xinwenzhuan.controller.BrowserDDZ.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            // With no web history left, the fragment is closed.
            close();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so it cannot fire after destruction; the page-view event
        // with readCount, pullCount and the ad id is sent only when adInfo was set.
        cancelTimer();
        if (adInfo != null) {
            EventLogger.pageViewBuilder("点点赚任务页")
                    .putString("element_name", "链接变化")
                    .putInt("req_num", readCount)
                    .putInt("pull_num", pullCount)
                    .putString("ad_id", adInfo.id)
                    .report();
        }
        super.onDestroy();
    }
}
