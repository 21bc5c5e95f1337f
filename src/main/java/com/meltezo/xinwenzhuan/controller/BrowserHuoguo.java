/*
 * Web page fragment that downloads APKs in the background and schedules a server reward call 30
 * seconds after a download starts, using the url given through setRewardUrl. Each download goes to
 * the inherited onCustomDownload hook first, and links that are not APKs open in an external app.
 * The delayed task runs on a main-looper Handler. onDestroy removes all pending messages from that
 * handler, so no queued reward call fires after the fragment is destroyed.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.lib_http.BaseResponse;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.tencent.smtt.sdk.DownloadListener;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

/**
 * Description: 下载apk并延时发放奖励
 */

public class BrowserHuoguo extends BrowserTXW {

    private String rewardUrl;
    private Handler handler;
    private Runnable delayedTask;

    /**
     * The close button is enabled before the view is built, so the inherited action bar shows it
     * from the start.
     */
    public static BrowserHuoguo newInstance(String url_) {
        BrowserHuoguo frag = new BrowserHuoguo();
        frag.setShowCloseButton(true);
        frag.url = url_;
        return frag;
    }

    @Override
    public void initView() {
        // The swipe-back gesture is turned off before the superclass builds the page.
        getSwipeBackLayout().setEnableGesture(false);
        super.initView();

        if (actionBar != null) {
            ViewUtils.makeTransparent(actionBar.getContainer());
        }

        // 处理下载事件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The inherited hook may take the download; otherwise the fragment must still be
                // attached to start anything.
                if (onCustomDownload(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                } else if (isAdded()) {
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadInBackground(url, new ApkDownloadListener());
                        // The reward is scheduled when the download starts, not when it finishes;
                        // a null or empty rewardUrl schedules nothing.
                        scheduleReward(rewardUrl,true,30);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) clears every callback on this handler, not only the
        // latest delayedTask.
        if (handler != null && delayedTask != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns this for chaining after newInstance; it must be called before a download starts for
     * a reward to be scheduled.
     */
    public BrowserHuoguo setRewardUrl(String url) {
        rewardUrl = url;
        return this;
    }

    public void scheduleReward(final String url, final boolean coldSwitch, int seconds) {
        if (!StringUtil.isEmpty(url)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Each call replaces the delayedTask reference, but earlier posts stay queued, so two
            // APK downloads lead to two reward calls.
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    TaskService.getInstance().addGoldForFirstReadAd(url, coldSwitch).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            handleResponse(baseResponse);
                        }

                        public void handleResponse(BaseResponse res) {
                            ToastUtils.showShort("奖励已发放");
                        }
                    });
                }
            };
            // Seconds become milliseconds as a long, e.g. 30 gives 30000, so a large value cannot
            // overflow int.
            handler.postDelayed(delayedTask, seconds * 1000L);//发送延迟的消息
        }
    }

}
