/*
 * Handles clicks for feed ads that carry ext. After handleClick gets first refusal, one of three
 * open paths runs: a deeplink into another app, a mini program, or the in-app browser. Each path
 * grants credit in its own way, and then the click is reported to the server, the click-tracking
 * URLs and the event log. Binding is inherited from FeedAdBinder, with the credit badge shown as a
 * "点击领取" prompt.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniProgram;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDefaultAD;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class FeedAdItem2 extends FeedAdBinder {


    public FeedAdItem2(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    protected void setupAdView() {
        //do nothing
    }

    @Override
    public void onItemClick(final TabBase tab, final View view, final Point[] points) {
        // A true result means handleClick consumed the click, so no open path and no click report
        // run.
        if (handleClick(tab, view, points))
            return;
        // Without ext, the click does nothing further.
        if (isDirectDownload()) {
            // The deeplink is used only when the URL is non-empty, the open type is "0" and
            // openUrlInPackage succeeds. For example, open type "1" or a failed launch falls
            // through to the mini-program check.
            if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl) && "0".equals(adInfo.ext.deeplinkOpenType) && PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
                if (hasCredit())
                    tab.scheduleCredit(this);
            } else if (adInfo.isMiniProgram()) {
                // Open style one launches the mini program directly and delays credit by the
                // configured seconds. The ad-type report is sent only when remain is false.
                if (adInfo.ext.isMiniOpenStyleOne()) {
                    MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId, adInfo.ext.miniProgramId, adInfo.ext.miniProgramPath);
                    if (hasCredit())
                        tab.delayCredit(this, ConfigHolder.getConf().miniProgramRewardDelaySeconds);
                    if (!adInfo.remain) AdApi.getInstance().reportAdType(adInfo.id, 0);
                } else {
                    // Otherwise the in-app mini-program page opens and grants credit on finish,
                    // without checking hasCredit.
                    tab.open(ADMiniProgram.newInstance(this, "feed").setFinishCallback(new ActionCallback() {
                        @Override
                        public void call() {
                            tab.onCreditGranted(FeedAdItem2.this);
                        }
                    }));
                }
            } else {
                // A null read result grants credit directly. A non-null result is shown as a red
                // bag instead.
                tab.open(BrowserDefaultAD.create(this, view, points).setReadListener(new Callback<VmReadNews>() {
                    @Override
                    public void onResult(VmReadNews result) {
                        if (result == null) {
                            tab.onCreditGranted(FeedAdItem2.this);
                        } else {
                            tab.showRedBag(result);
                        }
                    }
                }));
            }
            // Runs after whichever of the three paths was taken, including the deeplink path.
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
            reportEvent("click");
        }
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // When the switch is off, the credit view is neither shown nor hidden, so it keeps its
        // previous state.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                holder.creditView.setText(" 点击领取");
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
