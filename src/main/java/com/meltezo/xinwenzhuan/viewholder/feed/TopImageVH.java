/*
 * Shows an ad as a single top image. bind lets the AdItem at the position fill the holder. A row
 * click, after the base handling, passes the page, the row view and the four recorded touch points
 * to the ad's handleClick.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class TopImageVH extends FeedRecyclerHolder {

    private TabBase tab;

    public TopImageVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();
        // Only the image view is mapped from this layout; the other shared fields are left to the
        // base findViews.
        adIcon = (ImageView) findView(R.id.home_news_item_top_image);
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        super.onItemClick(position, layoutId);
        ((AdItem)getItem(position)).handleClick(tab, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        ((AdItem)getItem(position)).onBind(tab, this);
    }

}
