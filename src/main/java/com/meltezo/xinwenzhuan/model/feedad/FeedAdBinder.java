/*
 * Base binding for feed ads. Three binding methods each cast the holder to a different layout: a
 * single image, a large image, or three images. When ext is present, each fills the title, icon
 * and credit view and reports exposure. Without ext the row is hidden, except that onBind can fall
 * back to bindLargeCard when isFallbackLoaded() is true. getTypeId and isDirectDownload both
 * depend on ext being present.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;

public abstract class FeedAdBinder extends AdItem {

    public FeedAdBinder(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // The view type comes from ext.style. Without ext it is 101.
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    @Override
    public <V> void onBind(TabBase tab, V holder) {
        // The caller must pass an ImageAdRecyclerHolder; any other holder throws
        // ClassCastException.
        ImageAdRecyclerHolder holder2 = (ImageAdRecyclerHolder) holder;
        showItemView(holder2);
        if (hasAdExt()) {
            // A zero height means the row was never laid out or was collapsed, so it is reset to
            // wrap its content.
            if (holder2.itemView.getHeight() == 0) //not loaded
                ViewUtils.setHeight(holder2.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            final VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl))
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder2.adImage, false);
            // An empty title falls back to ext.content.
            holder2.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder2, ext.adIcon);
            bindCreditIconRead(holder2);
            // Exposure is reported on every bind, not once per item.
            reportExposure(holder2.itemView);
        } else if (isFallbackLoaded())
            bindLargeCard(tab, holder);
        else
            hideItemView(holder2);
    }

    @Override
    public <V> void onExpose(TabBase tab, V holder) {
        // This path expects a LargeImageRecyclerHolder and fills its largeImage.
        LargeImageRecyclerHolder holder2 = (LargeImageRecyclerHolder) holder;
        showItemView(holder2);
        if (hasAdExt()) {
            if (holder2.itemView.getHeight() == 0) //not loaded
                ViewUtils.setHeight(holder2.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            final VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl))
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder2.largeImage, false);
            holder2.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder2, ext.adIcon);
            bindCreditIconRead(holder2);
            reportExposure(holder2.itemView);
        } else
            hideItemView(holder2);
    }

    @Override
    public <V> void onAction(TabBase tab, V holder) {
        MultiImageRecyclerHolder holder2 = (MultiImageRecyclerHolder) holder;
        showItemView(holder2);
        if (hasAdExt()) {
            if (holder2.itemView.getHeight() == 0)
                ViewUtils.setHeight(holder2.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            final VmAdInfo.ADExt ext = adInfo.ext;
            // The three images load only when there are at least 3 URLs. With fewer, the image
            // views are cleared.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), holder2.firstImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), holder2.secondImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), holder2.thirdImage, false);
            } else {
                // Clearing removes images left over from the holder's previous item. For example,
                // with two URLs all three views end up blank.
                holder2.firstImage.setImageDrawable(null);
                holder2.secondImage.setImageDrawable(null);
                holder2.thirdImage.setImageDrawable(null);
            }
            holder2.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder2, ext.adIcon);
            bindCreditIconRead(holder2);
            reportExposure(holder2.itemView);
        } else
            hideItemView(holder2);
    }

    @Override
    public boolean isDirectDownload() {
        // Returns true exactly when ext exists. FeedAdItem2 uses this to decide whether a click
        // does anything.
        return hasAdExt();
    }
}
