/*
 * Feed ad item backed by an express template ad container that comes from a loader keyed by host
 * activity, position id and ad id. A non-null templateAd switches the item to the ad path, typed
 * 50005 or 50006 by ext.styleType. The item registers itself as the loader's ItemCallback, so the
 * container can also arrive through onItemLoaded, and show and close events are reported back
 * through it. Rendering happens in onBindSide, which reruns setupAdView and attaches the container
 * to the template holder; onExpose and onAction do nothing.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;
import com.meltezo.xinwenzhuan.platform.ad.GdtExpressAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TemplateAdNativeHolder;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class TemplateFeedAd2 extends DownloadAd implements ItemCallback {

    /**
     * Filled either directly from takeView or later by onItemLoaded; isDirectDownload depends only
     * on it being non-null.
     */
    public AdContainer templateAd;

    public TemplateFeedAd2(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getTypeId() {
        // With a container, styleType 101 gives 50005 and any other style gives 50006; without one
        // the type is 101.
        return !isDirectDownload() ? 101
                : adInfo.ext.styleType == 101 ? 50005 : 50006;

    }

    @Override
    protected String getAdSource() {
        return "";
    }

    @Override
    protected void setupAdView() {
        // Runs on every onBindSide, so this check stops a new view being taken once a container is
        // held.
        if (!isDirectDownload()) {
            TabBase fragment = tabRef.get();
            if (fragment != null) {
                // Passing this registers the item for the loader's callbacks; whatever takeView
                // returns replaces templateAd.
                AdContainer container = GdtExpressAdManager.getExpressLoader(fragment.getHostActivity(), adInfo.ext.posId, adInfo.id).takeView(this);
                this.templateAd = container;
            }
            // The request is logged even when the tab is gone and no view was taken.
            EventLogger.logAdTypePosition("request", adInfo.id, "feed",
                    EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
        }
    }

    @Override
    public void onItemClick(TabBase fragment, View view, Point[] clickPos) {
        // If handleClick consumes the click, the method returns at once.
        if (handleClick(fragment, view, clickPos)) {
            return;
        }
        if (!isDirectDownload()) {
            return;
        }
    }

    @Override
    public void onAdClick(TabBase fragment, View view, Point[] clickPos) {

    }

    @Override
    public boolean isDirectDownload() {
        return templateAd != null;
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase fragment, V holder) {
        ViewUtils.show(holder.adIconRight);
        if (creditReward) {
            ViewUtils.hide(holder.adIcon);
            holder.adIconRight.setImageResource(R.mipmap.ad_icon_gdt_new);
        } else {
            ViewUtils.show(holder.adIcon);
            holder.adIcon.setImageResource(R.mipmap.ad_icon_gdt);
        }
    }

    @Override
    public <V> void onBind(TabBase controller, V holder) {
        // A loaded fallback is drawn as a large card; otherwise the plain item view is shown.
        ImageAdRecyclerHolder imageAdRecyclerHolder = (ImageAdRecyclerHolder) holder;
        if (isFallbackLoaded()) {
            bindLargeCard(controller, holder);
        } else {
            showItemView(imageAdRecyclerHolder);
        }
    }

    @Override
    public <V> void onExpose(TabBase fragment, V holder) {
    }

    @Override
    public <V> void onAction(TabBase fragment, V holder) {
    }

    @Override
    public <V> void onBindSide(TabBase controller, V h) {
        // Tries to obtain a container first, then hides the ad label before choosing what to draw.
        setupAdView();
        viewHolder = (FeedRecyclerHolder) h;
        ViewUtils.hide(viewHolder.adLabel);
        if (viewHolder instanceof TemplateAdNativeHolder) {
            TemplateAdNativeHolder holder = (TemplateAdNativeHolder) viewHolder;
            // A held container that is not yet ready is bound into the holder; otherwise leftover
            // child views from an earlier bind are removed.
            if (templateAd != null && !templateAd.isReady()) {
                templateAd.bindView(holder.adContainer);
            } else if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }
        } else {
            // Holders other than TemplateAdNativeHolder get the plain item view.
            showItemView(viewHolder);
        }
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V viewHolder) {

    }

    @Override
    public void onItemLoaded(AdContainer container) {
        // Keeps only the first container delivered; later ones are ignored while one is held.
        if (!isDirectDownload()) {
            this.templateAd = container;
        }
    }

    @Override
    public void onItemShow(AdContainer container) {
        // Each show is reported to the server and logged with the TEMPLATE source tag.
        AdApi.getInstance().reportAdImpression(adInfo.id);
        reportEventWithSource("exposure", "TEMPLATE");
    }

    @Override
    public void onItemClose(AdContainer container) {
        AdApi.getInstance().reportAdClick(adInfo.id);
        reportEventWithSource("click", "TEMPLATE");
    }

    @Override
    public void onItemError(String errMsg) {

    }

    @Override
    public void onItemRemoved(AdContainer container) {
        container.onShow();
    }
}
