/*
 * Browser page for an ad that the user shares to WeChat or QQ to earn gold coins. initView
 * registers the page with the host activity for activity results and with WXEntryActivity for
 * WeChat responses; onDestroy removes both. The share button hands the ad info to AdShareHelper.
 * Credit is requested, when the ad has credit, after a WeChat ERR_OK response, a QQ completion,
 * request code 101 or an outside call to rewardIfEligible. requestCredit retries once with a
 * server-provided time; on success it shows the reward overlay and calls the close listener.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.Browser;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.share.AdShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

public class BrowserShareAD extends Browser implements IWXAPIEventHandler, BaseActivity.ActivityResultHandler {

    /**
     * Set by newInstance and read by the click handler and updateTipText, so it must be non-null
     * before initView.
     */
    private AdItem adModel;
    private IUiListener qqListener;
    private TextView tipView;
    private TextView shareButton;
    /**
     * Optional; called only after a credit request succeeds.
     */
    private ActionCallback closeListener;
    /**
     * Latest share helper, kept so its toast can be dismissed when a share result comes back.
     */
    private AdShareHelper shareTask;

    public static BrowserShareAD newInstance(AdItem model, String url) {
        BrowserShareAD shareAD = new BrowserShareAD();
        shareAD.adModel = model;
        shareAD.url = url;
        return shareAD;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public BrowserShareAD setCloseListener(ActionCallback closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_share_ad;
    }

    @Override
    public void initView() {
        super.initView();
        getHostActivity().addActivityResultHandler(this);
        WXEntryActivity.addEventHandler(this);
        shareButton = (TextView) findView(R.id.browser_share_ad_share);
        tipView = (TextView) findView(R.id.browser_share_ad_tip);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BrowserShareAD.class);
                // Clicks do nothing unless the ad is a direct download; shareTask is only created
                // past this check.
                if (!adModel.isDirectDownload()) {
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserShareAD.class);
                    return;
                }
                shareTask = new AdShareHelper(BrowserShareAD.this, adModel.adInfo);
                shareTask.share();
                // Logged as a click with the ad id, its base gold and its type prefixed with 2-.
                EventLogger.logAd("click", adModel.adInfo.id, adModel.baseGold, "ad_share", "", "2-" + adModel.adInfo.type,adModel.isLoading());
                CrashTrail.getInstance().onClickEventEnd(v, BrowserShareAD.class);
            }
        });
        updateTipText();
    }

    private void updateTipText() {
        // The tip is filled only for direct download ads; with credit it shows the gold for
        // sharing before the gold per friend who reads.
        if (adModel.isDirectDownload()) {
            VmAdInfo.ADExt ext = adModel.adInfo.ext;
            if (adModel.hasCredit()) {
                tipView.setText(Html.fromHtml("分享立赚<font color='#FF5645'>" + adModel.gold + "</font>金币<br/>" + "每位好友阅读赚<font color='#FF5645'>" + ext.shareReadGold + "</font>金币"));
            } else {
                tipView.setText(Html.fromHtml("每位好友阅读赚<font color='#FF5645'>" + ext.shareReadGold + "</font>金币"));
            }
        }
    }

    /* =========================================================================== 微信 */

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful WeChat response requests credit, while every response dismisses the
        // share toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                if (adModel.hasCredit()) {
                    requestCredit(adModel.formatNow(), 0);
                }
            }
            break;
        }
        if (shareTask != null) {
            shareTask.dismissToast();
        }
    }

    /* =========================================================================== QQ */

    public IUiListener getQqListener() {
        // Created once and reused, so Tencent always receives the same listener for QQ results.
        if (qqListener == null) {
            qqListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // A finished QQ share requests credit just as a WeChat ERR_OK does; errors and
                    // cancels are ignored.
                    if (adModel.hasCredit()) {
                        requestCredit(adModel.formatNow(), 0);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            };
        }
        return qqListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Coming back from the share hides the loading view, then credit is requested as for
            // the other share channels.
            getLoadingView().hide();
            if (adModel.hasCredit()) {
                requestCredit(adModel.formatNow(), 0);
            }
            if (shareTask != null) shareTask.dismissToast();
        }
    }

    @Override
    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Tencent handles the result with the cached QQ listener, and its boolean is returned to
        // the host as the handled flag.
        return Tencent.onActivityResultData(requestCode, resultCode, data, getQqListener()); // any other result goes on to the page (101: back from the share)
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super so the host and WXEntryActivity stop calling into the destroyed
        // page.
        getHostActivity().removeActivityResultHandler(this);
        WXEntryActivity.removeEventHandler(this);
    }

    /**
     * Returns whether a credit request was sent: false without a model or without credit.
     */
    public boolean rewardIfEligible() {
        if (adModel != null && adModel.hasCredit()) {
            requestCredit(adModel.formatNow(), 0);
            return true;
        }
        return false;
    }

    /* =========================================================================== API */

    private void requestCredit(final String time, final int source) {
        // source 0 marks a first attempt and 1 a retry. A failure that needs a retry on a first
        // attempt is sent again with the response time formatted by formatGold. Any other failure,
        // including a failed retry, shows a toast with the code, so each trigger sends at most two
        // requests.
        RewardApi.getInstance().loadCredit(time, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {
                    @Override
                    public void onSuccess(VmCredit vmCredit) {
                        handleCredit(vmCredit);
                    }

                    public void handleCredit(VmCredit data) {
                        if (data.isSuccess()) {
                            // On success the overlay shows the ad's gold, then the close listener
                            // runs if set.
                            OverlayHelper.showRewardWithCallback(BrowserShareAD.this, adModel.gold);
                            if (closeListener != null) closeListener.call();
                        } else {
                            if (!(data.needsRetry() && source == 0)) {
                                ToastUtils.showShort("获取金币失败 " + data.code);
                            } else {
                                requestCredit(adModel.formatGold(data.result.getTime()), 1);
                            }
                        }
                    }
                });
    }
}
