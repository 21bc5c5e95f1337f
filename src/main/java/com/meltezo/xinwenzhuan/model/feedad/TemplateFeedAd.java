/*
 * Feed ad that renders a loader-supplied template inside the holder's container. setupAdView
 * starts a TemplateAdLoader with this item as its ItemCallback. onItemLoaded stores the container,
 * marks it ready and refreshes the tab, while the first onItemError switches to the pool fallback.
 * Impression and click reporting happen in the loader callbacks onItemShow and onItemClose, and
 * onBind only shows the fallback card or the item view.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;
import com.meltezo.xinwenzhuan.platform.ad.TemplateAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TemplateAdRecyclerHolder;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * Template ad rendered into a container. Direct download, with type 1006, holds only after
 * onItemLoaded has delivered a container. Otherwise the type is 101.
 */
public class TemplateFeedAd extends AdItem implements ItemCallback {

    // 是否就绪
    private boolean adReady;
    // 模板广告
    private AdContainer templateAd;
    // 模板广告view
    private View templateView;
    // 加载重试
    private boolean hasRetried;

    public TemplateFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * The view type is 1006 once a container has been delivered and 101 before that.
     */
    @Override
    public int getTypeId() {
        return isDirectDownload() ? 1006 : 101;
    }

    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        if (!handleClick(tab, view, points) && !isDirectDownload()) {
        }
    }

    @Override
    protected void setupAdView() {
        // Without a host tab no template load is attempted and the fallback loads at once. The
        // loader's return value is kept, but adReady stays false until onItemLoaded.
        if (!isDirectDownload()) {
            TabBase tab = tabRef.get();
            if (tab == null) refreshFromPool();
            else
                this.templateAd = new TemplateAdLoader(tab.getHostActivity(), adInfo.ext.posId,
                        adInfo.id, adInfo.ext.templateImgSize).load(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void onBind(TabBase tab, V holder) {
        ImageAdRecyclerHolder h = (ImageAdRecyclerHolder) holder;
        if (isFallbackLoaded()) bindLargeCard(tab, holder);
        else showItemView(h);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void onBindSide(TabBase tab, V holder) {
        TemplateAdRecyclerHolder h = (TemplateAdRecyclerHolder) holder;
        bindAdSource(h);
        // Binds into the container only when templateAd exists and its isReady() returns false. In
        // every other case any child views are removed and the second credit view is hidden, so a
        // recycled holder shows no leftover template.
        if (templateAd != null && !templateAd.isReady()) {
            templateAd.bindView(h.adContainer);
            // Kept so onItemRemoved can hide this view later.
            templateView = h.creditView2;
            bindCreditIconRead(h);
        } else {
            if (h.adContainer.getChildCount() > 0)
                h.adContainer.removeAllViews();
            ViewUtils.hide(h.creditView2);
        }
    }

    @Override
    public <V> void onExpose(TabBase tab, V holder) {

    }

    @Override
    public <V> void onAction(TabBase tab, V holder) {

    }

    @Override
    public boolean isDirectDownload() {
        return adReady && templateAd != null;
    }

    /**
     * Same red-bag switch gating as the other feed ads, but this one always shows the read icon.
     */
    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            // 文章金币
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }

    /**
     * adReady is set only here, so isDirectDownload stays false until the loader calls back, even
     * though setupAdView already stored a value in templateAd.
     */
    @Override
    public void onItemLoaded(AdContainer adContainer) {
        adReady = true;
        this.templateAd = adContainer;
        notifyTab();
    }

    /**
     * hasRetried caps this at one pool fallback; later errors are ignored.
     */
    @Override
    public void onItemError(String s) {
        if (!hasRetried) {
            hasRetried = true;
            refreshFromPool();
            notifyTab();
        }
    }

    @Override
    public void onItemShow(AdContainer adContainer) {
        // 上报曝光
        AdApi.getInstance().reportAdImpression(adInfo.id);
        // 上报曝光
        reportEventWithSource("exposure", "TEMPLATE");
    }

    /**
     * Credit is scheduled only when one is attached and the host tab still exists; the click
     * report to the server and the click event are sent either way.
     */
    @Override
    public void onItemClose(AdContainer adContainer) {
        TabBase tab = tabRef.get();
        if (hasCredit() && tab != null) tab.scheduleCredit(this);
        // 上报点击
        AdApi.getInstance().reportAdClick(adInfo.id);
        // 上报点击
        reportEventWithSource("click", "TEMPLATE");
    }

    /**
     * Calls onShow on the container, then hides the credit view that onBindSide stored.
     */
    @Override
    public void onItemRemoved(AdContainer adContainer) {
        adContainer.onShow();
        ViewUtils.hide(templateView);
    }
}
