/*
 * Shows a downloadable feed ad in three layouts and marks ads that have a native download gift.
 * getTypeId maps ext.style to a layout id. onBind, onExpose and onAction each fill one ReadCredit
 * holder type, looking up the gift in AdConfigManager first so that the later bindCreditIconRead
 * call sees the current result. Item clicks and ad-button clicks both go through performAction,
 * passing false and true respectively, and both send click reports.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ReadCreditImageHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ReadCreditLargeImageHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ReadCreditMultiImageHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class ReadCreditFeedAD extends DownloadAd {

    /**
     * Whether the ad config holds a download gift for this ad; set on every bind.
     */
    private boolean downloadCredit;

    public ReadCreditFeedAD(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // Styles 201 and 202 share 10002, 301 maps to 10003, and any other style gets 10001;
        // without ext data the id is 101, the same fallback MiniProgramFeedAD uses.
        if (hasAdExt()) {
            switch (adInfo.ext.style) {
                case 201:
                case 202:
                    return 10002;
                case 301:
                    return 10003;
                default:
                    return 10001;
            }
        } else
            return 101;
    }

    void setDownloadCredit(boolean downloadCredit) {
        this.downloadCredit = downloadCredit;
    }

    boolean hasDownloadCredit() {
        return downloadCredit;
    }

    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        // A click consumed by handleClick, or one on an ad without ext data, stops before
        // performAction and the reports.
        if (handleClick(tab, view, points)) return;
        if (!isDirectDownload()) return;

        // The item path passes false here, while onAdClick passes true.
        performAction(tab, false);

        // 上报点击
        AdApi.getInstance().reportAdClick(adInfo.id);
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        reportEvent("click");
    }

    @Override
    public void onAdClick(TabBase tab, View view, Point[] points) {
        // Unlike onItemClick, this path skips handleClick and the direct-download check, and it
        // reports the app event for getActionType instead of a plain click event.
        performAction(tab, true);
        // 上报点击
        AdApi.getInstance().reportAdClick(adInfo.id);
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        reportAppEvent(getActionType());
    }

    @Override
    protected void setupAdView() {

    }

    @Override
    public <V> void onBind(TabBase tab, V v) {
        ReadCreditImageHolder holder = (ReadCreditImageHolder) v;
        // The explicit cast makes the call resolve to the bindAdSource that takes a
        // FeedRecyclerHolder.
        bindAdSource((FeedRecyclerHolder) holder);
        if (hasAdExt()) {
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;

            // The lookup has to run before bindCreditIconRead, which reads the flag; the flag is
            // set again on every bind, so a recycled item reflects the current ad config.
            setDownloadCredit(AdConfigManager.getAdInfo().findNativeDownloadGift(adInfo.id) != null);

            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.image1, false);
            }
            holder.title.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);

            // Only this layout toggles the label: it is hidden when a download gift exists and
            // shown otherwise.
            if (hasDownloadCredit()) {
                ViewUtils.hide(holder.label);
            } else {
                ViewUtils.show(holder.label);
            }

            reportExposure(holder.itemView);
        } else {
            showItemView(holder);
        }
    }

    @Override
    public <V> void onExpose(TabBase tab, V v) {
        ReadCreditLargeImageHolder holder = (ReadCreditLargeImageHolder) v;
        bindAdSource((FeedRecyclerHolder) holder);
        if (hasAdExt()) {
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;

            // Set before bindCreditIconRead below, as in onBind, so the credit label matches the
            // gift lookup.
            setDownloadCredit(AdConfigManager.getAdInfo().findNativeDownloadGift(adInfo.id) != null);

            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.image1, false);
            }
            holder.title.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);

            reportExposure(holder.itemView);
        } else {
            showItemView(holder);
        }
    }

    @Override
    public <V> void onAction(TabBase tab, V v) {
        ReadCreditMultiImageHolder holder = (ReadCreditMultiImageHolder) v;
        bindAdSource((FeedRecyclerHolder) holder);
        if (hasAdExt()) {
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final VmAdInfo.ADExt ext = adInfo.ext;

            setDownloadCredit(AdConfigManager.getAdInfo().findNativeDownloadGift(adInfo.id) != null);

            // All three images load only when at least three URLs exist; otherwise all three views
            // are cleared so a reused holder shows no old images.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder.image1, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), holder.image2, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), holder.image3, false);
            } else {
                holder.image1.setImageDrawable(null);
                holder.image2.setImageDrawable(null);
                holder.image3.setImageDrawable(null);
            }
            holder.title.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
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
        // Here the label depends on the download gift and not on hasCredit: with a gift it shows
        // the download icon with empty text. With the switch off, the label is left as it was.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasDownloadCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_down, 0, 0, 0);
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
