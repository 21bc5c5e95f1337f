/*
 * Sends the app's comment, like, report and favorite requests as signed form POSTs and exposes
 * each one as an RxJava Observable. Each request method builds its full endpoint with
 * prependCommentUrl and puts the RequestSigner.buildOwnerSign signature in the base-key header. It
 * fills the form fields with ParamsBuilder, always adding the current App.userId, and calls the
 * matching CommentService method on a proxy from createService. Methods that return a model pipe
 * the response through ResponseMapper to unwrap its payload, while those returning BaseResponse
 * hand the raw envelope to the caller. Every chain ends with RxSchedulers.ioToMainTransformer().
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import retrofit2.http.Url;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCommentDetail;
import com.meltezo.xinwenzhuan.remote.model.VmComments;
import com.meltezo.xinwenzhuan.remote.model.VmFavoriteAdd;
import com.meltezo.xinwenzhuan.remote.model.VmFavorites;
import com.meltezo.xinwenzhuan.remote.model.VmNewsExtraInfos;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.RxSchedulers;
import com.xubai.taojinhao.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 评论相关的API
 */
public class CommentApi extends ApiBase {

    private interface CommentService{

        /**
         * 添加评论
         * @param apiName API接口名
         * @param baseKey base-key
         * @param params 其他参数
         * @return 添加的评论
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmComments.Comment>> addComment(@Url String apiName, @Header("base-key") String baseKey,
                                                         @FieldMap Map<String, Object> params);

        /**
         * 获取评论列表
         * @param apiName API路径
         * @param baseKey base-key
         * @param params 参数
         * @return 评论列表
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmComments.Comment>>> getCommentList(@Url String apiName,
                                                             @Header("base-key") String baseKey,
                                                             @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmCommentDetail>> getCommentDetail(@Url String apiName,
                                                   @Header("base-key") String baseKey,
                                                   @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse> praiseComment(@Url String apiName,
                                               @Header("base-key") String baseKey,
                                               @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse> reportComment(@Url String apiName,
                                               @Header("base-key") String baseKey,
                                               @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmNewsExtraInfos>> getArticleLandInfo(@Url String apiName,
                                                                   @Header("base-key") String baseKey,
                                                                   @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse> dislikeComment(@Url String apiName,
                                                   @Header("base-key") String baseKey,
                                                   @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse> upvote(@Url String apiName,
                                        @Header("base-key") String baseKey,
                                        @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmFavoriteAdd>> addFavorite(@Url String apiName,
                                                         @Header("base-key") String baseKey,
                                                         @FieldMap Map<String, Object> params);

        /**
         * Declared with the same shape and response type as addFavorite; addFavoriteFromNews sends
         * it to the same api/collect/add path.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmFavoriteAdd>> addFavoriteFromNews(@Url String apiName,
                                                                 @Header("base-key") String baseKey,
                                                                 @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse> deleteFavorites(@Url String apiName,
                                              @Header("base-key") String baseKey,
                                         @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmFavorites.Favorite>>> getFavoriteList(@Url String apiName,
                                                         @Header("base-key") String baseKey,
                                                                   @FieldMap Map<String, Object> params);
    }

    /**
     * The JVM initializes this holder class only when getInstance first reads INSTANCE, so a
     * single CommentApi is created on first use and reused afterwards.
     */
    private static class SingletonHolder {
        private static final CommentApi INSTANCE = new CommentApi();
    }

    /**
     * CommentApi holds no fields, so the shared instance carries nothing between requests beyond
     * the inherited helpers.
     */
    public static CommentApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * type and replyName are forwarded unchanged. ResponseMapper unwraps the BaseResponse so that
     * subscribers receive the created VmComments.Comment itself.
     */
    public Observable<VmComments.Comment> addComment(String newsId, String content, int type, String replyName) {
        // createService is called again on every request; the proxy is never kept in a field of
        // this class.
        return createService(CommentService.class)
                .addComment(prependCommentUrl("api/comment/add"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("topicId", newsId)
                                .add("content", content)
                                .add("type", type)
                                .add("userId", App.userId())
                                .add("replyName", replyName)
                                .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The page size is fixed at 20 and offset is passed through as given, so the caller must
     * advance offset itself between pages.
     */
    public Observable<List<VmComments.Comment>> getCommentList(String newsId, int offset, int type) {
        return createService(CommentService.class)
                .getCommentList(prependCommentUrl("api/comment/list"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("topicId", newsId).
                                add("type", type)
                                .add("userId", App.userId())
                                .add("count", 20).
                                add("offset", offset).build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Unlike getCommentList, both offset and count come from the caller here.
     */
    public Observable<VmCommentDetail> getCommentDetail(String commentId, int offset, int count) {
        return createService(CommentService.class)
                .getCommentDetail(prependCommentUrl("api/comment/detail"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("commentId", commentId)
                        .add("offset", offset)
                        .add("count", count)
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * There is no ResponseMapper step, so the raw BaseResponse reaches the subscriber, which has
     * to read its status itself.
     */
    public Observable<BaseResponse> praiseComment(String commentId) {
        return createService(CommentService.class)
                .praiseComment(prependCommentUrl("api/comment/praise"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("userId", App.userId()).
                                add("commentId", commentId).build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * toUserId is sent as the toId field, and the path is api/re on the comment host.
     */
    public Observable<BaseResponse> reportComment(String commentId, String toUserId, String reason) {
        return createService(CommentService.class)
                .reportComment(prependCommentUrl("api/re"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("commentId", commentId).
                                add("userId", App.userId()).add("toId", toUserId)
                                .add("reason", reason).build())
                .compose(RxSchedulers.ioToMainTransformer());

    }

    /**
     * source is mapped through toSourceCode before sending; for example, source 1 goes out as 4.
     */
    public Observable<VmNewsExtraInfos> getArticleLandInfo(String topicId, int type, int source) {
        return createService(CommentService.class)
                .getArticleLandInfo(
                        prependCommentUrl("api/comment/articleLand"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                        .add("topicId", topicId)
                        .add("type", type)
                        .add("userId", App.userId())
                        .add("source", toSourceCode(source))
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * reason comes before topicId. Both are Strings, so swapped arguments still compile and send
     * each value under the other's field name.
     */
    public Observable<BaseResponse> dislikeComment(String reason, String topicId) {
        return createService(CommentService.class)
                .dislikeComment(prependCommentUrl("api/comment/dislike"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create().add("userId", App.userId()).
                add("topicId", topicId).add("reason", reason)
                .build())
                .compose(RxSchedulers.ioToMainTransformer());

    }

    /**
     * type is sent as the string "1", not as an int.
     */
    public Observable<BaseResponse> upvote(String topicId) {
        return createService(CommentService.class)
                .upvote(prependCommentUrl("api/upvote"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("userId", App.userId())
                                .add("topicId", topicId)
                                .add("type", "1")
                                .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Identical fields and service method to upvote; only the path api/upvote/cancel differs.
     */
    public Observable<BaseResponse> cancelUpvote(String topicId) {
        return createService(CommentService.class)
                .upvote(prependCommentUrl("api/upvote/cancel"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("userId", App.userId())
                                .add("topicId", topicId)
                                .add("type", "1")
                                .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<VmFavoriteAdd> addFavorite(UserInfo userInfo, String channel) {
        StringBuilder sb = new StringBuilder();
        List<String> thumbImages = userInfo.getThumbUrls();
        // When ListUtil.isNotEmpty is false nothing is appended, and thumbImages is sent as an
        // empty string. Otherwise ["a.jpg","b.jpg"] first becomes "a.jpg,b.jpg,".
        if (ListUtil.isNotEmpty(thumbImages)) {
            for (String item : thumbImages) {
                sb.append(item).append(",");
            }
            // Each loop step appends a comma, so after a non-empty list this check always holds
            // and exactly one trailing comma is dropped, giving "a.jpg,b.jpg".
            if (sb.toString().endsWith(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        // The title has every occurrence of the share-title prefix string resource removed,
        // because String.replace replaces all literal matches. itemUrl is URL-encoded here and
        // then form-encoded again by Retrofit, so after the server's form decoding it still
        // arrives percent-encoded once. A null title or URL throws before any request is built.
        // type is fixed at 0, whereas addFavoriteFromNews sends 1.
        return createService(CommentService.class)
                .addFavorite(prependCommentUrl("api/collect/add"),
                        RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("topicId", userInfo.getId())
                        .add("userId", App.userId())
                        .add("title", userInfo.getTitle().replace(App.instance().getString(R.string.news_TT_share_title_prefix), ""))
                        .add("itemUrl", URLEncoder.encode(userInfo.getUrl()))
                        .add("uperName", userInfo.getAuthor())
                        .add("thumbMode", userInfo.getThumbMode())
                        .add("thumbImages", sb.toString())
                        .add("playMode", userInfo.getPlayMode())
                        .add("source", toSourceCode(userInfo.getSourceType()))
                        .add("type", 0)
                        .add("channel", channel)
                        .build()
        ).flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Fills the favorite fields with fixed values: thumbMode 2, type 1 and channel "视频". source is
     * toSourceCode(4), which falls to the default branch and sends 2. Only the first thumbnail is
     * sent, or null when the list is empty.
     */
    public Observable<VmFavoriteAdd> addFavoriteFromNews(BaseNews news) {
        return createService(CommentService.class)
                .addFavoriteFromNews(prependCommentUrl("api/collect/add"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("topicId", news.getId())
                                .add("userId", App.userId())
                                .add("title", news.getTitle())
                                .add("itemUrl", URLEncoder.encode(news.getUrl()))
                                .add("uperName", news.getAuthor())
                                .add("thumbMode", 2)
                                .add("thumbImages", ListUtil.isNotEmpty(news.getThumbUrls()) ? news.getThumbUrls().get(0) : null)
                                .add("playMode", news.getPlayMode())
                                .add("source", toSourceCode(4))
                                .add("type", 1)
                                .add("channel", "视频")
                                .build()
                ).flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * topicIds is sent unchanged as ids, with no joining or splitting here, and the raw
     * BaseResponse is returned.
     */
    public Observable<BaseResponse> deleteFavorites(String topicIds, int type) {
        return createService(CommentService.class)
                .deleteFavorites(prependCommentUrl("api/collect/del"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("ids", topicIds)
                        .add("userId", App.userId())
                        .add("type", type)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Uses the same fixed page size of 20 as getCommentList; type and offset are passed through
     * unchanged.
     */
    public Observable<List<VmFavorites.Favorite>> getFavoriteList(int offset, int type) {
        return createService(CommentService.class)
                .getFavoriteList(prependCommentUrl("api/collect/list"),
                        RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("type", type)
                        .add("offset", offset)
                        .add("count", 20)
                        .build()
        ).flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    // 将新闻来源转换为服务端的来源编码
    private static int toSourceCode(int source) {
        // Starts at 2, which is the code for any source that the switch does not name.
        int i = 2;
        // Worked mapping: 1 gives 4, 2 gives 3 and 3 gives 1, while 0, 4, negatives and any other
        // value keep 2. No named case yields 2, so a result of 2 always means the input was not 1,
        // 2 or 3.
        switch (source) {
            case 1:
                i = 4;
                break;
            case 2:
                i = 3;
                break;
            case 3:
                i = 1;
                break;
            default:
                break;
        }
        return i;
    }
}
