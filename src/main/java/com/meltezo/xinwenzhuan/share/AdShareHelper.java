/*
 * Starts the share of one feed ad. share() checks that the needed app is installed for
 * ext.shareType: 1 and 2 need WeChat, 3 and 4 need QQ. shareWithChannel then adds the user and ad
 * ids to ext.url and asks ShareService to swap the domain for that channel. The decoded result is
 * written back into ext.url, and shareType and styleType pick a route in AdShareActions,
 * CpwShareOverlay or SharePlatform. After dispatch it schedules a reward toast and reports the ad
 * click. The toast field keeps the last ShareToast so that dismissToast can hide it.
 */
package com.meltezo.xinwenzhuan.share;

import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.ad.ADShare;
import com.meltezo.xinwenzhuan.controller.ad.BrowserShareAD;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.view.ShareToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.net.URLDecoder;

public class AdShareHelper {

  private BaseFragment fragment;
  private ShareToast toast;
  /**
   * ext is changed in place by shareWithChannel, so later shares of the same ADInfo start from the
   * replaced URL.
   */
  private VmAdInfo.ADInfo adInfo;

  public AdShareHelper(BaseFragment fragment, VmAdInfo.ADInfo adInfo) {
    this.fragment = fragment;
    this.adInfo = adInfo;
  }

  public AdShareHelper share() {
    // With any piece missing nothing is shared and no message appears; the instance is still
    // returned so calls can chain.
    if (fragment == null || adInfo == null || adInfo.ext == null) {
      return this;
    }

    VmAdInfo.ADExt ext = adInfo.ext;

    // shareType values outside 1 to 4 fall through silently, with no toast and no request.
    switch (ext.shareType) {
      case 1:
        if (AppUtils.isWeChatInstalled()) {
          shareWithChannel(ext, "ne_feedadmoment");
        } else {
          ToastUtils.showShort("未安装微信");
        }
        break;
      case 2:
        if (AppUtils.isWeChatInstalled()) {
          shareWithChannel(ext, "ne_feedadwechat");
        } else {
          ToastUtils.showShort("未安装微信");
        }
        break;
      case 3:
        if (AppUtils.isQqInstalled()) {
          shareWithChannel(ext, "ne_feedadqq");
        } else {
          ToastUtils.showShort("未安装QQ");
        }
        break;
      case 4:
        if (AppUtils.isQqInstalled()) {
          shareWithChannel(ext, "ne_feedadqzone");
        } else {
          ToastUtils.showShort("未安装QQ");
        }
        break;
    }

    return this;
  }

  private void shareWithChannel(final VmAdInfo.ADExt ext, String channel) {

    // The link sent for replacement is the stored ext.url plus user id and ad id; the channel
    // string tells the server which share target is used.
    String adShareLink = UrlBuilder.of(ext.url)
        .appendUserId()
        .appendAdId(adInfo.id)
        .getUrl();
    ShareService.getInstance().replaceDomain(adShareLink, channel)
        .subscribe(new ResponseSubscriber<VmUrl>(fragment.lifecycle) {
          @Override
          public void onSuccess(VmUrl data) {
            if (fragment == null) return;
            // The URL is decoded before being stored, because ext itself is passed on as the
            // ShareInfo the actions read.
            ext.url = URLDecoder.decode(data.shareurl);
            switch (ext.shareType) {
              case 1:
                // For shareType 1, styleType 3 opens the CPW overlay instead of sharing directly;
                // styleTypes outside 1 to 4 share nothing.
                switch (ext.styleType) {
                  case 1:
                    AdShareActions.shareImage(fragment, ext, true);
                    break;
                  case 2:
                    AdShareActions.shareToApp(fragment, ext, true);
                    break;
                  case 3:
                    new CpwShareOverlay(fragment, adInfo);
                    break;
                  case 4:
                    AdShareActions.shareToPlatform(fragment, ext, true);
                    break;
                }
                break;
              case 2:
                // Any styleType other than 1 or 4 goes to shareToApp with image false, which sends
                // title and URL as QQ text; for example, styleType 2 ends in shareTextQq.
                switch (ext.styleType) {
                  case 1:
                    AdShareActions.shareImage(fragment, ext, false);
                    break;
                  case 4:
                    AdShareActions.shareToPlatform(fragment, ext, false);
                    break;
                  default:
                    AdShareActions.shareToApp(fragment, ext, false);
                }
                break;
              case 3:
                // styleTypes 3 and 4 both go through the QQ SDK; other values outside 1 and 2
                // share nothing.
                switch (ext.styleType) {
                  case 1:
                    AdShareActions.shareImageOnly(fragment, ext);
                    break;
                  case 2:
                    AdShareActions.shareLink(fragment, ext);
                    break;
                  case 3:
                  case 4:
                    SharePlatform.getInstance().shareToQq(fragment.getHostActivity(), ext, createShareListener());
                    break;
                }
                break;
              case 4:
                SharePlatform.getInstance().shareToQzone(fragment.getHostActivity(), ext, createShareListener());
                break;
            }
            // The toast is scheduled 300 ms later whichever branch ran, including when no branch
            // matched.
            if (fragment != null) {
              fragment.getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                  showToast();
                }
              }, 300);
            }
            // The click is reported after dispatch, and its result is not observed.
            ShareService.getInstance().reportAdClick(adInfo.id, "feed");
          }
        });
  }

  /**
   * Uses the hosting fragment's QQ listener when it provides one; otherwise returns a listener
   * that ignores every result.
   */
  private IUiListener createShareListener() {
    if (fragment instanceof ADShare) {
      return ((ADShare) fragment).getUiListener();
    } else if (fragment instanceof BrowserShareAD) {
      return ((BrowserShareAD) fragment).getQqListener();
    }
    return new IUiListener() {
      @Override
      public void onComplete(Object o) { }

      @Override
      public void onError(UiError uiError) { }

      @Override
      public void onCancel() { }
    };
  }

  public void dismissToast() {
    if (toast != null) toast.hide();
  }

  /**
   * Inflates the share toast, shows ext.shareReadGold in red bold through HTML, and places it as a
   * toast-type window at the bottom, 48 dp up. Any exception while building or showing it is
   * swallowed, so no toast appears in that case.
   */
  public void showToast() {
    if (fragment == null) return;
    try {
      View toastView =
          LayoutInflater.from(fragment.getHostActivity()).inflate(R.layout.__toast_share, null);
      TextView shareRead = (TextView) toastView.findViewById(R.id.toast_share_title);
      String text = "分享后，每次被好友阅读赚<font color='#FF5645'><b>" +
          adInfo.ext.shareReadGold +
          "</b></font>"+"金币";
      shareRead.setText(Html.fromHtml(text));

      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.format = PixelFormat.TRANSLUCENT;
      layoutParams.flags =
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams
              .FLAG_NOT_TOUCH_MODAL
              | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
      layoutParams.gravity = Gravity.BOTTOM;
      layoutParams.windowAnimations = -1;
      layoutParams.y = ViewUtils.dpToPx(48);

      toast = new ShareToast(fragment.getHostActivity(), layoutParams);
      toast.showView(toastView);

      // The toast hides itself after 6000 ms through dismissToast, which also covers a toast
      // replaced by a newer one only if that newer one is the current field value.
      fragment.getRootView().postDelayed(new Runnable() {
        @Override
        public void run() {
          dismissToast();
        }
      }, 6000);
    } catch (Exception e) {
    }
  }
}
