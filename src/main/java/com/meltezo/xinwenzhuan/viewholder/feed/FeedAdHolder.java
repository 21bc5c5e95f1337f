package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Base of the FeedAdItem rows. It adds the ad tag view to the download status handling of
 * DownloadFeedVH; the image holders below look up their own title, credit and icon views.
 */
public abstract class FeedAdHolder extends DownloadFeedVH {

    public TextView tagView;

    FeedAdHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        tagView = (TextView) findView(R.id.ad_label);
    }
}
