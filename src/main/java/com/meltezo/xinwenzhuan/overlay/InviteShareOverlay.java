/*
 * Shows an invite-sharing overlay with buttons for WeChat, Moments, QQ, a WeChat group, a QR code,
 * SMS and cancel. Each share button except SMS requests a share configuration for a channel pair
 * from ShareService, then routes the returned config by its ch value to a ShareHelper call or to
 * an in-app browser page. Any click on a button closes the overlay once the handler has run.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.ShareSms;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.android.lib_http.ApiError;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * Serves as the single click listener for every button in the overlay.
 */
@Instrumented
public class InviteShareOverlay implements View.OnClickListener {

    private BaseFragment fragment;
    /**
     * Set from the return value of show in initOverlay and used by onClick to close the overlay.
     */
    private Overlay overlay;

    /**
     * Shows the overlay right away, so the fragment's host activity must be available.
     */
    public InviteShareOverlay(BaseFragment fragment) {
        this.fragment = fragment;
        initOverlay();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, InviteShareOverlay.class);
        switch (v.getId()) {
            case R.id.invite_wChat://微信
                // WeChat and QQ are checked for installation first; the WeChat group and QR code
                // options are not.
                if (AppUtils.isWeChatInstalled()) {
                    shareInvite("ma_wechat", "ne_mawechat");
                    EventLogger.logShareWeChat("邀请收徒页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.invite_circle://朋友圈
                if (AppUtils.isWeChatInstalled()) {
                    shareInvite("ma_wechatmoment", "ne_mamoment");
                    EventLogger.logShareMoments("邀请收徒页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.invite_qq://QQ
                if (AppUtils.isQqInstalled()) {
                    shareInvite("ma_qq", "ne_maqq");
                    EventLogger.logShareQQ("邀请收徒页","分享");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
            case R.id.invite_wechat_group://微信群
                shareInvite("ma_wechatmass", "ne_mamass");
                EventLogger.logShareWeChatGroup("邀请收徒页","分享");
                break;
            case R.id.invite_qrCode://二维码
                shareInvite("ma_erweima", "ne_maerweima");
                EventLogger.logShareQrCode("邀请收徒页","分享");
                break;
            // SMS opens the ShareSms screen directly, with no share-config request.
            case R.id.invite_sms://短信
                fragment.open(ShareSms.newInstance());
                EventLogger.logShareSms("邀请收徒页","分享");
                break;
            case R.id.cancel://取消
                // Cancel dismisses the overlay here and again in the isAdded check below, because
                // that check runs for every click.
                overlay.dismiss();
                break;
        }
        // The overlay closes right after the handler runs, while any share-config request started
        // above is still pending.
        if (overlay != null && overlay.isAdded()) {
            overlay.dismiss();
        }
        CrashTrail.getInstance().onClickEventEnd(v, InviteShareOverlay.class);
    }


    /**
     * ch and orignch are sent as a pair, for example "ma_wechat" with "ne_mawechat", together with
     * the common share parameters.
     */
    private void shareInvite(String ch, String orignch) {
        ShareService.getInstance().getShareConfig(ch, orignch, VmShareList.Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {

                    @Override
                    public void onSuccess(VmShareList.Share data) {
                        handleShare(data);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        fragment.getLoadingView().show();
                    }

                    public void handleShare(VmShareList.Share data) {
                        fragment.getLoadingView().hide();

                        // Routes on the ch in the response, not on the one requested. An unknown
                        // value only hides the loading view.
                        switch (data.ch) {
                            case "ma_qq"://QQ
                                ShareHelper.dispatchShare(fragment, data);
                                break;
                            case "ma_wechat"://微信
                                ShareHelper.dispatchSharePoster(fragment, data);
                                break;
                            case "ma_wechatmoment"://朋友圈
                                ShareHelper.dispatchShareExtended(fragment, data);
                                break;
                            case "ma_wechatmass"://微信群
                                // Opens the group page with a "getWechatQrCode" bridge payload
                                // that carries the share URL, and hides the page's close button.
                                JsBridgeData bridgeDatamass = new JsBridgeData("getWechatQrCode");
                                bridgeDatamass.path = data.getShareUrl();
                                fragment.open(BrowserTXW.ofUrlWithData(UrlBuilder.of(fragment.getString(R.string.task_master_wechat_group))
                                        .appendCommonParams().getUrl(), bridgeDatamass).setShowCloseButton(false));
                                break;
                            case "ma_erweima":
                                // The QR-code page works the same way, with a "getQrCodeUrl"
                                // payload and the face-to-face share URL.
                                JsBridgeData bridgeData = new JsBridgeData("getQrCodeUrl");
                                bridgeData.path = data.getShareUrl();
                                fragment.open(BrowserTXW.ofUrlWithData(UrlBuilder.of(ServerUrls.getFaceToFaceShareUrl())
                                        .appendCommonParams().getUrl(), bridgeData).setShowCloseButton(false));
                                break;
                        }

                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        fragment.getLoadingView().hide();
                    }
                });
    }

    private void initOverlay() {
        // The isShareWxFirst config flag chooses between two layouts; both must define every
        // button id bound below.
        int layout = ConfigHolder.getConf().isShareWxFirst ? R.layout.overlay__home_master_share : R.layout.overlay__home_master_share2;
        overlay = Overlay.create(layout)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        view.findViewById(R.id.invite_wChat).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.invite_circle).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.invite_qq).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.invite_wechat_group).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.invite_qrCode).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.invite_sms).setOnClickListener(InviteShareOverlay.this);
                        view.findViewById(R.id.cancel).setOnClickListener(InviteShareOverlay.this);
                    }
                })
                .show(fragment.getHostActivity());
    }

}
