/*
 * Wraps the message endpoints: unread counts, paged system or splash messages, marking messages
 * read, valid splash messages, the hot comment list and the invite pop-up. Each public method
 * builds a form parameter map and calls one MessageService method through createService. Where the
 * reply is enveloped, it unwraps BaseResponse with ResponseMapper before applying the RxSchedulers
 * transformer, so callers get the bare model. markMessagesRead is the only call that subscribes
 * itself and discards the result.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmCommentMsg;
import com.meltezo.xinwenzhuan.remote.model.VmMessages;
import com.meltezo.xinwenzhuan.remote.model.VmUnreadMessagesCount;
import com.meltezo.xinwenzhuan.remote.model.msg.VmPopMsg;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class MessageApi extends ApiBase {

    private MessageApi() {

    }

    /**
     * Looked up on every call rather than kept in a field; every public method here goes through
     * it.
     */
    private MessageService messageService() {
        return createService(MessageService.class);
    }


    /**
     * 未读消息数
     */
    public Observable<VmUnreadMessagesCount> loadUnreadCount() {
        return messageService()
                .fetchUnreadCount(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 系统消息页或闪屏消息页
     */
    public Observable<VmMessages> loadMessages(boolean sysPage, int pageNo) {
        // One service method serves both pages: sysPage picks the path passed as the @Url
        // argument, so pageNo paging applies to either list.
        return messageService()
                .fetchMessagesPage(
                        sysPage ? prependUrlC("msg/sysPage") : prependUrlC("msg/splashPage"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("pageNo", pageNo)
                                .build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 标读系统消息
     */
    public void markMessagesRead(String unreadIds) {
        // Fire-and-forget: the request is subscribed here on the executor scheduler and
        // EmptyObserver ignores the reply, so callers get no success or failure signal. unreadIds
        // is sent as a single string field.
        messageService()
                .markUnreadIds(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("unreadIds", unreadIds)
                                .build()
                )
                .subscribeOn(RxSchedulers.executorScheduler())
                .subscribe(new EmptyObserver());
    }

    /**
     * 有效的闪屏消息
     */
    public Observable<List<VmMessages.Message>> loadSysMessages() {
        // Posts to msg/splashValid and yields the unwrapped list of message entries.
        return messageService()
                .fetchSplashMessages(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 热评列表
     */
    public Observable<List<VmCommentMsg.CommentMsg>> loadCommentMessages(int offset) {
        // Pages by offset with a fixed page size of 20 and the user id from App; unlike the other
        // calls here, no base-key signature header is sent.
        return messageService()
                .fetchCommentMessages(
                        prependUrlJ("api/msg/list"),
                        ParamsBuilder.create()
                                .add("offset", offset)
                                .add("userId", App.userId())
                                .add("count", 20)
                                .build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * openNum travels as the tab field alongside the user id, and the enveloped reply is unwrapped
     * to a VmPopMsg.
     */
    public Observable<VmPopMsg> loadPopMessage(int openNum) {
        return messageService()
                .fetchInviteBounce(RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("userId", App.userId())
                                .add("tab", openNum)//第几次打开
                                .build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public static MessageApi getInstance() {
        return MessageApiHolder.instance;
    }

    /**
     * Holder idiom: the single MessageApi is built by JVM class initialization on the first
     * getInstance call.
     */
    private static class MessageApiHolder {
        private static final MessageApi instance = new MessageApi();
    }


    public interface MessageService {


        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmMessages>> fetchMessagesPage(@Url String url,
                                                        @Header("base-key") String sign,
                                                        @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("msg/sysUnread")
        Observable<BaseResponse<VmUnreadMessagesCount>> fetchUnreadCount(@Header("base-key") String sign,
                                                                  @FieldMap Map<String, Object> params);

        /**
         * Returns raw Object rather than a BaseResponse, so no ResponseMapper step is applied and
         * the body is not inspected.
         */
        @FormUrlEncoded
        @POST("msg/sysUnreadUpdate")
        Observable<Object> markUnreadIds(@Header("base-key") String sign,
                                  @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("msg/splashValid")
        Observable<BaseResponse<List<VmMessages.Message>>> fetchSplashMessages(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmCommentMsg.CommentMsg>>> fetchCommentMessages(@Url String url,
                                                                              @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("msg/InviteEarnBounce")
        Observable<BaseResponse<VmPopMsg>> fetchInviteBounce(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params
        );

    }
}
