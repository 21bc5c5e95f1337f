/*
 * Shows a Toutiao draw-feed video ad as an item of the mini-video detail page. load sets the app
 * id and polls ToutiaoAdManager for the ad. bindVideo fills a MiniVideoAdViewHolder, moves the
 * ad's own view into the holder, and registers listeners for playback, download progress and
 * interaction. show and hide drive the action button like BaiduVideoAd does. downloadStatus and
 * inProgress are shared by the download listener and show's delayed runnable: the runnable applies
 * the latest status when it fires, and while it is pending a paused download does not override the
 * button.
 */
package com.meltezo.xinwenzhuan.model.feed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.view.VideoADButton;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoAdViewHolder;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoVideoAd extends AbstractFeedAd<TTDrawFeedAd> {

    private VideoADButton adButton;

    // 小视频专用 下载状态
    private int downloadStatus = 3;

    /**
     * True from show until the delayed runnable fires. hide cancels the runnable without clearing
     * the flag, so paused downloads stay off the button until a later show completes.
     * downloadStatus starts at 3, the same value that a failed download sets.
     */
    private boolean inProgress = false;

    // 下载监听
    private TTAppDownloadListener downloadListener;

    // 关闭事件只上报一次
    private boolean closeReported;

    public ToutiaoVideoAd(VmAdInfo.ADInfo adInfo, int position, int playIndex, MiniVideoDetail fragment) {
        super(position, playIndex, fragment);
        this.adInfo = adInfo;
    }

    // 异步广告请求
    @Override
    public void load() {
        // There is no in-flight guard here, so every load call made before the ad arrives starts
        // another poll.
        if (!hasAd() && hasAdInfo()) {
            ToutiaoAdManager.setAppId(adInfo.ext.appId);
            ToutiaoAdManager.pollDrawFeedAd(adInfo.ext.posId, new ToutiaoAdManager.DrawAdListener() {
                @Override
                public void onDrawAdReady(TTDrawFeedAd response) {
                    ad = response;
                    notifyLoaded();
                }

                @Override
                public boolean shouldKeepDrawAd(TTDrawFeedAd response) {
                    ad = response;
                    notifyLoaded();
                    return false;
                }
            });
        }
    }

    @Override
    public void show() {
        // adButton is set only in bindVideo, so show does nothing for unbound items.
        if (ad != null && adButton != null) {
            // 考虑到有可能关闭再显示

            if (ad.getInteractionType() == 4) {
                // Interaction type 4 is the only one that gets a download listener in bindVideo.
                adButton.setStatus(1);
            } else {
                adButton.setStatus(0);
            }

            // Attaches the listener built during bindVideo to the ad again on every show.
            if (downloadListener != null) {
                ad.setDownloadListener(downloadListener);
            }


            inProgress = true;
            if (handler == null) handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adButton != null) {
                        // Type 4 shows the latest download status; for example, a download paused
                        // during the delay leaves it at 4. Type 5 shows 7, and every other type
                        // shows 2.
                        switch (ad.getInteractionType()) {
                            case 4:
                                adButton.setStatus(downloadStatus);
                                break;
                            case 5:
                                adButton.setStatus(7);
                                break;
                            default:
                                adButton.setStatus(2);
                        }

                        adButton.highlight();
                        inProgress = false;
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void hide() {
        if (ad != null && adButton != null) {
            // 恢复按钮初始样式
            if (ad.getInteractionType() == 4) {
                adButton.setStatus(1);
            } else {
                adButton.setStatus(0);
            }

            // Dropping all pending runnables stops a hidden item from being highlighted later.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private boolean hasAdInfo() {
        return adInfo != null && adInfo.ext != null;
    }

    @Override
    public int getType() {
        return 102;
    }

    @Override
    public String getAdSlotId() {
        return null;
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    public <V extends RecyclerView.RecyclerViewHolder> void bindVideo(MiniVideoDetail mActivity, V holder) {
        // Returns early when the host is gone or the ad has not loaded, so every ad access below
        // is safe from null.
        if (mActivity == null || mActivity.getHostActivity() == null || ad == null) return;

        final MiniVideoAdViewHolder vh = (MiniVideoAdViewHolder) holder;
        vh.title.setText(ad.getTitle());
        vh.description.setText(ad.getDescription());
        vh.adCoin.setImageResource(R.mipmap.ad_icon_tt_video);
        vh.actionButton.setVisibility(View.VISIBLE);
        // Every bind starts at status 0, even for download ads; show sets the matching status
        // later.
        vh.actionButton.setStatus(0);
        vh.avatarShadow.setVisibility(View.VISIBLE);
        if (NewsFeedCache.getInstance().getMode() == 2)
            vh.share.setVisibility(View.INVISIBLE);

        // Start of play logs "play", while both pause and resume log a video click with the posId.
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                EventLogger.logSmallVideoAd("play", adInfo.id, "头条竖屏视频");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                EventLogger.logAdVideoClick(adInfo.ext.posId);
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                EventLogger.logAdVideoClick(adInfo.ext.posId);
            }
        });

        if (ad.getInteractionType() == 4) {
            downloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // The zero check avoids dividing by zero. The multiplication is done in long
                    // before the cast, so large files do not overflow; for example, 512 of 2048
                    // bytes gives 25.
                    if (totalBytes <= 0L) {
                        vh.actionButton.setProgress(0);
                    } else {
                        vh.actionButton.setProgress((int) (currBytes * 100 / totalBytes));
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    // The paused status is stored at once but shown only if show's delayed restyle
                    // is not pending.
                    vh.actionButton.setStartDownLoad(false);

                    downloadStatus = 4;
                    if (!inProgress) {
                        vh.actionButton.setStatus(4);
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    // Failed, finished and installed only store a status, which appears the next
                    // time show's runnable fires.
                    downloadStatus = 3;
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    downloadStatus = 5;
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    downloadStatus = 6;
                }
            };

            ad.setDownloadListener(downloadListener);
        }
        setAvatar(vh.avatar);
        adButton = vh.actionButton;

        // The SDK uses the host activity when it downloads the app.
        ad.setActivityForDownloadApp(mActivity.getHostActivity());
        // Lets the SDK interrupt video playback when its interactions need to.
        ad.setCanInterruptVideoPlay(true);

        // 绑定广告信息
        ViewGroup parent = (ViewGroup) ad.getAdView().getParent();
        // The ad view may still sit in a previous holder. Android's addView throws if the child
        // already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeAllViews();
        }

        vh.adContainer.removeAllViews();
        vh.adContainer.addView(ad.getAdView());

        //设置广告互动监听
        registerInteraction(mActivity, vh, ad);

    }

    //设置广告互动监听
    private void registerInteraction(MiniVideoDetail mActivity, final MiniVideoAdViewHolder vh, TTDrawFeedAd ad) {
        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        // actionButton is registered as an ordinary click view, and adInfo as the creative view
        // that triggers the ad's action.
        clickViewList.add(vh.actionButton);

        //触发创意广告的view，（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(vh.adInfo);

        // Exposure is reported when the SDK calls onAdShow, not at bind time, and reportExposure
        // keeps it to once per item.
        ad.registerViewForInteraction(vh.adContainer, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                reportClick("头条竖版视频");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                reportClick("头条竖版视频");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                reportExposure("头条竖版视频");
            }
        });
    }

    public void close() {
        // closeReported keeps the close event to a single report for each item.
        if (!closeReported) {
            closeReported = true;
            reportEvent("close", "");

        }

    }


}
