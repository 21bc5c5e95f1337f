/*
 * Shows a tappable refresh row with no views of its own. A click calls onRewardCompleted on the
 * page and logs a refresh click event. With no page given, a click does nothing and nothing is
 * logged.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.view.RecyclerView;

public class RefreshVH extends RecyclerView.RecyclerViewHolder {

    private TabBase tab;

    public RefreshVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void bind(int position) {

    }

    @Override
    public void onItemClick(int position, int layoutId) {
        if (tab != null) {
            tab.onRewardCompleted();
            EventLogger.logClick("新闻赚钱页","刷新");
        }
    }
}
