/*
 * Shows a fixed menu of four recipe shortcuts with no per-item data, so bind does nothing. Each
 * shortcut sends its click to onChildClick, which picks a category page by view id and logs a
 * click event tagged with the page id and the shortcut's task name. It then opens that page in an
 * in-app browser on the owning tab.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.BrowserNative;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class FoodMenuVH extends RecyclerView.RecyclerViewHolder {

    private TabBase tab;

    public FoodMenuVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        // The holder itself is the listener, so each click reaches onChildClick along with the
        // clicked view.
        findView(R.id.food_1).setOnClickListener(this);
        findView(R.id.food_2).setOnClickListener(this);
        findView(R.id.food_3).setOnClickListener(this);
        findView(R.id.food_4).setOnClickListener(this);
    }

    @Override
    public void bind(final int position) {

    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {

        // Starts as the first category page, so an id outside the four cases still opens a page,
        // but without a logged event.
        String targetUrl = "http://taom.yuyuemama.com/category/";
        switch (view.getId()) {
            case R.id.food_1:
                targetUrl = "http://taom.yuyuemama.com/category/";
                EventLogger.clickBuilder("新闻赚钱页", tab.pageId)
                            .putString("task_id", "菜谱分类").report();
                break;
            case R.id.food_2:
                targetUrl = "http://taom.yuyuemama.com/ingredient/";
                EventLogger.clickBuilder("新闻赚钱页", tab.pageId)
                            .putString("task_id", "食材大全").report();
                break;
            case R.id.food_3:
                targetUrl = "http://taom.yuyuemama.com/recipelist/popular/";
                EventLogger.clickBuilder("新闻赚钱页", tab.pageId)
                            .putString("task_id", "人气菜肴").report();
                break;
            case R.id.food_4:
                targetUrl = "http://taom.yuyuemama.com/article/";
                EventLogger.clickBuilder("新闻赚钱页", tab.pageId)
                            .putString("task_id", "食疗养生").report();
                break;
            default:
                break;
        }

        // Runs for every click, after the event for the matched shortcut has been reported.
        BrowserNative browser = BrowserNative.newInstance(targetUrl);
        tab.open(browser);
    }
}
