/*
 * Feed ad whose content comes entirely from the ad info's ext block: images come from ext.imgUrl
 * and the title falls back to content. Nothing is loaded at runtime, so setupAdView is empty.
 * Having an ext makes the item direct-download; a click then opens the ADBDRewardVideo page, whose
 * callback grants credit and offers a reward overlay for gold. The three holder bind methods share
 * one shape and differ in how many images they fill.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADBDRewardVideo;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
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

public class RewardVideoFeedAd extends AbstractAdFeed {

    public RewardVideoFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * The view type comes from ext.style; without an ext it is 101.
     */
    @Override
    public int getTypeId() {
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    /**
     * The click event tagged BDReward is sent when the page opens, whatever the callback does
     * later. The overlay receives tabRef's current tab, which can differ from the tab passed to
     * this method.
     */
    @Override
    public void onItemClick(final TabBase tab, View view, Point[] points) {
        if (handleClick(tab, view, points)) return;
        if (isDirectDownload()) {
            tab.open(ADBDRewardVideo.newInstance(this).setCallback(new ActionCallback() {
                @Override
                public void call() {
                    tab.onCreditGranted(RewardVideoFeedAd.this);
                    OverlayHelper.showRewardIfAllowed(tabRef.get(), gold, true);
                }
            }));
            reportEventWithSource("click", "BDReward");
        }
    }

    @Override
    protected void setupAdView() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void onBind(TabBase tab, V holder) {
        ImageAdRecyclerHolder h = (ImageAdRecyclerHolder) holder;
        bindAdSource(h);
        if (hasAdExt()) {
            // Only a row of zero height is switched to wrap-content, so measured rows keep their
            // height.
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // Only the first ext image is used; an empty or missing list leaves the image view
            // unchanged.
            if (ListUtil.isNotEmpty(ext.imgUrl))
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.adImage, false);
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            reportExposure(h.itemView);
        } else {
            showItemView(h);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void onExpose(TabBase tab, V holder) {
        LargeImageRecyclerHolder h = (LargeImageRecyclerHolder) holder;
        bindAdSource(h);
        if (hasAdExt()) {
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // Same rule as onBind: only the first image, and only when the list is not empty.
            if (ListUtil.isNotEmpty(ext.imgUrl))
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.largeImage, false);
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            reportExposure(h.itemView);
        } else {
            showItemView(h);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void onAction(TabBase tab, V holder) {
        MultiImageRecyclerHolder h = (MultiImageRecyclerHolder) holder;
        bindAdSource(h);
        if (hasAdExt()) {
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // At least three URLs are needed so that indexes 0 to 2 are in range. With fewer, all
            // three image views are cleared, so a recycled holder shows no earlier pictures.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.firstImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), h.secondImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), h.thirdImage, false);
            } else {
                h.firstImage.setImageDrawable(null);
                h.secondImage.setImageDrawable(null);
                h.thirdImage.setImageDrawable(null);
            }
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            reportExposure(h.itemView);
        } else {
            showItemView(h);
        }
    }

    /**
     * Direct-download here depends only on whether the ad info carries an ext.
     */
    @Override
    public boolean isDirectDownload() {
        return hasAdExt();
    }

    /**
     * Acts only when the red-bag switch is on. It then shows the view icon with empty text
     * whenever a credit is attached, and hides the credit view otherwise.
     */
    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_view, 0, 0, 0);
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
