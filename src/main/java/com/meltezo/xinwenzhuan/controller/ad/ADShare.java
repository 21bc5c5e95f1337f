/*
 * Shows a shareable ad article with its image, text and reward tip, lets the user share it, and
 * asks the reward server for gold once a share result comes back. The fragment registers itself in
 * initView as a host-activity result handler and as a WeChat entry event handler, and removes both
 * in onDestroy. A share result can arrive as a WeChat onResp with ERR_OK, as the QQ listener's
 * onComplete, or as an activity result with request code 101. Each of these, like a back press,
 * calls requestCredit when the task carries a credit. requestCredit retries at most once, and on
 * success shows a reward overlay and runs the callback.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.share.AdShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

/**
 * Both interfaces deliver share outcomes to this fragment: IWXAPIEventHandler for WeChat responses
 * and ActivityResultHandler for results forwarded by the host activity.
 */
public class ADShare extends BaseFragment
        implements IWXAPIEventHandler, BaseActivity.ActivityResultHandler {
    private ActionCallback callback;
    private AdItem task;
    private ImageView shareImage;
    private TextView shareContentText;
    private TextView shareTipKeyText;
    private TextView shareTipText;
    private TextView shareButton;
    /**
     * Stays null until the first share click, which is why the result paths check it before
     * dismissing its toast.
     */
    private AdShareHelper shareHelper;
    /**
     * Built lazily by getUiListener and then reused, so every call hands the Tencent SDK the same
     * listener instance.
     */
    private IUiListener qqListener;

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {
    }

    /**
     * The task must be set before initView runs, because initView, the click handler and the
     * result callbacks read it without a null check.
     */
    public static ADShare newInstance(AdItem task) {
        ADShare ADShare = new ADShare();
        ADShare.task = task;
        return ADShare;
    }

    /**
     * Returns this so it can be chained after newInstance; the callback runs only after a
     * successful credit result.
     */
    public ADShare setCallback(ActionCallback actionCallback) {
        this.callback = actionCallback;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_share;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("分享文章");
        // Pairs with the two removals in onDestroy, so the host activity and WeChat entry only
        // reach this fragment while it is alive.
        getHostActivity().addActivityResultHandler(this);
        WXEntryActivity.addEventHandler(this);

        shareImage = findView(R.id.ad_share_image);
        shareContentText = findView(R.id.ad_share_content);
        shareTipKeyText = findView(R.id.ad_share_tip_key);
        shareTipText = findView(R.id.ad_share_tip);
        shareButton = findView(R.id.ad_share_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ADShare.class);
                // A task that is not direct-download does nothing on click; updateShareTip also
                // fills the views only for direct-download tasks.
                if (!task.isDirectDownload()) {
                    CrashTrail.getInstance().onClickEventEnd(v, ADShare.class);
                    return;
                }
                // A new helper is made on each click, and the latest one is kept so onResp and
                // onActivityResult can dismiss its toast.
                shareHelper = new AdShareHelper(ADShare.this, task.adInfo);
                shareHelper.share();
                // The sixth argument joins the literal 2- with the ad type, so type 7 is logged as
                // 2-7.
                EventLogger.logAd("click", task.adInfo.id, task.baseGold, "ad_share", "", "2-" + task.adInfo.type, task.isLoading());
                CrashTrail.getInstance().onClickEventEnd(v, ADShare.class);
            }
        });
        updateShareTip();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK leads to a credit request; any other code skips straight to the toast
        // dismissal below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                if (task.hasCredit()) {
                    requestCredit(task.formatNow(), 0);
                }
                break;
            }
        }
        if (shareHelper != null) {
            shareHelper.dismissToast();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    public IUiListener getUiListener() {
        if (qqListener == null) {
            qqListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (task.hasCredit()) {
                        requestCredit(task.formatNow(), 0);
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
        // Request code 101 counts as a finished share: it hides the loading view, requests credit
        // and dismisses the helper's toast, and other codes are ignored here.
        if (requestCode == 101) {
            getLoadingView().hide();
            if (task.hasCredit()) {
                requestCredit(task.formatNow(), 0);
            }

            if (shareHelper != null) {
                shareHelper.dismissToast();
            }
        }
    }

    /**
     * Gives the Tencent SDK the first look at each result, using the shared QQ listener; the
     * returned flag reports whether the SDK took it.
     */
    @Override
    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        return Tencent.onActivityResultData(requestCode, resultCode, data, getUiListener()); // any other result goes on to the page (101: back from the share)
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getHostActivity().removeActivityResultHandler(this);
        WXEntryActivity.removeEventHandler(this);
    }

    /**
     * Returns true to tell the caller the back press was taken, and sends a credit request
     * instead; unlike the other paths it checks task for null first.
     */
    public boolean onBackPressed() {
        if (task != null && task.hasCredit()) {
            requestCredit(task.formatNow(), 0);
            return true;
        }
        return false;
    }

    private void updateShareTip() {
        if (task.isDirectDownload()) {
            VmAdInfo.ADExt adExt = task.adInfo.ext;

            // Only the first image URL is used, so imgUrl must hold at least one entry or get(0)
            // throws.
            ImageLoader.loadFragmentImage(this, adExt.imgUrl.get(0), shareImage, false);
            shareContentText.setText(adExt.content);
            if (task.hasCredit()) {
                // With a credit, the tip leads with task.gold as the immediate reward. Both
                // variants then show the per-read gold and the getShareGoldTotal amount, coloured
                // through font tags that Html.fromHtml parses.
                shareTipText.setText(Html.fromHtml("分享立赚<font color='#FF5645'>" + task.gold + "</font>金币，"
                        + "每次被阅读赚<font color='#FF5645'>" + adExt.shareReadGold + "</font>金币，"
                        + "累计可赚<font color='#FF5645'>" + adExt.getShareGoldTotal() + "</font>金币<br/>"
                        + "在“我的钱包-有奖分享-任务记录”可查看收益"));
            } else {
                shareTipText.setText(Html.fromHtml("每次被阅读赚<font color='#FF5645'>" + adExt.shareReadGold + "</font>金币，"
                        + "累计可赚<font color='#FF5645'>" + adExt.getShareGoldTotal() + "</font>金币<br/>"
                        + "在“我的钱包-有奖分享-任务记录”可查看收益"));
            }
        }
    }

    /**
     * step counts attempts: 0 for the first call and 1 for the single retry, so the retry branch
     * cannot fire a second time even if the server asks again.
     */
    private void requestCredit(String event, final int step) {
        RewardApi.getInstance().loadCredit(event, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {
                    @Override
                    public void onSuccess(VmCredit data) {
                        handleCredit(data);
                    }

                    public void handleCredit(VmCredit rewardResult) {
                        if (rewardResult.isSuccess()) {
                            // The overlay shows task.gold, the same amount named at the start of
                            // the share tip.
                            OverlayHelper.showRewardWithCallback(ADShare.this, task.gold);
                            if (callback != null) {
                                callback.call();
                            }
                        } else if (rewardResult.needsRetry() && step == 0) {
                            // Retry once with the event rebuilt from the server's result
                            requestCredit(task.formatGold(rewardResult.result.getTime()), 1);
                        } else {
                            ToastUtils.showShort("获取金币失败 " + rewardResult.code);
                        }
                    }
                });
    }
}
