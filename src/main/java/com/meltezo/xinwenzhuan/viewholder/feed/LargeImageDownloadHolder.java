package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

/**
 * Large-image FeedAdItem row whose layout carries the download status and progress views. It
 * binds like LargeImageAdHolder; FeedAdItem tells the two apart to hide the tag on credit ads.
 */
public class LargeImageDownloadHolder extends LargeImageAdHolder {
    public LargeImageDownloadHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }
}
