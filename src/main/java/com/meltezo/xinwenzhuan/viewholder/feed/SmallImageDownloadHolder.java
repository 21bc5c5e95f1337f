package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

/**
 * Small-image FeedAdItem row with the download status views. It binds like SmallImageAdHolder.
 */
public class SmallImageDownloadHolder extends SmallImageAdHolder {
    public SmallImageDownloadHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }
}
