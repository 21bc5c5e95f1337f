/*
 * Holds a template ad inside a plain ViewGroup on the FeedRecyclerHolder base, with its own
 * TabBase. bind hands the holder to the item's onBindSide. renderTemplateAd, when called, passes
 * adContainer to the templateAd of a TemplateFeedAd2 item. Clicks go to the item at that position
 * with the four recorded touch points.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.TemplateFeedAd2;
import com.xubai.taojinhao.R;

public class TemplateAdNativeHolder extends FeedRecyclerHolder {

    public ViewGroup adContainer;

    private TabBase tabBase;

    public TemplateAdNativeHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        adContainer = (ViewGroup) findView(R.id.tab_feed_item_template_ad_container);

        adLabel = (TextView) findView(R.id.tab_feed_item_img_large_ad_label);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onBindSide(tabBase, this);
    }

    public void renderTemplateAd() {
        // Does nothing if the bound item is not a TemplateFeedAd2 or has no templateAd, which
        // includes any call before the first bind.
        if (feedItem instanceof TemplateFeedAd2) {
            AdContainer templateAd = ((TemplateFeedAd2) feedItem).templateAd;
            if (templateAd != null) {
                templateAd.onContainerReady(adContainer);
            }
        }
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }
}
