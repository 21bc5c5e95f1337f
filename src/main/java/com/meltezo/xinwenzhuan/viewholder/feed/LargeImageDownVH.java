package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Large-image download ad row (view type 10002). It keeps the parent's download status and
 * progress handling and binds through onExpose, like the other large-image rows.
 */
public class LargeImageDownVH extends DownloadFeedVH {

    public ImageView largeImage;

    public LargeImageDownVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        largeImage = (ImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        feedItem.onExpose(tab, this);
    }
}
