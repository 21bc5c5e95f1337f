/*
 * Shares an ad's ShareInfo as an image, a link or a QR card. The image paths load the picture with
 * ImageLoader and may stamp a QR code of the share URL onto it, using size and position parsed
 * from the picture URL into ADShareImgParams. They then save the bitmap and pass the file to a
 * ShareHelper method. The app and platform paths first ask TaskService for an app id. A valid id
 * selects a package-specific share; a null or invalid result, or an API error, falls back to a
 * default route.
 */
package com.meltezo.xinwenzhuan.share;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.android.lib_http.ApiError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.ADShareImgParams;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAppIdResult;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

import java.io.File;

public class AdShareActions extends ShareHelper {

  /**
   * sharePlatform true sends the image together with the title and URL joined as lines; false
   * sends the file only, through shareFileToMoment.
   */
  public static void shareImage(final Fragment fragment, final ShareInfo share, final boolean sharePlatform) {
    String picUrl = share.getImageUrl();
    // An empty image URL is replaced by the default picture from string resources, so there is
    // always something to load.
    if (StringUtil.isEmpty(picUrl)) {
      picUrl = App.instance().getString(R.string.share_default_pic);
    }
    final String finalPicUrl = picUrl;
    ImageLoader.loadBitmap(App.instance(), picUrl, new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        try {
          Bitmap bitmap = resource;
          // When toBean yields no params, the downloaded bitmap is shared unchanged, without a QR
          // code.
          ADShareImgParams params = UrlBuilder.of(finalPicUrl).toBean(ADShareImgParams.class);
          if (params != null) {
            bitmap = BitmapUtils.drawQrCode(
                bitmap,
                share.getUrl(),
                params.qrSize,
                params.qrX,
                params.qrY);
          }
          resource = bitmap;
        } catch (OutOfMemoryError e) {
          resource = null;
          System.gc();
        }
        if (resource != null) {
          File file = saveSharePicture(resource, 0);
          if (sharePlatform) {
            shareImageWithText(fragment, joinLines(share.getTitle(), share.getUrl()), file);
          } else {
            shareFileToMoment(fragment, file);
          }
        }
      }
    });
  }

  /**
   * image true fetches an app id and shares a QR card; image false skips the request and sends
   * title and URL as text through shareTextQq.
   */
  public static void shareToApp(final Fragment fragment, final ShareInfo share, boolean image) {
    if (image) {
      TaskService.getInstance().getAppId()
          .subscribe(new ResponseSubscriber<VmAppIdResult>(null) {
            @Override
            public void onSuccess(VmAppIdResult data) {
              // A null or invalid result is handled the same way as an API error: it falls back to
              // shareQrWeixin.
              if (data == null || !data.isValid()) {
                shareQrWeixin(fragment, share);
              } else {
                shareQrWithPkg(fragment, share, data.appId, data.packageName);
              }
            }

            @Override
            public void onApiError(ApiError e) {
              shareQrWeixin(fragment, share);
            }
          });
    } else {
      shareTextQq(fragment, joinLines(share.getTitle(), share.getUrl()));
    }
  }

  /**
   * qzone selects the route both when the app id is valid (Qzone or QQ with package) and when
   * falling back (shareToWeixinDefault or shareByInstalledApp).
   */
  public static void shareToPlatform(final Fragment fragment, final ShareInfo share, final boolean
      qzone) {
    TaskService.getInstance().getAppId()
        .subscribe(new ResponseSubscriber<VmAppIdResult>(null) {
          @Override
          public void onSuccess(VmAppIdResult data) {
            if (data == null || !data.isValid()) {
              if (qzone) {
                shareToWeixinDefault(fragment, share);
              } else {
                shareByInstalledApp(fragment, share);
              }
            } else {
              if (qzone) {
                shareToQzoneWithPkg(fragment, share, data.appId, data.packageName);
              } else {
                shareToQqWithPkg(fragment, share, data.appId, data.packageName);
              }
            }
          }

          @Override
          public void onApiError(ApiError e) {
            if (qzone) {
              shareToWeixinDefault(fragment, share);
            } else {
              shareByInstalledApp(fragment, share);
            }
          }
        });
  }

  /**
   * Same loading and QR stamping as shareImage, but the saved file always goes to
   * shareFileDefault.
   */
  public static void shareImageOnly(final Fragment fragment, final ShareInfo share) {
    String picUrl = share.getImageUrl();
    if (StringUtil.isEmpty(picUrl)) {
      picUrl = App.instance().getString(R.string.share_default_pic);
    }
    final String finalPicUrl = picUrl;
    ImageLoader.loadBitmap(App.instance(), picUrl, new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        try {
          Bitmap bitmap = resource;
          ADShareImgParams params = UrlBuilder.of(finalPicUrl).toBean(ADShareImgParams.class);
          if (params != null) {
            bitmap = BitmapUtils.drawQrCode(
                bitmap,
                share.getUrl(),
                params.qrSize,
                params.qrX,
                params.qrY);
          }
          resource = bitmap;
        } catch (OutOfMemoryError e) {
          resource = null;
          System.gc();
        }
        if (resource != null) {
          File file = saveSharePicture(resource, 0);
          shareFileDefault(fragment, file);
        }
      }
    });
  }

  public static void shareLink(final Fragment fragment, final ShareInfo share) {
    shareTextDefault(fragment, joinLines(share.getTitle(), share.getUrl()));
  }

}
