/*
 * Shows an app-download ad in the feed and also acts as a NewsListView, so list-style callbacks
 * carry its install tracking and reward flow. A click that handleClick does not consume, on an ad
 * that allows direct download, starts the store UI, hands the ad to ReceiverApps and sends the
 * click reports. The subtitle field holds an install tag that goes out with the install_finish and
 * activate events. The callback from getAdapter claims a gift reward if there is one and a coin
 * reward otherwise, and each request is retried at most once with a freshly signed value.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmGiftAdd;
import com.meltezo.xinwenzhuan.service.InitializeService;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.RandomUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * APP 下载广告
 */

public class AppDownloadAD extends FeedAdBinder implements NewsListView {

    /**
     * Written by setSubtitle and read through getSubtitle, so it is the tag sent with the
     * install_finish and activate events.
     */
    private String installTag = "";
    /**
     * Set through setRefreshCallback and notified after either reward succeeds; it may be null, so
     * each use checks it first.
     */
    private RefreshCallback listener;

    public AppDownloadAD(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    protected void setupAdView() {

    }

    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        // When handleClick returns true the click is already dealt with, so no download or report
        // follows; ads without direct download also stop here and send no click report.
        if (handleClick(tab, view, points))return;
        if (!isDirectDownload())return;

        // The store UI is started and the ad is passed to ReceiverApps.addTask before any click
        // report is sent.
        InitializeService.getStoreManager().startUi(1);
        ReceiverApps.addTask(this);

        // 上报点击
        AdApi.getInstance().reportAdClick(adInfo.id);
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        reportEvent("click");
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // The credit label is touched only while the feed red-bag switch is on; with it off the
        // view keeps whatever state it had.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);

                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                holder.creditView.setText(" 试玩领取");
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return installTag;
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    @Override
    public int getPosition() {
        // Each call draws a new value from RandomUtils.nextInt(15, 30), so two calls can return
        // different positions.
        return RandomUtils.nextInt(15, 30);
    }

    @Override
    public void setSubtitle(String newsTotalCount) {
        this.installTag = newsTotalCount;
    }

    @Override
    public ActionCallback getAdapter() {
        // A new callback is built on each call; the gift takes priority, so an ad with both a gift
        // and credit claims only the gift here, and both requests start with repeat 0 so one retry
        // is still allowed.
        return new ActionCallback() {
            @Override
            public void call() {
                if (hasGift())
                    requestGiftReward(RequestSigner.signGiftWithPos(giftInfo, baseGold), 0);
                else if (hasCredit()) {
                    requestCoinReward(formatNow(), 0);
                }
            }
        };
    }

    @Override
    public void setRefreshCallback(RefreshCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showContent() {
    }

    /**
     * Serves as the install-finished hook and sends the current subtitle as the event's tag.
     */
    @Override
    public void showError() {
        //上报完成安装
        reportTypedEvent("install_finish", getSubtitle());
    }

    @Override
    public void hideProgress() {
    }

    public void onActivated() {
        //上报激活
        reportTypedEvent("activate", getSubtitle());
    }

    /**
     * Requests the gift for the current ad time slot using sign; repeat is 0 on the first call and
     * 1 on the retry, which keeps the request to a single retry.
     */
    private void requestGiftReward(String sign, int repeat) {
        RewardApi.getInstance().loadGiftAdd(sign, giftInfo.id, AdConfigManager.getAdInfo().timeSlot).subscribe(new ResponseSubscriber(null) {
            @Override
            public void onSuccess(Object data) {
                onGiftReceived((VmGiftAdd) data);
            }

            public void onGiftReceived(VmGiftAdd vmData) {
                int retry = repeat;
                // On success the reward time is stored in whole seconds, the ad is reset, the
                // wallet red bag is shown, the listener is refreshed, activate is reported and the
                // tab is told about the credit; the tab step is skipped when tabRef yields null.
                if (vmData.isSuccess()) {
                    ToastUtils.showShort("您获得一个惊喜礼盒");
                    AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                    reset();
                    EventHelper.showWalletRedBag();
                    if (listener != null)
                        listener.onRefresh();
                    onActivated();  //上报激活
                    TabBase tab = tabRef.get();
                    if (tab != null) {
                        tab.onCreditGranted(AppDownloadAD.this);    //执行成功后逻辑
                    }
                } else if (retry == 0) {
                    // After a first failure the reply's s and m are summed and turned from
                    // milliseconds into seconds by integer division, e.g. s=12000 and m=500 give
                    // ts=12; the gift is then signed again at that time and requested with repeat
                    // 1. A failure on the retry does nothing.
                    long ts = vmData.s;
                    long diff = vmData.m;
                    // 毫秒换算为秒
                    ts = (ts + diff) / 1000L;
                    // Type 1 ads include baseGold in the signature; every other type signs with
                    // the gift info alone.
                    switch (adInfo.type) {
                        case 1:
                            String sign = RequestSigner.signGiftAtTimeWithPos(ts, giftInfo, baseGold);
                            requestGiftReward(sign, 1);
                            break;
                        default:
                            sign = RequestSigner.signGiftAtTime(ts, giftInfo);
                            requestGiftReward(sign, 1);
                            break;
                    }
                }
            }

            @Override
            public void onApiError(ApiError e) {

            }
        });
    }

    /**
     * Requests coin credit for the current time slot; repeat limits it to one retry, as in the
     * gift request.
     */
    private void requestCoinReward(String sign, int repeat) {
        RewardApi.getInstance().loadCredit(sign, AdConfigManager.getAdInfo().timeSlot).subscribe(new ResponseSubscriber(null) {
            @Override
            public void onSuccess(Object data) {
                onCreditReceived((VmCredit) data);
            }

            public void onCreditReceived(VmCredit vmData) {
                int retry = repeat;
                // On success the reward overlay is shown with gold, then the ad is reset and the
                // listener and tab are notified.
                if (vmData.isSuccess()) {
                    AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                    OverlayHelper.showRewardIfAllowed(tabRef.get(), gold, true);
                    reset();
                    if (listener != null)
                        listener.onRefresh();
                    TabBase tab = tabRef.get();
                    if (tab != null) {
                        tab.onCreditGranted(AppDownloadAD.this);
                    }
                } else if (vmData.needsRetry() && retry == 0) {
                    String next = formatGold(vmData.result.getTime());
                    requestCoinReward(next, 1);
                } else {
                    ToastUtils.showShort("获取金币失败 " + vmData.code);
                }
            }
        });
    }
}
