/*
 * Shows a feed row for a downloadable ad and forwards its touches to the ad model. bind registers
 * the holder with the ad as its refresh callback, so the ad can ask the adapter to redraw this
 * row, and makes the status label clickable. A click on the whole row goes to the ad's item click
 * and a click on the status label goes to its ad click, both with the touch points kept by the
 * base holder. Subclasses call super.findViews first so the status and progress views are found.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.model.feedad.DownloadAd;
import com.xubai.taojinhao.R;

public class DownloadFeedVH extends FeedRecyclerHolder implements RefreshCallback {

    public TextView downloadStatusView;
    public ProgressBar downloadProgress;

    /**
     * Page that owns the feed; it is handed to the ad on every click.
     */
    protected TabBase tab;

    DownloadFeedVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();

        this.downloadStatusView = (TextView) findView(R.id.download_status);
        this.downloadProgress = (ProgressBar) findView(R.id.download_progress);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // Only DownloadAd items get the callback, so other item types bound here are shown without
        // refresh support.
        if (feedItem instanceof DownloadAd) {
            ((DownloadAd) feedItem).setRefreshCallback(this);
        }
        if (downloadStatusView != null) {
            downloadStatusView.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        ((DownloadAd)getItem(position)).onItemClick(tab, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }

    /**
     * The bound DownloadAd calls this when its state changed (a reward was granted): the row is
     * drawn again.
     */
    @Override
    public void onRefresh() {
        getAdapter().notifyItemChanged(getAdapterPosition());
    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {
        switch (view.getId()) {
            case R.id.download_status:
                ((DownloadAd)getItem(position)).onAdClick(tab, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
                break;
        }
    }
}
