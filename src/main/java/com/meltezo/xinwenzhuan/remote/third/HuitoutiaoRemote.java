package com.meltezo.xinwenzhuan.remote.third;

import io.reactivex.Observable;

import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.remote.third.model.VmHuitoutiao;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Huitoutiao headlines (feed source 7): each call returns the current batch, read whole as
 * VmHuitoutiao. The feed's address is not known here: the host is a placeholder.
 */
public class HuitoutiaoRemote {

    private interface HuitoutiaoService {
        @GET
        Observable<VmHuitoutiao> getHeadlines(@Url String url, @QueryMap Map<String, Object> params);
    }

    public static Observable<VmHuitoutiao> loadHeadlines() {
        return ServiceCache.getInstance().getService(HuitoutiaoService.class)
                .getHeadlines("https://api.huitoutiao.example/news/headlines", ParamsBuilder.create().build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private HuitoutiaoRemote() {
    }
}
