/*
 * Configures the video screen as a home tab by fixing its page and channel ids and hiding the
 * inherited title view.
 */
package com.meltezo.xinwenzhuan.controller;


import com.galriria.base.helper.ViewUtils;

public class TabVideo extends HomeVideo2 {

    public static TabVideo newInstance(HomeFeeds feeds) {
        TabVideo tab = new TabVideo().initArguments();
        tab.feeds = feeds;
        tab.pageId = "视频";
        tab.channelId = "video";
        return tab;
    }

    @Override
    public void initView() {
        super.initView();
        ViewUtils.hide(titleView);
    }
}
