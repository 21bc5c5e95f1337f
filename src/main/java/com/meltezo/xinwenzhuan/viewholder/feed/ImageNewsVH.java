/*
 * Shows a news item with a single image and routes its clicks. findViews maps this layout's ids
 * onto the shared fields of BaseFeedViewHolder so the news item can fill them in onBind. A click
 * on the row opens the detail page and recolors the title as read. A click on the dislike icon
 * opens the dislike dialog anchored to that icon.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class ImageNewsVH extends BaseFeedViewHolder {

    public ImageView imageView; // 图片
    public ImageView videoIcon;

    public ImageNewsVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();
        imageView = (ImageView) findView(R.id.tab_feed_item_img_image);
        contentText = (TextView) findView(R.id.tab_feed_item_img_title);
        titleText = (TextView) findView(R.id.tab_feed_item_img_credit);
        sourceText = (TextView) findView(R.id.tab_feed_item_img_source);
        thumbImage = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        videoIcon = (ImageView) findView(R.id.tab_feed_item_img_video);
        iconImage = (ImageView) findView(R.id.tab_feed_item_img_dont_like);
        timeText = (TextView) findView(R.id.tab_feed_item_img_time);
        creditText = (TextView) findView(R.id.tab_feed_item_img_comments);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // When no news item is set after the base bind, the row is collapsed to zero height
        // instead of being filled, and the dislike icon gets no listener.
        if (newsItem == null) {
            ViewUtils.setHeight(itemView, 0);
        } else {
            newsItem.onBind(tab, this);
            iconImage.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        super.onItemClick(position, layoutId);
        // The item is read again from the adapter at the clicked position rather than taken from
        // bind, because the holder may since have been bound to another position.
        newsItem = (FeedNewsItem) getItem(position);
        newsItem.openDetail(tab);
        contentText.setTextColor(tab.color(R.color.text_sx));
    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {
        switch (view.getId()) {
            case R.id.tab_feed_item_img_dont_like:// dislike
                tab.showDislikeDialog((FeedNewsItem) getItem(position), view);
                break;
            default:
                break;
        }
    }

}
