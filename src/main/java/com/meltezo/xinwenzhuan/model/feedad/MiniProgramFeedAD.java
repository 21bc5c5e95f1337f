/*
 * Shows a feed ad that can open a deep link, a mini program or a browser page, and binds itself
 * into three holder layouts. getTypeId picks the layout from adInfo.ext.style, and onBind,
 * onExpose and onAction each fill one holder type with images, title, source and credit label,
 * then report exposure. onItemClick takes the first path that applies, in the order deep link,
 * mini program, browser, and every click that passes the first two checks ends with the same click
 * reports. Depending on the path, the reward reaches the tab through scheduleCredit, delayCredit,
 * a finish callback or a read listener.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniProgram;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * 小程序广告
 */

public class MiniProgramFeedAD extends AdItem {

    public MiniProgramFeedAD(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // Without ext data the fixed id 101 is used in place of ext.style.
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    @Override
    public void onItemClick(final TabBase tab, View view, Point[] points) {
        // A click consumed by handleClick, or one on an ad without ext data, stops here with no
        // navigation and no click report.
        if (handleClick(tab, view, points)) return;
        if (!isDirectDownload()) return;

        // The deep-link path needs a non-empty URL, open type "0" and a successful
        // openUrlInPackage; openUrlInPackage runs only when the first two hold, and if it fails
        // the click falls through to the mini program or browser branch.
        if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl) && "0".equals(adInfo.ext.deeplinkOpenType) &&
                PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
            if (hasCredit()) tab.scheduleCredit(MiniProgramFeedAD.this);
        } else if (adInfo.isMiniProgram()) {
            // Open style one launches the mini program directly and grants credit only after the
            // configured miniProgramRewardDelaySeconds, not at once.
            if (adInfo.ext.isMiniOpenStyleOne()) {
                MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId, adInfo.ext.miniProgramId, adInfo.ext.miniProgramPath);
                if (hasCredit()) {
                    tab.delayCredit(MiniProgramFeedAD.this, ConfigHolder.getConf().miniProgramRewardDelaySeconds);
                }
                // The type report is sent only when adInfo.remain is false.
                if (!adInfo.remain) AdApi.getInstance().reportAdType(adInfo.id, 0);
                // Time-reward ads tell the server the mini program is in use, then register a
                // resume callback on the tab that requests the gold award.
                if (adInfo.ext.timeReward) {
                    AdApi.getInstance().useMiniPro(adInfo.id).subscribe(new EmptyObserver());
                    tab.setResumeCallback(new ActionCallback() {
                        @Override
                        public void call() {
                            awardMiniProgramGold(tab, adInfo.id);
                        }
                    });
                }
            } else {
                // Other open styles open an ADMiniProgram page tagged "feed", and the credit is
                // granted only from its finish callback.
                final ADMiniProgram adWx = ADMiniProgram.newInstance(MiniProgramFeedAD.this, "feed");
                tab.open(adWx.setFinishCallback(new ActionCallback() {
                    @Override
                    public void call() {
                        tab.onCreditGranted(MiniProgramFeedAD.this);
                    }
                }));
            }
        } else {
            // Ads that are not mini programs open in BrowserAD; a null read result grants the
            // credit directly, and a non-null one is shown as a red bag.
            tab.open(BrowserAD.fromAdItem(this, view, points).setReadListener(new Callback<VmReadNews>() {
                @Override
                public void onResult(VmReadNews model) {
                    if (model == null)
                        tab.onCreditGranted(MiniProgramFeedAD.this);
                    else
                        tab.showRedBag(model);
                }
            }));
        }
        // 上报点击
        AdApi.getInstance().reportAdClick(adInfo.id, adInfo.remain ? 1 : 0);
        // The remain flag is sent with the click as 1 or 0, and the tracking URLs get the view and
        // the touch points.
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        reportEvent("click");

    }

    private void awardMiniProgramGold(final TabBase tab, String adId) {
        // The subscriber is bound to tab.lifecycle, and the award is shown through the same tab.
        AdApi.getInstance().getMiniProAward(adId, true).subscribe(new ResponseSubscriber(tab.lifecycle) {
            @Override
            public void onSuccess(Object object) {
                VmMiniProAward award = (VmMiniProAward) object;
                onMiniProAward(award);
            }

            // hasUseGold arrives as a string, so gold is shown only when it is non-empty and
            // parses to a positive number; for example "30" shows 30 and "0" shows nothing.
            public void onMiniProAward(VmMiniProAward award) {
                // 可能返回null 过滤
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.valueOf(award.hasUseGold) > 0) {
                    OverlayHelper.showRewardWithCallback(tab,
                            Integer.valueOf(award.hasUseGold));
                }
            }

        });
    }

    @Override
    protected void setupAdView() {

    }

    @Override
    public <V> void onBind(TabBase tab, V v) {
        // The holder must be an ImageAdRecyclerHolder, since the cast fails for any other type.
        ImageAdRecyclerHolder holder = (ImageAdRecyclerHolder) v;
        bindAdSource(holder);
        if (hasAdExt()) {
            // A zero height is reset to WRAP_CONTENT so the row can size to its content; a row
            // with a non-zero height keeps it.
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.adImage, false);
            }
            // The title falls back to ext.content when ext.title is empty.
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            reportExposure(holder.itemView);
        } else {
            // Without ext data none of the fields are bound, showItemView handles the row, and no
            // exposure is reported.
            showItemView(holder);
        }
    }

    @Override
    public <V> void onExpose(TabBase tab, V v) {
        // Same steps as onBind, but for a LargeImageRecyclerHolder, with the first image going to
        // largeImage.
        LargeImageRecyclerHolder holder = (LargeImageRecyclerHolder) v;
        bindAdSource(holder);
        if (hasAdExt()) {
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.largeImage, false);
            }
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            reportExposure(holder.itemView);
        } else {
            showItemView(holder);
        }
    }

    @Override
    public <V> void onAction(TabBase tab, V v) {
        MultiImageRecyclerHolder holder = (MultiImageRecyclerHolder) v;
        bindAdSource(holder);
        if (hasAdExt()) {
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;
            // Images load only when at least three URLs exist, and any URLs after the third are
            // ignored; with fewer URLs all three views are cleared, so a recycled holder keeps no
            // old images.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.firstImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), holder.secondImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), holder.thirdImage, false);
            } else {
                holder.firstImage.setImageDrawable(null);
                holder.secondImage.setImageDrawable(null);
                holder.thirdImage.setImageDrawable(null);
            }
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            reportExposure(holder.itemView);
        } else {
            showItemView(holder);
        }
    }

    @Override
    public boolean isDirectDownload() {
        // Direct download here means only that ext data is present, so onItemClick stops for ads
        // without it.
        return hasAdExt();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // The label changes only while the feed red-bag switch is on.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                // Mini programs get the packet icon, and time-reward ones show the double-reward
                // text and turn the ad label coral; all other ads show the read-credit icon with
                // no text.
                if (adInfo.isMiniProgram()) {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                    if (adInfo.ext.timeReward) {
                        holder.creditView.setText(" 试用领取 双重奖励");
                        holder.adLabel.setTextColor(Colors.COLOR_CORAL);
                    } else
                        holder.creditView.setText(" 试玩领取");
                } else {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
                    holder.creditView.setText("");
                }
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
