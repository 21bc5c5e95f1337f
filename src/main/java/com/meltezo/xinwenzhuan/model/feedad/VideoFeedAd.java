/*
 * Feed ad item that plays an ad video inline in one of two holders and opens a full player on
 * click, or, without a video URL, requests a replacement ad by id. onBindTop and onBindBottom keep
 * the bound VideoFeedVH and VideoVH in fields. The touch listener records tap positions into those
 * holders, playerClickListener turns a player click into onItemClick with those points, and the
 * progress listener feeds playback to the ad's play reports. isBaiduApi pairs the download player
 * with the bottom holder and the plain player with the top one. A failed replacement request
 * refills the item through refreshFromPool, and pauseVideos, stopVideos and onAttached act on
 * whichever holders are held.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.player.base.listener.OnProgressChangeListener;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.AdApiVideoPlayer;
import com.meltezo.xinwenzhuan.controller.ad.AdApiVideoPlayerDownload;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoFeedVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoVH;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.controller.ControllerState;
import com.xubai.taojinhao.R;

import java.util.ArrayList;

public class VideoFeedAd extends DownloadAd {

    /**
     * Last holder passed to onBindBottom, null until then. Player clicks for Baidu API ads read
     * their click points from it.
     */
    private VideoVH downloadHolder;

    /**
     * Last holder passed to onBindTop. Non-Baidu clicks use it, as do touches that are not on the
     * bottom holder's video view.
     */
    private VideoFeedVH videoHolder;

    /**
     * Progress is used as a percentage of ext.duration and is multiplied before dividing. For
     * example, a duration of 30 at progress 50 reports 30 * 50 / 100 = 15 to every play report.
     */
    private OnProgressChangeListener progressListener = new OnProgressChangeListener() {
        @Override
        public void onProgressChanged(int progress, int bufferedProgress, int duration) {
            // Nothing is reported without an ext object or when the ad has no play reports.
            if (adInfo.ext != null
                    && !ListUtil.isEmpty(adInfo.ext.videoPlayReports)) {
                for (VmAdInfo.ADExt.VideoPlayReport report : adInfo.ext.videoPlayReports) {
                    report.reportPlayProgress(adInfo.ext.duration * progress/100);
                }
            }
        }
    };


    public VideoFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold,
                       boolean enabled, final TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
        slotId = 6;
    }

    @Override
    public int getTypeId() {
        // Besides returning the type, a video ad re-attaches the click and progress listeners to
        // the controller of each held holder every time the type is asked for.
        if (isDirectDownload()) {
            if (videoHolder != null) {
                videoHolder.videoView.getVideoController()
                        .setPlayerClickListener(playerClickListener);
                videoHolder.videoView.getVideoController().setOnProgressChangeListener(progressListener);
            }
            if (downloadHolder != null) {
                downloadHolder.videoView.getVideoController()
                        .setPlayerClickListener(playerClickListener);
                downloadHolder.videoView.getVideoController().setOnProgressChangeListener(progressListener);
            }
            // Type 30001 is returned for Baidu API ads and 30000 for other video ads. Without a
            // video URL the type is 101, as in ImageFeedAd.
            return adInfo.isBaiduApi() ? 30001 : 30000;
        } else return 101;

    }

    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        if (!handleClick(tab, view, points)) {
            if (isDirectDownload()) {
                // The inline video is released before the full player opens. For Baidu API ads the
                // download player's result triggers refreshStatus when it returns.
                if (adInfo.isBaiduApi()) {
                    downloadHolder.videoView.release();
                    tab.open(AdApiVideoPlayerDownload
                            .newInstance(this)
                            .setListener(new ActionCallback() {
                                @Override
                                public void call() {
                                    tab.onCreditGranted(VideoFeedAd.this);
                                }
                            })
                            .setResultListener(new ControllerState.ResultListener() {
                                @Override
                                public void onResult(ControllerState.ResultHolder result) {
                                    refreshStatus();
                                }
                            }));
                } else {
                    videoHolder.videoView.release();
                    tab.open(AdApiVideoPlayer
                            .newInstance(this)
                            .setListener(new ActionCallback() {
                                @Override
                                public void call() {
                                    tab.onCreditGranted(VideoFeedAd.this);
                                }
                            }));
                }
                // Click reporting to the API and to the tracking URLs happens only here, for video
                // ads that handleClick did not already handle.
                AdApi.getInstance().reportAdClick(adInfo.id);
                AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
                reportEvent("click");
            }
        }
    }

    @Override
    public void onAdClick(TabBase tab, View view, Point[] points) {
        // Unlike onItemClick, this path skips handleClick, runs performAction and reports an app
        // event for the action type.
        performAction(tab, true);
        AdApi.getInstance().reportAdClick(adInfo.id);
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        reportAppEvent(getActionType());
    }

    @Override
    protected void setupAdView() {
        final TabBase tab = tabRef.get();
        // The request is skipped when tabRef yields no tab. Otherwise it is tied to the tab's
        // lifecycle.
        if (!isDirectDownload() && tab != null) {
            // 请求2-33号广告
            ArrayList<String> list = new ArrayList<>(1);
            list.add(adInfo.id);
            EventLogger.logAdReason("request", adInfo.id, "feed", "2-33", "");
            AdApi.getInstance().get3rdAdInfo(list)
                    .subscribe(new ResponseSubscriber(tab.lifecycle) {
                        @Override
                        public void onSuccess(Object o) {
                            handleAd3rd((VmAd3rd) o);
                        }

                        public void handleAd3rd(VmAd3rd o) {
                            if (ListUtil.isNotEmpty(o.adInfo)) {
                                VmAdInfo.ADInfo ad = o.adInfo.get(0);
                                if (hasAdExt() && ad.ext != null) {
                                    ad.ext.adIcon = adInfo.ext.adIcon;
                                    ad.ext.adTag = adInfo.ext.adTag;
                                    ad.ext.showCtaButton = adInfo.ext.showCtaButton;
                                }
                                adInfo = ad;
                                notifyTab();
                            } else {
                                // With no ad in the answer, the item refills from the pool instead
                                // of a default ad. The tab is notified on every outcome.
                                refreshFromPool();
                                notifyTab();
                            }
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            refreshFromPool();
                            notifyTab();
                        }
                    });
        }
    }

    @Override
    public <V> void onBindTop(TabBase tab, V holder) {
        if (isDirectDownload()) {
            // The holder is stored first, because the touch and click listeners, pauseVideos and
            // stopVideos all act on the stored field.
            videoHolder = (VideoFeedVH) holder;
            videoHolder.videoView.getVideoController().setPlayerClickListener(playerClickListener); // the holder bound now, not only the one getTypeId saw
            videoHolder.titleView.setText(adInfo.ext.title);
            videoHolder.videoView.setUrl(adInfo.ext.videoUrl);
            if (ListUtil.isNotEmpty(adInfo.ext.imgUrl)) {
                videoHolder.videoView.setThumb(adInfo.ext.imgUrl.get(0));
            }
            // The top holder shows the view credit icon, while the bottom holder shows the
            // download icon.
            bindCreditIcon(videoHolder, R.mipmap.credit_icon_view);
            updateButton(downloadHolder);
            onBind(tab, videoHolder);
            reportExposure(videoHolder.itemView);
            videoHolder.videoView.setOnTouchListener(touchListener);
        }
    }

    @Override
    public <V> void onBindBottom(TabBase tab, V holder) {
        if (isDirectDownload()) {
            downloadHolder = (VideoVH) holder;
            downloadHolder.videoView.getVideoController().setPlayerClickListener(playerClickListener);
            downloadHolder.titleView.setText(adInfo.ext.title);
            downloadHolder.videoView.setUrl(adInfo.ext.videoUrl);
            if (ListUtil.isNotEmpty(adInfo.ext.imgUrl)) {
                downloadHolder.videoView.setThumb(adInfo.ext.imgUrl.get(0));
            }
            bindCreditIcon(downloadHolder, R.mipmap.credit_icon_down);
            // Only the bottom holder shows the ad source.
            bindAdSource((FeedRecyclerHolder) downloadHolder);
            onBind(tab, downloadHolder);
            reportExposure(downloadHolder.itemView);
            downloadHolder.videoView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Called when the row comes into view: the exposure of the holder bound last is reported,
     * once, like reportExposure everywhere.
     */
    public void onAttached() {
        if (videoHolder != null) {
            reportExposure(videoHolder.itemView);
        } else if (downloadHolder != null) {
            reportExposure(downloadHolder.itemView);
        }
    }

    /**
     * Pausing needs the channel's video play flag, whereas stopVideos stops the underlying video
     * views regardless of it.
     */
    public void pauseVideos() {
        if (videoHolder != null && ChannelConstants.videoPlayEnabled) {
            videoHolder.videoView.pause();
        }
        if (downloadHolder != null && ChannelConstants.videoPlayEnabled) {
            downloadHolder.videoView.pause();
        }
    }

    public void stopVideos() {
        if (videoHolder != null) {
            videoHolder.videoView.getVideoView().stop();
        }
        if (downloadHolder != null) {
            downloadHolder.videoView.getVideoView().stop();
        }
    }

    /**
     * Records down and up positions, both local and raw, which playerClickListener passes on as click
     * points. Returning false leaves the event to the view's own handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A touch on the bottom holder's video view records into its points. Any other touch
            // records into the top holder if one is bound.
            if (downloadHolder != null && view == downloadHolder.videoView) {
                recordTouch(event, downloadHolder.pointDown, downloadHolder.pointUp,
                        downloadHolder.rawPointDown, downloadHolder.rawPointUp);
            } else if (videoHolder != null) {
                recordTouch(event, videoHolder.pointDown, videoHolder.pointUp,
                        videoHolder.rawPointDown, videoHolder.rawPointUp);
            }
            return false;
        }
    };

    /**
     * ACTION_DOWN fills the down points and ACTION_UP the up points. Local coordinates come from
     * getX and getY and screen coordinates from getRawX and getRawY, both cast to int. Other
     * actions, such as moves, change nothing, so a later click sees the last down and up.
     */
    private static void recordTouch(MotionEvent event, Point down, Point up, Point rawDown, Point rawUp) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            down.x = (int) event.getX();
            down.y = (int) event.getY();
            rawDown.x = (int) event.getRawX();
            rawDown.y = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            up.x = (int) event.getX();
            up.y = (int) event.getY();
            rawUp.x = (int) event.getRawX();
            rawUp.y = (int) event.getRawY();
        }
    }

    /**
     * Each path from onClickEventEnter reaches onClickEventEnd, including the early return when no
     * tab is held. The points go in the order down, up, raw down, raw up, taken from the holder
     * that matches the player onItemClick opens.
     */
    private View.OnClickListener playerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, VideoFeedAd.class);
            TabBase tab = tabRef.get();
            if (tab == null) {
                CrashTrail.getInstance().onClickEventEnd(v, VideoFeedAd.class);
                return;
            }
            if (isDirectDownload()) {
                if (adInfo.isBaiduApi()) {
                    onItemClick(tab, downloadHolder.itemView, new Point[]{
                            downloadHolder.pointDown, downloadHolder.pointUp,
                            downloadHolder.rawPointDown, downloadHolder.rawPointUp});
                } else {
                    onItemClick(tab, videoHolder.itemView, new Point[]{
                            videoHolder.pointDown, videoHolder.pointUp,
                            videoHolder.rawPointDown, videoHolder.rawPointUp});
                }
            }
            CrashTrail.getInstance().onClickEventEnd(v, VideoFeedAd.class);
        }
    };

    @Override
    public <V> void onBind(TabBase tab, V holder) {
        // Runs from both bind methods after the video view is filled. A loaded fallback ad gets
        // the large card; otherwise the item view is only shown.
        final FeedRecyclerHolder h = (FeedRecyclerHolder) holder;
        if (isFallbackLoaded()) {
            bindLargeCard(tab, holder);
        } else showItemView(h);
    }

    /**
     * This item fills its holders only through onBindTop and onBindBottom, so expose and action
     * binding do nothing.
     */
    @Override
    public <V> void onExpose(TabBase tab, V holder) {

    }

    @Override
    public <V> void onAction(TabBase tab, V holder) {

    }

    @Override
    public boolean isDirectDownload() {
        // Same test as ImageFeedAd: the ad needs an ext object with a video URL.
        return hasAdExt() && adInfo.ext.hasVideoUrl();
    }

}
