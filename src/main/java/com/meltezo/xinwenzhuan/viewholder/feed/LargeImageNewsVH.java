/*
 * Shows a news item with one large image, plus a view count and video overlay views. bind reads
 * the FeedNewsItem at the position, makes the whole row clickable and hands the holder to
 * onExpose, which fills the views found in findViews. A row click opens the item's detail page and
 * recolors the title as read. A click on the dislike icon, wired in bind, opens the dislike dialog
 * on the page, anchored to that icon.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class LargeImageNewsVH extends BaseFeedViewHolder {

    /**
     * Public so that code handed this holder, such as onExpose, can reach these views.
     */
    public PercentImageView largeImage;
    public TextView viewTimes;
    public View videoLayout;
    public TextView videoPlayTime;

    public LargeImageNewsVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();
        viewTimes = (TextView) findView(R.id.view_times);
        largeImage = (PercentImageView) findView(R.id.tab_feed__item_img_large_image);
        contentText = (TextView) findView(R.id.tab_feed__item_img_large_title);
        videoLayout = findView(R.id.tab_news_item_img_video);
        videoPlayTime = (TextView) findView(R.id.tab_news_item_img_video_play_time);
        titleText = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        sourceText = (TextView) findView(R.id.tab_feed_item_img_large_source);
        thumbImage = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        iconImage = (ImageView) findView(R.id.tab_feed_item_img_large_dont_like);
        timeText = (TextView) findView(R.id.tab_feed_item_img_large_time);
        creditText = (TextView) findView(R.id.tab_feed_item_img_large_comments);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // The cast requires the item at this position to be a FeedNewsItem.
        newsItem = (FeedNewsItem) getItem(position);
        itemView.setOnClickListener(this);
        newsItem.onExpose(tab,this);
        iconImage.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        super.onItemClick(position, layoutId);
        newsItem = (FeedNewsItem) getItem(position);
        newsItem.openDetail(tab);
        contentText.setTextColor(tab.color(R.color.text_sx));
    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {
        switch (view.getId()) {
            case R.id.tab_feed_item_img_large_dont_like:// dislike
                // The item is looked up by the click's position, not taken from the field set in
                // bind.
                tab.showDislikeDialog((FeedNewsItem) getItem(position), view);
                break;
            default:
                break;
        }
    }
}
