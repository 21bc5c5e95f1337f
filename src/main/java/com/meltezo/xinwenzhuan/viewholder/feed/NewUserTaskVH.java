/*
 * Shows the new-user task card, backed by a NewUserRemindAd. bind hands the holder to the ad to
 * fill the image, title and button. A row click asks the ad to show its guide, then calls
 * releaseArticleHolders on the feed page.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.TabFeed;
import com.meltezo.xinwenzhuan.model.feedad.NewUserRemindAd;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class NewUserTaskVH extends RecyclerView.RecyclerViewHolder {

    private TabFeed tabFeed;

    public ImageView taskImage;
    public TextView taskTitle;
    public TextView taskButton;

    public NewUserTaskVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        // The cast means this holder can only be created with a TabFeed page; any other TabBase
        // throws here.
        tabFeed = (TabFeed) tab;
    }

    @Override
    public void findViews() {
        taskImage = (ImageView) findView(R.id.new_user_task_image);
        taskTitle = (TextView) findView(R.id.new_user_task_title);
        taskButton = (TextView) findView(R.id.new_user_task_btn);
    }

    @Override
    public void bind(final int position) {
        ((NewUserRemindAd) getItem(position)).onBind(tabFeed, this);
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        ((NewUserRemindAd) getItem(position)).showGuide(tabFeed);
        tabFeed.releaseArticleHolders();
    }
}
