/*
 * Keeps a pool of GDT express ad views for one position and hands them out one at a time, each
 * wrapped in GdtExpressAdWrapper. takeView serves from the pool; if the pool is empty, it records
 * the caller as pending and requests a batch. onADLoaded fills the pool and may serve that pending
 * caller. The loading flag allows one request at a time. viewToWrapper routes SDK exposure, click
 * and close events for handed-out views to the right listener.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import android.app.Activity;

import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtExpressAdLoader implements NativeExpressAD.NativeExpressADListener {

    private List<NativeExpressADView> views = new ArrayList<>();
    /**
     * Holds only views currently handed out; an entry leaves only through onADClosed.
     */
    private Map<NativeExpressADView, GdtExpressAdWrapper> viewToWrapper = new HashMap<>();
    private NativeExpressAD expressAd;
    private boolean loading;
    private ItemCallback pendingListener;
    private String posId, posSn;

    public GdtExpressAdLoader(Activity activity, String posId, String posSn) {
        this.posId = posId;
        this.posSn = posSn;
        expressAd = new NativeExpressAD(activity, GdtExpressAdManager.expressAdSize,
                GdtNativeAdCache.appId, posId, this);
        // Filling starts in the constructor, so an early takeView may already find views.
        requestAds();
    }

    /**
     * Returns null when the pool is empty. In that case the listener replaces any earlier pending
     * one and can only receive a container later, through onItemLoaded.
     */
    public AdContainer takeView(ItemCallback listener) {
        AdContainer container = null;
        if (ListUtil.isNotEmpty(views)) {
            NativeExpressADView view = views.remove(0);
            container = new GdtExpressAdWrapper(view, listener);
            viewToWrapper.put(view, (GdtExpressAdWrapper) container);

            // Refills once fewer than three remain. For example, taking from a pool of 3 leaves 2,
            // which requests a batch of 5.
            if (ListUtil.size(views) < 3) {
                requestAds();
            }
        } else {
            requestAds();
            pendingListener = listener;
        }
        return container;
    }

    public void requestAds() {
        loadAds(5);
    }

    public synchronized void loadAds(int num) {
        // A call made while a request is outstanding is dropped, not queued. onNoAD and onADLoaded
        // clear the flag.
        if (!loading) {
            loading = true;
            expressAd.loadAD(num);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        loading = false;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        loading = false;
        views.addAll(list);
        // The waiting listener is served only when no handed-out view is still open. The view
        // reaches it through onItemLoaded.
        if (viewToWrapper.size() < 1 && views.size() > 0 && pendingListener != null) {
            NativeExpressADView view = views.remove(0);
            GdtExpressAdWrapper container = new GdtExpressAdWrapper(view, pendingListener);
            viewToWrapper.put(view, container);
            if (ListUtil.size(views) < 3) {
                requestAds();
            }
            pendingListener.onItemLoaded(container);
            pendingListener = null;
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        // Events for views not in the map are ignored, whether they were never handed out or are
        // already closed.
        GdtExpressAdWrapper container = viewToWrapper.get(view);
        if (container != null) {
            container.getListener().onItemShow(container);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        GdtExpressAdWrapper container = viewToWrapper.get(view);
        if (container != null) {
            container.getListener().onItemClose(container);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        GdtExpressAdWrapper container = viewToWrapper.remove(view);
        if (container != null) {
            container.getListener().onItemRemoved(container);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {

    }
}
