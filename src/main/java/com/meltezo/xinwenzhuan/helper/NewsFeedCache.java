/*
 * Keeps a buffer of prefetched news items and refills it in the background whenever it holds fewer
 * than 20. A fetch starts with the source chosen by mode, either the news feed or the hotsoon
 * stream. It calls that source again while results stay short, up to three calls, then falls back
 * once to the other source before giving up. Paging cursors from each response steer the next
 * request, and the loading flag stops fetch chains from overlapping. A Callback2 given to
 * attachCallback is told of success or failure and dropped once it returns true, and poll hands
 * out items while also triggering refills.
 */
package com.meltezo.xinwenzhuan.helper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT;
import com.galriria.base.Callback2;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Singleton buffer of prefetched news, filled from the news feed or the hotsoon video stream.
 */
public class NewsFeedCache {

    private static NewsFeedCache instance;

    /**
     * The cursor pair sent with the next feed request, copied from the first or last pub and
     * exposure times before each feed call.
     */
    private long cursor;

    private long cursorExposureTime;

    private long firstExposureTime;

    private long lastExposureTime;

    /**
     * The first and last fields hold the pub and exposure times of the first and last items of
     * loaded feed pages. A lastPubTime of 0 means no feed page has loaded yet.
     */
    private long firstPubTime;

    private long lastPubTime;

    private long lastBehotTime;

    private long firstBehotTime = -10L;

    /**
     * Set to 0, 1 or 2 in fetchFeed, depending on which cursors exist and on firstLoaded.
     */
    private int requestType;

    /**
     * A page counter sent with every feed request and incremented after each one; clear and reload
     * do not reset it.
     */
    private int requestCount = 1;

    private List<BaseNews> newsList = Collections.synchronizedList(new ArrayList<BaseNews>());

    /**
     * Decides which cursors a feed request uses, and whether fetchHotsoon keeps lastBehotTime or
     * starts from the current time.
     */
    private boolean firstLoaded;

    /**
     * True from fetch until a chain ends in finishLoad or failLoad; ensureLoaded, and therefore
     * poll, start nothing while it is set.
     */
    private boolean loading;

    private Callback2 callback;

    private static int pageThreshold = 20;

    // 2: hotsoon video stream first, 4: news feed first
    private static int mode = 4;

    public static NewsFeedCache getInstance() {
        if(instance == null){
            synchronized(NewsFeedCache.class){
                if(instance == null){
                    instance = new NewsFeedCache();
                }
            }
        }
        return instance;
    }

    public NewsFeedCache reload() {
        // Resets mode from the current config and empties the buffer. A prefetch starts here only
        // in hotsoon-first mode; otherwise loading waits for attachCallback or poll. Cursors and
        // the loading flag are kept.
        VmConf conf = ConfigHolder.getConf();
        if(conf.toutiaoVideo){
            mode = 2;
        } else {
            mode = 4;
        }
        clear();
        if (conf.toutiaoVideo) {
            ensureLoaded();
        }
        return instance;
    }

    public boolean isEnough() {
        return size() >= pageThreshold;
    }

    public void setLoaded(boolean yes) {
        firstLoaded = yes;
    }

    public void attachCallback(Callback2 callback, boolean loaded) {
        this.callback = callback;
        firstLoaded = loaded;
        // If the buffer already holds 20 items, onSuccess runs now and the callback is dropped
        // only if it returns true. Otherwise a load starts, and finishLoad or failLoad notifies
        // the callback later.
        if (isEnough()) {
            if (this.callback != null && this.callback.onSuccess()) {
                this.callback = null;
            }
        } else {
            ensureLoaded();
        }
    }

    public void ensureLoaded() {
        if (!loading) {
            fetch(0);
        }
    }


    private void fetch(int requestCount) {
        // Set before dispatching, and it stays true across retries and fallbacks until the chain
        // ends.
        loading = true;
        if(mode == 2) {
            fetchHotsoon(requestCount);
        } else if(mode == 4) {
            fetchFeed(requestCount);
        }
    }

    /**
     * Loads a page of the news feed; retries up to twice before falling back to the other source.
     */
    private void fetchFeed(final int requestCount) {
        // A lastPubTime above 0 means a page exists. With firstLoaded, requestType 0 sends the
        // first cursors; otherwise requestType 1 sends the last ones. With nothing loaded,
        // requestType 2 sends zero cursors.
        if (lastPubTime > 0) {
            if (firstLoaded) {
                requestType = 0;
                cursorExposureTime = firstExposureTime;
                cursor = firstPubTime;
            } else {
                requestType = 1;
                cursorExposureTime = lastExposureTime;
                cursor = lastPubTime;
            }
        } else {
            requestType = 2;
            cursorExposureTime = 0;
            cursor = 0;
        }

        final boolean isDrawNews = false;

        // this.requestCount is the page counter field. The parameter requestCount shadows it and
        // counts the calls made in this chain.
        NewsApi.getInstance().loadNews("27", requestType,
                cursor, cursorExposureTime, this.requestCount++, isDrawNews)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<List<VmNews.NewsKH>>(null) {
            @Override
            public void onSuccess(List<VmNews.NewsKH> results) {
                onNewsLoaded(results);
            }

            public void onNewsLoaded(List<VmNews.NewsKH> newsList) {
                if (ListUtil.isNotEmpty(newsList)) {
                    NewsFeedCache.this.newsList.addAll(newsList);
                    // The cursor updates follow the request type. A type 0 page refreshes the
                    // first cursors, a type 1 page the last ones, and a first page sets both ends.
                    if (lastPubTime > 0) {
                        if (firstLoaded) {
                            firstExposureTime = newsList.get(0).exposureTime;
                            firstPubTime = newsList.get(0).pubTime;
                        } else {
                            lastExposureTime = newsList.get(newsList.size() - 1).exposureTime;
                            lastPubTime = newsList.get(newsList.size() - 1).pubTime;
                            firstLoaded = true;
                        }
                    } else {
                        firstExposureTime = newsList.get(0).exposureTime;
                        firstPubTime = newsList.get(0).pubTime;
                        lastExposureTime = newsList.get(newsList.size() - 1).exposureTime;
                        lastPubTime = newsList.get(newsList.size() - 1).pubTime;
                        firstLoaded = true;
                    }
                    if (!NewsFeedCache.this.isEnough()) {
                        // Calls continue while the count is below 2, so a chain starting at 0
                        // makes at most three feed calls before it falls back or fails.
                        if (requestCount < 2) {
                            fetchFeed(requestCount + 1);
                        } else if (mode == 4) {
                            fetchHotsoon(0);
                        } else {
                            failLoad();
                        }
                    } else {
                        finishLoad();
                    }
                } else {
                    if (mode == 4) {
                        fetchHotsoon(0);
                    } else {
                        failLoad();
                    }
                }
            }

            @Override
            public void onApiError(ApiError error) {
                if (mode == 4) {
                    fetchHotsoon(0);
                } else {
                    failLoad();
                }
            }
        });
    }

    private volatile long lastRequestTime;

    /**
     * Synchronized on this object. A call within 2 seconds of the previous one delays its request
     * by 1 second without blocking the calling thread.
     */
    private synchronized void fetchHotsoon(final int requestCount) {
        // throttle requests issued less than 2 seconds apart
        long delay = 0;
        // Times are in seconds. Example: with the last request stamped at 100, a call at 101 gets
        // a delay of 1 and stamps 102, the moment the delayed request goes out. Another call at
        // 103 is then delayed again, while one at 104 is not.
        if(AppUtils.currentTimeSeconds() - lastRequestTime < 2) {
            delay = 1;
            lastRequestTime = AppUtils.currentTimeSeconds() + delay;
        } else {
            lastRequestTime = AppUtils.currentTimeSeconds();
        }

        // After the first request, firstBehotTime is reset to -10 and lastBehotTime keeps the
        // value from the last item of the previous response, or the current time if it is 0.
        if (firstLoaded) {
            firstBehotTime = -10L;
            lastBehotTime = lastBehotTime == 0 ? AppUtils.currentTimeSeconds() : lastBehotTime;
        } else {
            firstLoaded = true;
            lastBehotTime = AppUtils.currentTimeSeconds();
        }

        String channel = "hotsoon_video";
        // As in fetchFeed, the result is handled on the main thread.
        NewsApi.getInstance().loadNewsStream(firstBehotTime, lastBehotTime, channel)
                .delaySubscription(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<List<VmNewsTT.NewsTT>>(null) {
            @Override
            public void onSuccess(List<VmNewsTT.NewsTT> results) {
                onHotsoonLoaded(results);
            }

            public void onHotsoonLoaded(List<VmNewsTT.NewsTT> newsList) {
                // Runs on the main thread but locks the cache, the monitor also held by
                // fetchHotsoon and poll, so these updates wait for either of them to finish.
                synchronized (NewsFeedCache.this) {
                    if (ListUtil.isNotEmpty(newsList)) {
                        NewsFeedCache.this.newsList.addAll(newsList);
                        firstBehotTime = newsList.get(0).behot_time;
                        lastBehotTime = newsList.get(newsList.size() - 1).behot_time;
                        if (!isEnough()) {
                            // Follows the same three-call limit and one-way fallback as the feed
                            // chain, with the roles of the modes swapped.
                            if (requestCount < 2) {
                                fetchHotsoon(requestCount + 1);
                            } else if (mode == 2) {
                                fetchFeed(0);
                            } else {
                                failLoad();
                            }
                        } else {
                            finishLoad();
                        }
                    } else {
                        if (mode == 2) {
                            fetchFeed(0);
                        } else {
                            failLoad();
                        }
                    }
                }
            }

            @Override
            public void onApiError(ApiError error) {
                if (mode == 2) {
                    fetchFeed(0);
                } else {
                    failLoad();
                }
            }
        });
    }

    public void clear() {
        // Empties only the buffer; the cursors, counters and loading flag are kept.
        if (newsList != null) {
            newsList.clear();
        }
    }

    public int size() {
        return (newsList != null) ? newsList.size() : 0;
    }

    private void finishLoad() {
        // Ends a fetch chain. The callback is cleared only when its handler returns true, so one
        // that returns false is notified again on later loads.
        loading = false;
        if (callback != null && callback.onSuccess()) {
            callback = null;
        }
    }

    private void failLoad() {
        loading = false;
        if (callback != null && callback.onFailure()) {
            callback = null;
        }
    }

    public synchronized BaseNews poll() {
        // Returns null when the buffer is empty. Whenever fewer than 20 items remain and no fetch
        // is running, a refill starts.
        BaseNews news = null;
        if (newsList!= null && newsList.size() > 0) {
            news = newsList.remove(0);
        }
        if (!isEnough() && !loading) {
            ensureLoaded();
        }
        return news;
    }

    public int getMode() {
        return mode;
    }

}
