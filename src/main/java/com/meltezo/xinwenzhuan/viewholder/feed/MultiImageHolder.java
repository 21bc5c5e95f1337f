/*
 * Three-image ad holder on DownloadFeedVH. After the parent lookup it takes three PercentImageView
 * slots, plus the title, credit and both icon views, from the multi-image layout. Binding hands
 * the inherited tab and this holder to the bound item's onAction.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class MultiImageHolder extends DownloadFeedVH {

    /**
     * This class only looks up the three slots; nothing here sets their content.
     */
    public PercentImageView firstImage;
    public PercentImageView secondImage;
    public PercentImageView thirdImage;

    public MultiImageHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }

    @Override
    public void findViews() {
        super.findViews();
        firstImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image1);
        secondImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image2);
        thirdImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image3);
        titleView = (TextView) findView(R.id.tab_feed__item_img_multi_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_multi_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_multi_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_multi_ad_right);
    }

    @Override
    public void bind(final int pos) {
        super.bind(pos);
        feedItem.onAction(tab, this);
    }
}
