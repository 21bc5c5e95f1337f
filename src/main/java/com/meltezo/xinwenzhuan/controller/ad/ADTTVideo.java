/*
 * Provides the shared screen and event handling for the SDK video ad fragments. It fills a cover
 * image, title and play tip from the ad task, and its action button calls the subclass's loadAd.
 * Subclasses forward SDK callbacks to onLoadError, onExposure, onAdClick, skipAd and
 * onRewardComplete, which report events and, for tasks with a credit, request gold. The destroyed
 * flag, set in onDestroy, makes most of these handlers ignore callbacks that arrive late. The
 * downloading flag follows the SDK download listener and picks the toast shown on a click.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.view.DrawableTextView;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * T is the SDK ad type a subclass loads; this class only stores it in adObject.
 */
@Instrumented
public abstract class ADTTVideo<T> extends BaseFragment implements View.OnClickListener, TTAppDownloadListener {
    private ImageView coverImage;
    private TextView titleText;
    private TextView playTipText;
    private TextView oncePerHourText;
    protected ActionCallback listener;
    protected AdItem task;
    protected VmAdInfo.ADInfo adInfo;
    protected T adObject;
    protected DrawableTextView actionButton;
    protected String adType;

    /**
     * Counts consecutive load failures: onLoadError increments it and subclasses reset it to 0 on
     * a successful load.
     */
    protected int failCount;
    /**
     * Set by onDownloadActive and cleared by onDownloadPaused; onAdClick reads it to choose
     * between the pause and start toasts.
     */
    protected boolean downloading;
    /**
     * Set once in onDestroy and never cleared; the async SDK callbacks check it before touching
     * views or reporting.
     */
    protected boolean destroyed;

    @Override
    public int getLayoutId() {
        return R.layout.ad_tt_video;
    }

    /**
     * Returns the fragment for chaining; the listener runs only after a successful credit result.
     */
    public ADTTVideo setListener(ActionCallback callback) {
        this.listener = callback;
        return this;
    }

    @Override
    public void initView() {
        coverImage = findView(R.id.ad_placeholder_image);
        titleText = findView(R.id.ad_tt_title);
        playTipText = findView(R.id.ad_tt_play_tip);
        oncePerHourText = findView(R.id.ad_tt_one_per_hour);
        actionButton = findView(R.id.action);
        actionButton.setOnClickListener(this);

        updateAdView();
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, ADTTVideo.class);
        switch (view.getId()) {
            case R.id.action:
                // loadAd runs first, then the click is reported and logged, so each press counts
                // as one click whether or not the load succeeds.
                loadAd();
                AdApi.getInstance().reportAdClick(adInfo.id);
                EventLogger.logAdPackage("click", adInfo.id, "ad_video", "", adType, task.boosted);
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ADTTVideo.class);
    }

    private void updateAdView() {
        getTitleBar().setTitle(adInfo.ext.title);

        // Only the first image URL is used, so imgUrl needs at least one entry or get(0) throws.
        ImageLoader.loadFragmentImage(this, adInfo.ext.imgUrl.get(0), coverImage, false);
        titleText.setText(adInfo.ext.title);

        if (task.hasCredit()) {
            String tipPrefix = "点击\"去播放\"按钮, 观看完视频即可领取";
            String tipWithCredit = tipPrefix + task.creditInfo.credit;
            String tipText = tipWithCredit + "金币.";
            // The colour span runs from the end of the prefix to the end of prefix plus amount;
            // with credit 50 it covers just the characters 5 and 0 and leaves the trailing text
            // plain.
            playTipText.setText(SpanBuilder.create(tipText)
                    .setForegroundColor(Colors.COLOR_CORAL, tipPrefix.length(), tipWithCredit.length()).build());
            ViewUtils.show(oncePerHourText);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);
        } else {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            playTipText.setText("点击\"去播放\"按钮, 观看精彩视频.");
            ViewUtils.hide(oncePerHourText);
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    protected void requestCredit(String event, final int step) {
        // A task without a credit sends no request at all, so callers can call this without
        // checking first.
        if (task.hasCredit()) {
            RewardApi.getInstance().loadCredit(event, AdConfigManager.getAdInfo().timeSlot)
                    .subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {
                        @Override
                        public void onSuccess(VmCredit data) {
                            handleCredit(data);
                        }

                        public void handleCredit(VmCredit rewardResult) {
                            // On success the listener runs first, then the button icon is set
                            // again from task.hasCredit.
                            if (rewardResult.isSuccess()) {
                                if (listener != null) {
                                    listener.call();
                                }
                                // 领取过后按钮上不显示领金币icon
                                if (task.hasCredit()) {
                                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);
                                } else {
                                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            } else if (rewardResult.needsRetry() && step == 0) {
                                // Retry once with the event rebuilt from the server's result
                                requestCredit(task.formatGold(rewardResult.result.getTime()), 1);
                            } else {
                                // Reached for a failed result that is not retryable, or for any
                                // failure on the retry at step 1.
                                ToastUtils.showShort("获取金币失败 " + rewardResult.code);
                            }
                        }
                    });
        }
    }

    abstract protected void loadAd();

    protected void skipAd(String posId) {
        if (destroyed) {
            return;
        }
        reportEvent("skip", posId, adType);
    }

    protected void onLoadError(int code, String message, String posId) {
        // The extra joins message and code with no separator, so message timeout with code 5 is
        // logged as timeout5.
        reportEventWithExtra("error", posId, adType, message + code);
        actionButton.setEnabled(true);
        ++failCount;
        ToastUtils.showShort("加载失败，请重试");
    }

    protected void onExposure(String posId) {
        if (destroyed) {
            return;
        }
        reportEvent("exposure", posId, adType);
    }

    protected void onAdClick(int interactionType, String posId) {
        if (destroyed) {
            return;
        }
        // 4: download-type ad
        if (interactionType == 4) {
            if (downloading) {
                ToastUtils.showShort("下载暂停");
            } else {
                ToastUtils.showShort("下载开始");
            }
        }
        reportEvent("click", posId, adType);
        // Ten seconds (10000 ms) after an ad click, credit is requested for a task with a credit,
        // so a click can earn the reward without finishing the video.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run may fire after the fragment is detached; it stops here instead
                // of requesting credit.
                if (isDetached()) {
                    return;
                }
                if (task != null && task.hasCredit()) {
                    requestCredit(task.formatNow(), 0);
                }
            }
        }, 10000);
    }

    /**
     * Logs reward reason 1 here, while the fallback in loadAd logs 0, so the two ways to a reward
     * can be told apart in the logs.
     */
    protected void onRewardComplete(String posId) {
        if (destroyed) {
            return;
        }
        if (task.hasCredit()) {
            EventLogger.logAdReasonType("reward", posId, "ad_video", adType, "", 1);
            requestCredit(task.formatNow(), 0);
        }
        reportEvent("reward", posId, adType);
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        downloading = true;
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        downloading = false;
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        if (destroyed) {
            return;
        }
        ToastUtils.showShort("下载失败");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (destroyed) {
            return;
        }
        ToastUtils.showShort("下载完成");
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (destroyed) {
            return;
        }
        ToastUtils.showShort("安装完成");
    }

    /**
     * Every event goes through EventLogger under the ad_video source, together with task.boosted;
     * this overload passes an empty extra.
     */
    protected void reportEvent(String adEvent, String posId, String type) {
        reportEventWithExtra(adEvent, posId, type, "");
    }

    protected void reportEventWithExtra(String event, String posId, String adType, String msgExtra) {
        EventLogger.logAdReasonDefault(event, posId, "ad_video", adType, msgExtra, task.boosted);
    }
}
