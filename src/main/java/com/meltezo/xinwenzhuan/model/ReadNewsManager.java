/*
 * Singleton that caches the current read-news reward record from RewardApi and runs a countdown
 * while that record is exhausted. Reads return the cached record or start a fetch. fetchNews
 * allows one request in flight and at most one start per second. It stores the result through
 * setNews, which may restart the countdown, then runs that request's callbacks followed by any
 * queued pending ones. When the countdown ends, it gathers a callback from each listener and
 * fetches again; listeners also receive every tick.
 */
package com.meltezo.xinwenzhuan.model;

import android.os.CountDownTimer;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadNewsManager {
    private VmReadNews news;
    private boolean loading;
    private Callback<VmReadNews> pendingCallback;
    private final List<Callback<VmReadNews>> morePendingCallbacks = new ArrayList<>();
    private long lastRequestTime;
    // 倒计时
    private CountDownTimer countDownTimer;
    // 新闻倒计时监听
    private List<ReadNewsListener> listeners;

    private ReadNewsManager() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 数据
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public VmReadNews getCallback() {
        // Returns null when nothing is cached and starts a fetch without callbacks, so the caller
        // must read again later; only queued pending callbacks hear that result.
        VmReadNews news = null;
        if (this.news != null) {
            news = this.news;
        } else {
            // 数据为空时重新获取
            fetchNews(null);
        }
        return news;
    }

    /**
     * On a cache hit the callback is not called; the record is returned directly instead.
     */
    public VmReadNews loadNews(Callback<VmReadNews> callback) {
        VmReadNews news = null;
        if (this.news != null) {
            news = this.news;
        } else {
            requestNews(callback);
        }
        return news;
    }

    /**
     * The countdown restarts only for an exhausted record; for null or a non-exhausted one, any
     * running timer is left as it is.
     */
    public synchronized void setNews(VmReadNews news) {
        this.news = news;
        startCountDown();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 网络
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void requestNews(Callback<VmReadNews> callback) {
        // While a request is in flight, callbacks are queued and run when it completes.
        if (loading) {
            // The first waiting callback goes into pendingCallback and later ones into the list;
            // notifyPending runs them in that order.
            if (pendingCallback == null) pendingCallback = callback;
            else morePendingCallbacks.add(callback);
        } else {
            List<Callback<VmReadNews>> callbacks = new ArrayList<>();
            callbacks.add(callback);
            fetchNews(callbacks);
        }
    }

    private synchronized void fetchNews(final List<Callback<VmReadNews>> callbacks) {
        // Both guards must pass: a call 400 ms after the previous start returns without
        // requesting, even when nothing is loading.
        if (!loading && System.currentTimeMillis() - lastRequestTime >= 1000) {
            loading = true;
            // Stamped when the request starts, not when it finishes.
            lastRequestTime = System.currentTimeMillis();
            RewardApi.getInstance().loadNews(null, 1, 1).subscribe(new ResponseSubscriber<VmReadNews>(null) {
                @Override
                public void onSuccess(VmReadNews news) {
                    handleNews(news);
                }

                public void handleNews(VmReadNews news) {
                    // Cleared before callbacks run, so a callback can start a new request, subject
                    // to the one-second throttle.
                    loading = false;
                    setNews(news);
                    if (ListUtil.isNotEmpty(callbacks)) {
                        for (Callback<VmReadNews> callback : callbacks) {
                            if (callback != null) {
                                callback.onResult(news);
                            }
                        }
                    }
                    // The pending callbacks run after the list callbacks and are cleared once
                    // they have been called.
                    notifyPending(news);
                }

                @Override
                public void onApiError(ApiError error) {
                    // No callback runs on error. The pending callbacks stay set until a later
                    // successful fetch.
                    loading = false;
                }
            });
        }
    }

    private void notifyPending(VmReadNews news) {
        // Fields are copied and cleared before any callback runs, so a callback that queues again
        // lands in fresh state for the next fetch instead of this pass.
        Callback<VmReadNews> pending = pendingCallback;
        pendingCallback = null;
        List<Callback<VmReadNews>> more = new ArrayList<>(morePendingCallbacks);
        morePendingCallbacks.clear();
        if (pending != null) pending.onResult(news);
        for (Callback<VmReadNews> callback : more) {
            if (callback != null) callback.onResult(news);
        }
    }

    // 判断是否可得积分
    public boolean isRewardAllowed() {
        // True if the app is region-restricted or isNonLimitRegionAllowArticleReward is set; an
        // unrestricted app with the flag false gets false.
        return App.isRestrict() || ConfigHolder.getConf().isNonLimitRegionAllowArticleReward;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 倒计时监听管理
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ReadNewsManager addListener(ReadNewsListener listener) {
        // Created lazily, and again after release; duplicates by equals are ignored.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public ReadNewsManager removeListener(ReadNewsListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
        return this;
    }

    /**
     * Loading state and pending callbacks are kept; only the timer, listeners and cached record
     * are cleared.
     */
    public void release() {
        cancelCountDown();
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        news = null;
    }

    private void startCountDown() {
        if (news != null && news.availExhausted) {
            cancelCountDown();
            // Runs for the record's timeCountDown milliseconds and ticks about once a second.
            countDownTimer = new CountDownTimer(news.timeCountDown, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Writing the remaining time back lets later readers of the record see it; for
                    // example, 30000 falls by about 1000 per tick.
                    if (null != news) news.timeCountDown = millisUntilFinished;
                    if (ListUtil.isNotEmpty(listeners)) {
                        for (ReadNewsListener listener : listeners) {
                            if (listener != null) listener.onCountDownTick(millisUntilFinished);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Stays null when there are no listeners, so the fetch runs without callbacks;
                    // listeners that return null add nothing.
                    List<Callback<VmReadNews>> callbacks = null;
                    if (ListUtil.isNotEmpty(listeners)) {
                        for (ReadNewsListener listener : listeners) {
                            if (listener != null) {
                                Callback<VmReadNews> callback = listener.getCallback();
                                if (callbacks == null) callbacks = new ArrayList<>();
                                if (callback != null) callbacks.add(callback);
                            }
                        }
                    }
                    fetchNews(callbacks);
                    cancelCountDown();
                }
            };
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // about singleton
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static ReadNewsManager getInstance() {
        // The holder class creates the instance on first use, and JVM class initialisation makes
        // that thread-safe.
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static ReadNewsManager instance = new ReadNewsManager();
    }

    public interface ReadNewsListener {

        void onCountDownTick(long millisUntilFinished);

        /**
         * Supplies the callback run when the countdown-triggered fetch succeeds; null is allowed.
         */
        Callback<VmReadNews> getCallback();
    }
}
