/*
 * Shows a feed item for a native download or landing ad from the Torch SDK, and tracks that ad's
 * APK download and install state. setupAdView requests the ad only while adData is null. A
 * non-null adData makes isDirectDownload true, which moves getTypeId, onExpose, onAction and
 * onItemClick from the placeholder path to the real ad. A click goes through onItemClick, which
 * may ask the user to confirm before a download starts; performAdClick then hands the touch points
 * to the SDK. The ApkListener callbacks keep the inherited downloading, downloaded,
 * continueDownload and isInstalled flags current, and onItemClick reads them while refreshButton
 * presents them.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.shell.download.DownloadUtils;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageVariantHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageVariantHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.Set;

public class FeedApkAd extends DownloadAd implements ApkListener {

    /**
     * Wall clock time in milliseconds of the last reported exposure. The value 0 means nothing has
     * been reported yet, which reportExposure2 treats as always due.
     */
    private long lastExposureTime;
    /**
     * Native ad delivered by the SDK listener in setupAdView. It stays null until then, and being
     * non-null is the whole test in isDirectDownload.
     */
    public TorchNativeAdWrapper adData;

    public FeedApkAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // With no ad loaded this returns the placeholder type 101. Otherwise a download ad returns
        // 1005 with images and 1004 without, and any other ad returns 1003 or 1002 the same way;
        // for example, a loaded download ad with no images returns 1004.
        return !isDirectDownload() ? 101 : adData.isDownloadAction()
                ? adData.hasImages() ? 1005 : 1004
                : adData.hasImages() ? 1003 : 1002;
    }

    @Override
    public void onItemClick(final TabBase context, final View v, final Point[] points) {
        // handleClick from the base class may consume the click, and in that case nothing is
        // reported here.
        if (handleClick(context, v, points)) {
            return;
        }
        // Taps on an item whose ad has not loaded do nothing.
        if (!isDirectDownload()) {
            return;
        }
        if (adData.isDownloadAction()) {
            registerApkListener();
            // A download that is running, finished, paused or already installed continues without
            // asking. Only a fresh download goes through confirmAndRun, and it opens the ad only
            // after the user confirms.
            if (downloading || downloaded || isInstalled || continueDownload) {
                performAdClick(context, v, points);
            } else {
                confirmAndRun(new ActionCallback() {
                    @Override
                    public void call() {
                        performAdClick(context, v, points);
                    }
                });
            }
        } else {
            // For ads that are not downloads, the credit is scheduled on the tab before the click
            // is passed to the SDK.
            if (hasCredit()) {
                context.scheduleCredit(FeedApkAd.this);
            }
            performAdClick(context, v, points);
        }
        // The click and the PAGE event are reported as soon as the item is tapped, even while the
        // confirmation is still open.
        AdApi.getInstance().reportAdClick(adInfo.id);
        reportEventWithSource("click", "PAGE");
    }

    @Override
    public void onAdClick(TabBase context, View v, Point[] points) {
        registerApkListener();
        performAdClick(context, v, points);
        AdApi.getInstance().reportAdClick(adInfo.id);
        reportAppEvent(getActionType());
    }

    private void registerApkListener() {
        // Registers this item as the SDK's APK listener, so the download callbacks below reach it.
        // The state checks that follow run only when isLoading() is true.
        DownloadUtils.setAPKListener(App.instance(), "", this);
        if (isLoading()) {
            // getSubtitle() is checked as an installed package. If it is not installed but the APK
            // is already downloaded, the installer is prepared and the item is queued in
            // ReceiverApps.
            isInstalled = PackageHelper.isPackageInstalled(getSubtitle());
            if (isInstalled) {
                hideProgress();
            } else if (downloaded) {
                initInstaller();
                ReceiverApps.addTask(this);
            }
        }
    }

    private void performAdClick(TabBase context, View v, Point[] points) {
        // For credited download ads, AppActivateService is started for this item before the SDK
        // handles the click.
        if (hasCredit() && adData.isDownloadAction()) {
            AppActivateService.start(this);
        }
        // The first two points are forwarded only when more than two were given; otherwise two new
        // zero Points are sent.
        if (points != null && points.length > 2) {
            adData.onAdClick(context.getHostActivity(), v, points[0], points[1]);
        } else {
            adData.onAdClick(context.getHostActivity(), v, new Point(), new Point());
        }
    }

    @Override
    protected void setupAdView() {
        // Once an ad is held, nothing more is requested.
        if (isDirectDownload()) {
            return;
        }
        TabBase context = tabRef.get();
        // If the tab is gone, the slot is refilled from the pool instead of being fetched.
        if (context == null) {
            refreshFromPool();
        } else {
            EventLogger.logAdTypePosition("request", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
            TorchNativeAdManager.fetchNativeAd(adInfo.ext.posId, adInfo.id, new TorchNativeAdManager.TorchAdListener() {
                @Override
                public void onAdReady(TorchNativeAdWrapper nativeAd) {
                    applyNativeAd(nativeAd);
                }

                // This callback stores the ad the same way as onAdReady and always returns false.
                @Override
                public boolean shouldKeepAd(TorchNativeAdWrapper nativeAd) {
                    applyNativeAd(nativeAd);
                    return false;
                }

                private void applyNativeAd(TorchNativeAdWrapper nativeAd) {
                    adData = nativeAd;
                    // A null ad logs request_error and passes the ad info from find360Ad to
                    // onAdInfoLoaded instead.
                    if (adData == null) {
                        EventLogger.logAdTypePosition("request_error", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
                        onAdInfoLoaded(AdConfigManager.getAdInfo().find360Ad());
                    }
                }
            });
        }
    }

    @Override
    public <V> void onBind(TabBase context, V holder) {
        ImageAdRecyclerHolder h = (ImageAdRecyclerHolder) holder;
        // When a fallback has loaded, the item switches to the large card layout; otherwise the
        // item view is shown.
        if (isFallbackLoaded()) {
            bindLargeCard(context, holder);
        } else {
            showItemView(h);
        }
    }

    @Override
    public <V> void onExpose(TabBase context, V holder) {
        FeedRecyclerHolder h = (FeedRecyclerHolder) holder;
        attachHolder(h);
        if (!isDirectDownload()) {
            showItemView(h);
            return;
        }
        // A height of 0 marks a collapsed item, so it is reopened to wrap its content before the
        // images and title are filled.
        if (h.itemView.getHeight() == 0) {
            ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only the large image holder types get the content image; other holders receive just the
        // title.
        if (h instanceof LargeImageVariantHolder) {
            ImageLoader.loadFragmentImage(context, adData.getContentImg(), ((LargeImageVariantHolder) h).largeImage, false);
        } else if (h instanceof LargeImageRecyclerHolder) {
            ImageLoader.loadFragmentImage(context, adData.getContentImg(), ((LargeImageRecyclerHolder) h).largeImage, false);
        }
        h.titleView.setText(adData.getDesc());
        // onBind picks the layout. The exposure is reported last and is subject to the two second
        // throttle.
        onBind(context, h);
        bindCreditIconRead(h);
        reportExposure2(h.itemView);
    }

    @Override
    public <V> void onAction(TabBase context, V holder) {
        FeedRecyclerHolder h = (FeedRecyclerHolder) holder;
        attachHolder(h);
        if (!isDirectDownload()) {
            showItemView(h);
            return;
        }
        if (h.itemView.getHeight() == 0) {
            ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        List<String> imageUrls = adData.getImageUrls();
        if (h instanceof MultiImageVariantHolder) {
            // At least three URLs are needed. With fewer, all three images stay unset and only the
            // title is filled.
            if (ListUtil.size(imageUrls) >= 3) {
                ImageLoader.loadFragmentImage(context, imageUrls.get(0), ((MultiImageVariantHolder) h).firstImage, false);
                ImageLoader.loadFragmentImage(context, imageUrls.get(1), ((MultiImageVariantHolder) h).secondImage, false);
                ImageLoader.loadFragmentImage(context, imageUrls.get(2), ((MultiImageVariantHolder) h).thirdImage, false);
            }
        } else if (h instanceof MultiImageRecyclerHolder) {
            if (ListUtil.size(imageUrls) >= 3) {
                ImageLoader.loadFragmentImage(context, imageUrls.get(0), ((MultiImageRecyclerHolder) h).firstImage, false);
                ImageLoader.loadFragmentImage(context, imageUrls.get(1), ((MultiImageRecyclerHolder) h).secondImage, false);
                ImageLoader.loadFragmentImage(context, imageUrls.get(2), ((MultiImageRecyclerHolder) h).thirdImage, false);
            }
        }
        h.titleView.setText(adData.getDesc());
        onBind(context, h);
        bindCreditIconRead(h);
        reportExposure2(h.itemView);
    }

    /**
     * Keeps the bound holder and shows the ad source (the 360 ad's extra text) on it.
     */
    private void attachHolder(FeedRecyclerHolder h) {
        viewHolder = h;
        bindAdSource(h);
    }

    @Override
    protected String getAdSource() {
        // Returns empty text while no ad is loaded.
        return adData != null ? adData.getExtText() : "";
    }

    @Override
    public boolean isDirectDownload() {
        return adData != null;
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V h) {
        // The remote switch turns the credit badge off entirely. When the switch is on, a credited
        // item shows only the icon, with its text cleared.
        if (!ConfigHolder.getConf().feedRedBagSwitch()) {
            return;
        }
        if (hasCredit()) {
            ViewUtils.show(h.creditView);
            h.creditView.setText("");
            h.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
        } else {
            ViewUtils.hide(h.creditView);
        }
    }

    private void reportExposure2(View v) {
        long now = System.currentTimeMillis();
        // Reports at most once per 2000 ms. For example, with exposures at 10000, 11500 and 12100,
        // the first reports, the second is skipped (1500 ms later), and the third reports (2100 ms
        // after 10000).
        if (lastExposureTime == 0L || (now - lastExposureTime) > 2000) {
            lastExposureTime = now;
            adData.onAdShown(v);
            AdApi.getInstance().reportAdImpression(adInfo.id);
            reportEventWithSource("exposure", "PAGE");
        }
    }

    @Override
    public int getItemCount() {
        return 6;
    }

    @Override
    public void onApkDownloadStart(Set<String> set) {
    }

    @Override
    public void onApkDownloadProgress(Set<String> set, int progress) {
        // Any progress clears the paused state, so the next click treats the download as running.
        downloading = true;
        continueDownload = false;
        updateProgress(progress);
    }

    @Override
    public void onApkDownloadCompleted(Set<String> set) {
        downloading = false;
        downloaded = true;
        refreshButton();
        // The download is queued and the installer prepared only when isLoading() is true;
        // otherwise the button refresh is all that happens.
        if (isLoading()) {
            ReceiverApps.addTask(this);
            initInstaller();
        }
    }

    @Override
    public void onApkDownloadFailed(Set<String> set) {
        downloading = false;
        downloaded = false;
        // A failure clears both download flags and sets downloadFailed before the button is
        // refreshed.
        downloadFailed = true;
        refreshButton();
    }

    @Override
    public void onApkDownloadCanceled(Set<String> set) {
    }

    @Override
    public void onApkDownloadPaused(Set<String> set) {
        // Setting continueDownload here lets the next onItemClick skip the confirmation and resume
        // the download.
        continueDownload = true;
        downloading = false;
        downloaded = false;
        refreshButton();
    }

    @Override
    public void onApkDownloadContinued(Set<String> set) {
    }

    @Override
    public void onApkInstallCompleted(Set<String> set, String ext) {
        // After install, downloaded is cleared, so isInstalled alone decides the button state.
        isInstalled = true;
        downloaded = false;
        refreshButton();
    }
}
