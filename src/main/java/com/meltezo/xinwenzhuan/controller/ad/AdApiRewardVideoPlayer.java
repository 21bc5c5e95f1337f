package com.meltezo.xinwenzhuan.controller.ad;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltezo.xinwenzhuan.callback.VideoListener;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

/**
 * Plays a reward video ad served by the app's own ad API (both providers of the reward config,
 * 网易 and 点开, play here). Watching it to the end earns the reward: the reward callback runs, the
 * close button shows, and with autoFinish the page closes by itself. Unless made closeable, the
 * page cannot be left before the end. A tap on the ad downloads its app (downloadUrl, then the
 * installer opens) or opens its landing page (clkUrl); the click callback hears whether it was an app.
 */
public class AdApiRewardVideoPlayer extends BaseFragment implements View.OnClickListener {

    private VmAdInfo.ADInfo adInfo;
    private VmConf.VideoReward reward;
    private int scene;
    private boolean closeable = true;
    private boolean autoFinish = true;
    private ActionCallback rewardCallback;
    private Callback<Boolean> clickCallback;
    private Downloader.DownloadListener2 downloadListener;
    private VideoListener videoListener;

    private VideoView videoView;
    private View closeView;
    private boolean exposed;
    private boolean ended;

    /**
     * reward is the reward video config that chose the ad (null when none did); scene tells where
     * the video was asked for (0 task hall, 1 turntable, 2 walk-to-earn, 3 super download, 4 feed
     * items) and goes with each report.
     */
    public static AdApiRewardVideoPlayer newInstance(VmAdInfo.ADInfo adInfo, VmConf.VideoReward reward, int scene) {
        AdApiRewardVideoPlayer player = new AdApiRewardVideoPlayer();
        player.adInfo = adInfo;
        player.reward = reward;
        player.scene = scene;
        return player;
    }

    public AdApiRewardVideoPlayer setCloseable(boolean closeable) {
        this.closeable = closeable;
        return this;
    }

    /**
     * Whether the page closes by itself once the video ended (default true).
     */
    public AdApiRewardVideoPlayer setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
        return this;
    }

    /**
     * Runs when the video was watched to the end.
     */
    public AdApiRewardVideoPlayer setRewardCallback(ActionCallback callback) {
        this.rewardCallback = callback;
        return this;
    }

    public AdApiRewardVideoPlayer setClickCallback(Callback<Boolean> callback) {
        this.clickCallback = callback;
        return this;
    }

    /**
     * Follows the download of the ad's app.
     */
    public AdApiRewardVideoPlayer setDownloadListener(Downloader.DownloadListener2 listener) {
        this.downloadListener = listener;
        return this;
    }

    public AdApiRewardVideoPlayer setVideoListener(VideoListener listener) {
        this.videoListener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_reward_video;
    }

    @Override
    public void initView() {
        setTitleBarVisible(false);
        videoView = findView(R.id.video);
        closeView = findView(R.id.ad_video_close);
        closeView.setVisibility(closeable ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(this);
        findView(R.id.btn).setOnClickListener(this);
        videoView.setOnClickListener(this);
        VmAdInfo.ADExt ext = adInfo.ext;
        if (ext == null || StringUtil.isEmpty(ext.videoUrl)) {
            onVideoFailed();
            return;
        }
        ((TextView) findView(R.id.title)).setText(ext.title);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!ended) {
                    videoView.start();
                }
                onExposure();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoEnd();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoFailed();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(ext.videoUrl));
        report("request");
    }

    private void onExposure() {
        if (exposed) {
            return;
        }
        exposed = true;
        AdApi.getInstance().reportAdImpression(adInfo.id);
        AdApi.getInstance().sendTrackingUrls(adInfo.ext.impTrackUrl);
        report("exposure");
        if (videoListener != null) {
            videoListener.onExposure();
        }
    }

    private void onVideoEnd() {
        ended = true;
        closeView.setVisibility(View.VISIBLE);
        report("video_end");
        if (videoListener != null) {
            videoListener.onVideoEnd();
        }
        if (rewardCallback != null) {
            rewardCallback.call();
        }
        if (autoFinish) {
            close();
        }
    }

    /**
     * No video to play: nothing is earned, and the page can be closed.
     */
    private void onVideoFailed() {
        closeable = true;
        closeView.setVisibility(View.VISIBLE);
        report("error");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_video_close) {
            close();
            return;
        }
        if (adInfo.ext == null) {
            return;
        }
        AdApi.getInstance().reportAdClick(adInfo.id);
        report("click");
        boolean hasApp = StringUtil.isNotEmpty(adInfo.ext.downloadUrl);
        if (clickCallback != null) {
            clickCallback.onResult(hasApp);
        }
        if (hasApp) {
            DownloadManager2.getInstance().downloadInBackground(adInfo.ext.downloadUrl, downloadListener);
        } else if (StringUtil.isNotEmpty(adInfo.ext.clkUrl)) {
            open(BrowserTXW.ofUrl(adInfo.ext.clkUrl));
        } else if (videoListener != null) {
            videoListener.onLandingError();
        }
    }

    private void report(String action) {
        String provider = reward == null ? "" : reward.subType;
        EventLogger.logAdTypePosition(action, adInfo.id, "reward_video", provider, scene);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && exposed && !ended) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Until the end, back is swallowed unless the page is closeable.
     */
    @Override
    public boolean onBackPressed() {
        return !closeable && !ended;
    }

    @Override
    public void refresh() {
    }
}
