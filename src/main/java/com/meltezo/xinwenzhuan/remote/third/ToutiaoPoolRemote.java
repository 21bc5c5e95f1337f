package com.meltezo.xinwenzhuan.remote.third;

import io.reactivex.Observable;

import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.remote.third.model.East;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The news pool of feed source 5, paged by page number and by the two keys of the previous reply:
 * the caller stores East.endkey in startKey and East.newkey in newKey, and the next request sends
 * them back (empty before the first reply). The pool's address is not known here: the host is a
 * placeholder.
 */
public class ToutiaoPoolRemote {

    public static String startKey = "";
    public static String newKey = "";

    private interface ToutiaoPoolService {
        @GET
        Observable<East> getPool(@Url String url, @QueryMap Map<String, Object> params);
    }

    /**
     * page is the caller's cursor: 1 on the first request, counting up on load-more and down from
     * -1 on refresh.
     */
    public static Observable<East> loadPool(int page) {
        return ServiceCache.getInstance().getService(ToutiaoPoolService.class)
                .getPool("https://pool.east-news.example/news/refresh", ParamsBuilder.create()
                        .add("startkey", startKey)
                        .add("newkey", newKey)
                        .add("pgnum", page)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private ToutiaoPoolRemote() {
    }
}
