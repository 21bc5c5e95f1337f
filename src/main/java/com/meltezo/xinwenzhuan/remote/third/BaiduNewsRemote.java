package com.meltezo.xinwenzhuan.remote.third;

import io.reactivex.Observable;

import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ServiceCache;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Baidu news feed (feed source 6), one page per call. The reply is read whole as VmNewsBD. The
 * feed's address is not known here: the host is a placeholder.
 */
public class BaiduNewsRemote {

    private interface BaiduNewsService {
        @GET
        Observable<VmNewsBD> getNews(@Url String url, @QueryMap Map<String, Object> params);
    }

    /**
     * page counts from 1.
     */
    public static Observable<VmNewsBD> loadNews(int page) {
        return ServiceCache.getInstance().getService(BaiduNewsService.class)
                .getNews("https://feed.baidu-news.example/news/list", ParamsBuilder.create()
                        .add("page", page)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private BaiduNewsRemote() {
    }
}
