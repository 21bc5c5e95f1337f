/*
 * Web page fragment opened from a push message that asks the server once for that message's gold
 * reward and shows it as an overlay. open copies the push URL, message and type into a new
 * instance. The first page-finished callback that passes the debounce calls initRefresh, whose
 * lifecycle-bound subscriber shows reward.gold over the host activity.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmMessageReward;
import com.tencent.smtt.sdk.WebView;

public class BrowserMessageReward extends BrowserTXW {

    private PushMsg pushMsg;
    private int msgType;
    private long lastClickTime;
    private boolean rewardRequested;

    public static BrowserMessageReward open(PushMsg pushMsg,int msgType) {
        BrowserMessageReward frag = new BrowserMessageReward();
        frag.url = pushMsg.url;
        frag.pushMsg=pushMsg;
        frag.msgType=msgType;
        frag.initArguments();
        return frag;
    }

    @Override
    public boolean onCustomTitle(WebView view, String title) {
        // Returns true for every title the page reports.
        return true;
    }


    private void initRefresh() {
        RewardApi.getInstance().loadMessageRewardByType(pushMsg,msgType)
                .subscribe(new ResponseSubscriber<VmMessageReward>(lifecycle) {
                    @Override
                    public void onSuccess(VmMessageReward reward) {
                        showReward(reward);
                    }

                    private void showReward(VmMessageReward reward) {
                        OverlayHelper.showReward(getActivity(), reward.gold);
                    }
                });
    }
    @Override
    public boolean onCustomPageFinished(WebView view, String url) {
        long currentClickTime = System.currentTimeMillis();
        // the reward is requested once, on the first page load
        if (currentClickTime- lastClickTime>500){
            if (!rewardRequested) {
                initRefresh();
                // Set as soon as the request starts, so later loads never ask again, even if this
                // request fails.
                rewardRequested = true;
            }
        }
        // Updated on every call, skipped ones included, so a burst of finishes keeps extending the
        // quiet window.
        lastClickTime = currentClickTime;
        return super.onCustomPageFinished(view, url);
    }
}
