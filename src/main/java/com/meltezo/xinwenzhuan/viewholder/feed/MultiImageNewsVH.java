/*
 * Shows a news item with three images and is the base of the image-count row. bind reads the
 * FeedNewsItem at the position, makes the row clickable and passes the holder to onAction, which
 * fills the three images and the text views found in findViews. A row click opens the detail page
 * and recolors the title as read. A click on the dislike icon opens the dislike dialog for that
 * item.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.xubai.taojinhao.R;

public class MultiImageNewsVH extends BaseFeedViewHolder {

    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;

    public MultiImageNewsVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        // Called first so the base views are found before this layout's ids are assigned to the
        // shared fields.
        super.findViews();
        imageView1 = (ImageView) findView(R.id.tab_feed__item_img_multi_image1);
        imageView2 = (ImageView) findView(R.id.tab_feed__item_img_multi_image2);
        imageView3 = (ImageView) findView(R.id.tab_feed__item_img_multi_image3);
        contentText = (TextView) findView(R.id.tab_feed__item_img_multi_title);
        titleText = (TextView) findView(R.id.tab_feed__item_img_multi_credit);
        thumbImage = (ImageView) findView(R.id.tab_feed_item_img_multi_ad);
        sourceText = (TextView) findView(R.id.tab_feed_item_img_multi_source);
        iconImage = (ImageView) findView(R.id.tab_feed_item_img_multi_dont_like);
        timeText = (TextView) findView(R.id.tab_feed_item_img_multi_time);
        creditText = (TextView) findView(R.id.tab_feed_item_img_multi_comments);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        newsItem = (FeedNewsItem) getItem(position);
        itemView.setOnClickListener(this);
        newsItem.onAction(tab,this);
        iconImage.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        super.onItemClick(position, layoutId);
        // Uses a local variable, so newsItem keeps whatever bind last stored.
        FeedNewsItem item = (FeedNewsItem) getItem(position);
        item.openDetail(tab);
        contentText.setTextColor(tab.color(R.color.text_sx));
    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {
        switch (view.getId()) {
            case R.id.tab_feed_item_img_multi_dont_like:
                // Only the dislike icon is handled; any other child click is ignored.
                tab.showDislikeDialog((FeedNewsItem) getItem(position), view);
                break;
            default:
                break;
        }
    }

}
