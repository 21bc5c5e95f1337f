/*
 * Prefetches lock-screen news in the background. Each start command asks the API for items after
 * the last stored article id. On success it stores the id of the last item received as the next
 * cursor. It also starts a Glide disk preload of each item's lock picture, marking the item as
 * cached once the image is ready. The items then go into the static newsCache, which
 * LockScreenActivity reads when it builds its pages. Because the image flag is set asynchronously,
 * an item can enter the cache before its picture is ready.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.lib_http.ApiError;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.GlideException;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.Pref;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于预加载锁屏新闻列表
 */
public class CacheLockNewsService extends Service {


    // 新闻缓存列表
    public static List<VmNews.NewsKH> newsCache = new ArrayList<>(20);

    /**
     * Each call delivers a new start command, and each start command runs a new fetch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CacheLockNewsService.class);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported, so the service is only ever driven by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadNews();
        // With START_STICKY the system may recreate the service after killing it, and may pass a
        // null intent. loadNews never reads the intent, so this is harmless.
        return START_STICKY;
    }


    /**
     * 加载新闻列表，并预加载新闻图片
     */
    private void loadNews() {

        // This is the cursor for the next request. It is "0" until a first non-empty response has
        // been stored.
        String lockScreenLastArticleId = Pref.getString("LOCK_NEWS_LAST_ARTICLE_ID", "0");

        NewsApi.getInstance()
                .loadLockScreenNews(lockScreenLastArticleId)
                .subscribe(new ResponseSubscriber<List<VmNews.NewsKHScreen>>(null) {

                    @Override
                    public void onSuccess(List<VmNews.NewsKHScreen> data) {

                        if (ListUtil.isNotEmpty(data)) {
                            // Stores the id of the last item received, so the next request
                            // continues after it. An empty response leaves the stored cursor
                            // unchanged.
                            Pref.edit().putString("LOCK_NEWS_LAST_ARTICLE_ID", data.get(data.size() -
                                    1).id).apply();
                        }


                        for (final VmNews.NewsKH news : data) {
                            // Uses the same RESOURCE disk cache strategy that LockScreenActivity
                            // uses when it loads lockPic, so that later load can be served from
                            // the disk cache.
                            GlideLoader.with(CacheLockNewsService.this)
                                    .load(news.lockPic)
                                    .apply(new RequestOptions()
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                                    .listener(new RequestListener<Drawable>() {

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                    boolean isFirstResource) {
                                            // Returning false lets Glide carry on with its default
                                            // failure handling. isCached stays false, so when the
                                            // cache holds more than 5 items, LockScreenActivity
                                            // skips this one.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                       com.bumptech.glide.load.DataSource dataSource, boolean
                                                                               isFirstResource) {
                                            // This runs whenever the preload finishes, which may
                                            // be after the item was already added to newsCache.
                                            // The object is shared, so the flag appears there too.
                                            news.isCached = true;
                                            // Returning false lets Glide finish the preload
                                            // normally.
                                            return false;
                                        }
                                    })
                                    .preload();

                        }

                        // 缓存满20条时清空
                        if (newsCache.size() >= 20) {
                            // The check happens before the new items are appended, so the cache
                            // can grow past 20. For example, 15 cached plus 10 new gives 25. On
                            // the next success the cache is cleared first, so 25 plus 5 new gives
                            // 5.
                            newsCache.clear();
                        }

                        newsCache.addAll(data);
                    }

                    // Errors are ignored: the cache and the stored cursor stay as they were.
                    @Override
                    public void onApiError(ApiError e) {
                    }
                });
    }
}
