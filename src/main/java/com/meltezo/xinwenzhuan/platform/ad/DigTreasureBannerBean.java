package com.meltezo.xinwenzhuan.platform.ad;

import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;

/**
 * One ad slot of the dig-treasure overlay's banner: the server's credit entry for it, the ad
 * network data to load it, and the loaded ad. An app ad's slot is also the download record of
 * the app (NewsListView, as BrowserAppAD reads it): getTitle is the download address, getSubtitle
 * the package name. Its gold is claimed when the ad page opens, so no activation check follows
 * the install.
 */
public class DigTreasureBannerBean implements NewsListView {
    public String adId;
    /**
     * Credit type, index, gold and gold id as the server gave them; sent back when the gold is
     * claimed.
     */
    public int type;
    public int index;
    public int gold;
    public String goldId;
    /**
     * Ad network: its position id, app id and whether the ad is a template (express) ad.
     */
    public String adPid;
    public String appId;
    public boolean isTemplate;
    /**
     * Which network serves the slot (the ADInfo type).
     */
    public int adType;
    /**
     * The loaded ad: an ADInfo, a network's native ad or express view, or the default ad.
     */
    public Object adEntity;
    /**
     * Whether the exposure was reported.
     */
    public boolean isExposure;

    private String packageName;
    private boolean downloaded;
    private RefreshCallback refreshCallback;

    private VmAdInfo.ADExt ext() {
        return adEntity instanceof VmAdInfo.ADInfo ? ((VmAdInfo.ADInfo) adEntity).ext : null;
    }

    @Override
    public String getTitle() {
        return ext() != null ? ext().downloadUrl : null;
    }

    /**
     * The package set by ReceiverApps, else the ad's, else the "get_no_package_name" placeholder.
     */
    @Override
    public String getSubtitle() {
        return StringUtil.isNotEmpty(packageName) ? packageName
                : ext() != null && StringUtil.isNotEmpty(ext().appPkgName) ? ext().appPkgName
                : "get_no_package_name";
    }

    @Override
    public void setSubtitle(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getPosition() {
        return ext() != null ? ext().activationTime : 20;
    }

    /**
     * Tells the page to refresh once the opened app was checked.
     */
    @Override
    public ActionCallback getAdapter() {
        return new ActionCallback() {
            @Override
            public void call() {
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
            }
        };
    }

    @Override
    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    /**
     * Whether the apk finished downloading.
     */
    @Override
    public boolean hasMore() {
        return downloaded;
    }

    /**
     * The download started: the ad's start-download monitors are told.
     */
    @Override
    public void showEmpty() {
        if (ext() != null) {
            AdApi.getInstance().reportClickUrls(ext().startDownloadMonitorUrls, ext().clickId);
        }
    }

    /**
     * The download finished: the finish-download and start-install monitors are told.
     */
    @Override
    public void showContent() {
        downloaded = true;
        if (ext() != null) {
            AdApi.getInstance().reportClickUrls(ext().finishDownloadMonitorUrls, ext().clickId);
            AdApi.getInstance().reportClickUrls(ext().startInstallMonitorUrls, ext().clickId);
        }
    }

    /**
     * The app was installed: the end-install monitors are told.
     */
    @Override
    public void showError() {
        if (ext() != null) {
            AdApi.getInstance().reportClickUrls(ext().endInstallMonitorUrls, ext().clickId);
        }
    }

    @Override
    public void hideProgress() {
    }
}
