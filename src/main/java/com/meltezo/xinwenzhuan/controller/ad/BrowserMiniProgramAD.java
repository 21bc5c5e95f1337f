/*
 * Browser page for a mini program ad that asks the server for a reward after a configured delay.
 * scheduleReward posts a delayed runnable on a handler and marks the reward as pending. If the
 * page resumes or is destroyed before the delay ends, the runnable is removed, so the request only
 * fires while the page stays away. A true result shows a toast and reloads the web view.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.os.Handler;

import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResult;
import com.galriria.base.helper.ToastUtils;

public class BrowserMiniProgramAD extends BrowserTXW {

    /**
     * Set when a reward is scheduled and cleared when onResume or onDestroy cancels it.
     */
    private boolean rewardPending;
    private Handler handler;
    private Runnable delayedRunnable;

    public static BrowserMiniProgramAD newInstance(String url) {
        BrowserMiniProgramAD fragment = new BrowserMiniProgramAD();
        fragment.url = url;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.xubai.taojinhao.R.layout.browser_mini_ad;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming cancels a pending reward; the flag is cleared so later resumes skip this step.
        if (rewardPending && handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
            rewardPending = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the runnable before super.onDestroy keeps the reward request from running for a
        // destroyed page.
        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
            rewardPending = false;
        }
        super.onDestroy();
    }

    /**
     * Each call replaces delayedRunnable, so onResume and onDestroy can cancel only the latest
     * one. The configured seconds are multiplied by 1000; 15 seconds gives 15000 ms.
     */
    public void scheduleReward(String taskId) {
        if (handler == null) {
            // Created lazily and bound to the looper of the thread calling this method.
            handler = new Handler();
        }
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                BrowserMiniProgramAD.this.requestReward(taskId);
            }
        };
        handler.postDelayed(delayedRunnable, ConfigHolder.getConf().miniProgramRewardDelaySeconds * 1000);
        rewardPending = true;
    }

    private void requestReward(String taskId) {
        AdApi.getInstance().queryAdResult(taskId).subscribe(new ResponseSubscriber<VmResult>(lifecycle) {
            @Override
            public void onSuccess(VmResult vmResult) {
                handleResult(vmResult);
            }

            public void handleResult(VmResult result) {
                // Feedback is given only for a true result, and the reload is skipped once the
                // fragment is detached or has no web view.
                if (result.result) {
                    ToastUtils.showShort("奖励添加成功");
                    if (!BrowserMiniProgramAD.this.isDetached() && BrowserMiniProgramAD.this.webView != null) {
                        BrowserMiniProgramAD.this.webView.reload();
                    }
                }
            }
        });
    }
}
