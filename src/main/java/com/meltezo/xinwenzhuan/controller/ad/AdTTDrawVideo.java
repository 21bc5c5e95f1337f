/*
 * Shows one Toutiao draw-feed video ad in a full-screen fragment, using the ad passed to
 * newInstance or, if none was passed, one polled through ToutiaoAdManager. bindAd fills the info
 * overlay, sets up the action button, attaches the ad view and logs every ad event under an adType
 * and scene chosen from displayType. Several delayed handlers (20 s after initView, 15 s after
 * each play start, 20 s after a click) call autoClose, which reveals the close view and sets
 * closeTriggered. The callbacks share the closeTriggered, videoError and canShowTimer flags. The
 * listener fires from autoClose for displayType 1 and 2, and from close for displayType 0.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.view.VideoADButton;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdTTDrawVideo extends BaseFragment {


    private ImageView closeView;
    private TTDrawFeedAd drawAd;
    private RelativeLayout infoLayout;
    private FrameLayout adContainer;
    private TextView titleView, descView;
    private VideoADButton actionButton;
    private ImageView coinIcon, avatarView;

    private TTAppDownloadListener downloadListener;
    private VmConf.VideoReward videoReward;
    private String adType, scene;
    private int displayType;
    /**
     * closeTriggered marks that autoClose has run, videoError lets a playback error make the next
     * autoClose call do nothing, and canShowTimer stops the 3 s button update once a download
     * finishes or the app installs.
     */
    private boolean closeTriggered = false, canShowTimer = true, videoError = false;
    /**
     * Each flag makes its matching download, finish or install event log at most once per
     * fragment, even though the SDK may call these callbacks repeatedly.
     */
    private boolean downloadReported = false, downloadFinishReported = false, installReported = false;
    private ActionCallback listener;

    /**
     * Fields are set directly on the new instance. A null drawFeedAd makes initView load an ad
     * instead. Only displayType 0, 1 and 2 set adType and scene in bindAd; any other value leaves
     * both null in the logs.
     */
    public static AdTTDrawVideo newInstance(VmConf.VideoReward videoReward, TTDrawFeedAd drawFeedAd, int displayType) {
        AdTTDrawVideo controller = new AdTTDrawVideo();
        controller.videoReward = videoReward;
        controller.drawAd = drawFeedAd;
        controller.displayType = displayType;
        controller.initArguments();
        return controller;
    }

    public AdTTDrawVideo setListener(ActionCallback callback) {
        this.listener = callback;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_tt_draw_video;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled, so the screen is left through the
        // close view rather than the back key.
        return true;
    }

    @Override
    public void initView() {


        adContainer = (FrameLayout) findView(R.id.ad_container);
        titleView = (TextView) findView(R.id.mini_video_detail_title);
        descView = (TextView) findView(R.id.mini_video_detail_des);
        actionButton = (VideoADButton) findView(R.id.mini_video_detail_button);
        coinIcon = (ImageView) findView(R.id.mini_video_detail_ad_coin);
        avatarView = (ImageView) findView(R.id.mini_video_detail_avatar);
        closeView = (ImageView) findView(R.id.ad_video_close);
        infoLayout = (RelativeLayout) findView(R.id.mini_video_detail_ad_info);
        // Kept hidden until bindAd shows it, so the overlay does not appear while an ad is still
        // loading.
        infoLayout.setVisibility(View.GONE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, AdTTDrawVideo.class);
                close();
                CrashTrail.getInstance().onClickEventEnd(v, AdTTDrawVideo.class);
            }
        });
        setTitleBarVisible(false);

        // Without an ad, loadAd fetches one and its callback runs the same two bind steps as the
        // else branch.
        if (drawAd == null) {
            loadAd();
        } else {
            bindDecorations();
            bindAd();
        }

        // try to close the ad automatically after 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoClose checks only for a destroyed fragment, so this visibility check also
                // keeps the first timer from acting while the fragment is hidden.
                if (ActivityUtils.isVisible(AdTTDrawVideo.this)) {
                    autoClose();
                }
            }
        }, 20 * 1000);
    }

    @Override
    public void onLazyLoad() {

    }

    public void loadAd() {
        // The loading view stays up until bindAd hides it, which happens on both the success and
        // the failure path of bindAd.
        getLoadingView().show();

        ToutiaoAdManager.setAppId(videoReward.appId);
        ToutiaoAdManager.pollDrawFeedAd(videoReward.adId, new ToutiaoAdManager.DrawAdListener() {
            @Override
            public void onDrawAdReady(TTDrawFeedAd drawFeedAd) {
                drawAd = drawFeedAd;
                bindDecorations();
                bindAd();
            }

            @Override
            public boolean shouldKeepDrawAd(TTDrawFeedAd drawFeedAd) {
                // Binds exactly as onDrawAdReady does, then returns false.
                drawAd = drawFeedAd;
                bindDecorations();
                bindAd();
                return false;
            }
        });
    }

    @Override
    public ControllerState close() {
        // Logs on every close. If close runs before bindAd, scene and adType are still null in
        // this log.
        EventLogger.logAdReason("close", videoReward.adId, scene, adType, "");
        // For displayType 0 the listener waits until autoClose has set closeTriggered. Other
        // display types were already notified inside autoClose, so they are not notified here.
        if (closeTriggered && listener != null && displayType == 0) {
            listener.call();
        }
        return super.close();
    }

    @Override
    public void refresh() {
    }

    private void bindDecorations() {
        coinIcon.setImageResource(R.mipmap.ad_icon_tt_video);
        // nextInt(5) returns 0 to 4, so each case picks one of the five avatar images and no
        // default branch is needed.
        switch (new Random().nextInt(5)) {
            case 0:
                avatarView.setImageResource(R.mipmap.icon_ad_avatar1);
                break;
            case 1:
                avatarView.setImageResource(R.mipmap.icon_ad_avatar2);
                break;
            case 2:
                avatarView.setImageResource(R.mipmap.icon_ad_avatar3);
                break;
            case 3:
                avatarView.setImageResource(R.mipmap.icon_ad_avatar4);
                break;
            case 4:
                avatarView.setImageResource(R.mipmap.icon_ad_avatar5);
                break;
        }
    }

    private void bindAd() {
        getLoadingView().hide();
        // The loading view is hidden and the info layout shown before the null check, so the
        // failure path also clears the spinner.
        infoLayout.setVisibility(View.VISIBLE);
        // Without an ad or a host activity, the fragment closes with result 1 and sets up no
        // listeners.
        if (drawAd == null || getHostActivity() == null) {
            setResult(Integer.valueOf(1)).close();
            return;
        }

        switch (displayType) {
            case 0:
                adType = "TTdraw";
                scene = "taskhall";
                break;
            case 1:
                adType = "draw";
                scene = "分红页";
                break;
            case 2:
                adType = "2-18";
                scene = "feed_top";
                break;
        }

        titleView.setText(StringUtil.isEmpty(drawAd.getSource()) ? "精选" : drawAd.getSource());
        descView.setText(drawAd.getDescription());
        actionButton.setVisibility(View.VISIBLE);
        // Interaction type 4 gets button status 1 and is also the only type that gets a download
        // listener below. Every other type starts at status 0.
        switch (drawAd.getInteractionType()) {
            case 4:
                actionButton.setStatus(1);
                break;
            default:
                actionButton.setStatus(0);
                break;
        }
        drawAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                // After an error the close view appears at once, and videoError makes the next
                // autoClose call clear the flag and return without setting closeTriggered.
                ViewUtils.show(closeView);
                videoError = true;
                EventLogger.logAdReason("error", videoReward.adId, scene, adType, errorCode + "-" + extraCode);
            }


            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                if (drawAd != null) {
                    EventLogger.logAdReason("play", videoReward.adId, scene, adType, "");
                }
                // try to close the ad after 15 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoClose();
                    }
                }, 15 * 1000);
                // Clearing the flag here means an error raised before playback resumed does not
                // block the 15 s auto close.
                videoError = false;
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {

            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {

            }
        });

        // set listener for APP download
        if (drawAd.getInteractionType() == 4) {
            downloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // totalBytes of zero or less would divide by zero, so progress is set to 0.
                    // Otherwise the percentage is computed in long arithmetic with the
                    // multiplication first, e.g. 30 of 120 bytes gives 3000 / 120 = 25.
                    if (totalBytes <= 0) {
                        actionButton.setProgress(0);
                    } else {
                        actionButton.setProgress((int) (100 * currBytes / totalBytes));
                    }
                    if (drawAd != null && !downloadReported) {
                        downloadReported = true;
                        EventLogger.logAdReason("download", videoReward.adId, scene, adType, "");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    actionButton.setStatus(3);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    // Stops the pending 3 s update, if it has not run yet, from replacing the
                    // finished status 5 with a generic one.
                    canShowTimer = false;
                    actionButton.setStatus(5);
                    if (!downloadFinishReported) {
                        downloadFinishReported = true;
                        EventLogger.logAdReason("download_finish", videoReward.adId, scene, adType, "");
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    canShowTimer = false;
                    actionButton.setStatus(6);
                    if (!installReported) {
                        installReported = true;
                        EventLogger.logAdReason("install_finish", videoReward.adId, scene, adType, "");
                    }
                }
            };
            drawAd.setDownloadListener(downloadListener);
        }

        drawAd.setActivityForDownloadApp(getHostActivity());
        // clicks must not interrupt the video playback
        drawAd.setCanInterruptVideoPlay(false);
        // An Android view can have only one parent, so the ad view is detached from any earlier
        // parent before it is added to adContainer. This removes all of that parent's children,
        // not just the ad view.
        ViewGroup parent = (ViewGroup) drawAd.getAdView().getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adContainer.removeAllViews();
        adContainer.addView(drawAd.getAdView());

        registerInteraction();
        // update the action button after 3 seconds
        scheduleStatusUpdate();
    }

    /**
     * Passes the action button as the click view, the info layout as the creative view and
     * adContainer as the container. Both click kinds post a 20 s autoClose and log "in_ad_click"
     * for displayType 2, or "click" for the other types. Exposure is not logged for displayType 2.
     */
    private void registerInteraction() {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(actionButton);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(infoLayout);
        drawAd.registerViewForInteraction(adContainer, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoClose();
                    }
                }, 20 * 1000);
                if (displayType == 2) {
                    EventLogger.logAdReason("in_ad_click", videoReward.adId, scene, adType, "");
                } else {
                    EventLogger.logAdReason("click", videoReward.adId, scene, adType, "");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoClose();
                    }
                }, 20 * 1000);
                if (displayType == 2) {
                    EventLogger.logAdReason("in_ad_click", videoReward.adId, scene, adType, "");
                } else {
                    EventLogger.logAdReason("click", videoReward.adId, scene, adType, "");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (displayType != 2) {
                    EventLogger.logAdReason("exposure", videoReward.adId, scene, adType, "");
                }
            }
        });
    }

    /**
     * After 3 s, unless a download finished or an install happened, the button switches by
     * interaction type: 4 to status 3, 5 to status 7, any other type to 2, and then it animates.
     * It is scheduled only from bindAd after the null check, so drawAd is set when it runs.
     */
    private void scheduleStatusUpdate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!canShowTimer) return;
                switch (drawAd.getInteractionType()) {
                    case 4:
                        actionButton.setStatus(3);
                        break;
                    case 5:
                        actionButton.setStatus(7);
                        break;
                    default:
                        actionButton.setStatus(2);
                }
                actionButton.animateStatus();
            }
        }, 3 * 1000);
    }

    /**
     * Returns early if the fragment is destroyed, if close was already triggered, or if an error
     * is pending; that last case uses up the error flag. Otherwise it shows the close view once
     * and notifies the listener for displayType 1 and 2.
     */
    private void autoClose() {
        if (ActivityUtils.isDestroyed(this) || closeTriggered || videoError) {
            if (videoError) {
                videoError = false;
            }
            return;
        }

        closeTriggered = true;
        ViewUtils.show(closeView);
        if (listener != null && displayType != 0) {
            listener.call();
        }
    }
}
