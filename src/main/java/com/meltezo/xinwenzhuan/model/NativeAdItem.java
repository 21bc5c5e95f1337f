/*
 * Adapts a Baidu NativeResponse to AdItem, taking text and image from the SDK response and
 * reporting ids from the configured ADInfo. A click goes to the SDK's handleClick and, in progress
 * mode, asks RewardApi for credit keyed by the ad. Clicks and exposures are also reported to AdApi
 * and AdStatReporter. No browser is opened and no tracking URLs are sent here.
 */
package com.meltezo.xinwenzhuan.model;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.platform.stat.AdStatReporter;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCreditExtra;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class NativeAdItem implements AdItem {
    private NativeResponse nativeResponse;
    private boolean exposed;
    private VmAdInfo.ADInfo adInfo;

    public NativeAdItem(NativeResponse nativeResponse, VmAdInfo.ADInfo adInfo) {
        this.nativeResponse = nativeResponse;
        this.adInfo = adInfo;
    }

    /**
     * Key built from image URL and title, sent with the credit request.
     */
    public String buildAdKey() {
        return EventReporter.buildKey(nativeResponse.getImageUrl(), nativeResponse.getTitle());
    }

    @Override
    public String getTitle() {
        return nativeResponse.getTitle();
    }

    @Override
    public String getDesc() {
        return nativeResponse.getDesc();
    }

    @Override
    public String getImageUrl() {
        return nativeResponse.getImageUrl();
    }

    @Override
    public void setPlaceholder(ImageView imageView) {
        imageView.setImageResource(R.mipmap.ad_icon_bd);
    }

    @Override
    public <F extends BaseFragment> void onClick(final F fragment, View view, final int adIndex, boolean showProgress, String taskId, final ProgressCallback callback) {
        // With no fragment, even the SDK click is skipped.
        if (null != fragment) {
            // 百度广告处理点击
            nativeResponse.handleClick(view);
            if (showProgress) {
                final String key = buildAdKey();
                RewardApi.getInstance().loadCreditExtra(taskId, key, false).subscribe(new ResponseSubscriber<VmCreditExtra>(null) {
                    @Override
                    public void onSuccess(VmCreditExtra vm) {
                        handleExtra(vm);
                    }

                    public void handleExtra(VmCreditExtra extra) {
                        // Progress here is the server's extra.result, unlike the fixed 0 from
                        // AdInfoItem; the reward time is stored as whole seconds cast to int.
                        if (null != callback) callback.onProgress(extra.result);
                        AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                    }
                });
            }

            AdApi.getInstance().reportAdClick(adInfo.id);
            // The tag is MDSP_D when isDownloadApp is true and LU otherwise; exposure uses the
            // same choice.
            AdStatReporter.report("click", adInfo.id, adIndex, nativeResponse.isDownloadApp() ? "MDSP_D" : "LU", showProgress);
        }
    }

    @Override
    public void onExposure(View adFrame, int adIndex, boolean showProgress) {
        // exposed makes the SDK impression and both reports happen once per instance, however
        // often the ad scrolls into view.
        if (!exposed) {
            exposed = true;
            // 百度广告记录曝光
            nativeResponse.recordImpression(adFrame);

            AdApi.getInstance().reportAdImpression(adInfo.id);
            AdStatReporter.report("exposure", adInfo.id, adIndex, nativeResponse.isDownloadApp() ? "MDSP_D" : "LU", showProgress);
        }
    }
}
