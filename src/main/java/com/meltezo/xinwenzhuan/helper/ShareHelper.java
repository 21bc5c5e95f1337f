/*
 * Turns share configurations into WeChat and QQ shares: the four dispatch methods route a
 * ShareInfo by its type string to SDK wrappers, to text shares or to poster builders. A poster
 * builder loads a background and an avatar asynchronously through Glide targets, paints names,
 * figures and a QR code onto it, and then either hands the Bitmap to a callback or saves it and
 * sends it with an explicit ACTION_SEND intent. The intent target is chosen by an integer
 * destination code whose meaning each builder sets for itself. Every picture is written by
 * saveSharePicture to a share_<index> file in one sharePic folder, so a later share overwrites an
 * earlier one with the same index. shareRemoteContent is the server-driven entry point that
 * fetches a share and picks the dispatcher by platform name, while the weather and check-in
 * methods capture a laid-out card view instead of drawing on a bitmap.
 */
package com.meltezo.xinwenzhuan.helper;

import io.reactivex.Observable;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.overlay.GoodsShareOverlay;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.remote.model.VmWeather;
import com.meltezo.xinwenzhuan.utils.AppFileProvider;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.galriria.base.Callback;
import com.galriria.base.IoUtils;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.FileStorage;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1、分享文本
 * 3、分享图片（带描述文字）
 * 4、分享单张图片
 * 5、分享多张图片
 */
public class ShareHelper {

    /**
     * Read once when the class loads. Text sizes below are multiplied by it, so 16 * screenDensity
     * gives 48 px on a density-3 screen. Bitmap offsets are raw pixels of the source image, so the
     * same poster carries relatively larger or smaller text depending on the device.
     */
    public static float screenDensity = ViewUtils.getDisplayMetrics().density;

    /**
     * QQ 分享分发
     */
    public static void dispatchShare(BaseFragment fragment, ShareInfo shareInfo) {
        // Routes a QQ share by the server-given type string. "appid" goes through the
        // SharePlatform wrapper, and the poster types build an image and pass destination code 3,
        // which every builder reached here sends to the QQ JumpActivity component. Any other type
        // sends the title and link as text. getType() must not return null, since a switch on a
        // null String throws NullPointerException.
        switch (shareInfo.getType()) {
            case "appid":
                SharePlatform.getInstance().shareToQq(fragment.getHostActivity(), shareInfo, ShareListenerFactory.createShareListener());
                break;
            case "mnoappid":
                shareInviteWithType(fragment, shareInfo, 3);
                break;
            case "pnoappid":
                shareFirstImageWithType(fragment, shareInfo, 3);
                break;
            case "tnoappid":
                shareWithType(fragment, shareInfo, 3);
                break;
            case "rnoappid":
                shareAvatarPosterWithType(fragment, shareInfo, 3);
                break;
            case "idappid":
                shareInviteCodeWithType(fragment, shareInfo, 3);
                break;
            case "incomenoappid":
                shareWithTypeBase(fragment, shareInfo, 3);
                break;
            default:
                // shareTextDefault ends in sendTextIntent aimed at the QQ JumpActivity component,
                // with buildShareContent's two lines (title, then link) as the text.
                shareTextDefault(fragment, buildShareContent(shareInfo));
                break;
        }
    }

    /**
     * QQ空间 分享分发
     */
    public static void dispatchShareAlt(BaseFragment fragment, ShareInfo shareInfo) {
        // QQ zone routing handles fewer types than dispatchShare. Poster types pass code 4, and
        // both builders reached from here (sign poster and read-article poster) treat 4 like 3,
        // sending the saved image to the QQ component.
        switch (shareInfo.getType()) {
            case "appid":
                SharePlatform.getInstance().shareToQzone(fragment.getHostActivity(), shareInfo, ShareListenerFactory.createShareListener());
                break;
            case "tnoappid":
                shareWithType(fragment, shareInfo, 4);
                break;
            case "rnoappid":
                shareAvatarPosterWithType(fragment, shareInfo, 4);
                break;
            default:
                // shareTextWechat also targets qqJumpComponent, so the fallback text for this
                // route opens QQ as well.
                shareTextWechat(fragment, buildShareContent(shareInfo));
                break;
        }
    }

    /**
     * 微信 分享分发
     */
    public static void dispatchSharePoster(BaseFragment fragment, ShareInfo shareInfo) {
        // WeChat chat routing. "appid" hands the ShareInfo to MiniProgramLauncher.shareToWechat,
        // and "qqappid" shares under the id of whichever of three listed packages is installed.
        // Poster types pass the code their builder maps to the WeChat ShareImgUI (chat) component:
        // 2 for the invite and first-image posters, 1 for the rest.
        switch (shareInfo.getType()) {
            case "appid":
                MiniProgramLauncher.getInstance().shareToWechat(shareInfo);
                break;
            case "qqappid":
                shareByInstalledApp(fragment, shareInfo);
                break;
            case "mnoappid":
                shareInviteWithType(fragment, shareInfo, 2);
                break;
            case "pnoappid":
                shareFirstImageWithType(fragment, shareInfo, 2);
                break;
            case "tnoappid":
                shareWithType(fragment, shareInfo, 1);
                break;
            case "rnoappid":
                shareAvatarPosterWithType(fragment, shareInfo, 1);
                break;
            case "idappid":
                shareInviteCodeWithType(fragment, shareInfo, 1);
                break;
            case "incomenoappid":
                shareWithTypeBase(fragment, shareInfo, 1);
                break;
            default:
                // shareTextQq sends the text to the WeChat ShareImgUI component through
                // shareTextToQq.
                shareTextQq(fragment, buildShareContent(shareInfo));
                break;
        }
    }

    /**
     * 朋友圈 分享分发
     */
    public static void dispatchShareExtended(BaseFragment fragment, ShareInfo shareInfo) {
        // WeChat timeline routing. Poster types pass the code their builder maps to
        // shareImageWithText and the ShareToTimeLineUI component: 1 for the invite poster and 2
        // for the rest. The image-list types ("enoappid", "pnoappid", "newsappid" and the default)
        // download several images but share only one file.
        switch (shareInfo.getType()) {
            case "appid":
                MiniProgramLauncher.getInstance().shareToMoment(shareInfo);
                break;
            case "qqappid":
                shareToWeixinDefault(fragment, shareInfo);
                break;
            case "enoappid":
                // Appends the QR image URL to the image list, stamps a QR onto that image and puts
                // its file first.
                shareMultiImageAsync(fragment, shareInfo);
                break;
            case "pnoappid":
                // Stamps a QR onto the image at share.qrCodeIndex and shares the first image of
                // the list.
                shareImagesWithQrIndex(fragment, shareInfo);
                break;
            case "mnoappid":
                shareInviteWithType(fragment, shareInfo, 1);
                break;
            case "rnoappid":
                shareAvatarPosterWithType(fragment, shareInfo, 2);
                break;
            case "newsappid":
                // Same call as the default branch: all images are downloaded, and the first is
                // shared with title and link as its caption.
                shareImagesList(fragment, buildShareContent(shareInfo), shareInfo.getImageList());
                break;
            case "wnoappid":
                // Sends content and link through WeChat as text under an installed package's id,
                // not as an image.
                shareQrWeixin(fragment, shareInfo);
                break;
            case "tnoappid":
                shareWithType(fragment, shareInfo, 2);
                break;
            case "idappid":
                shareInviteCodeWithType(fragment, shareInfo, 2);
                break;
            case "incomenoappid":
                shareWithTypeBase(fragment, shareInfo, 2);
                break;
            default:
                shareImagesList(fragment, buildShareContent(shareInfo), shareInfo.getImageList());
                break;
        }
    }

    /**
     * Sign poster with a destination code and no callback. The Fragment must be a BaseFragment,
     * because the overload below casts it inside the wallet callback.
     */
    public static void shareWithType(Fragment fragment, final ShareInfo shareInfo, final int type) {
        shareWithType(fragment, shareInfo, type, null);
    }

    /**
     * With a non-null callback, buildSignPoster hands the bitmap to the callback and ignores the
     * code. Code 0 matches no case, so a null callback here would send nothing.
     */
    public static void shareWithCallback(final Fragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        shareWithType(fragment, shareInfo, 0, callback);
    }

    /**
     * Fetches the wallet first so the poster can print total income, then continues in
     * shareWithRemoteBitmap. A null payload or an API error substitutes 50 as the income, so the
     * poster is still drawn, carrying that figure.
     */
    public static void shareWithType(final Fragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber<VmWallet>(null) {
            @Override
            public void onSuccess(VmWallet data) {
                if (data != null) {
                    shareWithRemoteBitmap((BaseFragment) fragment, shareInfo, data.totalIncome, type, callback);
                } else {
                    shareWithRemoteBitmap((BaseFragment) fragment, shareInfo, 50, type, callback);
                }
            }

            @Override
            public void onApiError(ApiError error) {
                // The base error handling runs first, and then the poster is still built with the
                // fallback income of 50.
                super.onApiError(error);
                shareWithRemoteBitmap((BaseFragment) fragment, shareInfo, 50, type, callback);
            }
        });
    }

    public static void shareInviteWithType(final Fragment fragment, final ShareInfo shareInfo, final int type) {
        shareInviteWithType(fragment, shareInfo, type, null);
    }

    /**
     * 邀请码分享
     */
    public static void shareInviteWithCallback(final Fragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        // With a non-null callback the destination code is ignored, and the composed invite poster
        // is delivered only through callback.
        shareInviteWithType(fragment, shareInfo, 0, callback);
    }

    /**
     * Loads the first list image as the background, or the bundled mnoappid.webp when the list is
     * empty or the load fails. It then loads a 130x130 circular avatar and builds the poster only
     * after both arrive. The nickname is read once up front, and the user id replaces it when
     * empty.
     */
    public static void shareInviteWithType(final Fragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        final String avatarUrl = App.ownerInfo().getAvatarUrl();
        String nickname = App.ownerInfo().getNickNameOrUserId();
        if (StringUtil.isEmpty(nickname)) {
            nickname = App.userId();
        }
        final String name = nickname;
        List<String> imageList = shareInfo.getImageList();
        // The avatar request is nested inside the background callback, so the two loads run one
        // after the other rather than in parallel.
        if (ListUtil.isNotEmpty(imageList)) {
            String url = imageList.get(0);
            ImageLoader.loadBitmap(App.instance(), url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    BitmapUtils.loadCircleAvatar(avatarUrl, 130, 130, new BitmapUtils.BitmapCallback() {
                        @Override
                        public void onBitmap(Bitmap avatarBitmap) {
                            buildInvitePosterImage(fragment, shareInfo, bitmap, avatarBitmap, name, type, callback);
                        }
                    });
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    // A failed background still produces a poster on the bundled asset, so a
                    // network failure does not end the share here.
                    super.onLoadFailed(placeholder);
                    BitmapUtils.loadCircleAvatar(avatarUrl, 130, 130, new BitmapUtils.BitmapCallback() {
                        @Override
                        public void onBitmap(Bitmap avatarBitmap) {
                            Bitmap bitmap = AppUtils.loadAssetBitmap("mnoappid.webp");
                            buildInvitePosterImage(fragment, shareInfo, bitmap, avatarBitmap, name, type, callback);
                        }
                    });
                }
            });
        } else {
            // No server image: the flow goes straight to the avatar and uses the bundled
            // background.
            BitmapUtils.loadCircleAvatar(avatarUrl, 130, 130, new BitmapUtils.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap avatarBitmap) {
                    Bitmap bitmap = AppUtils.loadAssetBitmap("mnoappid.webp");
                    buildInvitePosterImage(fragment, shareInfo, bitmap, avatarBitmap, name, type, callback);
                }
            });
        }
    }

    /**
     * Composes the invite poster on baseImage: QR code, then centred nickname, then avatar, so
     * later layers cover earlier ones where they overlap. Destination codes here differ from the
     * other builders: 1 is the WeChat timeline with buildShareTitle as caption, 2 a WeChat chat
     * and 3 QQ. Any other code with no callback builds the poster and sends nothing.
     */
    private static void buildInvitePosterImage(Fragment fragment, ShareInfo shareInfo, Bitmap baseImage, Bitmap avatarBitmap,
                                               String name, int type, Callback<Bitmap> callback) {
        // A null background or fragment ends the flow without a message.
        if (baseImage == null || null == fragment) {
            return;
        }
        try {
            // shareInfo must be a VmShareList.Share. Any other ShareInfo throws ClassCastException
            // here, which the catch below turns into the failure toast.
            VmShareList.Share share = (VmShareList.Share) shareInfo;
            // Non-positive server values fall back to a 220 px QR at (268, 802). For example,
            // qrCodeHeight 0, qrCodeX 300 and qrCodeY 0 give a 220 px QR at (300, 802).
            int qrHeight = share.qrCodeHeight > 0 ? share.qrCodeHeight : 220;
            int qrLeft = share.qrCodeX > 0 ? share.qrCodeX : 268;
            int qrTop = share.qrCodeY > 0 ? share.qrCodeY : 802;
            String qrUrl = shareInfo.getUrl();
            // The QR comes back as a file path and is decoded into a Bitmap before being laid over
            // the background.
            final String path = QrCodeHelper.createQrCodeImage(qrUrl, qrHeight, qrHeight);
            final Bitmap qrBitmap = BitmapFactoryInstrumentation.decodeFile(path);
            Bitmap posterBitmap = BitmapUtils.overlayBitmap(baseImage, qrBitmap, qrLeft, qrTop);
            // If overlayBitmap yields null, the rest is skipped, and neither the callback nor a
            // share happens.
            if (posterBitmap != null) {
                if (StringUtil.isNotEmpty(name)) {
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextSize(16 * screenDensity);
                    textPaint.setColor(Color.WHITE);

                    Rect boundsRect = new Rect();
                    textPaint.getTextBounds(name, 0, name.length(), boundsRect);

                    // Centres the name horizontally using integer halves. On a 750 px poster with
                    // a 121 px-wide name, left = 375 - 60 = 315.
                    float nicknameLeft = (posterBitmap.getWidth() / 2) - boundsRect.width() / 2;
                    // The name's y position is 200 px plus the text size; at density 3 that is 200
                    // + 48 = 248.
                    float nicknameTop = 200 + 16 * screenDensity;

                    posterBitmap = BitmapUtils.drawText(posterBitmap, name, nicknameLeft, nicknameTop, textPaint);
                }

                // The avatar is laid last at a fixed (310, 40), independent of poster width,
                // unlike the centred nickname.
                Bitmap posterBitmapCombined = BitmapUtils.overlayBitmap(posterBitmap, avatarBitmap, 310.0F, 40.0F);

                // 回调或者分享
                if (null != callback) {
                    callback.onResult(posterBitmapCombined);
                } else {
                    // Each case saves to share_0 in the sharePic folder, overwriting whatever an
                    // earlier share left there.
                    switch (type) {
                        case 1:
                            shareImageWithText(fragment, buildShareTitle(shareInfo), saveSharePicture(posterBitmapCombined, 0));
                            break;
                        case 2:
                            shareFileToMoment(fragment, saveSharePicture(posterBitmapCombined, 0));
                            break;
                        case 3:
                            shareFileDefault(fragment, saveSharePicture(posterBitmapCombined, 0));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // This toast replaces any exception from composing, the callback or the send,
            // including the cast above, and the callback is not invoked after it.
            ToastUtils.showShort("获取分享资源失败");
        }
    }

    /**
     * Goes through the overload below with no callback, so the code alone decides where the poster
     * goes.
     */
    private static void shareInviteCodeWithType(final Fragment fragment, final ShareInfo shareInfo, final int type) {
        shareInviteCodeWithType(fragment, shareInfo, type, null);
    }

    /**
     * 邀请码分享
     */
    public static void shareInviteCodeWithCallback(final Fragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        shareInviteCodeWithType(fragment, shareInfo, 0, callback);
    }

    /**
     * Draws "我的邀请码" plus the user id and a QR onto the first image of the list. Unlike the invite
     * poster there are no defaults: the list must be non-empty, since get(0) throws otherwise, and
     * the qrCode fields are used as sent. Only a successful load continues, because onLoadFailed
     * is not overridden. Codes: 1 WeChat chat, 2 timeline with buildShareTitle, 3 QQ.
     */
    private static void shareInviteCodeWithType(final Fragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        String imageUrl = shareInfo.getImageList().get(0);
        ImageLoader.loadBitmap(fragment.getActivity(), imageUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The cast sits inside the load callback and outside any try, so a ShareInfo that
                // is not a VmShareList.Share throws here.
                VmShareList.Share share = (VmShareList.Share) shareInfo;
                textPaint.setTextSize(26 * screenDensity);
                textPaint.setColor(Color.parseColor("#ffffff"));

                String codeStr = "我的邀请码" + App.userId();

                Rect boundsRect = new Rect();
                textPaint.getTextBounds(codeStr, 0, codeStr.length(), boundsRect);

                float left = (bitmap.getWidth() / 2) - boundsRect.width() / 2;
                // The code line sits 100 px below the bottom of the QR plus its own height. With
                // qrCodeY 800, qrCodeHeight 220 and a 60 px-tall text, top = 800 + 220 + 60 + 100
                // = 1180.
                float top = share.qrCodeY + share.qrCodeHeight + boundsRect.height() + 100;

                Bitmap imageBitmap = BitmapUtils.drawText(bitmap, codeStr, left, top, textPaint);
                // The QR is drawn after the text and encodes getShareUrl(), whereas the invite and
                // sign posters encode getUrl().
                imageBitmap = BitmapUtils.drawQrCode(imageBitmap, share.getShareUrl(), share.qrCodeHeight, share.qrCodeX, share.qrCodeY);

                // 回调或者通过文件分享
                if (null != callback) {
                    callback.onResult(imageBitmap);
                } else {
                    switch (type) {
                        case 1:
                            shareFileToMoment(fragment, saveSharePicture(imageBitmap, 0));
                            break;
                        case 2:
                            shareImageWithText(fragment, buildShareTitle(share), saveSharePicture(imageBitmap, 0));
                            break;
                        case 3:
                            shareFileDefault(fragment, saveSharePicture(imageBitmap, 0));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reading-stats poster without a callback; type is passed on as the destination code.
     */
    public static void shareAvatarPosterWithType(final Fragment fragment, final ShareInfo shareInfo, final int type) {
        shareAvatarPoster(fragment, shareInfo, type, null);
    }

    /**
     * 头像海报分享
     */
    public static void shareAvatarPosterWithCallback(final Fragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        shareAvatarPoster(fragment, shareInfo, 0, callback);
    }

    /**
     * Loads the wallet for total income, then the avatar, and hands everything to
     * shareReadArticle. Only onSuccess is overridden, so after an API error no poster follows.
     * data is expected to be non-null, since data.totalIncome is read directly.
     */
    public static void shareAvatarPoster(final Fragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber<VmWallet>(null) {
            @Override
            public void onSuccess(final VmWallet data) {
                String avatarUrl = App.ownerInfo().getAvatarUrl();
                String name = App.ownerInfo().getNickNameOrUserId();
                if (StringUtil.isEmpty(name)) {
                    name = App.userId();
                }

                // With an avatar URL, Glide fetches it at 160x160 with CircleTransform(40). A
                // failed load, or no URL at all, falls back to the bundled default avatar, so the
                // poster is still built.
                if (StringUtil.isNotEmpty(avatarUrl)) {
                    final String nickname = name;
                    GlideLoader.with(App.instance())
                            .asBitmap()
                            .load(avatarUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions().override(160, 160).transform(new CircleTransform(40)))
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    shareReadArticle(fragment, shareInfo, nickname, data.totalIncome, bitmap, type, callback);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);

                                    Bitmap defaultBitmap = BitmapFactoryInstrumentation.decodeResource(
                                            App.instance().getResources(),
                                            R.mipmap.default_avatar
                                    );
                                    shareReadArticle(fragment, shareInfo, nickname, data.totalIncome, defaultBitmap, type, callback);
                                }
                            });
                } else {
                    Bitmap defaultBitmap = BitmapFactoryInstrumentation.decodeResource(
                            App.instance().getResources(),
                            R.mipmap.default_avatar
                    );
                    shareReadArticle(fragment, shareInfo, name, data.totalIncome, defaultBitmap, type, callback);
                }
            }
        });
    }

    /**
     * 文章阅读海报分享
     */
    public static void shareReadArticle(final Fragment fragment, final ShareInfo shareInfo, final String title, final int income, final Bitmap avatarBitmap, final int includeAvatar, final Callback<Bitmap> callback) {
        // The background is the first list image, or the bundled share_read_article.webp when the
        // list is empty or the load fails. The includeAvatar argument carries the destination
        // code, and title carries the nickname.
        List<String> imageList = shareInfo.getImageList();
        if (ListUtil.isNotEmpty(imageList)) {
            ImageLoader.loadBitmap(App.instance(), shareInfo.getImageList().get(0), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    buildReadArticlePoster(fragment, shareInfo, bitmap, title, income, includeAvatar, avatarBitmap, callback);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Bitmap bitmap = AppUtils.loadAssetBitmap("share_read_article.webp");
                    buildReadArticlePoster(fragment, shareInfo, bitmap, title, income, includeAvatar, avatarBitmap, callback);
                }
            });
        } else {
            Bitmap bitmap = AppUtils.loadAssetBitmap("share_read_article.webp");
            buildReadArticlePoster(fragment, shareInfo, bitmap, title, income, includeAvatar, avatarBitmap, callback);
        }
    }

    /**
     * Composes the reading poster: centred nickname, centred 160 px avatar, four stat lines, then
     * the QR. Codes: 1 WeChat chat, 2 timeline with buildShareTitle, 3 and 4 QQ; other codes with
     * no callback send nothing.
     */
    private static void buildReadArticlePoster(Fragment fragment, ShareInfo shareInfo, Bitmap baseImage, String title, int income, int includeAvatar, Bitmap avatarBitmap, Callback<Bitmap> callback) {
        if (baseImage == null || null == fragment) {
            return;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap imageBitmap = baseImage;

        if (StringUtil.isNotEmpty(title)) {
            textPaint.setTextSize(18 * screenDensity);
            textPaint.setColor(Color.parseColor("#333333"));

            Rect boundsRect = new Rect();
            textPaint.getTextBounds(title, 0, title.length(), boundsRect);

            // Centred horizontally as in the invite poster, while y is a fixed 250 px regardless
            // of density.
            float left = (baseImage.getWidth() / 2) - boundsRect.width() / 2;
            float top = 250;
            imageBitmap = BitmapUtils.drawText(imageBitmap, title, left, top, textPaint);
        }

        // Both avatar paths are normalised to 160x160. Then x = width/2 - 80 centres it, for
        // example 375 - 80 = 295 on a 750 px poster.
        Bitmap avatarBitmapScaled = BitmapUtils.scaleBitmap(avatarBitmap, 160, 160);
        imageBitmap = BitmapUtils.overlayBitmap(imageBitmap, avatarBitmapScaled, imageBitmap.getWidth() / 2 - 80, 40.0F);

        // 文章篇数
        int readCount = Pref.getInt("SHARE_ARTICLE_READ_COUNT", 1);
        // The article count grows with each poster. readCount starts at 1 and is bumped in
        // preferences right after, so successive posters print roughly 10, 20, 30 and so on, plus
        // the random extra from RandomUtils.nextInt(0, 9). The counter advances even if the share
        // later fails.
        int articles = readCount * 10 + RandomUtils.nextInt(0, 9);
        Pref.edit().putInt("SHARE_ARTICLE_READ_COUNT", readCount + 1).apply();

        // 阅读分钟
        int minutes = (int) (3.7 * articles);

        // 千字数
        int words = articles * 1555 / 1000;

        // Worked example for the derived figures: readCount 3 and a random 4 give 34 articles.
        // Minutes are (int)(3.7 * 34) = 125, since 125.8 is truncated, and words are 34 * 1555 /
        // 1000 = 52 in integer arithmetic. The four lines below are drawn at x 450, 68 px apart
        // starting at y 330.
        textPaint.setTextSize(12 * screenDensity);
        textPaint.setColor(Color.parseColor("#FE9220"));

        imageBitmap = BitmapUtils.drawText(imageBitmap, articles + "篇", 450, 330, textPaint);
        imageBitmap = BitmapUtils.drawText(imageBitmap, minutes + "分钟", 450, 398, textPaint);
        imageBitmap = BitmapUtils.drawText(imageBitmap, words + "千字", 450, 466, textPaint);
        // Income is the wallet's totalIncome passed through from shareAvatarPoster, formatted by
        // AmountFormatter.formatYuan.
        imageBitmap = BitmapUtils.drawText(imageBitmap, AmountFormatter.formatYuan(income), 450, 534, textPaint);

        // shareInfo must be a VmShareList.Share. With no try block here, another type throws
        // ClassCastException out of the load callback.
        VmShareList.Share share = (VmShareList.Share) shareInfo;
        // When the server sends non-positive values, the defaults are a 200 px QR at (60, 804).
        int qrWidthHeight = share.qrCodeHeight > 0 ? share.qrCodeHeight : 200;
        int qrLeft = share.qrCodeX > 0 ? share.qrCodeX : 60;
        int qrTop = share.qrCodeY > 0 ? share.qrCodeY : 804;

        String qrUrl = shareInfo.getUrl();

        // qrBitmap holds the whole poster with the QR drawn on, and that is what the callback or
        // the share receives.
        Bitmap qrBitmap = BitmapUtils.drawQrCode(imageBitmap, qrUrl, qrWidthHeight, qrLeft, qrTop);

        // 回调或者分享
        if (null != callback) {
            callback.onResult(qrBitmap);
        } else {
            switch (includeAvatar) {
                case 1:
                    shareFileToMoment(fragment, saveSharePicture(qrBitmap, 0));
                    break;
                case 2:
                    shareImageWithText(fragment, buildShareTitle(shareInfo), saveSharePicture(qrBitmap, 0));
                    break;
                case 3:
                    shareFileDefault(fragment, saveSharePicture(qrBitmap, 0));
                    break;
                case 4:
                    shareFileDefault(fragment, saveSharePicture(qrBitmap, 0));
                    break;
            }
        }
    }

    /**
     * 按已安装的应用选择对应的 AppId 分享，都未安装时分享纯文本
     */
    public static void shareByInstalledApp(Fragment fragment, ShareInfo shareInfo) {
        // Tries the three packages in the order listed and shares a WeChat mini-program link under
        // the id key tied to the first one installed.
        if (AppUtils.isQqInstalled()) {
            MiniProgramLauncher.getInstance().shareToWechatVia(shareInfo, fragment, "WX_APP_ID_QQ", "com.tencent.mobileqq");
        } else if (AppUtils.isMttInstalled()) {
            MiniProgramLauncher.getInstance().shareToWechatVia(shareInfo, fragment, "WX_APP_ID_MTT", "com.tencent.mtt");
        } else if (AppUtils.isQqDownloaderInstalled()) {
            MiniProgramLauncher.getInstance().shareToWechatVia(shareInfo, fragment, "WX_APP_ID_QQDOWNLOADER", "com.tencent.android.qqdownloader");
        } else {
            // None installed: falls back to title and link as text via shareTextQq.
            shareTextQq(fragment, buildShareContent(shareInfo));
        }
    }

    /**
     * Same idea as shareByInstalledApp, but the order comes from server config. The first entry
     * whose pkg is installed wins, and its wxAppId is used. With no entries, or none installed,
     * the title and link go out as text via shareTextQq.
     */
    public static void shareByQqConfig(Fragment fragment, ShareInfo shareInfo) {
        List<VmConf.ShareQQAppId> appIds = ConfigHolder.getConf().shareConfOrder;
        if (ListUtil.isNotEmpty(appIds)) {
            for (VmConf.ShareQQAppId config : appIds) {
                if (AppUtils.isPackageInstalled(config.pkg)) {
                    MiniProgramLauncher.getInstance().shareToWechatVia(shareInfo, fragment, config.wxAppId, config.pkg);
                    return;
                }
            }
        }
        shareTextQq(fragment, buildShareContent(shareInfo));
    }

    /**
     * Timeline counterpart of shareByQqConfig. The first installed configured package gets
     * shareToMomentVia; otherwise a news-card image is built and posted to the timeline.
     */
    public static void shareByQqConfigFallback(Fragment fragment, ShareInfo shareInfo) {
        List<VmConf.ShareQQAppId> appIds = ConfigHolder.getConf().shareConfOrder;
        if (ListUtil.isNotEmpty(appIds)) {
            for (VmConf.ShareQQAppId config : appIds) {
                if (AppUtils.isPackageInstalled(config.pkg)) {
                    MiniProgramLauncher.getInstance().shareToMomentVia(shareInfo, fragment, config.wxAppId, config.pkg);
                    return;
                }
            }
        }
        shareNewsCard(fragment, shareInfo);
    }

    /**
     * Builds a card on the bundled news_share_bg.webp with the title and a QR of the link, then
     * posts it to the WeChat timeline. The share image is placed on the card when its URL is set.
     * When the URL is empty or the load fails, the card is built without it, so all three paths
     * reach shareImageWithText.
     */
    public static void shareNewsCard(final Fragment fragment, final ShareInfo shareInfo) {
        // 存在图片分享图片，不存在分享默认图片
        if (StringUtil.isEmpty(shareInfo.getImageUrl())) {
            Bitmap imageBitmap = buildBitmapCard(AppUtils.loadAssetBitmap("news_share_bg.webp"), null, shareInfo.getTitle(), shareInfo.getUrl());
            File file = saveSharePicture(imageBitmap, 0);
            shareImageWithText(fragment, buildShareTitle(shareInfo), file);
        } else {
            ImageLoader.loadBitmap(App.instance(), shareInfo.getImageUrl(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    Bitmap imageBitmap = buildBitmapCard(AppUtils.loadAssetBitmap("news_share_bg.webp"), resource, shareInfo.getTitle(), shareInfo.getUrl());
                    File file = saveSharePicture(imageBitmap, 0);
                    shareImageWithText(fragment, buildShareTitle(shareInfo), file);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Bitmap imageBitmap = buildBitmapCard(AppUtils.loadAssetBitmap("news_share_bg.webp"), null, shareInfo.getTitle(), shareInfo.getUrl());
                    File file = saveSharePicture(imageBitmap, 0);
                    shareImageWithText(fragment, buildShareTitle(shareInfo), file);
                }
            });
        }
    }

    /**
     * Returns null, after a toast, only when the background is missing. Otherwise it wraps the
     * text onto the card and scales the optional image to 750x564 at the top-left. Last, it draws
     * a 207 px QR of qrUrl at (156, 731). Text size 32 is raw pixels and is not multiplied by
     * screenDensity.
     */
    private static Bitmap buildBitmapCard(Bitmap backgroundBitmap, Bitmap rightBitmap, String contentDesc, String qrUrl) {
        Bitmap imageBitmap = null;
        if (null == backgroundBitmap) {
            ToastUtils.showShort("分享失败");
        } else {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            Bitmap backgroundBitmapTemp = backgroundBitmap;
            if (StringUtil.isNotEmpty(contentDesc)) {
                textPaint.setTextSize(32);
                textPaint.setColor(Color.parseColor("#333333"));
                backgroundBitmapTemp = BitmapUtils.drawWrappedText(backgroundBitmap, contentDesc, 688, 32, 596, textPaint);
            }
            // The image is laid after the text, so any text falling inside its 750x564 area would
            // be covered.
            if (rightBitmap != null) {
                Bitmap rightBitmapScale = BitmapUtils.scaleBitmap(rightBitmap, 750, 564);
                backgroundBitmapTemp = BitmapUtils.overlayBitmap(backgroundBitmapTemp, rightBitmapScale, 0.0F, 0.0F);
            }
            imageBitmap = BitmapUtils.drawQrCode(backgroundBitmapTemp, qrUrl, 207, 156, 731);
        }
        return imageBitmap;
    }

    /**
     * Forwards directly to shareToWechatVia with a caller-chosen id key and package.
     */
    public static void shareToQqWithPkg(Fragment fragment, ShareInfo shareInfo, String appid, String pkg) {
        MiniProgramLauncher.getInstance().shareToWechatVia(shareInfo, fragment, appid, pkg);
    }

    /**
     * 按已安装的应用选择对应的 AppId 分享到朋友圈，都未安装时分享默认图片
     */
    public static void shareToWeixinDefault(Fragment fragment, ShareInfo shareInfo) {
        // Same package order as shareByInstalledApp, but with shareToMomentVia for the timeline.
        if (AppUtils.isQqInstalled()) {
            MiniProgramLauncher.getInstance().shareToMomentVia(shareInfo, fragment, "WX_APP_ID_QQ", "com.tencent.mobileqq");
        } else if (AppUtils.isMttInstalled()) {
            MiniProgramLauncher.getInstance().shareToMomentVia(shareInfo, fragment, "WX_APP_ID_MTT", "com.tencent.mtt");
        } else if (AppUtils.isQqDownloaderInstalled()) {
            MiniProgramLauncher.getInstance().shareToMomentVia(shareInfo, fragment, "WX_APP_ID_QQDOWNLOADER", "com.tencent.android.qqdownloader");
        } else {
            // An empty URL makes shareImageByUrl post the bundled default picture, with title and
            // link as its caption.
            shareImageByUrl(fragment, buildShareContent(shareInfo), "");
        }
    }

    /**
     * Forwards directly to shareToMomentVia with a caller-chosen id key and package.
     */
    public static void shareToQzoneWithPkg(Fragment fragment, ShareInfo shareInfo, String appid, String pkg) {
        MiniProgramLauncher.getInstance().shareToMomentVia(shareInfo, fragment, appid, pkg);
    }

    /**
     * 文本链接分享，依次尝试 QQ、QQ浏览器、应用宝
     */
    public static void shareQrWeixin(Fragment fragment, ShareInfo shareInfo) {
        // Sends content and link, joined by a newline, as text. When none of the three packages is
        // installed, it still goes through under the app's own id key and package.
        if (AppUtils.isQqInstalled()) {
            MiniProgramLauncher.getInstance().shareTextToWechatVia(joinLines(shareInfo.getContent(), shareInfo.getUrl()), fragment, "WX_APP_ID_QQ", "com.tencent.mobileqq");
        } else if (AppUtils.isMttInstalled()) {
            MiniProgramLauncher.getInstance().shareTextToWechatVia(joinLines(shareInfo.getContent(), shareInfo.getUrl()), fragment, "WX_APP_ID_MTT", "com.tencent.mtt");
        } else if (AppUtils.isQqDownloaderInstalled()) {
            MiniProgramLauncher.getInstance().shareTextToWechatVia(joinLines(shareInfo.getContent(), shareInfo.getUrl()), fragment, "WX_APP_ID_QQDOWNLOADER", "com.tencent.android.qqdownloader");
        } else {
            MiniProgramLauncher.getInstance().shareTextToWechatVia(joinLines(shareInfo.getContent(), shareInfo.getUrl()), fragment, "WX_APP_ID_XINWENZHUAN", "com.meltezo.xinwenzhuan");
        }
    }

    /**
     * Same text as shareQrWeixin, with a caller-chosen id key and package.
     */
    public static void shareQrWithPkg(Fragment fragment, ShareInfo shareInfo, String appid, String pkg) {
        MiniProgramLauncher.getInstance().shareTextToWechatVia(joinLines(shareInfo.getContent(), shareInfo.getUrl()), fragment, appid, pkg);
    }

    /**
     * 按图片地址分享，地址为空时分享默认图片
     */
    public static void shareImageByUrl(final Fragment fragment, final String title, final String imageUrl) {
        // The bundled share_default_bg.webp is used for an empty URL. A URL that fails to load
        // shares nothing, since only onResourceReady is overridden.
        if (StringUtil.isEmpty(imageUrl)) {
            File file = saveSharePicture(AppUtils.loadAssetBitmap("share_default_bg.webp"), 0);
            shareImageWithText(fragment, title, file);
        } else {
            ImageLoader.loadBitmap(App.instance(), imageUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    File file = saveSharePicture(resource, 0);
                    shareImageWithText(fragment, title, file);
                }
            });
        }
    }

    /**
     * Shares the share's image (getImageUrl): to the WeChat timeline with the title when moment is
     * set, otherwise to a WeChat chat. A failed load shares nothing. This and the four below take a
     * Fragment, as AdShareActions' own versions do, so that those hide them for AdShareActions' callers.
     */
    public static void shareImage(final Fragment fragment, final ShareInfo shareInfo, final boolean moment) {
        ImageLoader.loadBitmap(App.instance(), shareInfo.getImageUrl(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // Saved as share_0, so it replaces any picture an earlier share left under that
                // name.
                File file = saveSharePicture(resource, 0);
                if (moment) {
                    shareImageWithText(fragment, buildShareTitle(shareInfo), file);
                } else {
                    shareFileToMoment(fragment, file);
                }
            }
        });
    }

    /**
     * Shares the link through WeChat under the id of an installed Tencent app: to the timeline when
     * moment is set, otherwise to a chat.
     */
    public static void shareToApp(Fragment fragment, ShareInfo shareInfo, boolean moment) {
        if (moment) {
            shareToWeixinDefault(fragment, shareInfo);
        } else {
            shareByInstalledApp(fragment, shareInfo);
        }
    }

    /**
     * Shares the link through WeChat under the app's own id: to the timeline when moment is set,
     * otherwise to a chat.
     */
    public static void shareToPlatform(Fragment fragment, ShareInfo shareInfo, boolean moment) {
        if (moment) {
            MiniProgramLauncher.getInstance().shareToMoment(shareInfo);
        } else {
            MiniProgramLauncher.getInstance().shareToWechat(shareInfo);
        }
    }

    /**
     * Shares only the share's image to QQ. A failed load shares nothing.
     */
    public static void shareImageOnly(final Fragment fragment, ShareInfo shareInfo) {
        ImageLoader.loadBitmap(App.instance(), shareInfo.getImageUrl(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                shareFileDefault(fragment, saveSharePicture(resource, 0));
            }
        });
    }

    /**
     * Sends the title and link to QQ as text.
     */
    public static void shareLink(Fragment fragment, ShareInfo shareInfo) {
        shareTextDefault(fragment, buildShareContent(shareInfo));
    }

    /**
     * 下载全部图片，二维码图放在首位，分享首张
     */
    public static void shareMultiImageAsync(final Fragment fragment, final ShareInfo shareInfo) {
        // Only VmShareList.Share is accepted; a null argument or any other type returns silently.
        if (fragment == null || shareInfo == null || !(shareInfo instanceof VmShareList.Share)) {
            return;
        }
        // The QR URL is appended to this copy rather than to the list getImageList() returned.
        List<String> imageUrlList = new ArrayList<>(shareInfo.getImageList());
        if (ListUtil.isNotEmpty(imageUrlList)) {
            // The QR image is added only when there is at least one other image; with an empty
            // list nothing happens at all.
            if (StringUtil.isNotEmpty(shareInfo.getQrImageUrl())) {
                imageUrlList.add(shareInfo.getQrImageUrl());
            }
            final int size = imageUrlList.size();
            // Loads finish in any order. The QR file goes to the front and every other file is
            // appended in completion order, so only the QR image's position is fixed.
            final ArrayList<File> files = new ArrayList<>(size);
            final AtomicInteger atomicInteger = new AtomicInteger(0);
            for (int i = 0; i < size; i++) {
                final String url = imageUrlList.get(i);
                final int finalI = i;
                ImageLoader.loadBitmap(App.instance(), url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // 二维码图加码后放在首位
                        if (StringUtil.isEqual(url, shareInfo.getQrImageUrl())) {
                            // Any URL equal to the QR URL gets a QR stamped on with
                            // buildShareFile's defaults (220 px at 210, 630). If stamping returns
                            // null, that file is left out, and files.get(0) becomes whichever
                            // ordinary image finished first.
                            File file = buildShareFile(bitmap, shareInfo, finalI);
                            if (file != null) {
                                files.add(0, file);
                            }
                        } else {
                            // Saved under its list index, so each image gets its own file. For
                            // example, two images plus a QR image give share_0, share_1 and
                            // share_2.
                            File file = saveSharePicture(bitmap, finalI);
                            files.add(file);
                        }
                        // The share fires only when the count reaches size, which needs every load
                        // to succeed; after a failed load the counter stays short and nothing is
                        // shared. Only files.get(0) is sent, with the title as caption.
                        int incrementedInt = atomicInteger.incrementAndGet();
                        if (incrementedInt == size) {
                            shareImageWithText(fragment, shareInfo.getTitle(), files.get(0));
                        }
                    }
                });
            }
        }
    }

    /**
     * 第一张图带二维码
     */
    public static void shareFirstImageWithType(final Fragment fragment, final ShareInfo shareInfo, final int type) {
        shareFirstImage(fragment, shareInfo, type, null);
    }

    /**
     * 第一张图带二维码
     */
    public static void shareFirstImageWithCallback(final Fragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        shareFirstImage(fragment, shareInfo, 0, callback);
    }

    /**
     * Stamps a QR of getShareUrl() onto the first of getImageUrls() (not getImageList()) at
     * qrCodeX and qrCodeY, with only the size defaulting to 200. With no callback, code 2 goes to
     * a WeChat chat and 3 to QQ, while other codes, including 1, send nothing. A failed load ends
     * silently.
     */
    public static void shareFirstImage(final Fragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        if (fragment == null || shareInfo == null || !(shareInfo instanceof VmShareList.Share)) {
            return;
        }
        final VmShareList.Share share = (VmShareList.Share) shareInfo;
        List<String> imageUrlList = new ArrayList<>(share.getImageUrls());
        if (ListUtil.isNotEmpty(imageUrlList)) {
            String imageUrl = imageUrlList.get(0);

            ImageLoader.loadBitmap(App.instance(), imageUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    int qrHeight = share.qrCodeHeight > 0 ? share.qrCodeHeight : 200;
                    String path = QrCodeHelper.createQrCodeImage(share.getShareUrl(), qrHeight, qrHeight);
                    Bitmap qrBitmap = BitmapFactoryInstrumentation.decodeFile(path);
                    Bitmap overlay = BitmapUtils.overlayBitmap(resource, qrBitmap, share.qrCodeX, share.qrCodeY);

                    if (null != callback) {
                        callback.onResult(overlay);
                    } else if (type == 2) {
                        shareFileToMoment(fragment, saveSharePicture(overlay, 0));
                    } else if (type == 3) {
                        shareFileDefault(fragment, saveSharePicture(overlay, 0));
                    }
                }
            });
        }
    }

    /**
     * 多张图片中 qrCodeIndex 指定的那张加二维码，分享首张
     */
    public static void shareImagesWithQrIndex(final Fragment fragment, final ShareInfo shareInfo) {
        // Files are stored in list order, so the shared file is the first image's. The QR goes
        // only on the image whose index equals qrCodeIndex, and an index outside the list means no
        // image gets one.
        if (fragment == null || shareInfo == null || !(shareInfo instanceof VmShareList.Share)) {
            return;
        }
        final VmShareList.Share share = (VmShareList.Share) shareInfo;
        List<String> images = new ArrayList<>(share.getImageUrls());
        if (ListUtil.isNotEmpty(images)) {
            final int listSize = images.size();
            final File[] fileArray = new File[listSize];
            final AtomicInteger atomicInteger = new AtomicInteger(0);

            for (int i = 0; i < listSize; i++) {
                String imageUrl = images.get(i);
                final int index = i;
                ImageLoader.loadBitmap(App.instance(), imageUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (index != share.qrCodeIndex) {
                            File file = saveSharePicture(resource, index);
                            fileArray[index] = file;
                        } else {
                            // A QR is stamped only with a positive qrCodeHeight, at the server
                            // position as given; otherwise the image is saved plain.
                            if (share.qrCodeHeight > 0) {
                                File file = buildShareFile(resource, share, index, share.qrCodeX, share.qrCodeY, share.qrCodeHeight);
                                fileArray[index] = file;
                            } else {
                                File file = saveSharePicture(resource, index);
                                fileArray[index] = file;
                            }
                        }
                        // Counting works as in shareMultiImageAsync: every load must succeed
                        // before the first file is shared. If buildShareFile returned null for
                        // index 0, shareImageWithText receives null and returns without sharing.
                        int incrementedInt = atomicInteger.incrementAndGet();
                        if (incrementedInt == listSize) {
                            List<File> files = new ArrayList<>(listSize);
                            files.addAll(Arrays.asList(fileArray));
                            shareImageWithText(fragment, share.getTitle(), files.get(0));
                        }
                    }
                });
            }
        }
    }

    /**
     * 下载全部图片后分享首张
     */
    public static void shareImagesList(final Fragment fragment, String shareTitle, List<String> imageList) {
        // Returns at once for a null fragment or an empty list. Otherwise it downloads every image
        // but sends only the first, with shareTitle as caption, after all loads have succeeded.
        if (fragment == null || !ListUtil.isNotEmpty(imageList)) {
            return;
        }

        final int listSize = imageList.size();
        final File[] files = new File[listSize];
        final AtomicInteger atomicInteger = new AtomicInteger(0);
        for (int i = 0; i < listSize; i++) {
            String url = imageList.get(i);
            final String finalShareTitle = shareTitle;
            final int finalIndex = i;
            ImageLoader.loadBitmap(App.instance(), url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    File file = saveSharePicture(resource, finalIndex);
                    // Files are stored by list position, so files[0] is always the first image.
                    files[finalIndex] = file;
                    int incrementedInt = atomicInteger.incrementAndGet();
                    if (incrementedInt == listSize) {
                        shareImageWithText(fragment, finalShareTitle, files[0]);
                    }
                }
            });
        }
    }

    /**
     * 默认纯文本
     */
    public static void shareTextDefault(Fragment fragment, String content) {
        // Goes through shareTextToMoment, which sends to the QQ JumpActivity component.
        shareTextToMoment(fragment, content);
    }

    /**
     * 默认纯文本
     */
    public static void shareTextWechat(Fragment fragment, String content) {
        // Sends the text to the QQ JumpActivity component.
        sendTextIntent(fragment, content, qqJumpComponent());
    }

    /**
     * QQ纯文本
     */
    public static void shareTextQq(Fragment fragment, String content) {
        // Goes through shareTextToQq, which sends to the WeChat ShareImgUI component.
        shareTextToQq(fragment, content);
    }

    /**
     * 默认分享图片
     */
    public static void shareFileDefault(Fragment fragment, File file) {
        // Sends the image file to the QQ JumpActivity component.
        sendImageIntent(fragment, file, qqJumpComponent());
    }

    public static void shareTextToMoment(Fragment fragment, String content) {
        sendTextIntent(fragment, content, qqJumpComponent());
    }

    /**
     * Sends the image file to WeChat's ShareImgUI component, the chat target used throughout this
     * class.
     */
    public static void shareFileToMoment(Fragment fragment, File file) {
        sendImageIntent(fragment, file, wechatImageComponent());
    }

    public static void shareTextToQq(Fragment fragment, String content) {
        sendTextIntent(fragment, content, wechatImageComponent());
    }

    /**
     * Posts an image to the WeChat timeline component, with shareTitle under the "Kdescription"
     * extra as its caption. A null fragment or file returns silently. A missing WeChat is caught
     * and shown as a toast, and the result comes back to the fragment under request code 101.
     */
    public static void shareImageWithText(Fragment fragment, String shareTitle, File file) {
        if (fragment == null || file == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("Kdescription", shareTitle);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setComponent(wechatTimelineComponent());
            fragment.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showShort("未安装微信");
        }
    }

    /**
     * Same URI handling as shareImageWithText, but with no caption. A missing target app throws
     * ActivityNotFoundException to the caller, since nothing catches it here.
     */
    public static void sendImageIntent(Fragment fragment, File targetFile, ComponentName componentName) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri sendUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendUri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), targetFile);
        } else {
            sendUri = Uri.fromFile(targetFile);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, sendUri);

        intent.setComponent(componentName);
        fragment.startActivityForResult(intent, 101);
    }

    /**
     * Sends plain text by ACTION_SEND to an explicit component, with the literal "EXTRA_SUBJECT"
     * as the subject extra. The result returns under request code 101, and a missing target throws
     * ActivityNotFoundException to the caller.
     */
    public static void sendTextIntent(Fragment fragment, String shareContent, ComponentName componentName) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.setComponent(componentName);
        fragment.startActivityForResult(intent, 101);
    }

    /**
     * Writes bitmap into the sharePic folder under the storage root as share_<index>.png and
     * returns that File. It does so even when opening failed or bitmap was null, in which case the
     * file may be empty or missing. The same index overwrites the previous file, which is why the
     * multi-image shares pass distinct indexes.
     */
    public static File saveSharePicture(Bitmap bitmap, int currentIndex) {
        String sharePicPath = FileStorage.get(App.instance()).getRootDir().getPath() + File.separator + "sharePic";
        File sharePicFolder = new File(sharePicPath);
        // mkdir creates only the last level, so the storage root must already exist.
        if (!sharePicFolder.exists()) {
            sharePicFolder.mkdir();
        }
        File file = new File(sharePicPath + File.separator + "share_" + currentIndex + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The data is JPEG at quality 100; the extension in the file name does not affect the
            // encoding.
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly runs in finally, so the stream is released after both success and
            // failure.
            IoUtils.closeQuietly(out);
        }
        return file;
    }

    /**
     * WeChat share-to-chat screen, used by shareFileToMoment and shareTextToQq.
     */
    public static ComponentName wechatImageComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * WeChat timeline screen, used only by shareImageWithText.
     */
    public static ComponentName wechatTimelineComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    /**
     * QQ JumpActivity, used by shareFileDefault, shareTextWechat and shareTextToMoment.
     */
    public static ComponentName qqJumpComponent() {
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    /**
     * Returns the share's title, or a fixed invite slogan when the share is null or its title is
     * empty; no link is added.
     */
    public static String buildShareTitle(ShareInfo shareInfo) {
        StringBuilder shareTitleSb = new StringBuilder();

        if (null != shareInfo) {
            if (StringUtil.isNotEmpty(shareInfo.getTitle())) {
                shareTitleSb.append(shareInfo.getTitle());
            } else {
                shareTitleSb.append("还在用头条？这个app看新闻还能赚零花。填我的邀请码");
            }
        } else {
            shareTitleSb.append("还在用头条？这个app看新闻还能赚零花。填我的邀请码");
        }

        return shareTitleSb.toString();
    }

    /**
     * Two lines: the title (or the same slogan as buildShareTitle) and the URL (or a fixed
     * fallback download link). For example, title T and URL u give T, a newline, then u.
     */
    public static String buildShareContent(ShareInfo shareInfo) {
        StringBuilder shareContentSb = new StringBuilder();

        if (null != shareInfo) {
            if (StringUtil.isNotEmpty(shareInfo.getTitle())) {
                shareContentSb.append(shareInfo.getTitle());
            } else {
                shareContentSb.append("还在用头条？这个app看新闻还能赚零花。填我的邀请码");
            }
        } else {
            shareContentSb.append("还在用头条？这个app看新闻还能赚零花。填我的邀请码");
        }

        shareContentSb.append("\n");

        if (null != shareInfo) {
            if (StringUtil.isNotEmpty(shareInfo.getUrl())) {
                shareContentSb.append(shareInfo.getUrl());
            } else {
                shareContentSb.append("http://a.app.qq.com/o/simple.jsp?pkgname=com.meltezo.xinwenzhuan&ckey=CK1357660214373");
            }
        } else {
            shareContentSb.append("http://a.app.qq.com/o/simple.jsp?pkgname=com.meltezo.xinwenzhuan&ckey=CK1357660214373");
        }


        return shareContentSb.toString();
    }

    /**
     * Plain concatenation, so a null argument becomes the text "null".
     */
    public static String joinLines(String first, String second) {
        return first + "\n" + second;
    }

    /**
     * Loads the first list image as the background, then the avatar circle-cropped with
     * CircleTransform(360) and no size override, and builds the sign poster. A null fragment or
     * shareInfo, an empty list or a failed background load ends with nothing shared. A failed or
     * missing avatar uses the bundled default.
     */
    public static void shareWithRemoteBitmap(final BaseFragment fragment, final ShareInfo shareInfo, final int income, final int type, final Callback<Bitmap> callback) {
        if (fragment == null || shareInfo == null) {
            return;
        }
        List<String> imageList = new ArrayList<>(shareInfo.getImageList());
        if (ListUtil.isNotEmpty(imageList)) {
            String imageUrl = imageList.get(0);
            ImageLoader.loadBitmap(App.instance(), imageUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    String avatarUrl = App.ownerInfo().getAvatarUrl();

                    if (StringUtil.isNotEmpty(avatarUrl)) {
                        GlideLoader.with(App.instance())
                                .asBitmap()
                                .load(avatarUrl)
                                .apply(new com.bumptech.glide.request.RequestOptions().transform(new CircleTransform(360)))
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                        buildSignPoster(fragment, shareInfo, resource, bitmap, income, type, callback);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);

                                        Bitmap defaultBitmap = BitmapFactoryInstrumentation.decodeResource(
                                                App.instance().getResources(),
                                                R.mipmap.default_avatar
                                        );
                                        buildSignPoster(fragment, shareInfo, resource, defaultBitmap, income, type, callback);
                                    }
                                });
                    } else {
                        Bitmap defaultBitmap = BitmapFactoryInstrumentation.decodeResource(
                                App.instance().getResources(),
                                R.mipmap.default_avatar
                        );
                        buildSignPoster(fragment, shareInfo, resource, defaultBitmap, income, type, callback);
                    }
                }
            });
        }
    }

    /**
     * Composes the sign poster on baseImage: a 108 px avatar centred at y 10, the display name,
     * the formatted income, and a 200 px QR of getUrl() at (210, 770). Codes: 1 WeChat chat, 2
     * timeline with getTitle() as caption (no slogan fallback), 3 and 4 QQ.
     */
    public static void buildSignPoster(Fragment fragment, ShareInfo shareInfo, Bitmap baseImage, Bitmap avatarBitmap,
                                       int income, int type, Callback<Bitmap> callback) {
        if (baseImage == null || null == fragment) {
            return;
        }

        Bitmap imageBitmap = baseImage;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap avatarBitmapScaled = BitmapUtils.scaleBitmap(avatarBitmap, 108, 108);
        // x = width/2 - 54 centres the 108 px avatar; on a 720 px background that is 360 - 54 =
        // 306.
        imageBitmap = BitmapUtils.overlayBitmap(imageBitmap, avatarBitmapScaled, baseImage.getWidth() / 2 - 54, 10.0F);

        String name = App.ownerInfo().getDisplayName();

        // 默认昵称替换为用户 id
        if ("淘友".equals(name)) {
            name = App.userId();
        }

        if (StringUtil.isNotEmpty(name)) {
            textPaint.setTextSize(16 * screenDensity);
            textPaint.setColor(Color.WHITE);

            Rect boundsRect = new Rect();
            textPaint.getTextBounds(name, 0, name.length(), boundsRect);

            // The name is centred at a fixed y of 160 px, white, at 16 * screenDensity.
            float left = (imageBitmap.getWidth() / 2) - boundsRect.width() / 2;
            float top = 160;

            imageBitmap = BitmapUtils.drawText(imageBitmap, name, left, top, textPaint);
        }

        // 收入提示文字
        textPaint.setTextSize(15 * screenDensity);
        textPaint.setColor(Color.parseColor("#FF5645"));

        String digitalTip = AmountFormatter.formatYuan(income);

        Rect boundsRect = new Rect();
        textPaint.getTextBounds(digitalTip, 0, digitalTip.length(), boundsRect);

        // The income text is centred the same way at y 310. A 720 px poster and a 131 px-wide text
        // give 360 - 65 = 295.
        float digitalTipLeft = (imageBitmap.getWidth() / 2) - boundsRect.width() / 2;
        float digitalTipTop = 310;

        imageBitmap = BitmapUtils.drawText(imageBitmap, digitalTip, digitalTipLeft, digitalTipTop, textPaint);

        // 二维码
        String path = QrCodeHelper.createQrCodeImage(shareInfo.getUrl(), 200, 200);
        // The QR is a fixed 200 px at (210, 770); the server's qrCode fields play no part in this
        // poster.
        Bitmap qrBitmap = BitmapFactoryInstrumentation.decodeFile(path);
        imageBitmap = BitmapUtils.overlayBitmap(imageBitmap, qrBitmap, 210.0F, 770.0F);

        // 回调或者分享
        if (null != callback) {
            callback.onResult(imageBitmap);
        } else {
            switch (type) {
                case 1:
                    shareFileToMoment(fragment, saveSharePicture(imageBitmap, 0));
                    break;
                case 2:
                    shareImageWithText(fragment, shareInfo.getTitle(), saveSharePicture(imageBitmap, 0));
                    break;
                case 3:
                    shareFileDefault(fragment, saveSharePicture(imageBitmap, 0));
                    break;
                case 4:
                    shareFileDefault(fragment, saveSharePicture(imageBitmap, 0));
                    break;
            }
        }
    }

    /**
     * Uses a fixed 220 px QR at (210, 630).
     */
    private static File buildShareFile(Bitmap originBitmap, ShareInfo shareInfo, int index) {
        return buildShareFile(originBitmap, shareInfo, index, 210, 630, 220);
    }

    /**
     * Stamps a QR of getUrl() onto originBitmap and saves it under index. Returns null when
     * overlaying yields null or memory runs out, requesting System.gc() after an OutOfMemoryError
     * before giving up. The overlaid bitmap is recycled in finally once saved, so only the File is
     * usable afterwards.
     */
    private static File buildShareFile(Bitmap originBitmap, ShareInfo shareInfo, int index, int left, int top, int qrHeght) {
        File shareFile = null;
        Bitmap overlayBitmap = null;
        try {
            String qrUrl = shareInfo.getUrl();
            final String path = QrCodeHelper.createQrCodeImage(qrUrl, qrHeght, qrHeght);
            // 二维码
            final Bitmap qrBitmap = BitmapFactoryInstrumentation.decodeFile(path);
            overlayBitmap = BitmapUtils.overlayBitmap(originBitmap, qrBitmap, left, top);
            if (overlayBitmap == null) {
                return null;
            }
            shareFile = saveSharePicture(overlayBitmap, index);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } finally {
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
            }
        }

        return shareFile;
    }

    /*************remote content******************/

    public static void shareRemoteWithDefaults(final BaseFragment fragment, String groupType, String page, final String platform) {
        // Empty secondary image and extra parameters: the configured images are kept and no extra
        // signing parameters are added.
        shareRemoteContent(fragment, groupType, page, platform, "", "");
    }

    /**
     * Fetches the share configuration for groupType and page, signed with the common parameters
     * plus extra. It then checks that the target app is installed and passes the result to the
     * dispatcher for platform: "wechat", "moment", "qq" or "qzone". Any other platform does
     * nothing, and a null platform throws in the switch.
     */
    public static void shareRemoteContent(final BaseFragment fragment, String groupType, String page,
                                          final String platform, final String secondaryImage, String extra) {
        String signStr = UrlBuilder.ParamBuilder.create().addRawParam(VmShareList.Share.buildCommonParams())
                .addRawParam(extra)
                .build();

        ShareService.getInstance().getShareConfig(groupType, page, signStr)
                .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {
                    @Override
                    public void onSuccess(VmShareList.Share data) {
                        // A non-empty secondaryImage replaces imageListStr, the field
                        // shareWithTypeBase loads its background from.
                        if (StringUtil.isNotEmpty(secondaryImage)) {
                            data.imageListStr = secondaryImage;
                        }

                        switch (platform) {
                            case "wechat":
                                if (AppUtils.isWeChatInstalled()) {
                                    dispatchSharePoster(fragment, data);
                                } else {
                                    ToastUtils.showShort("未安装微信");
                                }
                                break;
                            case "moment":
                                if (AppUtils.isWeChatInstalled()) {
                                    dispatchShareExtended(fragment, data);
                                } else {
                                    ToastUtils.showShort("未安装微信");
                                }
                                break;
                            case "qq":
                                if (AppUtils.isQqInstalled()) {
                                    dispatchShare(fragment, data);
                                } else {
                                    ToastUtils.showShort("未安装QQ");
                                }
                                break;
                            case "qzone":
                                if (AppUtils.isQqInstalled()) {
                                    dispatchShareAlt(fragment, data);
                                } else {
                                    ToastUtils.showShort("未安装QQ");
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * 签到天气分享
     */
    public static void showWeatherShareOverlay(final BaseFragment fragment, final VmShareList.Share share) {
        // Shows an overlay with the weather card and two buttons that capture the card and share
        // it. The QR and the background load when the overlay is created, and the weather request
        // is tied to fragment.lifecycle. The first of getImageUrls() must exist.
        Overlay.create(R.layout.sign__share_weather).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View contentView) {

                EventLogger.logPageView("签到分享页");

                final View imageView = contentView.findViewById(R.id.share_image);
                ImageView shareImage = (ImageView) contentView.findViewById(com.meltezo.player.R.id.image);
                ImageView qrCodeImage = (ImageView) contentView.findViewById(R.id.qrCode);
                final TextView temperatureText = (TextView) contentView.findViewById(R.id.temperature);
                final TextView conditionText = (TextView) contentView.findViewById(R.id.weather_text);
                final TextView qualityText = (TextView) contentView.findViewById(R.id.weather_desc);
                final TextView dateText = (TextView) contentView.findViewById(R.id.date_city);

                // qrCodeHeight is used as sent, with no default, for both width and height.
                String path = QrCodeHelper.createQrCodeImage(share.getShareUrl(), share.qrCodeHeight, share.qrCodeHeight);
                qrCodeImage.setImageBitmap(BitmapFactoryInstrumentation.decodeFile(path));

                ImageLoader.requestForFragment(fragment, share.getImageUrls().get(0)).into(shareImage);

                ShareService.getInstance().getWeather().subscribe(new ResponseSubscriber<VmWeather>(fragment.lifecycle) {
                    @Override
                    public void onSuccess(VmWeather data) {
                        temperatureText.setText(data.temperature);
                        conditionText.setText(data.condName);
                        qualityText.setText("空气质量" + data.qlty);
                        dateText.setText(data.getDateCity());
                    }
                });

                View moment = contentView.findViewById(R.id.share_moment);
                moment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OverlayHelper.dismiss(overlay);
                        // The card is captured at click time, so the text and images that have
                        // loaded by then are what gets shared.
                        Bitmap bitmap = ImageLoader.captureView(imageView);
                        shareImageWithText(fragment, "", saveSharePicture(bitmap, 0));
                        EventLogger.logShareMoments("签到分享页", "分享");
                    }
                });
                // The chat button differs only in its target: shareFileToMoment sends to a WeChat
                // chat.
                View wx = contentView.findViewById(R.id.share_wx);
                wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OverlayHelper.dismiss(overlay);
                        Bitmap bitmap = ImageLoader.captureView(imageView);
                        shareFileToMoment(fragment, saveSharePicture(bitmap, 0));
                        EventLogger.logShareWeChat("签到分享页", "分享");
                    }
                });

            }

        }).show(fragment.getHostActivity());
    }

    /**
     * Builds the same weather card off screen and, once weather and background have both loaded,
     * captures it and posts it to the WeChat timeline without showing anything. The view is
     * measured and laid out to 300x378 dp because a view that is not attached has no size to
     * capture otherwise.
     */
    public static void buildWeatherShareView(final BaseFragment fragment, final VmShareList.Share share) {
        // share view
        View shareView = LayoutInflater.from(fragment.getHostActivity()).inflate(R.layout.sign__share_weather, null);
        ViewUtils.layoutView(shareView, ViewUtils.dpToPx(300), ViewUtils.dpToPx(378));
        final View imageView = shareView.findViewById(R.id.share_image);
        final ImageView shareImage = (ImageView) shareView.findViewById(com.meltezo.player.R.id.image);
        ImageView qrCodeImage = (ImageView) shareView.findViewById(R.id.qrCode);
        final TextView temperatureText = (TextView) shareView.findViewById(R.id.temperature);
        final TextView conditionText = (TextView) shareView.findViewById(R.id.weather_text);
        final TextView qualityText = (TextView) shareView.findViewById(R.id.weather_desc);
        final TextView dateText = (TextView) shareView.findViewById(R.id.date_city);

        String path = QrCodeHelper.createQrCodeImage(share.getShareUrl(), share.qrCodeHeight, share.qrCodeHeight);
        qrCodeImage.setImageBitmap(BitmapFactoryInstrumentation.decodeFile(path));

        // The background load starts only after the weather arrives, so the capture has both
        // filled in. A failed weather or image request ends without a share.
        ShareService.getInstance().getWeather().subscribe(new ResponseSubscriber<VmWeather>(fragment.lifecycle) {
            @Override
            public void onSuccess(VmWeather data) {
                temperatureText.setText(data.temperature);
                conditionText.setText(data.condName);
                qualityText.setText("空气质量" + data.qlty);
                dateText.setText(data.getDateCity());

                ImageLoader.loadBitmap(fragment.getHostActivity(), share.getImageUrls().get(0), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        shareImage.setImageBitmap(resource);
                        Bitmap bitmap = ImageLoader.captureView(imageView);
                        shareImageWithText(fragment, "", saveSharePicture(bitmap, 0));
                    }
                });
            }
        });

        ViewUtils.layoutView(shareView, ViewUtils.dpToPx(300), ViewUtils.dpToPx(378));
    }


    /*------------------打卡------------------*/
    private static void fillCheckShareView(View shareView, final BaseFragment fragment, int validDays, VmShareList.Share share, final Callback<View> callback) {
        // Fills the check-in card with the day count text, today's day and month.year, the QR and
        // the background. callback receives the share_image container only after the background is
        // set, so a capture made in it includes the image; a failed load does not call it.
        final View imageView = shareView.findViewById(R.id.share_image);
        final TextView continueCheckText = (TextView) shareView.findViewById(R.id.continue_check);
        TextView dayText = (TextView) shareView.findViewById(R.id.day);
        TextView monthYearText = (TextView) shareView.findViewById(R.id.month_year);
        // For example, validDays 7 prints —我在淘金号，累计签到7天—.
        continueCheckText.setText("—我在淘金号，累计签到" + validDays + "天—");

        DateTimeUtils dateTimeUtils = DateTimeUtils.create();
        dayText.setText(String.valueOf(dateTimeUtils.getDay()));
        monthYearText.setText(dateTimeUtils.getMonth() + "." + dateTimeUtils.getYear());

        ImageView qrCodeImage = (ImageView) shareView.findViewById(R.id.qrCode);
        final String path = QrCodeHelper.createQrCodeImage(share.getShareUrl(), share.qrCodeHeight, share.qrCodeHeight);
        qrCodeImage.setImageBitmap(BitmapFactoryInstrumentation.decodeFile(path));

        final ImageView imageView1 = (ImageView) shareView.findViewById(com.meltezo.player.R.id.image);
        ImageLoader.loadBitmap(fragment.getHostActivity(), share.getImageUrls().get(0), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                imageView1.setImageBitmap(resource);
                if (null != callback) {
                    callback.onResult(imageView);
                }
            }
        });
    }

    /**
     * Nothing is shown here: the card is built off screen at 300x378 dp and, once filled, captured
     * and posted to the WeChat timeline.
     */
    public static void showCheckShareOverlay(final BaseFragment fragment, int validDays, VmShareList.Share share) {

        View shareView = LayoutInflater.from(fragment.getHostActivity()).inflate(R.layout.overlay__check_share, null);
        ViewUtils.layoutView(shareView, ViewUtils.dpToPx(300), ViewUtils.dpToPx(378));

        fillCheckShareView(shareView, fragment, validDays, share, new Callback<View>() {
            @Override
            public void onResult(View contentView) {
                Bitmap bitmap = ImageLoader.captureView(contentView);
                shareImageWithText(fragment, "", saveSharePicture(bitmap, 0));
            }
        });
    }

    /**
     * On-screen version of the check-in card with timeline and chat buttons. It is filled inline
     * rather than through fillCheckShareView, and the loaded background is handed to Glide again
     * to set the ImageView.
     */
    public static void showCheckShareOverlayAlt(final BaseFragment fragment, final int validDays, final VmShareList.Share share) {
        Overlay.create(R.layout.overlay__check_share).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View contentView) {

                EventLogger.logPageView("签到分享页");

                final View imageView = contentView.findViewById(R.id.share_image);
                TextView continueCheckText = (TextView) contentView.findViewById(R.id.continue_check);
                TextView dayText = (TextView) contentView.findViewById(R.id.day);
                TextView monthYearText = (TextView) contentView.findViewById(R.id.month_year);
                continueCheckText.setText("—我在淘金号，累计签到" + validDays + "天—");

                DateTimeUtils dateTimeUtils = DateTimeUtils.create();
                dayText.setText(String.valueOf(dateTimeUtils.getDay()));
                monthYearText.setText(dateTimeUtils.getMonth() + "." + dateTimeUtils.getYear());

                ImageView qrCodeImage = (ImageView) contentView.findViewById(R.id.qrCode);
                final String path = QrCodeHelper.createQrCodeImage(share.getShareUrl(), share.qrCodeHeight, share.qrCodeHeight);
                qrCodeImage.setImageBitmap(BitmapFactoryInstrumentation.decodeFile(path));

                final ImageView imageView1 = (ImageView) contentView.findViewById(com.meltezo.player.R.id.image);
                ImageLoader.loadBitmap(fragment.getHostActivity(), share.getImageUrls().get(0), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        GlideLoader.with(fragment)
                                .load(resource)
                                .into(imageView1);
                    }
                });

                View moment = contentView.findViewById(R.id.share_moment);
                moment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OverlayHelper.dismiss(overlay);
                        Bitmap bitmap = ImageLoader.captureView(imageView);
                        shareImageWithText(fragment, "", saveSharePicture(bitmap, 0));
                        EventLogger.logShareMoments("签到分享页", "分享");
                    }
                });

                View wx = contentView.findViewById(R.id.share_wx);
                wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OverlayHelper.dismiss(overlay);
                        Bitmap bitmap = ImageLoader.captureView(imageView);
                        shareFileToMoment(fragment, saveSharePicture(bitmap, 0));
                        EventLogger.logShareWeChat("签到分享页", "分享");
                    }
                });
            }
        }).show(fragment.getHostActivity());
    }

    /**************cash**************/

    public static void shareWithTypeBase(final BaseFragment fragment, final ShareInfo shareInfo, final int type) {
        shareWithTypeBase(fragment, shareInfo, type, null);
    }

    /**
     * With a non-null callback, the composed cash poster goes to the callback and the code is
     * ignored.
     */
    public static void shareWithCallbackBase(final BaseFragment fragment, final ShareInfo shareInfo, final Callback<Bitmap> callback) {
        shareWithTypeBase(fragment, shareInfo, 0, callback);
    }

    /**
     * Combines the background from share.imageListStr with the avatar stream and composes the cash
     * poster, then sends it by code: 1 WeChat chat, 2 timeline with buildShareTitle, 3 QQ. The
     * getImageUrls() list only gates the flow: when it is empty nothing happens, and the request
     * itself uses imageListStr.
     */
    public static void shareWithTypeBase(final BaseFragment fragment, final ShareInfo shareInfo, final int type, final Callback<Bitmap> callback) {
        if (fragment == null || shareInfo == null || !(shareInfo instanceof VmShareList.Share)) {
            return;
        }

        final VmShareList.Share share = (VmShareList.Share) shareInfo;

        List<String> imageUrlList = new ArrayList<>(share.getImageUrls());

        if (ListUtil.isNotEmpty(imageUrlList)) {
            final String avatarUrl = imageUrlList.get(0);
            // 背景图与头像都加载完成后在后台合成海报
            fragment.addDisposable(Observable.zip(ImageLoader.requestBitmap(App.instance(), share.imageListStr), avatarBitmap(),
                    new io.reactivex.functions.BiFunction<Bitmap, Bitmap, GoodsShareOverlay.BitmapPair>() {
                        // zip waits for both the background and the avatar and emits them once as
                        // a pair; if either stream errors, no pair is emitted.
                        @Override
                        public GoodsShareOverlay.BitmapPair apply(Bitmap baseBitmap, Bitmap avatarBitmap) {
                            GoodsShareOverlay.BitmapPair postBitmaps = new GoodsShareOverlay.BitmapPair();
                            postBitmaps.first = baseBitmap;
                            postBitmaps.second = avatarBitmap;
                            return postBitmaps;
                        }
                    })
                    .observeOn(RxSchedulers.mainThread())
                    .map(new io.reactivex.functions.Function<GoodsShareOverlay.BitmapPair, Bitmap>() {
                        @Override
                        public Bitmap apply(GoodsShareOverlay.BitmapPair posterBitmaps) {
                            // Composition runs on the scheduler from RxSchedulers.mainThread(),
                            // after zip has paired the two bitmaps.
                            return buildCashPoster(share, posterBitmaps.first, posterBitmaps.second);
                        }
                    }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            if (bitmap == null) {
                                ToastUtils.showShort("分享失败");
                            } else {
                                if (null != callback) {
                                    callback.onResult(bitmap);
                                } else {
                                    switch (type) {
                                        case 1:
                                            shareFileToMoment(fragment, saveSharePicture(bitmap, 0));
                                            break;
                                        case 2:
                                            shareImageWithText(fragment, buildShareTitle(share), saveSharePicture(bitmap, 0));
                                            break;
                                        case 3:
                                            shareFileDefault(fragment, saveSharePicture(bitmap, 0));
                                            break;
                                    }
                                }
                            }
                        }
                    }));
        }

    }

    /**
     * Draws directly onto baseBitmap through a Canvas, which needs a mutable bitmap (Canvas throws
     * IllegalStateException otherwise) and changes the loaded bitmap itself. A null input shows a
     * toast and returns null.
     */
    private static Bitmap buildCashPoster(VmShareList.Share share, Bitmap baseBitmap, Bitmap avatarBitmap) {
        if (baseBitmap == null || avatarBitmap == null) {
            ToastUtils.showShort("分享失败");
            return null;
        }

        // The avatar is scaled to 122 px and then drawn at (315, 18).
        Bitmap avatarScaled = BitmapUtils.scaleBitmap(avatarBitmap, 122, 122);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(baseBitmap);
        canvas.drawBitmap(avatarScaled, 315, 18, paint);

        paint.setColor(Color.WHITE);
        // The amount comes from the preference lastCash_<userId>, with "0.00" as the default. For
        // example, a stored 12.50 is drawn as 12.50元 at 58 px, centred in the 295x65 box starting
        // at (230, 270).
        String cashAmount = Pref.getString("lastCash_" + App.userId(), "0.00");
        Rect cashAmountRect = new Rect(230, 270, 525, 335);
        paint.setTextSize(58);
        BitmapUtils.drawTextCentered(canvas, cashAmount + "元", paint, cashAmountRect);

        String userName = App.userId();
        // The user id, not the nickname, is printed at 50 px, centred in the 465x70 box starting
        // at (145, 570).
        Rect nameRect = new Rect(145, 570, 610, 640);
        paint.setTextSize(50);
        BitmapUtils.drawTextCentered(canvas, userName, paint, nameRect);

        // The QR position and size come straight from the share fields, without defaults.
        return BitmapUtils.drawQrCode(baseBitmap, share.getShareUrl(), share.qrCodeHeight, share.qrCodeX, share.qrCodeY);
    }


    /**
     * Avatar stream for shareWithTypeBase: a network request when the owner has an avatar URL.
     * Otherwise the bundled default avatar is cropped to a circle right away, on the calling
     * thread, and emitted once with Observable.just.
     */
    private static Observable<Bitmap> avatarBitmap() {
        Observable<Bitmap> avatarApi;
        if (StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl())) {
            avatarApi = ImageLoader.requestAvatarBitmap(App.instance(), App.ownerInfo().getAvatarUrl());
        } else {
            Bitmap groundBitmap = BitmapUtils.toCircle(BitmapFactoryInstrumentation.decodeResource(
                    App.instance().getResources(),
                    R.mipmap.default_avatar
            ));
            avatarApi = Observable.just(groundBitmap);
        }
        return avatarApi;
    }

}
