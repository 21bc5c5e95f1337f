/*
 * Lists the bottom tabs, each with a numeric id, a label and an icon selector resource; TabConfig
 * picks their order and may replace labels from the remote config.
 */
package com.meltezo.xinwenzhuan.model;

import com.xubai.taojinhao.R;

public enum MainTab {

    NEWS(1, "新闻", R.drawable.home_tab_news_selector),
    MINI_VIDEO(3, "小视频", R.drawable.home_tab_mini_video_selector),
    MASTER(4, "邀请赚钱", R.drawable.home_tab_master_selector),
    STOCK(5, "分红", R.drawable.home_tab_stock_selector),
    VIDEO(6, "视频", R.drawable.home_tab_video_selector),
    TASK(7, "任务大厅", R.drawable.home_tab_task_selector),
    ME(8, "我的钱包", R.drawable.home_tab_me_selector);

    private int id;
    private String text;
    private int iconRes;

    MainTab(int id, String text, int iconRes) {
        this.id = id;
        this.text = text;
        this.iconRes = iconRes;
    }

    /**
     * Replaces the label on the shared constant itself and returns that constant, so every user of
     * the tab sees the new text.
     */
    public MainTab withText(String text) {
        this.text = text;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
