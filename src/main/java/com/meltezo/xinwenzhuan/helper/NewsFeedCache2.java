/*
 * Keeps a buffer of news items that callers drain one at a time with poll, refilling it from one
 * of several remote feeds chosen by the configured feed source number. fetch routes through
 * fetchBySource to a per-source fetcher. Each fetcher appends a response to the buffer and
 * re-requests up to two more times while the buffer is below threshold, then either hands off to a
 * fallback source or ends the load through onLoadSuccess or onLoadFailed. The loading flag is set
 * at the start and cleared only by those two endpoints or by reset, so a second load cannot start
 * while one chain is in flight. Paging anchors for each source live in instance fields that
 * persist across loads.
 */
package com.meltezo.xinwenzhuan.helper;

import android.util.TypedValue;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmConfV1;
import com.meltezo.xinwenzhuan.remote.model.VmNews.NewsKH;
import com.meltezo.xinwenzhuan.remote.model.VmNewsKBs;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT.NewsTT;
import com.meltezo.xinwenzhuan.remote.third.BaiduNewsRemote;
import com.meltezo.xinwenzhuan.remote.third.HuitoutiaoRemote;
import com.meltezo.xinwenzhuan.remote.third.ToutiaoPoolRemote;
import com.meltezo.xinwenzhuan.remote.third.VmNewsBD;
import com.meltezo.xinwenzhuan.remote.third.model.East;
import com.meltezo.xinwenzhuan.remote.third.model.VmHuitoutiao;
import com.android.lib_http.ApiError;
import com.galriria.base.Callback2;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsFeedCache2 {
    private static NewsFeedCache2 instance;
    private boolean loading, loadMore;
    /**
     * Wrapped with Collections.synchronizedList so that single add, remove and clear calls from
     * response callbacks and from poll are serialized; the check-then-remove in poll relies on
     * poll itself being synchronized.
     */
    private List<UserInfo> buffer = Collections.synchronizedList(new ArrayList<UserInfo>());
    private List<UserInfo> topList = new ArrayList<>();
    /**
     * Static, so the threshold and the source survive reset; feedSource stays 4 until syncConfig
     * reads a positive value.
     */
    private static int threshold = 15,feedSource = 4;
    private int page = 1;
    private Callback2 listener;
    /**
     * Request anchors for the NewsKH feed: pubTime and exposureTime hold what is sent, first* come
     * from the head of the latest loadMore response and last* from the tail of the latest
     * non-loadMore response.
     */
    private long pubTime,exposureTime;
    private long lastPubTime,lastExposureTime;
    private long firstPubTime,firstExposureTime;
    /**
     * 2 for the very first request with zero anchors, 0 for a loadMore request anchored on first*,
     * 1 otherwise anchored on last*.
     */
    private int requestType;

    private NewsFeedCache2() {
        // Runs before conf is loaded; it reads only ConfigHolder, so the ad config is not needed
        // yet.
        syncConfig();
        conf = VmConfV1.getStored();
    }

    public static NewsFeedCache2 getInstance() {
        if (instance == null) {
            // Double-checked: the unlocked test skips the monitor once an instance exists, and the
            // second test inside stops two threads that both saw null from each building one.
            synchronized (NewsFeedCache2.class) {
                if (instance == null) {
                    instance = new NewsFeedCache2();
                }
            }
        }
        return instance;
    }

    public NewsFeedCache2 syncConfig() {
        VmConf conf = ConfigHolder.getConf();
        // Zero or negative sources are ignored and the current one is kept. Switching source
        // clears the buffer so items from the old feed are not served, but paging anchors and the
        // loading flag keep their values.
        if (conf.newsFeedSource > 0) {
            if (feedSource != conf.newsFeedSource) {
                feedSource = conf.newsFeedSource;
                clearBuffer();
            }
        }
        return instance;
    }

    public NewsFeedCache2 setThreshold(int threshold) {
        // Non-positive values are ignored; being static, a new threshold applies to every later
        // isFull check.
        if (threshold > 0) {
            NewsFeedCache2.threshold = threshold;
        }
        return this;
    }

    public void clearBuffer()
    {
        if(buffer != null) buffer.clear();
    }

    /**
     * Only loading, page, buffer and topList are reset; the NewsKH and NewsTT anchors, loadMore,
     * the cursors and the listener keep their values. Clearing loading lets the next fetch start
     * even if a response from an earlier chain is still pending.
     */
    public void reset()
    {
        loading = false;
        page = 1;
        buffer.clear();
        topList.clear();
    }

    /**
     * Returns the oldest item, or null when empty, and in either case starts a refill once the
     * buffer is below threshold. Example with threshold 15: a buffer of 15 drops to 14, isFull is
     * false, and fetch starts unless a load is already running.
     */
    public synchronized UserInfo poll() {
        UserInfo o = null;
        if (buffer != null && buffer.size() > 0) {
            o = buffer.remove(0);
        }
        if (!isFull()) {
            if (!loading) fetch();
        }
        return o;
    }

    public int size() {
        return buffer != null ? buffer.size() : 0;
    }

    public boolean isFull() {
        return size() >= threshold;
    }

    public void setLoadMore(boolean loadMore)
    {
        this.loadMore = loadMore;
    }

    /**
     * When the buffer is already full, the listener is notified at once and no request is made.
     * Otherwise fetch runs, and if a load is already in flight the listener is notified when that
     * chain ends. A listener whose callback returns true is dropped after the call.
     */
    public void attachListener(Callback2 listener,boolean loadMore) {
        this.listener = listener;
        this.loadMore = loadMore;
        if (isFull()) {
            if (this.listener != null && this.listener.onSuccess()) this.listener = null;
        } else {
            fetch();
        }
    }

    public void fetch() {
        if (!loading) fetchBySource(0);
    }

    /**
     * count is the retry depth within one source, 0 for the first request, allowing three requests
     * per source before falling back. Sources 2, 4, 5, 6 and 7 have their own fetcher; any other
     * value, including 1 and 3, goes to fetchKbs.
     */
    private void fetchBySource(int count)
    {
        loading = true;
        if(feedSource == 2) fetchNewsTt(count);
        else if(feedSource == 4) fetchNewsKh(count);
        else if(feedSource == 5) fetchEast(count);
        else if(feedSource == 6) fetchBd(count);
        else if(feedSource == 7) fetchHuitoutiao(count);
        else fetchKbs(count);
    }

    private void fetchHuitoutiao(final int count)
    {
        HuitoutiaoRemote.loadHeadlines().subscribe(new ResponseSubscriber<VmHuitoutiao>(null) {
            @Override
            public void onSuccess(VmHuitoutiao data) {
                if(data == null)
                {
                    // The fallback to the NewsKH feed applies only when this is the configured
                    // source; fetchNewsKh's own fallback then ends in onLoadFailed because
                    // feedSource is not 4.
                    if(feedSource == 7) fetchNewsKh(0);
                    else onLoadFailed();
                }
                else
                {
                    List<BaseNews> newsList = data.getNewsList();
                    if(ListUtil.isNotEmpty(newsList))
                    {
                        // Example with threshold 15 and 6 items per response on an empty buffer: 6
                        // and then 12 leave it short, so count 0 and count 1 re-request; 18 on
                        // count 2 reaches isFull and ends in onLoadSuccess.
                        buffer.addAll(newsList);
                        if(!isFull())
                        {
                            if(count < 2) fetchHuitoutiao(count + 1);
                            else if(feedSource == 7) fetchNewsKh(0);
                            else onLoadFailed();
                        }else onLoadSuccess();
                    }
                    else if(feedSource == 7) fetchNewsKh(0);
                    else onLoadFailed();
                }
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 7) fetchNewsKh(0);
                else onLoadFailed();
            }
        });
    }

    private void fetchBd(final int count)
    {
        // firstRequest is shared with fetchEast, so whichever of the two runs first after it is
        // set consumes it; here it restarts bdPage at 1.
        if (firstRequest) {
            bdPage = 1;
            firstRequest = false;
        }
        // Post-increment: this request uses the current page and the next call asks for the
        // following one.
        BaiduNewsRemote.loadNews(bdPage++).subscribe(new ResponseSubscriber<VmNewsBD>(null) {
            @Override
            public void onSuccess(VmNewsBD data) {
                if (data == null) {
                    if(feedSource == 6) fetchNewsKh(0);
                    else onLoadFailed();
                } else {
                    List<BaseNews> newsList = data.toBaseNewsList();
                    if (ListUtil.isNotEmpty(newsList)) {
                        buffer.addAll(newsList);
                        if (!isFull()) {
                            if(count < 2) fetchBd(count + 1);
                            else if(feedSource == 6) fetchNewsKh(0);
                            else onLoadFailed();
                        } else onLoadSuccess();
                    } else if(feedSource == 6) fetchNewsKh(0);
                    else onLoadFailed();
                }
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 6) fetchNewsKh(0);
                else onLoadFailed();
            }
        });
    }

    private long lastEastTime;
    private int eastPage,bdPage;
    private int forwardCursor = 1,backwardCursor = -1;
    private boolean firstRequest = true;
    private void fetchEast(final int count) {
        //first enter or request more than 90 minutes later
        long now = System.currentTimeMillis();

        // 1 * 60 * 90 * 1000 is 5,400,000 ms, which is 90 minutes; after a gap that long the
        // cursors and the first-request flag start over. A lastEastTime of 0 means no earlier
        // call, so the first call never triggers this.
        if (lastEastTime != 0 && (now - lastEastTime) > 1 * 60 * 90 * 1000) {
            forwardCursor = 1;
            backwardCursor = -1;
            firstRequest = true;
        }
        lastEastTime = now;

        // Pages: the first request asks for page 1, later loadMore requests take forwardCursor (1,
        // 2, 3, ...) and other requests take backwardCursor (-1, -2, ...).
        if (firstRequest) {
            eastPage = 1;
            firstRequest = false;
        } else if (loadMore) {
            eastPage = forwardCursor++;
        } else {
            eastPage = backwardCursor--;
        }
        ToutiaoPoolRemote.loadPool(eastPage).subscribe(new ResponseSubscriber<East>(null) {
            @Override
            public void onSuccess(East data) {
                if (!data.isSuccess()) {
                    if(feedSource == 5) fetchNewsKh(0);
                    else onLoadFailed();
                } else {
                    // Stores the response keys in ToutiaoPoolRemote's static fields, where the
                    // next loadPool call can read them.
                    ToutiaoPoolRemote.startKey = data.endkey;
                    ToutiaoPoolRemote.newKey = data.newkey;
                    List<East.EastData> newsList = data.data;
                    if (ListUtil.isNotEmpty(newsList)) {
                        buffer.addAll(newsList);
                        if (!isFull()) {
                            if(count < 2) fetchEast(count + 1);
                            else if(feedSource == 5) fetchNewsKh(0);
                            else onLoadFailed();
                        } else onLoadSuccess();
                    } else if(feedSource == 5) fetchNewsKh(0);
                    else onLoadFailed();
                }
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 5) fetchNewsKh(0);
                else onLoadFailed();
            }
        });
    }

    private void fetchNewsKh(final int count) {
        // A positive lastPubTime shows that an earlier response has already set the anchors.
        if(lastPubTime > 0)
        {
            if(loadMore)
            {
                requestType = 0;
                exposureTime = firstExposureTime;
                pubTime = firstPubTime;
            }
            else
            {
                requestType = 1;
                exposureTime = lastExposureTime;
                pubTime = lastPubTime;
            }
        }
        else
        {
            requestType = 2;
            pubTime = 0; exposureTime = 0;
        }
        if (page == 1 && ConfigHolder.getConf().hasTopArticle) loadTopList(); // the pinned articles come with the first page (reset clears both)
        // page++ sends the current page and then advances it, so after reset the first request
        // uses page 1 and triggers loadTopList above.
        NewsApi.getInstance().loadNews(null, requestType, pubTime, exposureTime, page ++, true).subscribe(new ResponseSubscriber<List<NewsKH>>(null) {
            @Override
            public void onSuccess(List<NewsKH> data) {
                if (ListUtil.isNotEmpty(data)) {
                    buffer.addAll(data);

                    // This test runs before any anchor changes below, so the first response fills
                    // all four anchors while later ones update only the side that matches
                    // loadMore.
                    if(lastPubTime > 0)
                    {
                        if(loadMore)
                        {
                            firstExposureTime = data.get(0).exposureTime;
                            firstPubTime = data.get(0).pubTime;
                        }
                        else
                        {
                            lastExposureTime = data.get(data.size() - 1).exposureTime;
                            lastPubTime = data.get(data.size() - 1).pubTime;
                            // After one backward load the flag flips, so the next request goes
                            // forward with requestType 0.
                            loadMore = true;
                        }
                    }
                    else
                    {
                        firstExposureTime = data.get(0).exposureTime;
                        firstPubTime = data.get(0).pubTime;
                        lastExposureTime = data.get(data.size() - 1).exposureTime;
                        lastPubTime = data.get(data.size() - 1).pubTime;
                        loadMore = true;
                    }

                    if (!isFull()) {
                        if(count < 2) fetchNewsKh(count + 1);
                        else if(feedSource == 4) fetchNewsTt(0);
                        else onLoadFailed();
                    } else onLoadSuccess();
                } else if(feedSource == 4) fetchNewsTt(0);
                else onLoadFailed();
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 4) fetchNewsTt(0);
                else onLoadFailed();
            }
        });
    }

    /**
     * -10 is the value sent on loadMore requests; it is replaced by the first item's behot_time
     * once a response arrives.
     */
    private long firstBehotTime = -10;
    private long lastBehotTime;
    /**
     * Volatile so that the 2-second check sees the latest write from whichever thread made the
     * previous call.
     */
    private volatile long lastRequestTime;
    private synchronized void fetchNewsTt(final int count) {
        // lastRequestTime is in seconds. A call within 2 s of the previous one delays its request
        // by 1200 ms without blocking the calling thread.
        long delay = 0;
        if (AppUtils.currentTimeSeconds() - lastRequestTime < 2) {
            delay = 1200;
            lastRequestTime = AppUtils.currentTimeSeconds() + 1;
        } else lastRequestTime = AppUtils.currentTimeSeconds();

        // loadMore keeps lastBehotTime from the previous response and seeds it with the current
        // time only while it is still 0. Otherwise the request is anchored at the current time and
        // the next one switches to loadMore.
        if (loadMore) {
            firstBehotTime = -10;
            if (lastBehotTime == 0) lastBehotTime = AppUtils.currentTimeSeconds();
        } else {
            lastBehotTime = AppUtils.currentTimeSeconds();
            loadMore = true;
        }
        NewsApi.getInstance().loadNewsStreamAll(firstBehotTime, lastBehotTime)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<List<NewsTT>>(null) {
            @Override
            public void onSuccess(List<NewsTT> data) {
                // Locks the class object, which is a different monitor from the instance lock
                // taken by this synchronized method.
                synchronized (NewsFeedCache2.class)
                {
                    if (ListUtil.isNotEmpty(data)) {
                        // Read before applyAdFilter, which may remove big-image ads from data.
                        firstBehotTime = data.get(0).behot_time;
                        lastBehotTime = data.get(data.size() - 1).behot_time;

                        if (conf != null && conf.adShowConfig != null) {
                            applyAdFilter(data);
                        } else buffer.addAll(data);

                        if (!isFull()) {
                            if(count < 2) fetchNewsTt(count + 1);
                            else if(feedSource == 2) fetchNewsKh(0);
                            else onLoadFailed();
                        } else onLoadSuccess();
                    } else if(feedSource == 2) fetchNewsKh(0);
                    else onLoadFailed();
                }
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 2) fetchNewsKh(0);
                else onLoadFailed();
            }
        });
    }

    /**
     * isShowAd -1 drops every ad, and 1 keeps everything. 0 optionally drops big-image ads (image
     * type 2). It then keeps each remaining ad only if RandomUtils.hitRatio(showPercent) passes, and
     * non-ads are always kept. Any other value adds nothing, so the buffer stays short and the
     * caller retries or falls back.
     */
    private void applyAdFilter(List<NewsTT> data) {
        switch (conf.adShowConfig.isShowAd) {
            case -1: {//不显示任何广告
                for (NewsTT d : data) {
                    if (!d.hasAd()) buffer.add(d);
                }
                break;
            }
            case 0: {
                if (!conf.adShowConfig.isShowBigImgAd) {//不显示大图广告
                    // Removing through the iterator trims data in place, where calling data.remove
                    // inside a for-each would throw ConcurrentModificationException; the later
                    // loop and addAll then see the trimmed list.
                    Iterator<NewsTT> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        NewsTT d = iterator.next();
                        if (d.hasAd() && d.getImageType() == 2) {
                            iterator.remove();
                        }
                    }
                    // At 100 or more, every remaining ad is kept without a random draw.
                    if (conf.adShowConfig.showPercent < 100) {
                        for (NewsTT d : data) {
                            if (d.hasAd()) {
                                if (RandomUtils.hitRatio(conf.adShowConfig.showPercent)) {
                                    buffer.add(d);
                                }
                            } else {
                                buffer.add(d);
                            }
                        }
                    } else {
                        buffer.addAll(data);
                    }
                } else {
                    if (conf.adShowConfig.showPercent < 100) {
                        for (NewsTT d : data) {
                            if (d.hasAd()) {
                                if (RandomUtils.hitRatio(conf.adShowConfig.showPercent)) {
                                    buffer.add(d);
                                }
                            } else {
                                buffer.add(d);
                            }
                        }
                    } else {
                        buffer.addAll(data);
                    }
                }
                break;
            }
            case 1: {//显示全部广告
                buffer.addAll(data);
                break;
            }
            default:
                break;
        }
    }

    private void fetchKbs(final int count) {
        NewsApi.getInstance().loadKuaibaoRecommendations().subscribe(new ResponseSubscriber<VmNewsKBs>(null) {
            @Override
            public void onSuccess(VmNewsKBs data) {
                // Source 1 falls back to fetchNewsTt; for any other source that reaches this
                // fetcher, an empty response or error ends the load.
                if (ListUtil.isNotEmpty(data.newslist)) {
                    buffer.addAll(data.newslist);
                    if (!isFull()) {
                        if(count < 2) fetchKbs(count + 1);
                        else if(feedSource == 1) fetchNewsTt(0);
                        else onLoadFailed();
                    } else {
                        onLoadSuccess();
                    }
                } else if(feedSource == 1) fetchNewsTt(0);
                else onLoadFailed();
            }

            @Override
            public void onApiError(ApiError e) {
                if(feedSource == 1) fetchNewsTt(0);
                else onLoadFailed();
            }
        });
    }

    /**
     * Appends the pinned articles to topList without removing earlier entries; only reset empties
     * it.
     */
    public void loadTopList()
    {
        NewsApi.getInstance().loadTopArticles().subscribe(new ResponseSubscriber<List<NewsKH>>(null) {
            @Override
            public void onSuccess(List<NewsKH> data) {
                if(topList != null){
                    topList.addAll(data);
                }
            }
        });
    }

    /**
     * Returns the live list, so later loadTopList responses and reset are visible to anyone
     * holding it.
     */
    public List<UserInfo> getTopList()
    {
        return topList;
    }

    /**
     * Ends a load chain: clears loading so the next poll or fetch can start one, then notifies the
     * listener and drops it if its callback returns true.
     */
    private void onLoadSuccess() {
        loading = false;
        if (listener != null && listener.onSuccess()) listener = null;
    }

    private void onLoadFailed() {
        loading = false;
        if (listener != null && listener.onFailure()) listener = null;
    }


    /**
     * Loaded once in the constructor from VmConfV1.getStored; if it is null, or its adShowConfig
     * is null, NewsTT responses bypass applyAdFilter.
     */
    static VmConfV1 conf;

    /**
     * True only for NewsTT items whose hasAd is true; items from other feeds never count as ads
     * here.
     */
    public static boolean isAd(UserInfo newsTT) {
        return newsTT != null && newsTT instanceof NewsTT && ((NewsTT) newsTT).hasAd();
    }
    public static boolean isArticle(UserInfo newsTT) {
        // Any non-null item that is not a NewsKH counts, so NewsTT, East and other feed items all
        // return true.
        return newsTT != null && !(newsTT instanceof NewsKH);
    }

    public static String getTypeKey(UserInfo newsTT) {
        // A null item maps to "4"; otherwise the key is the item's getType2 value as text.
        return newsTT == null ? String.valueOf(4) : String.valueOf(newsTT.getType2());
    }

    public static int getTypeCode(UserInfo newsTT){
        // -1 for null, 1 when getStyle is 1, and 2 for every other style.
        int code = -1;
        if (newsTT == null) {
            code = -1;
        } else if (newsTT.getStyle() == 1) {
            code = 1;
        } else {
            code = 2;
        }
        return code;
    }

    public static void applyTextSize(TextView tv)
    {
        // Applies App.textSize in scaled-pixel units so the size follows the user's font scale;
        // null views are skipped.
        if(tv != null) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.textSize());
    }
}
