/*
 * Builds the app's account and profile requests and exposes each one as an RxJava Observable. Each
 * public method fills a parameter map with ParamsBuilder, using device fields from Build and
 * ChannelConstants, the current user from App and values from RequestSigner. It then calls a
 * Retrofit method on UserApi or UserInfoApi, obtained from createService or from ServiceCache.
 * When the interface returns BaseResponse<T> and the public method returns T, the call goes
 * through flatMap(new ResponseMapper<>()); every other call hands the raw body to the caller.
 * Every chain ends with RxSchedulers.ioToMainTransformer, and the class can only be reached
 * through getInstance.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import android.os.Build;

import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmExchange;
import com.meltezo.xinwenzhuan.remote.model.VmOpenId;
import com.meltezo.xinwenzhuan.remote.model.VmReadTimes;
import com.meltezo.xinwenzhuan.remote.model.VmResult;
import com.meltezo.xinwenzhuan.remote.model.VmResultBoolean;
import com.meltezo.xinwenzhuan.remote.model.VmShareTask;
import com.meltezo.xinwenzhuan.remote.model.VmTomorrowTotalIncome;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.remote.model.VmWebInviteCode;
import com.meltezo.xinwenzhuan.remote.model.user.VmAddress;
import com.meltezo.xinwenzhuan.remote.model.user.VmAliAuthInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmAliInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmPayInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmPersonalInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmSetRead;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.remote.model.user.VmWxBind;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Extends ApiBase, from which it inherits createService and prependUrlP. The instance holds no
 * fields of its own, so every request reads the user and device state at the moment it is called.
 */
public class UserRemote extends ApiBase {

    /**
     * Returns a UserApi from createService on each call. Several methods below use
     * ServiceCache.getInstance().getService(UserApi.class) instead; both paths end at the same
     * interface.
     */
    private UserApi userApi() {
        return createService(UserApi.class);
    }

    /**
     * 匿名账号注册
     */
    public Observable<VmUser> registerAnonymousUser() {
        // Sends app version, download channel, manufacturer, model, SDK level, IMEI and Android
        // id, but no user id or mobile number. getTongdunSign receives null because there is no
        // mobile number to pass.
        Map<String, Object> params = ParamsBuilder.create()
                .add("anAppVersion", ChannelConstants.appVersion)
                .add("anMobileBrand", Build.MANUFACTURER)
                .add("anDownloadChannel", ChannelConstants.channel)
                .add("anMobileVersion", Build.VERSION.SDK_INT)
                .add("anMobileImei", ChannelConstants.imei)
                .add("anMobileRom", Build.MODEL)
                .add("tdSign", RequestSigner.getTongdunSign(null))
                .add("androidId", ChannelConstants.androidId)

                .build();

        // flatMap with ResponseMapper turns the BaseResponse<VmUser> from registerAnonymous into
        // the VmUser that the method's signature promises.
        return ServiceCache.getInstance().getService(UserApi.class)
                .registerAnonymous(params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 登录
     *
     * @param verifyCode  true: 验证码登录 false: 密码登录
     * @param mobile      手机号
     * @param codeOrPswd  验证码或者密码
     * @param inputInvite 用户输入的邀请码
     */
    public Observable<VmUser> loginByMobile(boolean verifyCode, String mobile, String codeOrPswd, String inputInvite) {
        // The shared device and channel fields go in first, and the credential fields, which
        // depend on the login mode, are added below. Unlike anonymous registration, tdSign here is
        // computed from the mobile number.
        ParamsBuilder paramsBuilder = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("androidId", ChannelConstants.androidId)
                .add("anAppVersion", ChannelConstants.appVersion)
                .add("os", "Android")
                .add("anMobileBrand", Build.MANUFACTURER)
                .add("anDownloadChannel", ChannelConstants.channel)
                .add("anMobileVersion", Build.VERSION.SDK_INT)
                .add("anMobileImei", ChannelConstants.imei)
                .add("anMobileRom", Build.MODEL)
                .add("tdSign", RequestSigner.getTongdunSign(mobile));

        // Verify-code login sends verifyCode and may carry an invite code. Password login sends
        // password and never sends userInvite, even when inputInvite is non-empty.
        if (verifyCode) {
            paramsBuilder.add("verifyCode", codeOrPswd);
            // An invite is added only when StringUtil.isNotEmpty accepts it; otherwise the field
            // is left out of the body.
            if (StringUtil.isNotEmpty(inputInvite)) {
                paramsBuilder.add("userInvite", inputInvite);
            }
        } else {
            paramsBuilder.add("password", codeOrPswd);
        }

        // When the session is anonymous and has a non-empty user id, that id is sent as tmpUserId
        // in the same request. In every other case the field is absent.
        if (App.isAnonymous() && StringUtil.isNotEmpty(App.userId())) {
            paramsBuilder.add("tmpUserId", App.userId());
        }

        Map<String, Object> params = paramsBuilder.build();

        // Both login modes post to the same user/registerLogin endpoint; only the fields chosen
        // above differ.
        return ServiceCache.getInstance().getService(UserApi.class)
                .registerLogin(params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 退出登录
     */
    public Observable<String> logout() {
        // The parameter map starts empty and becomes the form body. The user is identified through
        // the base-key header, which buildOwnerSign fills.
        Map<String, Object> params = ParamsBuilder.create()
                .build();
        return ServiceCache.getInstance().getService(UserApi.class)
                .logout(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 绑定微信号
     *
     * @param authCode 微信授权code
     */
    public Observable<VmUser> bindWeChat(String authCode) {
        // Binds a WeChat authorization code to the account named by the base-key header. tdSign
        // uses null because no mobile number is involved.
        Map<String, Object> params = ParamsBuilder.create()
                .add("authCode", authCode)
                .add("tdSign", RequestSigner.getTongdunSign(null))
                .build();
        return ServiceCache.getInstance().getService(UserApi.class)
                .bindWeChat(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 微信登录
     *
     *
     * @param inputInvite 用户输入的邀请码
     */
    public Observable<VmUser> loginByAuthCode(String authCode, String inputInvite) {
        // Carries the same device block as mobile login, plus the IMEI a second time under the key
        // imei. tdSign is computed from null because only an auth code is known.
        ParamsBuilder paramsBuilder = ParamsBuilder.create()
                .add("authCode", authCode)
                .add("androidId", ChannelConstants.androidId)
                .add("anAppVersion", ChannelConstants.appVersion)
                .add("os", "Android")
                .add("anMobileBrand", Build.MANUFACTURER)
                .add("anDownloadChannel", ChannelConstants.channel)
                .add("anMobileVersion", Build.VERSION.SDK_INT)
                .add("anMobileImei", ChannelConstants.imei)
                .add("anMobileRom", Build.MODEL)
                .add("tdSign", RequestSigner.getTongdunSign(null))
                .add("imei", ChannelConstants.imei);

        // Same rule as loginByMobile: tmpUserId is sent only when the session is anonymous and has
        // a non-empty user id.
        if (App.isAnonymous() && StringUtil.isNotEmpty(App.userId())) {
            paramsBuilder.add("tmpUserId", App.userId());
        }

        // A blank invite falls back to ClipboardHelper.extractInviteCode. Because the parameter
        // itself is reassigned, the check below sees the fallback result.
        if (StringUtil.isEmpty(inputInvite)) {
            inputInvite = ClipboardHelper.extractInviteCode();
        }
        // The invite can still be empty after the fallback, and then userInvite is omitted.
        // Example: inputInvite is "" and extractInviteCode returns an empty value, so no
        // userInvite field is sent.
        if (StringUtil.isNotEmpty(inputInvite)) {
            paramsBuilder.add("userInvite", inputInvite);
        }

        // wxAuthLogin posts to user/wxAuthNewAn, and ResponseMapper unwraps the VmUser from its
        // BaseResponse.
        return ServiceCache.getInstance().getService(UserApi.class)
                .wxAuthLogin(paramsBuilder.build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 绑定手机号
     */
    public Observable<VmUser> bindMobile(String mobile, String code, String inviteCode) {
        // Sends App.userId() twice, once as userId and once as id. inviteCode is passed as given,
        // with no emptiness check like the one in the login methods.
        Map<String, Object> params = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("verifyCode", code)
                .add("anAppVersion", ChannelConstants.appVersion)
                .add("androidId", ChannelConstants.androidId)
                .add("anMobileBrand", Build.MANUFACTURER)
                .add("anDownloadChannel", ChannelConstants.channel)
                .add("anMobileVersion", Build.VERSION.SDK_INT)
                .add("anMobileImei", ChannelConstants.imei)
                .add("anMobileRom", Build.MODEL)
                .add("tdSign", RequestSigner.getTongdunSign(mobile))
                .add("userId", App.userId())
                .add("userInvite", inviteCode)
                .add("id", App.userId())
                .build();
        // Along with the user fields in the body, the owner signature goes in the base-key header.
        return ServiceCache.getInstance().getService(UserApi.class)
                .bindMobile(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取短信验证码
     */
    public Observable<VmSms> sendSmsCode(String mobile) {
        // rnd is a random integer from 1 to 20 inclusive: nextInt(20) yields 0 to 19 and the +1
        // shifts it, so 0 becomes "1" and 19 becomes "20". A new Random is created on each call.
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        // sign is computed by RequestSigner.signPair over rnd and mobile, so the same rnd string
        // must be both signed and sent. packageName is read from the running application, while
        // appVersion is the literal shown here rather than ChannelConstants.appVersion.
        Map<String, Object> params = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("rnd", rnd)
                .add("sign", RequestSigner.signPair(rnd, mobile))
                .add("tdSign", RequestSigner.getTongdunSign(mobile))
                .add("os", "Android")
                .add("packageName", App.instance().getPackageName())
                .add("appVersion", "3.5.5.5")
                .build();

        // sendSms takes no base-key header, so this request carries only the form fields.
        return ServiceCache.getInstance().getService(UserApi.class)
                .sendSms(params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 重置密码
     *
     * @param mobile 手机号
     * @param pswd   密码
     * @param code   验证码
     */
    public Observable<String> resetPassword(String mobile, String pswd, String code) {
        // Identifies the reset by mobile number plus verifyCode, together with the device's
        // androidId and imei. It sends no header and no tdSign.
        Map<String, Object> params = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("password", pswd)
                .add("androidId", ChannelConstants.androidId)
                .add("imei", ChannelConstants.imei)
                .add("verifyCode", code)
                .build();
        // The caller receives the String payload that ResponseMapper extracts from
        // BaseResponse<String>.
        return ServiceCache.getInstance().getService(UserApi.class)
                .resetPassword(params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取用户邀请码
     *
     * @param mobile 手机号
     */
    public Observable<VmWebInviteCode> findInviteCode(String mobile) {
        // Looks up an invite code by mobile number alone; no header or user id is attached.
        Map<String, Object> map = ParamsBuilder.create()
                .add("mobile", mobile)
                .build();
        return userApi()
                .findInviteCode(map)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 兑换金币
     */
    public Observable<VmExchange> exchangeGold() {
        // The user is named twice, by userId in the body and by the signature in the base-key
        // header.
        Map<String, Object> params = ParamsBuilder.create()
                .add("userId", App.userId())
                .build();
        return userApi()
                .exchangeGold(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 上传用户位置
     */
    public Observable<Object> uploadLocation(String lat, String lng) {
        // Latitude and longitude arrive as strings and are sent unchanged; no parsing or range
        // check happens here.
        Map<String, Object> params = ParamsBuilder.create()
                .add("lat", lat)
                .add("lng", lng)
                .build();
        return userApi()
                .uploadLocation(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取微信的tocken
     */
    public Observable<VmOpenId> getWeChatAccessToken(String code) {
        // Builds the query for the OAuth authorization_code grant, which trades the code from
        // WeChat authorization for an access token. The response is parsed into VmOpenId.
        Map<String, Object> params = ParamsBuilder.create()
                .add("appid", "YOUR_WX_APP_ID")
                .add("secret", "YOUR_WX_APP_SECRET")
                .add("grant_type", "authorization_code")
                .add("code", code)
                .build();

        // Passing an absolute URL through @Url sends this GET to the WeChat host instead of the
        // Retrofit base URL. The interface declares VmOpenId directly, so there is no
        // ResponseMapper step.
        return userApi()
                .getWeChatAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token", params)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取微信用户信息
     */
    public Observable<VmOpenId> getWeChatUserInfo(String token, String openId) {
        // Expects an access token and openid, such as those carried in the VmOpenId that
        // getWeChatAccessToken returns.
        Map<String, Object> params = ParamsBuilder.create()
                .add("access_token", token)
                .add("openid", openId)
                .build();
        // The response is parsed into VmOpenId as well, the same model used for the token
        // response.
        return userApi()
                .getWeChatUserInfo("https://api.weixin.qq.com/sns/userinfo", params)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 创建微信订单
     */
    public Observable<BaseResponse> createWeChatOrder(String openId, String avatar, String nickname, String prdId) {
        // The body carries the WeChat identity, the product id, and the ticket from
        // App.ownerInfo() together with the user id, in place of a base-key header.
        Map<String, Object> params = ParamsBuilder.create()
                .add("wechatOpenId", openId)
                .add("wechatImage", avatar)
                .add("wechatNickname", nickname)
                .add("productId", prdId)
                .add("ticket", App.ownerInfo().getTicket())
                .add("userId", App.userId())
                .build();
        // prependUrlP builds the full address passed through @Url. No ResponseMapper is applied,
        // so the caller receives the whole BaseResponse.
        return userApi().createOrder(prependUrlP("api/order/create"), params)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 保存用户微信信息，绑定关系
     */
    public Observable<Object> saveWeChatAccount(String openId, String nickname, String avatar) {
        // Identifies the user by userId and ticket in the body rather than by a header.
        Map<String, Object> params = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("wechatOpenId", openId)
                .add("wechatNickname", nickname)
                .add("wechatImage", avatar)
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        // Returns the body as an untyped Object, with no ResponseMapper step.
        return userApi()
                .saveWeChatAccount(prependUrlP("api/user/saveWechatAccount"), params)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 轮播广告
     */
    public Observable<List<VmWallet.VmBannerConf>> listBanners() {
        // Only os is sent. ResponseMapper unwraps the banner list from
        // BaseResponse<List<VmBannerConf>>.
        Map<String, Object> params = ParamsBuilder.create()
                .add("os", "Android")
                .build();
        return userApi().
                listBanners(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 发送更改手机短信验证码
     */
    public Observable<VmSms> sendResetMobileSms(String mobile) {
        // Uses the same 1-to-20 rnd and signPair signature as sendSmsCode. It omits tdSign, os and
        // packageName and adds the base-key header.
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        Map<String, Object> params = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("rnd", rnd)
                .add("sign", RequestSigner.signPair(rnd, mobile))
                .build();

        // Sent as a GET, so the map becomes query parameters instead of a form body.
        return userApi().
                sendResetMobileSms(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 更改手机号
     */
    public Observable<BaseResponse> resetMobile(String mobile, String code) {
        // A fresh rnd and sign are computed here rather than reused from sendResetMobileSms. The
        // SMS code travels as verifyCode.
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        Map<String, Object> params = ParamsBuilder.create()
                .add("mobile", mobile)
                .add("rnd", rnd)
                .add("sign", RequestSigner.signPair(rnd, mobile))
                .add("os", "Android")
                .add("verifyCode", code)
                .add("tdSign", RequestSigner.getTongdunSign(mobile))
                .build();
        // No ResponseMapper, so the raw BaseResponse comes back. Like sendResetMobileSms, this is
        // a GET with query parameters.
        return userApi().
                resetMobile(RequestSigner.buildOwnerSign(), params)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取一周好友分享
     */
    public Observable<VmShareTask> getShareTask() {
        // Sends no parameters, only the base-key header.
        return userApi().
                getShareTask(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取支付宝授权参数
     */
    public Observable<VmAliAuthInfo> getAliAuthParam() {
        // The user is named by userId and ticket in the body. The auth parameters come back
        // unwrapped from BaseResponse<VmAliAuthInfo>.
        Map<String, Object> params = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userApi().
                getAliAuthParam(prependUrlP("api/user/authParam"), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取支付宝用户信息
     */
    public Observable<VmAliInfo> getAliUserInfo(String code) {
        // Sends the authorization code as authCode, again with userId and ticket identifying the
        // user, and unwraps VmAliInfo through ResponseMapper.
        Map<String, Object> params = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .add("authCode", code)
                .build();
        return userApi().
                getAliUserInfo(prependUrlP("api/user/authAliUserInfo"), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    public interface UserApi {

        /**
         * 获取短信验证码
         */
        @FormUrlEncoded
        @POST("user/sms3")
        Observable<BaseResponse<VmSms>> sendSms(@FieldMap Map<String, Object> params);

        /**
         * 登录，注册，绑定
         */
        @FormUrlEncoded
        @POST("user/registerLogin")
        Observable<BaseResponse<VmUser>> registerLogin(@FieldMap Map<String, Object> params);

        /**
         * 获取用户邀请码
         */
        @FormUrlEncoded
        @POST("invite/relFind")
        Observable<BaseResponse<VmWebInviteCode>> findInviteCode(@FieldMap Map<String, Object> params);

        /**
         * 轮播广告
         */
        @FormUrlEncoded
        @POST("banner/list")
        Observable<BaseResponse<List<VmWallet.VmBannerConf>>> listBanners(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);


        /**
         * 获取微信的tocken
         */
        @GET
        Observable<VmOpenId> getWeChatAccessToken(@Url String fullPath, @QueryMap Map<String, Object> params);

        /**
         * 获取微信用户信息
         */
        @GET
        Observable<VmOpenId> getWeChatUserInfo(@Url String fullPath, @QueryMap Map<String, Object> params);


        /**
         * 重置密码
         */
        @FormUrlEncoded
        @POST("user/passReset")
        Observable<BaseResponse<String>> resetPassword(@FieldMap Map<String, Object> params);

        /**
         * 退出登录接口
         */
        @FormUrlEncoded
        @POST("user/logout")
        Observable<BaseResponse<String>> logout(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);


        /**
         * 绑定微信号接口
         */
        @FormUrlEncoded
        @POST("user/wxBindV1")
        Observable<BaseResponse<VmUser>> bindWeChat(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);


        /**
         * 绑定手机号
         */
        @FormUrlEncoded
        @POST("user/bindMobile")
        Observable<BaseResponse<VmUser>> bindMobile(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 兑换金币
         */
        @FormUrlEncoded
        @POST("credit/exchangeCurGold")
        Observable<BaseResponse<VmExchange>> exchangeGold(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 上传用户位置信息
         */
        @FormUrlEncoded
        @POST("userLbs/add")
        Observable<BaseResponse<Object>> uploadLocation(
                @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 创建微信订单
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse> createOrder(@Url String fullPath, @FieldMap Map<String, Object> params);

        /**
         * 保存用户微信信息，绑定
         */
        @FormUrlEncoded
        @POST
        Observable<Object> saveWeChatAccount(@Url String fullPath, @FieldMap Map<String, Object> params);

        /**
         * 注册匿名账号
         */
        @FormUrlEncoded
        @POST("user/registerAn")
        Observable<BaseResponse<VmUser>> registerAnonymous(@FieldMap Map<String, Object> params);

        /**
         * 注册微信账号匿名升级
         */
        @FormUrlEncoded
        @POST("user/wxAuthNewAn")
        Observable<BaseResponse<VmUser>> wxAuthLogin(@FieldMap Map<String, Object> params);

        /**
         * 发送更改手机短信验证码
         */
        @GET("user/mobile/smsForResetMobile")
        Observable<BaseResponse<VmSms>> sendResetMobileSms(
                @Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        /**
         * 更改手机号
         */
        @GET("user/mobile/reset")
        Observable<BaseResponse> resetMobile(
                @Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        /**
         * 获取支付宝授权参数
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAliAuthInfo>> getAliAuthParam(@Url String fullPath, @FieldMap Map<String, Object> params);

        /**
         * 获取支付宝用户信息
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAliInfo>> getAliUserInfo(@Url String fullPath, @FieldMap Map<String, Object> params);

        /**
         * 获取一周好友分享
         */
        @GET("taskDaily/weekShareArticleTimesForClient")
        Observable<BaseResponse<VmShareTask>> getShareTask(
                @Header("base-key") String baseKey);

    }

    //region 个人信息
    private UserInfoApi userInfoApi() {
        // Creates the profile interface the same way userApi creates UserApi.
        return createService(UserInfoApi.class);
    }

    /**
     * 获取个人信息
     */
    public Observable<VmPersonalInfo> getPersonalInfo() {

        // The parameter map is empty, and the user is identified only through the base-key header.
        // findInfo is a GET, so the built map becomes the query string.
        Map<String, Object> maps = ParamsBuilder.create()
                .build();

        return userInfoApi()
                .findInfo(RequestSigner.buildOwnerSign(), maps)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 设置新闻类型
     */
    public Observable<VmSetRead> setReadTypes(String sex, List<String> ids) {
        // Joins the ids into one comma-separated typeIds value.
        ParamsBuilder stringBuilder = ParamsBuilder.create();
        // ids must not be null, because size() is called on it immediately.
        int size = ids.size();
        // The argument is only an initial capacity; the builder grows as ids are appended.
        StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            String id = ids.get(i);
            builder.append(id);
            // Skips the separator after the last id, so there is no trailing comma. Example:
            // ["3","7","9"] gives "3,7,9", and a single id gives just that id. An empty list skips
            // the loop and sends typeIds as an empty string.
            if (i == size - 1) {
                continue;
            }
            builder.append(",");
        }
        stringBuilder.add("typeIds", builder.toString());
        Map<String, Object> params = stringBuilder.build();
        // sex is put directly into the built map, and only when non-empty, so an empty or null sex
        // leaves the field out of the body.
        if (StringUtil.isNotEmpty(sex)) {
            params.put("sex", sex);
        }
        // Posts to userShow/insertOrUpdateInfo, the same path used by updateInfo and setSex.
        return userInfoApi()
                .setReadTypes(RequestSigner.buildOwnerSign(), params)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 设置生日
     */
    public Observable<VmSetRead> setBirthday(String date) {
        // The date string is sent as birth with no format check here.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("birth", date)
                .build();
        // Goes through updateInfo with only birth in the body, so no other profile field is sent.
        return userInfoApi()
                .updateInfo(RequestSigner.buildOwnerSign(), maps)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 设置性别
     */
    public Observable<VmSetRead> setSex(String sex) {
        // Goes through setSex, which posts to the same insertOrUpdateInfo path as updateInfo.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("sex", sex)
                .build();
        return userInfoApi()
                .setSex(RequestSigner.buildOwnerSign(), maps)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 设置学历与职业
     */
    public Observable<VmSetRead> setEducationOccupation(String occupation
            , String education) {
        // The signature takes occupation first, but education is added to the map first. Callers
        // must pass the arguments in signature order, occupation then education.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("education", education)
                .add("occupation", occupation)
                .build();
        return userInfoApi()
                .updateInfo(RequestSigner.buildOwnerSign(), maps)
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取地址(收货地址)
     */
    public Observable<VmAddress> getAddress() {
        // The address service identifies the user by userId and ticket in the body. The VmAddress
        // body is returned as parsed, with no ResponseMapper step.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userInfoApi()
                .getAddress(prependUrlP("api/user/getAddress"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 保存地址(收货地址)
     *
     * @param name  姓名
     * @param phone 手机号
     * @param loct  省市区
     * @param lotc2 街道
     * @param addr  用户地址
     */
    public Observable<Object> saveAddress(String name
            , String phone, String loct
            , String lotc2, String addr) {
        // Maps the argument names to server fields: phone to mobile, loct to region, lotc2 to
        // street and addr to detail.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("name", name)
                .add("mobile", phone)
                .add("region", loct)
                .add("street", lotc2)
                .add("detail", addr)
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        // Returned without ResponseMapper, so subscribers receive the response wrapper itself.
        return userInfoApi()
                .saveAddress(prependUrlP("api/user/saveAddress"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取微信账号
     */
    public Observable<VmWxBind> getWeChatAccount() {
        // Identifies the user in the body, like getAddress, and returns the VmWxBind body
        // directly.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userInfoApi()
                .getWeChatAccount(prependUrlP("api/user/getWechatAccount"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取支付宝账号
     */
    public Observable<VmAliInfo> getAliAccount() {
        // Sends isNewVS as the literal "1" on every call, alongside userId and ticket. The
        // VmAliInfo body is returned without ResponseMapper.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("isNewVS", "1")
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userInfoApi()
                .getAliAccount(prependUrlP("api/user/getAliAccount"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 保存身份证信息
     */
    public Observable<VmResult> saveIdCard(String real_name, String id_card) {
        // Sends the real name as name and the ID card number as idCard. The VmResult body is
        // returned as parsed.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("name", real_name)
                .add("idCard", id_card)
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userInfoApi()
                .saveIdCard(prependUrlP("api/user/saveAccountIdCard"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 检测账户信息
     */
    public Observable<VmResult> checkOrderAccount(int typ) {
        // The int typ is sent as the type field. Its allowed values are decided by callers and are
        // not checked here.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("type", typ)
                .add("userId", App.userId())
                .add("ticket", App.ownerInfo().getTicket())
                .build();
        return userInfoApi()
                .checkOrderAccount(prependUrlP("api/user/checkOrderAccount"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 支付信息
     */
    public Observable<VmPayInfo> getPersonalCenter() {
        // getPersonalCenter is a GET, so ticket and userId go in the query string rather than a
        // form body.
        Map<String, Object> maps = ParamsBuilder.create()
                .add("ticket", App.ownerInfo().getTicket())
                .add("userId", App.userId())
                .build();
        return userInfoApi()
                .getPersonalCenter(prependUrlP("/api/user/getPersonalCenter"), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 显示气泡
     */
    public Observable<Boolean> showBubble() {
        // ResponseMapper unwraps BaseResponse<Boolean> into the Boolean flag.
        return userInfoApi()
                .showBubble(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取次日数据
     */
    public Observable<VmTomorrowTotalIncome> getTomorrowIncome() {
        // Also unwraps through ResponseMapper, yielding the VmTomorrowTotalIncome payload.
        return userInfoApi()
                .getTomorrowIncome(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取阅读次数
     */
    public Observable<VmReadTimes> getReadTimes() {
        // Sends an empty form plus the header. getReadTimes returns VmReadTimes directly, so there
        // is no ResponseMapper step.
        Map<String, Object> maps = ParamsBuilder.create()
                .build();
        return userInfoApi()
                .getReadTimes(RequestSigner.buildOwnerSign(), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 检测是否有未完成任务
     */
    public Observable<VmResultBoolean> hasUnfinishedReadTask() {
        // Same shape as getReadTimes: an empty form, the base-key header, and VmResultBoolean
        // returned without unwrapping.
        Map<String, Object> maps = ParamsBuilder.create()
                .build();
        return userInfoApi()
                .hasUnfinishedReadTask(RequestSigner.buildOwnerSign(), maps)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public interface UserInfoApi {
        @GET("userShow/findInfo")
        Observable<BaseResponse<VmPersonalInfo>> findInfo(
                @Header("base-key") String baseKey, @QueryMap Map<String, Object> params);


        /**
         * setReadTypes, updateInfo and setSex share this path and this parameter shape.
         */
        @FormUrlEncoded
        @POST("userShow/insertOrUpdateInfo")
        Observable<BaseResponse<VmSetRead>> setReadTypes(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("userShow/insertOrUpdateInfo")
        Observable<BaseResponse<VmSetRead>> updateInfo(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("userShow/insertOrUpdateInfo")
        Observable<BaseResponse<VmSetRead>> setSex(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * No fixed path: the fullPath argument supplies the whole address.
         */
        @FormUrlEncoded
        @POST
        Observable<VmWxBind> getWeChatAccount(@Url String fullPath, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmAliInfo> getAliAccount(@Url String fullPath, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmResult> checkOrderAccount(@Url String fullPath, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmResult> saveIdCard(@Url String fullPath, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmAddress> getAddress(@Url String fullPath, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> saveAddress(@Url String fullPath, @FieldMap Map<String, Object> params);

        /**
         * The leading slash makes Retrofit resolve this path from the host root, dropping any path
         * segment in the base URL.
         */
        @GET("/expectedIncome/showForH5")
        Observable<BaseResponse<VmTomorrowTotalIncome>>
        getTomorrowIncome(@Header("base-key") String baseKey);

        @FormUrlEncoded
        @POST("account/readTimes")
        Observable<VmReadTimes>
        getReadTimes(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("taskDaily/isHasUnfinishedReadTask")
        Observable<VmResultBoolean> hasUnfinishedReadTask(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @GET
        Observable<VmPayInfo> getPersonalCenter(@Url String fullPath, @QueryMap Map<String, Object> params);

        /**
         * This path also starts with a slash, so it resolves from the host root rather than under
         * the base URL's path.
         */
        @GET("/userShow/showBubble")
        Observable<BaseResponse<Boolean>>
        showBubble(@Header("base-key") String baseKey);

    }

    //endregion

    //region 单例

    public static UserRemote getInstance() {
        // Returns the single instance held by SingletonHolder.
        return UserRemote.SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so constructs the instance, only when
     * getInstance first reads it. Class initialization runs once, without explicit locking.
     */
    private static class SingletonHolder {
        private static final UserRemote instance = new UserRemote();
    }

    /**
     * Private, so getInstance is the only way to obtain a UserRemote.
     */
    private UserRemote() {
    }

    //endregion
}
