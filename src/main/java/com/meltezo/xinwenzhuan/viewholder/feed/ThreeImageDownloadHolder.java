package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

/**
 * Three-image FeedAdItem row with the download status views. It binds like ThreeImageAdHolder.
 */
public class ThreeImageDownloadHolder extends ThreeImageAdHolder {
    public ThreeImageDownloadHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }
}
