/*
 * Shows a text-only news item with no image. bind reads the FeedNewsItem at the position, makes
 * the row clickable and passes the holder to bindTextOnly, which fills the text views found in
 * findViews. A row click opens the item's detail page and recolors the title as read. A click on
 * the dislike icon opens the dislike dialog for the item at that position.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.xubai.taojinhao.R;

public class TextNewsVH extends BaseFeedViewHolder {


    public TextNewsVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();
        contentText = (TextView) findView(R.id.tab_feed_item_title);
        titleText = (TextView) findView(R.id.tab_feed_item_credit);
        sourceText = (TextView) findView(R.id.tab_feed_item_source);
        iconImage = (ImageView) findView(R.id.tab_feed_item_dont_like);
        timeText = (TextView) findView(R.id.tab_feed_item_time);
        creditText = (TextView) findView(R.id.tab_feed_item_comments);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // The cast requires the item at this position to be a FeedNewsItem; the field is set again
        // from the clicked position in onItemClick.
        newsItem = (FeedNewsItem) getItem(position);
        itemView.setOnClickListener(this);
        newsItem.bindTextOnly(tab,this);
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
            case R.id.tab_feed_item_dont_like:
                tab.showDislikeDialog((FeedNewsItem) getItem(position), view);
                break;
            default:
                break;
        }
    }
}
