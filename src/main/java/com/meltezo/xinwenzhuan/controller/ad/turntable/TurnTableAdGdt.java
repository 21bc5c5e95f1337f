/*
 * Loads a unified native ad through GdtNativeAdCache, binds it to a NativeAdContainer from its own
 * layout, and lets the SDK listener drive exposure, click and download reporting. Content is shown
 * through showAd, while the SDK binding runs in a Runnable posted to imageView. downloadStarted
 * limits the download event to one report per fragment. The SDK object is destroyed together with
 * the fragment.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.view.View;
import android.widget.FrameLayout;

import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class TurnTableAdGdt extends BaseTurnTableAd {

    private NativeUnifiedADData nativeAd;
    /**
     * Assigned in initView after super.initView has already started loadAd; the binding that reads
     * it runs in a posted Runnable, which executes only after initView returns.
     */
    private NativeAdContainer adContainer;

    /**
     * Set on the first download status report and never reset.
     */
    private boolean downloadStarted;

    public TurnTableAdGdt() {
        downloadStarted = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.turntable_ad_gdt;
    }

    @Override
    public void initView() {
        super.initView();
        adContainer = (NativeAdContainer) findView(R.id.native_ad_container);
    }

    @Override
    protected void loadAd(String posId) {
        GdtNativeAdCache.fetchAdWithAppId(adInfo.ext.appId, posId, adInfo.id, new GdtNativeAdCache.AdCacheListener() {
            @Override
            public void onAdReady(final NativeUnifiedADData data) {
                bindNativeAd(data);
            }

            @Override
            public boolean shouldKeepAd(final NativeUnifiedADData data) {
                bindNativeAd(data);
                return false;
            }

            private void bindNativeAd(final NativeUnifiedADData data) {
                if (data == null) {
                    showBackupAd();
                } else {
                    nativeAd = data;
                    // These five views are registered as clickable with the SDK; this class does
                    // not override handleAdClick, so clicks are reported from the SDK callbacks
                    // below.
                    final List<View> clickList = new ArrayList<>();
                    clickList.add(imageView);
                    clickList.add(logo);
                    clickList.add(longDesc);
                    clickList.add(shortDesc);
                    clickList.add(actionButton);
                    //在View.post中绑定广告数据
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after initView has returned, so adContainer is assigned even if
                            // the cache delivers the ad synchronously during super.initView.
                            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(1, 1);
                            data.bindAdToView(getHostActivity(), adContainer, p, clickList);

                        }
                    });
                    String imgUrl = data.getImgUrl();
                    boolean isAd = data.isAppAd();
                    // isAppAd picks the download label on the action button.
                    showAd(imgUrl, data.getIconUrl(), data.getTitle(), data.getDesc(), isAd);
                    data.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            // 广告曝光后的回调
                            AdApi.getInstance().reportAdImpression(adInfo.id);
                            reportEventFlagged("exposure", data.isAppAd());
                        }

                        @Override
                        public void onADClicked() {
                            // 广告点击后的回调
                            AdApi.getInstance().reportAdClick(adInfo.id);
                            reportEventFlagged("click", data.isAppAd());
                        }

                        @Override
                        public void onADError(AdError adError) {
                        }

                        @Override
                        public void onADStatusChanged() {
                            // 广告的下载状态变化时回调
                            switch (data.getAppStatus()) {
                                // 通过AppStatus可以获取到应用当前的状态
                                case 1:
                                    reportEventFlagged("install_finish", data.isAppAd());
                                    break;
                                case 4:
                                    // This status can repeat, so the flag keeps the download event
                                    // to its first occurrence.
                                    if (!downloadStarted) {
                                        reportEventFlagged("download", data.isAppAd());
                                        downloadStarted = true;
                                    }
                                    break;
                                case 8:
                                    // One status change reports both download_finish and install.
                                    reportEventFlagged("download_finish", data.isAppAd());
                                    reportEventFlagged("install", data.isAppAd());
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void showAd(String imgUrl, String logoUrl, String longDescText, String shortDescText, boolean isDownload) {
        super.showAd(imgUrl, logoUrl, longDescText, shortDescText, isDownload);

        adLogo.setImageResource(R.mipmap.ad_icon_gdt_new);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy runs only if an ad was bound; super.onDestroy has already cancelled the
        // countdown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
