/*
 * Base for native-ad layouts. It adds the ad container and inner view to DownloadFeedVH's lookup
 * and turns off recycling for the holder. destroyAd releases the native ad data held by a
 * GdtNativeFeedAd item.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.GdtNativeFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.xubai.taojinhao.R;

public class NativeAdViewHolder extends DownloadFeedVH {

    public NativeAdContainer adContainer;
    public View innerView;
    
    public NativeAdViewHolder(ViewGroup parent, int layoutId, TabBase tabBase){
        super(parent, layoutId, tabBase);
    }
    
    @Override
    public void findViews() {
        super.findViews();
        adContainer = (NativeAdContainer) findView(R.id.native_ad_container);
        innerView = findView(R.id.inner_view);
        setIsRecyclable(false);
    }

    public void destroyAd() {
        // Items of any other type, or ones with no native data, are left alone.
        if (feedItem instanceof GdtNativeFeedAd) {
            NativeUnifiedADData nativeAd = ((GdtNativeFeedAd) feedItem).nativeAd;
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
    }
}
