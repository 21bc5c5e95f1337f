/*
 * Tracks reading or viewing progress for one content item and turns it into reward claims. For
 * news (type 1), each newly reached scroll page adds one step. For the video types, a
 * CountDownTimer adds one step per second. Either way a ReadProgressWindow bar moves toward a goal
 * taken from ReadGoldCalculator or the video timers. Reaching the goal claims a reward from
 * RewardApi, and the server reply updates availability, follow-up dialogs and the bar. The scroll
 * and timer paths stop advancing once two rewards are counted. Per-key duration and reward count
 * live in the shared ReadProgressCache so a revisit resumes; callers run setup, then
 * prepareCountdown before startTimer, and destroy at the end.
 */
package com.meltezo.xinwenzhuan.helper.read;

import android.os.CountDownTimer;
import android.webkit.WebView;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.ReadNewsManager;
import com.meltezo.xinwenzhuan.overlay.DigTreasureController;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmReadExtraInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmTreasureConfig;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.view.ScreenGuide;
import com.galriria.base.Callback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阅读进度的控制
 */
public class ReadController implements ReadNewsManager.ReadNewsListener {

    // 每个Fragment对应的key
    private String key;
    private BaseFragment fragment;
    /**
     * Goal for the video types, counted in one-second timer ticks; refreshGoldTarget sets it from
     * VideoTimer or SmallVideoTimer.
     */
    private int totalGoal;
    /**
     * Receives every news reply from a reward claim, after this controller has applied it.
     */
    private Callback<VmReadNews> listener;

    // 是否仍然有几率得红包
    private boolean available;
    // 获得红包的次数
    private int rewardCount;

    /**
     * News progress: the number of newly reached scroll pages toward goldTarget, reset to 0 after
     * each claim.
     */
    private int timeProgress;
    /**
     * Video progress: one-second ticks toward totalGoal, reset to 0 after each claim.
     */
    private int extraProgress;
    /**
     * 任务的阅读类型
     */
    private int type;
    /**
     * When set, this controller's first reward opens the treasure overlay, unless the first-time
     * guide or an extra-info milestone applies instead.
     */
    private boolean autoNext;
    /**
     * News goal in scroll pages; it starts at the configured default and refreshGoldTarget
     * replaces it.
     */
    public int goldTarget = ConfigHolder.getConf().readGoldParam;


    /**
     * Deepest page reached so far; only scrolling past it counts, so moving back and forth over
     * pages already read adds nothing.
     */
    private int maxScrollPage; // 最大阅读页面
    private int scrollPage; // 当前阅读页面
    /**
     * Time of the last scroll step, counted or dropped, used by the 600 ms debounce in
     * onUserScroll.
     */
    private long lastClickTime; // 记录上次点击时间

    private ReadProgressWindow display;
    private CountDownTimer timer;
    private int timeoutMillis; // 超时时间
    /**
     * Reading time in ms, including time restored from the cache; each tick writes it back.
     */
    private int elapsedMillis; // 已读时长
    /**
     * Makes the reward-cap hint appear at most once per controller.
     */
    private boolean toastShown;

    /**
     * Shared per-key store; destroy nulls it, after which timer callbacks and progress updates
     * skip their cache writes.
     */
    private ReadProgressCache progressCache;
    private DigTreasureController treasureOverlay;
    private Overlay rewardOverlay;

    /**
     * Receives news that ReadNewsManager.loadNews delivers later; a null reply is ignored, so
     * availability stays as it was.
     */
    private Callback<VmReadNews> newsListener = new Callback<VmReadNews>() {
        @Override
        public void onResult(VmReadNews news) {
            if (news != null) {
                handleNews(news);
            }
        }
    };

    /**
     * 内容区域高度
     */
    public static int contentHeight = ViewUtils.getScreenHeight(App.instance())
            - ViewUtils.getStatusBarHeight(App.instance().getResources())
            - ViewUtils.getNavigationBarHeight()
            - ViewUtils.dpToPx(45);

    /**
     * The window must exist before setup, because setup's handleNews ends in setTopOffset on the
     * display.
     */
    public ReadController(String key, BaseFragment fragment
            , int type, int timeoutMillis) {
        display = new ReadProgressWindow(fragment);
        setup(key, fragment, type, timeoutMillis);
    }

    public ReadController(String key, BaseFragment fragment) {
        // Defaults to news (type 1) with a 1 ms timeout; since 1 is positive, setup keeps it
        // instead of using the 150000 ms default.
        this(key, fragment, 1, 1);
    }

    /**
     * @param type：1、新闻   2、视频-长视频  3、视频-短视频
     */
    public void setup(String key, BaseFragment fragment
            , int type, int timeoutMillis) {
        this.key = key;
        this.fragment = fragment;
        this.type = type;
        // Non-positive timeouts fall back to 150000 ms; the cache below is given the raw argument,
        // not this default.
        this.timeoutMillis = timeoutMillis > 0 ? timeoutMillis : 2 * 75000;
        // Only the reward count is reset here; prepareCountdown later reloads it from the cache.
        this.rewardCount = 0;
        // Obtaining the cache registers the key, so getProgress(key) is non-null from here on. It
        // also recomputes whether this key has reached its limit.
        this.progressCache = ReadProgressCache
                .obtain(key, type, timeoutMillis);
        // Applies the currently known news at once; a later asynchronous result arrives through
        // newsListener.
        handleNews(ReadNewsManager.getInstance().loadNews(newsListener));
    }

    private void refreshGoldTarget() {
        // Video types set totalGoal and news sets goldTarget; the bar's maximum follows whichever
        // goal the type uses.
        switch (type) {
            case 2:
                totalGoal = VideoTimer.getInstance().computeDelay();
                setTopOffset(totalGoal);
                break;
            case 3:
                totalGoal = SmallVideoTimer.getInstance().computeDelay();
                setTopOffset(totalGoal);
                break;
            default:
                goldTarget = ReadGoldCalculator.getInstance().getSpeedGoldParam();
                setTopOffset(goldTarget);
                break;
        }
    }

    /**
     * 暂停显示
     */
    public static void pauseRead(ReadController rc) {
        if (rc != null) {
            rc.stopDisplay();
        }
    }

    /**
     * 继续显示
     */
    public static void resumeRead(ReadController rc) {
        if (rc != null) {
            rc.startDisplay();
        }
    }

    public boolean isFinished() {
        // Reflects the limit computed when any controller last obtained the shared cache, not live
        // progress.
        return progressCache.isLimitReached();
    }

    public ReadController setTopOffset(int goldParam) {
        if (display != null) {
            display.setMax(goldParam);
        }
        return this;

    }

    public ReadController setListener(Callback<VmReadNews> listener) {
        this.listener = listener;
        return this;
    }

    public ReadController setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
        return this;
    }

    public void onUserScroll() {

        long nowTime = System.currentTimeMillis();
        // Debounce: events less than 600 ms apart are dropped, and each dropped event still moves
        // lastClickTime. So with a steady stream at 0, 500 and 1000 ms, only the first event
        // counts.
        if (nowTime - lastClickTime < 600) {
            lastClickTime = nowTime;
            return;
        }
        lastClickTime = nowTime;

        // After two rewards, scrolling no longer advances the bar; a hint is shown once instead.
        if (rewardCount >= 2) {
            if (!toastShown) {
                toastShown = true;
                ScreenGuide.show("阅读其他文章，奖励条会继续推进哦");
            }
            return;
        }

        timeProgress += 1;
        updateGoldProgress();
    }

    public void onScrollChanged(WebView v, int l, int t, int oldl, int oldt) {
        // 滑动
        if (isFinished() || !available) {
            return;
        }

        // Page number from the scroll offset: with contentHeight 1500 px, t = 3200 gives 3200 /
        // 1500 + 1 = 3.
        scrollPage = t / contentHeight + 1;

        // Only a new deepest page counts, so each page advances progress once.
        if (scrollPage > maxScrollPage) {
            maxScrollPage = scrollPage;
            onUserScroll();
        }
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Resumes any dig animation that onPause paused, and re-reads news availability before
        // progress is restored.
        if (treasureOverlay != null) {
            treasureOverlay.resumeDigAnimation();
        }
        handleNews(ReadNewsManager.getInstance().loadNews(newsListener));
        // Becoming visible restores video progress from the cache ratio; becoming hidden restores
        // news progress.
        if (isVisibleToUser) {
            syncExtraProgress();
        } else {
            syncGoldProgress();
        }
        if (display != null) {
            display.show();
        }
    }

    public void startDisplay() {
        if (display != null) {
            display.show();
        }
    }

    public void stopDisplay() {
        if (display != null) {
            display.hide();
        }
    }

    public void onPause() {
        if (treasureOverlay != null) {
            treasureOverlay.pauseDigAnimation();
        }
        // The timer is cancelled but kept, so startTimer can run it again; CountDownTimer.start
        // restarts the full duration set in prepareCountdown.
        if (timer != null) {
            timer.cancel();
        }
        if (display != null) {
            display.hide();
        }
    }

    public void destroy() {
        // Registration only happens once the treasure overlay has been shown, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (display != null) {
            display.hideIfShown();
        }
        stopTimer();
        // Drops the listener that handleNews adds when rewards are exhausted.
        ReadNewsManager.getInstance().removeListener(this);
        progressCache = null;
        if (treasureOverlay != null) {
            treasureOverlay.closeAll();
        }
        if (rewardOverlay != null && rewardOverlay.isAdded()) {
            rewardOverlay.dismiss();
            rewardOverlay = null;
        }
    }

    public void prepareCountdown() {
        // Discards any earlier timer so that only one counts down.
        stopTimer();
        // A finished key gets no timer; ReadTipInfo limits how often the revisit hint appears.
        if (isFinished()) {
            // 已经得到过所有红包
            if (ReadTipInfo.getInstance().tryAddHasReadTimes()) {
                ScreenGuide.show("您已看过该内容，浏览其他内容可以继续获得奖励哦");
            }
            return;
        }
        // Non-null, because setup's obtain registered this key.
        final ReadProgress2 readProgress = progressCache.getProgress(key);
        // 计算已读时长, 获得红包次数
        long durationMillis = readProgress.durationMillis;
        elapsedMillis = (int) durationMillis;
        rewardCount = readProgress.pageCount;
        // Counts down only the remaining time: a 150000 ms timeout with 30000 ms stored gives
        // 120000 ms, about 120 ticks.
        timer = new CountDownTimer(timeoutMillis - durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When availability is lost, the timer is dropped; counting again needs a new
                // prepareCountdown.
                if (!available) {
                    stopTimer();
                    return;
                }
                // Store progress
                if (progressCache != null) {
                    // Each tick adds one second and stores it, so a revisit resumes from here.
                    elapsedMillis += 1000;
                    progressCache.setDuration(key, elapsedMillis);
                }

                // With two rewards already counted, counting stops and a rate-limited hint is
                // shown.
                if (rewardCount >= 2) {
                    stopTimer();
                    if (ReadTipInfo.getInstance().tryAddGoldTimes()) {
                        ScreenGuide.show("浏览其他内容可以继续获得奖励哦");
                    }
                    return;
                }
                extraProgress += 1;
                updateExtraProgress();
            }

            @Override
            public void onFinish() {
                // Records the final second as well.
                if (progressCache != null) {
                    elapsedMillis += 1000;
                    progressCache.setDuration(key, elapsedMillis);
                }
            }
        };
    }

    public ReadController startTimer() {
        // Does nothing until prepareCountdown has created a timer.
        if (timer != null) {
            timer.start();
        }
        return this;
    }

    public ReadController pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }
        return this;
    }

    /**
     * 拉取额外进度
     */
    private void syncExtraProgress() {
        // Without an available reward, the timer is dropped rather than paused.
        if (!available) {
            stopTimer();
            return;
        }

        // Rebuilds the bar from the shared ratio: ratio 0.5 with totalGoal 30 gives 15 ticks.
        extraProgress = (int) (progressCache.getRatio() * totalGoal);
        updateExtraProgress();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void syncGoldProgress() {
        // Once two rewards are counted, the bar is not restored and keeps its last value.
        if (rewardCount == 2) {
            return;
        }
        // For example, ratio 0.4 with goldTarget 10 gives 4 pages.
        timeProgress = (int) (progressCache.getRatio() * goldTarget);
        updateGoldProgress();
    }

    private void updateExtraProgress() { // 额外任务进度
        if (display != null) {
            display.setProgress(extraProgress);
        }
        // Reaching the goal claims one reward and restarts the bar: with totalGoal 30, progress 30
        // claims, resets to 0 and stores ratio 0.
        if (extraProgress >= totalGoal && totalGoal > 0) {
            claimReward();
            extraProgress = 0;
            if (display != null) {
                display.setProgress(extraProgress);
            }
        }
        // Progress is stored as a fraction of the goal so that a revisit or visibility change can
        // rebuild it.
        if (progressCache != null && totalGoal > 0) {
             progressCache.setRatio(extraProgress * 1f / totalGoal);
        }
    }

    private void updateGoldProgress() {
        if (display != null) {
            display.setProgress(timeProgress);
        }
        // Same claim-and-reset rule as updateExtraProgress, measured against goldTarget.
        if (timeProgress >= goldTarget && goldTarget > 0) {
            claimReward();
            timeProgress = 0;
            if (display != null) {
                display.setProgress(timeProgress);
            }
        }
        // This fraction shares one cache field with the video path.
        if (progressCache != null) {
             progressCache.setRatio(timeProgress * 1f / goldTarget);
        }
    }

    private void claimReward() {
        // Once the fragment is invalid, there is no claim and the count does not rise.
        if (ActivityUtils.isInvalid(fragment)) {
            return;
        }
        // The count is raised and stored before the request is sent, whatever its outcome.
        rewardCount++;
        progressCache.setPageCount(key, rewardCount);
        // The request key is the controller key plus _1 for the first reward and _2 for any later
        // one; this local shadows the field.
        String key = rewardCount == 1 ? this.key + "_1" : this.key + "_2";
        RewardApi.getInstance().loadNews(key, 0 , type)
                .subscribe(new ResponseSubscriber(fragment.lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        onNewsLoaded((VmReadNews) data);
                    }

                    public void onNewsLoaded(VmReadNews news) {
                        // The reply replaces the shared news, then refreshes availability and
                        // goals, then reaches the external listener.
                        ReadNewsManager.getInstance().setNews(news);
                        handleNews(news);
                        if (listener != null) {
                            listener.onResult(news);
                        }

                        // A zero or negative amount skips the dialogs, the amount display and the
                        // read count.
                        if (news.amount <= 0) {
                            return;
                        }

                        // The first reward ever (flag 0) shows the gold guide and sets the flag.
                        // Later rewards open extra info at the 5th and 10th totals, or else show
                        // the treasure overlay for this controller's first reward when autoNext is
                        // set.
                        if (App.getVmReadTimes().result == 0) {
                            App.getVmReadTimes().result = 1;
                            App.getVmReadTimes().save();
                            OverlayDialogs.showGoldGuide(fragment, news.amount);
                        } else {
                            if (news.totalTimesGot == 5 || news.totalTimesGot == 10) {
                                loadExtraInfo();
                            }else if (autoNext && rewardCount == 1 ) {
                                showTreasureOverlay(news.amount);
                            }
                        }

                        if (display != null) {
                            // The second argument tells the window whether more rewards remain.
                            display.showRewardAmount(news.amount, !news.availExhausted);
                        }
                        App.getVmReadTimes().countRead();
                    }
                });
    }

    private void handleNews(VmReadNews news) {
        // Null or exhausted news means no reward. On exhaustion, this controller also listens to
        // ReadNewsManager for countdown ticks and refreshed news.
        if (news == null) {
            available = false;
        } else {
            if (news.availExhausted) {
                available = false;
                ReadNewsManager.getInstance().addListener(this);
            } else {
                available = true;
            }
            // Goals depend on the latest read counts, so every non-null reply recomputes them.
            updateReadTime(news);
        }
        if (display != null) {
            display.setRedbagState(available);
        }
    }

    private void updateReadTime(VmReadNews news) {
        switch (type) {
            case 2:
                VideoTimer.getInstance().setReadCount(news.videoTime);
                break;
            case 3:
                SmallVideoTimer.getInstance().setReadCount(news.smallVideoTime);
                break;
            default:
                ReadGoldCalculator inst = ReadGoldCalculator.getInstance();
                // News read speed only ever rises: a current 100 with readTime 80 stays 100, and
                // with readTime 120 becomes 120.
                if (inst.getReadSpeed() < news.readTime) {
                    inst.setReadSpeed(news.readTime);
                }
                break;
        }
        refreshGoldTarget();
    }

    @Override
    public void onCountDownTick(long millis) {
        // Shows the manager's countdown on the bar, formatted.
        String text = DateTimeUtils.formatDuration(millis);
        if (display != null) {
            display.showTimeText(text);
        }
    }

    @Override
    public Callback<VmReadNews> getCallback() {
        // Returns a new callback on each call, each one forwarding to handleNews.
        return new Callback<VmReadNews>() {
            @Override
            public void onResult(VmReadNews news) {
                handleNews(news);
            }
        };
    }

    private void showTreasureOverlay(final int amount) {
        if (ActivityUtils.isInvalid(fragment)) {
            return;
        }
        RewardApi.getInstance().loadTreasureConfig()
                .subscribe(new ResponseSubscriber(fragment.lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        onTreasureConfig((VmTreasureConfig) data);
                    }

                    public void onTreasureConfig(VmTreasureConfig config) {
                        // The overlay is shown only while the fragment is valid and the config
                        // offers at least one dig.
                        if (!ActivityUtils.isInvalid(ReadController.this.fragment) && config.num > 0) {
                            // Registering here lets DIG_SHOW and DIG_HIDE events hide and show the
                            // bar while the overlay is up.
                            if (!EventBus.getDefault().isRegistered(ReadController.this)) {
                                EventBus.getDefault().register(ReadController.this);
                            }
                            treasureOverlay = new DigTreasureController(fragment, config, "1");
                            rewardOverlay = OverlayHelper.showDigTreasure(fragment, amount, config,
                                    treasureOverlay);

                            if (ReadController.this.display != null) {
                                // 上移进度条
                                ReadController.this.display
                                        .slideToY(ViewUtils.getScreenHeight() - ViewUtils.dpToPx(220));
                            }
                        }
                    }

                    // Errors are ignored, and no overlay is shown.
                    @Override
                    public void onApiError(ApiError e) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String action) {
        // Any other action string is ignored.
        switch (action) {
            case "DIG_SHOW":
                if (display != null) {
                    display.hide();
                }
                break;
            case "DIG_HIDE":
                if (display != null) {
                    display.show();
                }
                break;
        }
    }

    /**
     * 获取额外信息
     */
    private void loadExtraInfo() {
        TaskService.getInstance().getReadExtraInfo()
                .subscribe(new ResponseSubscriber(fragment.lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        onExtraInfoLoaded((VmReadExtraInfo) data);
                    }

                    public void onExtraInfoLoaded(VmReadExtraInfo info) {
                        if (display != null) {
                            display.showExtraInfo(info);
                        }
                    }

                    // On failure, the bar shows no extra info.
                    @Override
                    public void onApiError(ApiError e) {
                    }
                });
    }
}
