/*
 * Fetches word lists and checks a single word against a config address, each as an RxJava stream
 * with the shared scheduler transformer. Unlike the other API classes, nothing here sends a
 * base-key header or passes results through ResponseMapper, so callers receive the decoded body
 * itself.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.ParamsBuilder;
import com.meltezo.xinwenzhuan.remote.model.VmUCWord;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class WordApi extends ApiBase {

    /**
     * Bodies decode straight into lists or a String, with no BaseResponse wrapper around them.
     */
    public interface WordService {
        @GET
        Observable<List<Object>> fetchWords(@Url String url, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<List<VmUCWord>> postUcWords(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<String> postSensibleCheck(@Url String url, @FieldMap Map<String, Object> params);
    }

    /**
     * The caller supplies the whole address. The query map is empty, so the GET carries no
     * parameters.
     */
    public Observable<List<Object>> getWordList(String url) {
        return getService().fetchWords(url, ParamsBuilder.create()
                .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Same as getWordList, but it posts an empty form and types the result as VmUCWord items.
     */
    public Observable<List<VmUCWord>> getUcWords(String url) {
        return getService().postUcWords(url, ParamsBuilder.create()
                .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts word as the only field to the address configUrl builds, and returns the String body
     * without reading it.
     */
    public Observable<String> checkWordSensible(String word) {
        return getService().postSensibleCheck(configUrl("conf/isWordSensible"), ParamsBuilder.create()
                .add("word", word)
                .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Requests a new proxy from createService on every call rather than keeping one.
     */
    private WordService getService() {
        return createService(WordService.class);
    }

    private static class WordApiHolder {
        public static final WordApi INSTANCE = new WordApi();
    }

    private WordApi() {
    }

    public static WordApi getInstance() {
        return WordApiHolder.INSTANCE;
    }
}
