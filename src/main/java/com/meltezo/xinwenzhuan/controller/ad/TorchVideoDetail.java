/*
 * Hosts a video ad player for one native ad and forwards its clicks to the ad wrapper. newInstance
 * has to receive a non-null wrapper, because initView reads its ad key straight away. initView
 * gets the player by that key, moves its view into the centered container, logs and forwards
 * clicks, then starts playback. onDestroy destroys the player when one was obtained.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.torch.shell.player.TorchPlayer;
import com.ak.torch.shell.player.TorchVideoAdPlayer;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class TorchVideoDetail
        extends BaseFragment
{
    private String adId;
    /**
     * Supplies the ad key used to look up the player and handles the click after it is logged. It
     * is set only through newInstance.
     */
    private TorchNativeAdWrapper adClickHandler;
    private TorchVideoAdPlayer adPlayer;

    public static TorchVideoDetail newInstance(String adId, TorchNativeAdWrapper adClickHandler) {
        TorchVideoDetail detail = new TorchVideoDetail();
        detail.adId = adId;
        detail.adClickHandler = adClickHandler;
        return detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.torch_video_detail;
    }

    public int getContainerId() {
        return R.id.torch_video_detail;
    }

    @Override
    public void initView() {
        RelativeLayout layout = (RelativeLayout) findView(getContainerId());

        adPlayer = TorchPlayer.getVideoAdPlayer(getHostActivity(),
                adClickHandler.nativeAd.getKey());
        // If no player exists for the key, the container stays empty and no click listener is set.
        if (adPlayer != null) {
            View view = adPlayer.getUI();
            // The player view may still be attached to another layout, and Android throws when
            // addView gets a child that already has a parent. That is why it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, params);

            adPlayer.setOnAdClickListener(new TorchVideoAdPlayer.OnAdClickListener() {
                @Override
                public void onAdClick(String adKey, Activity activity, View adContainer, Point downDot,
                                      Point upDot) {
                    // Each ad click logs a "click" reason with this ad id before the wrapper
                    // handles it.
                    EventLogger.logAdReason("click",
                            adId,
                            "video_detail",
                            "2-20",
                            "");

                    adClickHandler.onAdClick(activity, adContainer, downDot, upDot);
                }
            });

            adPlayer.play(true);
        }
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the player only if initView obtained one, because the lookup may have returned
        // null.
        if (adPlayer != null) {
            adPlayer.destroy();
        }
    }
}
