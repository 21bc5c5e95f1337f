/*
 * A feed ad card. On a click with ad ext data, the card routes the click URL, opens a deeplink in
 * another package, launches a mini program or opens an ad browser page, and then always reports
 * the click. The card's credit goes through the TabBase in one of three ways: delayed, scheduled,
 * or granted when an opened page closes or calls back. onBind, onExpose and onAction each fill a
 * different holder type from adInfo.ext. Each shows the card, hides it again when there is no ext,
 * and otherwise reports an exposure. The credit badge is drawn only while the feed red-bag switch
 * is on.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniProgram;
import com.meltezo.xinwenzhuan.controller.ad.BrowserTXWAD;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * 在信息流插入的广告卡片
 */

public class FeedBrowserAd extends AdItem {


    public FeedBrowserAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, final TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * Returns the ext style when ext data exists, so a style of 3 gives type 3; without ext the
     * fixed type 101 is returned.
     */
    @Override
    public int getTypeId() {
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    /**
     * Left empty because all view filling happens in the three binding methods.
     */
    @Override
    protected void setupAdView() {

    }


    @Override
    public void onItemClick(final TabBase base, View itemView, Point[] points) {
        // When the shared click handling takes the click, none of the branches below run and no
        // click is reported here.
        if (handleClick(base, itemView, points)) {
            return;
        }

        // Without ext data no branch runs and nothing is reported.
        if (isDirectDownload()) {
            // handle click url
            if (UrlRouter.handleUrl(base, adInfo.ext.clkUrl, true)) {
                // The click URL was handled, so the credit is deferred by a fixed delay of 10 and
                // the item is marked disabled.
                if (hasCredit()) {
                    base.delayCredit(FeedBrowserAd.this, 10);
                }
                this.enabled = false;
            }
            // open deeplink in package
            else if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl) &&
                    "0".equals(adInfo.ext.deeplinkOpenType) &&
                    PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
                // This branch runs only when there is a deeplink URL, the open type is the string
                // "0" and the package call reports success. The credit is then scheduled rather
                // than delayed.
                if (hasCredit()) {
                    base.scheduleCredit(FeedBrowserAd.this);
                }
                this.enabled = false;
            }
            else if (adInfo.isMiniProgram()) {
                // Style one launches the mini program directly. Any other style goes through the
                // ADMiniProgram page below.
                if (adInfo.ext.isMiniOpenStyleOne()) {
                    MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId, adInfo.ext.miniProgramId, adInfo.ext.miniProgramPath);
                    // Unlike the other branches, enabled is cleared here only when the item
                    // carries credit, and the delay comes from the config.
                    if (hasCredit()) {
                        //有奖励验证打开小程序
                        base.delayCredit(FeedBrowserAd.this, ConfigHolder.getConf().miniProgramRewardDelaySeconds);
                        this.enabled = false;
                    }
                    // The ad type report, with value 0, is sent only for ads whose remain flag is
                    // false.
                    if (!adInfo.remain) {
                        AdApi.getInstance().reportAdType(adInfo.id, 0);
                    }
                } else {
                    // Other mini program styles open the ADMiniProgram page. Closing it
                    // grants this item's credit.
                    base.open(ADMiniProgram.newInstance(FeedBrowserAd.this, "feed").setCloseListener(new ActionCallback() {
                        @Override
                        public void call() {
                            base.onCreditGranted(FeedBrowserAd.this);
                        }
                    }));
                }
            } else {
                // Fallback browser page. A null reward result grants the credit; a non-null one
                // shows the red bag.
                base.open(BrowserTXWAD.newInstance(FeedBrowserAd.this, itemView, points)
                        .setRewardCallback(new Callback<VmReadNews>() {
                            @Override
                            public void onResult(VmReadNews readNews) {
                                if (readNews == null) {
                                    base.onCreditGranted(FeedBrowserAd.this);
                                } else {
                                    base.showRedBag(readNews);
                                }
                            }
                        }));
            }
            // report click
            AdApi.getInstance().reportAdClick(adInfo.id);
            // These reports run after whichever branch was taken, including the ones that only
            // open a page. The touch points are passed along with the click tracking URLs.
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, itemView, points);
            reportEvent("click");
        }
    }

    @Override
    public <V> void onBind(TabBase base, V holder) {
        // The caller must pass an ImageAdRecyclerHolder here; any other holder type throws
        // ClassCastException.
        ImageAdRecyclerHolder holder1 = (ImageAdRecyclerHolder) holder;
        // The card is shown first and hidden again only when there is no ext, so a card hidden on
        // an earlier bind can reappear.
        showItemView(holder1);
        if (hasAdExt()) {
            // A view that measures zero height is set to wrap content; otherwise the card would
            // stay collapsed after being shown.
            if (holder1.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder1.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt adExt = adInfo.ext;
            // Only the first URL is used. An empty or null list leaves the image view as it was.
            if (ListUtil.isNotEmpty(adExt.imgUrl)) {
                // load image
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(0), holder1.adImage, false);
            }
            // title
            holder1.titleView.setText(StringUtil.isNotEmpty(adExt.title) ? adExt.title : adExt.content);
            // icon
            bindImageWithIcon(base, holder1, adExt.adIcon);

            bindCreditIconRead(holder1);
            // The exposure is reported on every bind that has ext data.
            reportExposure(holder1.itemView);
        } else {
            hideItemView(holder1);
        }
    }

    @Override
    public <V> void onExpose(TabBase base, V holder) {
        // This path expects a LargeImageRecyclerHolder and fills its single large image.
        LargeImageRecyclerHolder holder1 = (LargeImageRecyclerHolder) holder;
        showItemView(holder1);
        if (hasAdExt()) {
            if (holder1.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder1.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt adExt = adInfo.ext;
            if (ListUtil.isNotEmpty(adExt.imgUrl)) {
                // load image
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(0), holder1.largeImage, false);
            }
            // title
            holder1.titleView.setText(StringUtil.isNotEmpty(adExt.title) ? adExt.title : adExt.content);
            bindImageWithIcon(base, holder1, adExt.adIcon);
            bindCreditIconRead(holder1);
            reportExposure(holder1.itemView);
        } else {
            hideItemView(holder1);
        }
    }

    @Override
    public <V> void onAction(TabBase base, V holder) {
        // This path expects a MultiImageRecyclerHolder with three image slots.
        MultiImageRecyclerHolder holder1 = (MultiImageRecyclerHolder) holder;
        showItemView(holder1);
        if (hasAdExt()) {
            if (holder1.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder1.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt adExt = adInfo.ext;
            // All three images load only when there are at least three URLs. With two URLs, for
            // example, all three slots are cleared so no earlier images remain.
            if (ListUtil.size(adExt.imgUrl) >= 3) {
                // load image
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(0), holder1.firstImage, false);
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(1), holder1.secondImage, false);
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(2), holder1.thirdImage, false);
            } else {
                holder1.firstImage.setImageDrawable(null);
                holder1.secondImage.setImageDrawable(null);
                holder1.thirdImage.setImageDrawable(null);
            }
            // title
            holder1.titleView.setText(StringUtil.isNotEmpty(adExt.title) ? adExt.title : adExt.content);
            bindImageWithIcon(base, holder1, adExt.adIcon);
            bindCreditIconRead(holder1);
            reportExposure(holder1.itemView);
        } else {
            hideItemView(holder1);
        }
    }

    /**
     * Any ad with ext data counts as direct download, and onItemClick depends on this to act at
     * all.
     */
    @Override
    public boolean isDirectDownload() {
        return hasAdExt();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // When the red-bag switch is off, the credit view is not touched and keeps whatever state
        // it had.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                // Mini program ads show the packet icon with a try-to-claim label. Other ads show
                // the read icon with empty text.
                if (adInfo.isMiniProgram()) {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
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
