/*
 * Adapts a server-configured ad to AdItem, taking its text and first image from the ext block. A
 * click opens the ad in BrowserAD and reports to AdApi, the click tracking URLs and
 * AdStatReporter. An exposure reports the same way with the impression URLs, at most once per
 * instance.
 */
package com.meltezo.xinwenzhuan.model;

import android.view.View;
import android.widget.ImageView;

import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.platform.stat.AdStatReporter;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class AdInfoItem implements AdItem {
    private boolean exposed;
    private VmAdInfo.ADInfo adInfo;
    private VmAdInfo.ADExt adExt;

    /**
     * adInfo must be non-null, since its ext is read here.
     */
    public AdInfoItem(VmAdInfo.ADInfo adInfo) {
        this.adInfo = adInfo;
        adExt = adInfo.ext;
    }

    @Override
    public String getTitle() {
        return adExt.title;
    }

    @Override
    public String getDesc() {
        return adExt.content;
    }

    @Override
    public String getImageUrl() {
        // First image only; null when the list is empty.
        return ListUtil.isNotEmpty(adExt.imgUrl) ? adExt.imgUrl.get(0) : null;
    }

    @Override
    public void setPlaceholder(ImageView imageView) {
        imageView.setImageResource(R.mipmap.ad_icon);
    }

    @Override
    public <F extends BaseFragment> void onClick(final F fragment, View view, final int adIndex, boolean showProgress, String taskId, final ProgressCallback callback) {
        // With no fragment nothing is opened and nothing is reported.
        if (null != fragment) {
            // In progress mode the browser gets the task id and a read listener that reports
            // progress 0 on each read result; otherwise it gets an empty task id and no listener.
            if (showProgress) {
                fragment.open(BrowserAD.fromAdInfoWithBanner(adInfo, taskId, null).setReadListener(new Callback<VmReadNews>() {
                    @Override
                    public void onResult(VmReadNews news) {
                        if (null != callback) callback.onProgress(0);
                    }
                }));
            } else {
                fragment.open(BrowserAD.fromAdInfoWithBanner(adInfo, "", null));
            }

            // 记录点击数 &&  广告点击上报
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().sendTrackingUrls(adExt.clkTrackUrl);
            // The network tag is empty here, while NativeAdItem sends MDSP_D or LU.
            AdStatReporter.report("click", adInfo.id, adIndex, "", showProgress);
        }
    }

    @Override
    public void onExposure(View adFrame, int adIndex, boolean showProgress) {
        if (!exposed) {
            exposed = true;
            // 记录曝光数
            AdApi.getInstance().reportAdImpression(adInfo.id);
            AdApi.getInstance().sendTrackingUrls(adExt.impTrackUrl);
            AdStatReporter.report("exposure", adInfo.id, adIndex, "", showProgress);
        }
    }
}
