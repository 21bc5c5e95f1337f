/*
 * Shows the activity page's invite share sheet with six targets plus a cancel button. The
 * constructor builds the Overlay and binds every button to onClick. onClick either sends an SMS
 * intent or requests a share config from ShareService by channel and page, logs the share event,
 * and then calls hide() straight away. The server reply is routed by its ch field. WeChat, Moments
 * and QQ go to ShareHelper, while QR code and WeChat group open an in-app browser page that
 * receives the share URL through a JsBridgeData.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * 活动页邀请分享弹出层
 */

public class InviteShareOverlay2 implements View.OnClickListener {
    /**
     * Host fragment: it supplies the activity for show(), starts the SMS intent and is the target
     * of every dispatch and browser open.
     */
    private BaseFragment fragment;
    private Overlay overlay;

    public InviteShareOverlay2(BaseFragment f) {
        this.fragment = f;
        buildOverlay();
    }

    @Override
    public void onClick(View v) {
        // WeChat, Moments and QQ are checked for an installed client before requesting. Their
        // events are logged only when the request is made, not when a toast is shown.
        switch (v.getId()) {
            case R.id.invite_wChat:
                if (AppUtils.isWeChatInstalled()) {
                    shareInvite("h5inv_wechat", "ne_holidaywechat");
                    EventLogger.logShareWeChat("活动页", "邀请分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.invite_circle:
                if (AppUtils.isWeChatInstalled()) {
                    shareInvite("h5inv_wechatmoment", "ne_holidaywechat");
                    EventLogger.logShareMoments("活动页", "邀请分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.invite_qq:
                if (AppUtils.isQqInstalled()) {
                    shareInvite("h5inv_qq", "ne_holidayqq");
                    EventLogger.logShareQQ("活动页", "邀请分享");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
            // The SMS link is built locally with no server request or app check. For example, user
            // id 42 gives ?uId=42&ch=e&env=<env code>&AB=<flag>, appended to the configured
            // maSmsUrl.
            case R.id.invite_sms:
                String query = "?uId=" + App.userId() + "&ch=e" + "&env=" + ServerUrls.getEnvCode() + "&AB=" + App.isABTest();
                String url = ConfigHolder.getConf().maSmsUrl + query;
                sendSms(url);
                EventLogger.logShareSms("活动页", "邀请分享");
                break;
            // WeChat group and QR code skip the installed check, and both use page ne_holidaymass.
            case R.id.invite_wechat_group:
                shareInvite("h5inv_wechatmass", "ne_holidaymass");
                EventLogger.logShareWeChatGroup("活动页", "邀请分享");
                break;
            case R.id.invite_qrCode:
                shareInvite("h5inv_erweima", "ne_holidaymass");
                EventLogger.logShareQrCode("活动页", "邀请分享");
                break;
            // Cancel dismisses the sheet here and then reaches the same hide() call as every other
            // case.
            case R.id.cancel:
                overlay.dismiss();
                break;
        }
        // This runs for every click, so the sheet closes immediately rather than after a delay.
        hide();
    }

    /**
     * ACTION_SENDTO with a bare smsto: URI opens an SMS composer with no recipient and the url as
     * its sms_body. It calls fragment.startActivity directly, so fragment must be non-null.
     */
    public void sendSms(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", url);
        fragment.startActivity(intent);

    }

    /**
     * platform names the requested channel and page selects the config; the returned ch, not
     * platform, decides the dispatch below.
     */
    private void shareInvite(String platform, String page) {
        if (fragment != null) {
            ShareService.getInstance()
                    .getShareConfig(platform, page, VmShareList.Share.buildCommonParams())
                    .subscribe(new ResponseSubscriber(null) {

                        @Override
                        public void onSuccess(Object obj) {
                            handleShare((VmShareList.Share) obj);
                        }

                        public void handleShare(VmShareList.Share share) {
                            // Routes by the ch the server sends back; any ch not listed does
                            // nothing, and a null ch would throw from the string switch.
                            switch (share.ch) {
                                case "h5inv_wechat":
                                    ShareHelper.dispatchSharePoster(fragment, share);
                                    break;
                                case "h5inv_wechatmoment":
                                    ShareHelper.dispatchShareExtended(fragment, share);
                                    break;
                                case "h5inv_qq":
                                    // dispatchShare takes a ShareInfo, so the returned share must
                                    // also be a ShareInfo at runtime.
                                    ShareHelper.dispatchShare(fragment, (ShareInfo) share);
                                    break;
                                case "h5inv_erweima":
                                    // The browser page receives the share URL as data.path under
                                    // the bridge name getQrCodeUrl. Its address is the
                                    // face-to-face template plus the common params, and its close
                                    // button is hidden.
                                    JsBridgeData data = new JsBridgeData("getQrCodeUrl");
                                    data.path = share.getShareUrl();
                                    String tpl = ServerUrls.getFaceToFaceShareUrl();
                                    String url = UrlBuilder.of(tpl)
                                            .appendCommonParams()
                                            .getUrl();
                                    fragment.open(BrowserTXW.ofUrlWithData(url, data)
                                            .setShowCloseButton(false));
                                    break;
                                case "h5inv_wechatmass":
                                    // This is the same flow as the QR code case, but with bridge
                                    // name getWechatQrCode and a template taken from the
                                    // task_master_wechat_group string resource.
                                    JsBridgeData data1 = new JsBridgeData("getWechatQrCode");
                                    data1.path = share.getShareUrl();
                                    String tpl1 = fragment.getString(R.string.task_master_wechat_group);
                                    String url1 = UrlBuilder.of(tpl1)
                                            .appendCommonParams()
                                            .getUrl();
                                    fragment.open(BrowserTXW.ofUrlWithData(url1, data1)
                                            .setShowCloseButton(false));
                                    break;
                            }
                        }
                    });
        }
    }

    public InviteShareOverlay2 show() {
        // Needs both a built overlay and a fragment; otherwise nothing is shown, but this is still
        // returned for chaining.
        if (overlay != null && fragment != null) {
            overlay.show(fragment.getActivity());
        }
        return this;

    }

    public InviteShareOverlay2 hide() {
        // Dismisses only while the overlay reports it is added, so hide() before show() does
        // nothing.
        if (overlay != null && overlay.isAdded()) {
            overlay.dismiss();
        }
        return this;
    }

    private void buildOverlay() {
        overlay = Overlay.create(R.layout.overlay__home_master_share_small)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        // Every button, cancel included, is routed to onClick; this layout gets no
                        // separate close listener.
                        view.findViewById(R.id.invite_wChat).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.invite_circle).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.invite_qq).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.invite_wechat_group).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.invite_qrCode).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.invite_sms).setOnClickListener(InviteShareOverlay2.this);
                        view.findViewById(R.id.cancel).setOnClickListener(InviteShareOverlay2.this);
                    }
                });
    }

}
