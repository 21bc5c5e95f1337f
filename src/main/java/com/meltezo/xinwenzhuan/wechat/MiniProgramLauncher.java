package com.meltezo.xinwenzhuan.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.model.LabelInfo;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.galriria.base.StringUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Everything the app asks of WeChat through its open SDK: opening mini programs, the sign-in
 * (SendAuth) requests, and sharing links, texts and mini program cards. Requests go out under the
 * app's own WeChat id unless a call names another one. The answers come back to WXEntryActivity,
 * which hands them to the registered pages; the auth state tells a login from a binding.
 */
public class MiniProgramLauncher {

    /**
     * The app's WeChat app id (a placeholder in this build).
     */
    static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * SendAuth state of a login; Guide1, LoginNew and BrowserTXW act on responses carrying it.
     */
    static final String STATE_LOGIN = "com.meltezo.newseran.wechat.login";
    /**
     * SendAuth state of binding WeChat to the account (WxInfo, BrowserTXW).
     */
    static final String STATE_BIND = "com.meltezo.xinwenzhuan.pay";

    private static final MiniProgramLauncher INSTANCE = new MiniProgramLauncher();

    private MiniProgramLauncher() {
    }

    public static MiniProgramLauncher getInstance() {
        return INSTANCE;
    }

    private IWXAPI api(Context context, String appId) {
        String id = StringUtil.isEmpty(appId) ? APP_ID : appId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, id, false);
        api.registerApp(id);
        return api;
    }

    private boolean send(Context context, String appId, BaseReq req) {
        return api(context, appId).sendReq(req);
    }

    /**
     * Opens the released mini program miniProgramId (its original id, "gh_...") at path. wxAppId
     * is the WeChat app id the request goes out under; empty means the app's own.
     */
    public void launch(String wxAppId, String miniProgramId, String path) {
        launch(wxAppId, miniProgramId, path, WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
    }

    /**
     * As above, with the mini program's type (0 release, 1 test, 2 preview).
     */
    public void launch(String wxAppId, String miniProgramId, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        req.miniprogramType = type;
        send(App.instance(), wxAppId, req);
    }

    /**
     * Asks WeChat to sign the user in; the answer carries STATE_LOGIN.
     */
    public void requestLogin() {
        requestAuth(STATE_LOGIN);
    }

    /**
     * Asks WeChat for the code that binds the account to WeChat; the answer carries STATE_BIND.
     */
    public void requestBindAuth() {
        requestAuth(STATE_BIND);
    }

    private void requestAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        send(App.instance(), null, req);
    }

    /**
     * Shares the link to a WeChat chat.
     */
    public void shareToWechat(ShareInfo shareInfo) {
        shareLink(App.instance(), null, shareInfo, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares the link to the WeChat moments.
     */
    public void shareToMoment(ShareInfo shareInfo) {
        shareLink(App.instance(), null, shareInfo, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Shares the link to a WeChat chat under the WeChat id appId, which belongs to the installed
     * app pkg that the caller chose.
     */
    public void shareToWechatVia(ShareInfo shareInfo, Fragment fragment, String appId, String pkg) {
        shareLink(context(fragment), appId, shareInfo, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares the link to the WeChat moments under the WeChat id appId of the app pkg.
     */
    public void shareToMomentVia(ShareInfo shareInfo, Fragment fragment, String appId, String pkg) {
        shareLink(context(fragment), appId, shareInfo, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Sends a text to a WeChat chat under the WeChat id appId of the app pkg.
     */
    public void shareTextToWechatVia(String text, Fragment fragment, String appId, String pkg) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        send(context(fragment), appId, req);
    }

    /**
     * Shares an article as a mini program card to a WeChat chat: the card opens the article's mini
     * program page and falls back to its web address (for a ShareInfo) in old WeChat versions. The cover image is
     * loaded first and becomes the card's picture; without one the card has none.
     */
    public void share(final LabelInfo article) {
        final WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = article instanceof ShareInfo ? ((ShareInfo) article).getUrl() : null;
        miniProgram.userName = article.getMiniAppId();
        miniProgram.path = article.getMiniPath();
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        final WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = StringUtil.isNotEmpty(article.getMiniTitle()) ? article.getMiniTitle() : article.getWeixinTitle();
        if (StringUtil.isEmpty(article.getCoverImage())) {
            sendMiniProgram(message);
            return;
        }
        ImageLoader.loadBitmap(App.instance(), article.getCoverImage(), new SimpleTarget<Bitmap>(500, 400) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                message.thumbData = jpeg(resource, WXMediaMessage.MINI_PROGRAM__THUMB_LENGHT);
                sendMiniProgram(message);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                sendMiniProgram(message);
            }
        });
    }

    private void sendMiniProgram(WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        send(App.instance(), null, req);
    }

    private void shareLink(Context context, String appId, ShareInfo shareInfo, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = shareInfo.getUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = ShareHelper.buildShareTitle(shareInfo);
        message.description = shareInfo.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        send(context, appId, req);
    }

    private static Context context(Fragment fragment) {
        return fragment != null && fragment.getActivity() != null ? fragment.getActivity() : App.instance();
    }

    /**
     * The bitmap as JPEG, lowering the quality until it fits in limit bytes.
     */
    static byte[] jpeg(Bitmap bitmap, int limit) {
        int quality = 90;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > limit && quality > 0);
        return bytes;
    }
}
