/*
 * Polls a feed ad through ToutiaoAdManager, shows its first image, and registers the container
 * with the SDK so the SDK's callbacks report shows and clicks. A null ad, or one without images,
 * falls back to the backup. This class does not override handleAdClick, so all reporting comes
 * from the interaction listener.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.galriria.base.ListUtil;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class TurnTableAdTt extends BaseTurnTableAd {
    @Override
    protected void loadAd(String posId) {
        ToutiaoAdManager.pollFeedAd(posId, "", new ToutiaoAdManager.FeedAdCallback() {
            @Override
            public void onFeedAdReady(TTFeedAd ad) {
                bindFeedAd(ad);
            }

            @Override
            public boolean shouldKeepFeedAd(TTFeedAd ad) {
                bindFeedAd(ad);
                return false;
            }

            private void bindFeedAd(TTFeedAd ad) {
                // An empty image list counts as no ad, because display needs the first image.
                if (ad == null || ListUtil.isEmpty(ad.getImageList())) {
                    showBackupAd();
                } else {
                    String imgUrl = ad.getImageList().get(0).getImageUrl();
                    // The download label is used only for the download interaction type.
                    boolean isDownload = ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
                    // The description fills the long text and the title fills the short text.
                    showAd(imgUrl, ad.getIcon().getImageUrl(), ad.getDescription(),
                            ad.getTitle(), isDownload);
                    //注册需要曝光、点击的view
                    List<View> views = new ArrayList<>();
                    views.add(container);
                    // The root view is cast to ViewGroup, and the container is the only view
                    // registered for interaction.
                    ad.registerViewForInteraction((ViewGroup) getRootView(), views,
                            null, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {
                                    // Both click callbacks send the same click report.
                                    AdApi.getInstance().reportAdClick(adInfo.id);
                                    reportEvent("click", "TT");
                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    AdApi.getInstance().reportAdClick(adInfo.id);
                                    reportEvent("click", "TT");
                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    // Exposure is reported only when the SDK signals a show, not
                                    // when showAd runs.
                                    AdApi.getInstance().reportAdImpression(adInfo.id);
                                    reportEvent("exposure", "TT");
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void showAd(String imgUrl, String logoUrl, String longDescText, String shortDescText, boolean isDownload) {
        super.showAd(imgUrl, logoUrl, longDescText, shortDescText, isDownload);

        adLogo.setImageResource(R.mipmap.ad_icon_tt_new);
    }
}
