/*
 * A feed ad card whose click with ext data opens a share page and grants the item's credit through
 * the TabBase when that page closes or calls back; it then reports the click. The choice between
 * the share browser with the click URL and the ADShare page follows ext.detailPageShare. onBind,
 * onExpose and onAction each fill a different holder type from adInfo.ext, hide the card when
 * there is no ext, and report an exposure otherwise. The credit badge shows the base gold plus the
 * share gold total while the red-bag switch is on.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADShare;
import com.meltezo.xinwenzhuan.controller.ad.BrowserShareAD;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * 在信息流插入的广告卡片
 */

public class FeedShareAd extends AdItem {


    public FeedShareAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, final TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * Returns the ext style when ext data exists; otherwise it returns the fixed type 101.
     */
    @Override
    public int getTypeId() {
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    @Override
    protected void setupAdView() {

    }


    @Override
    public void onItemClick(final TabBase base, View itemView, Point[] points) {
        // A click taken by the shared handling skips both share pages and the click reports.
        if (handleClick(base, itemView, points)) {
            return;
        }

        // Without ext data nothing opens and no click is reported.
        if (isDirectDownload()) {
            // detailPageShare opens the click URL in the share browser. Otherwise the ADShare page
            // is used. Both grant this item's credit when closed.
            if (adInfo.ext.detailPageShare) {
                base.open(BrowserShareAD.newInstance(this, adInfo.ext.clkUrl).setCloseListener(new ActionCallback() {
                    @Override
                    public void call() {
                        base.onCreditGranted(FeedShareAd.this);
                    }
                }));
            } else {
                base.open(ADShare.newInstance(this).setCallback(new ActionCallback() {
                    @Override
                    public void call() {
                        base.onCreditGranted(FeedShareAd.this);
                    }
                }));
            }
            //report click
            AdApi.getInstance().reportAdClick(adInfo.id);
            // The click reports run after either share page is opened, whether or not any credit
            // is later granted.
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, itemView, points);
            reportEvent("click");
        }
    }

    @Override
    public <V> void onBind(TabBase base, V holder) {
        // The caller must pass an ImageAdRecyclerHolder; any other holder type throws
        // ClassCastException.
        ImageAdRecyclerHolder holder1 = (ImageAdRecyclerHolder) holder;
        showItemView(holder1);
        if (hasAdExt()) {
            // A zero-height view is reset to wrap content so that a card which was collapsed
            // earlier shows again.
            if (holder1.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder1.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt adExt = adInfo.ext;
            // Only the first image URL is used, and an empty list leaves the image as it was.
            if (ListUtil.isNotEmpty(adExt.imgUrl)) {
                // load image
                ImageLoader.loadFragmentImage(base, adExt.imgUrl.get(0), holder1.adImage, false);
            }
            // title
            holder1.titleView.setText(StringUtil.isNotEmpty(adExt.title) ? adExt.title : adExt.content);
            // icon
            bindImageWithIcon(base, holder1, adExt.adIcon);
            bindCreditIconRead(holder1);
            reportExposure(holder1.itemView);
        } else {
            hideItemView(holder1);
        }
    }

    @Override
    public <V> void onExpose(TabBase base, V holder) {
        // This path expects a LargeImageRecyclerHolder.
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
            // Fewer than three URLs clear all three slots rather than filling some of them, so one
            // URL still leaves every slot empty.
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
     * Any ad with ext data counts as direct download, which gates the whole click path.
     */
    @Override
    public boolean isDirectDownload() {
        return hasAdExt();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // With the switch off, the credit view is left in whatever state it already had.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                // The label joins the base gold and the ext share total; gold 10 with a share
                // total of 20 gives " 分享阅读 赚10+20金币".
                holder.creditView.setText(" 分享阅读 赚" + gold + "+" + adInfo.ext.getShareGoldTotal() + "金币");
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
