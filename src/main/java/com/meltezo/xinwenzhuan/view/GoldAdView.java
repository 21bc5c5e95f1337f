/*
 * Shows a full-screen reward overlay that announces the coins just earned and fills it with one
 * native ad chosen by the server. show() opens the overlay in a loading state, asks AdApi for the
 * slot description, and starts a two-second timeout. loadAdByType then picks a loader by
 * adInfo.type, and each loader stores its result in adData and calls renderAd. renderAd fills the
 * reward text and hands adData to the matching bind method, which picks a large, small or
 * three-image layout by ext.style and wires clicks, exposure and tracking. For the app's own
 * download ads, onAdClick and the DownloadListener2 callbacks move through the installed, download
 * and install states.
 */
package com.meltezo.xinwenzhuan.view;

import android.graphics.Point;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.ad.GoldAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.view.transform.RoundedCornersTransform;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The NewsListView members mostly return fixed values. The exceptions are showError, hideProgress
 * and showContent, which each send one tracking event through trackEvent. The download listener
 * callbacks from DownloadManager2 drive the apk state fields.
 */
public class GoldAdView implements Downloader.DownloadListener2, NewsListView {
    private static final String EVENT_PAGE = "";
    private static final String EVENT_CLICK = "click";
    private static final String EVENT_CLICK_FIELD = "";
    /**
     * Exposure events are the one action that trackEvent keeps out of LandingTracker; they go only
     * to EventLogger.
     */
    private static final String EVENT_EXPOSURE = "exposure";
    private static final String EVENT_DOWNLOAD = "download";
    private static final String EVENT_DOWNLOAD_FINISH = "download_finish";
    private static final String EVENT_OPEN = "open";

    private BaseFragment fragment;

    private Overlay overlay;
    private View overlayView;

    /**
     * This is the slot description from the server. Its type selects the loader, the binder and
     * the platform icon, its ext.style selects the layout, and trackEvent reads its id and type,
     * so it must be set before any event is tracked.
     */
    private VmAdInfo.ADInfo adInfo;

    /**
     * Holds the loaded ad, and its runtime class depends on adInfo.type. It stays null until a
     * loader callback fires, and the timeout checks it to decide whether to fail.
     */
    private Object adData;

    private int rewardAmount;
    /**
     * The values 1, 2 and 3 pick the description line in renderAd; any other value leaves the
     * description empty.
     */
    private int rewardType;

    /**
     * Set by the delayed runnable from show(). Once it is true, loadAdByType stops and renderAd
     * treats any late ad as a failure.
     */
    private boolean timeUp;
    /**
     * Created on the thread that builds this view. close() removes every pending message from it
     * and then drops the reference.
     */
    private Handler handler = new Handler();
    /**
     * A server response or ad that has not rendered within 2000 ms after show() ends in
     * onAdFailed.
     */
    private final long timeoutMs = 2 * 1000;

    private DismissListener dismissListener;

    /**
     * Only bindMeltezoAd assigns this. onAdClick and startDownload read it, so the download flow
     * works only for type 6 ads.
     */
    private VmAdInfo.ADInfo currentAdInfo;  //当前页面展示时所用的adInfo，用于点击按钮时查询
    /**
     * Makes the Toutiao download listener report the download event once, on the first active
     * callback, rather than on every progress update.
     */
    private boolean downloadStarted = false;
    /**
     * Once the user confirms a download in this view, later calls to showDownloadConfirm run their
     * action without asking again.
     */
    private boolean downloadConfirmed;
    private boolean appInstalled;
    private boolean apkReady;
    /**
     * appInstalled, apkReady and downloading hold onAdClick's state. downloading becomes true on
     * the first onProgress callback and false again on onFinish or onError.
     */
    private boolean downloading;

    private TTAppDownloadListener downloadListener;
    /**
     * downPoint takes the view-relative getX/getY of ACTION_DOWN, and upPoint takes the raw screen
     * getRawX/getRawY of ACTION_UP. Both are passed on to the platform click and landing-page
     * handlers.
     */
    private Point downPoint = new Point();
    private Point upPoint = new Point();
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    /**
     * Set by onFinish. onAdClick reinstalls from it when apkReady is true.
     */
    private File apkFile;

    /**
     * Only stores its arguments; nothing is shown or requested until show() is called.
     */
    public GoldAdView(BaseFragment fragment, int rewardAmount, int rewardType) {
        this.fragment = fragment;
        this.rewardAmount = rewardAmount;
        this.rewardType = rewardType;
    }

    /**
     * The order matters. The overlay is created first so that overlayView exists by the time an ad
     * arrives. The request follows, and the timeout is armed last. For example, if the ad arrives
     * 2.5 s later, timeUp is already true and renderAd closes instead of drawing.
     */
    public void show() {
        showOverlay();

        //查询广告信息
        loadAdInfo();

        //设置超时处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeUp = true;
                // If an ad was already stored, the timeout does nothing. A rendered ad that was
                // closed has also removed this runnable through close().
                if (adData == null) {
                    onAdFailed();
                }
            }
        }, timeoutMs);
    }

    /**
     * 显示全屏页面
     */
    private void showOverlay() {
        // Without an attached activity, overlay and overlayView stay null. Any ad that loads later
        // then fails in renderAd.
        if (fragment != null && fragment.getActivity() != null) {
            // The overlay cannot be dismissed by back or by an outside tap, so close() is the only
            // way out.
            overlay = Overlay
                    .create(R.layout.overlay_gold_ad)
                    .setCancelable(false)
                    .setFullScreen(true)
                    .noAnimation()
                    .setCancelable(false)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(Overlay o, View view) {
                            // The onCreated callback is the only place overlayView is set, and
                            // renderAd refuses to bind until it is non-null.
                            overlayView = view;
                            showLoadingState();
                        }
                    })
                    .show(fragment.getActivity());
        }
    }

    /**
     * 请求服务器获取广告数据
     */
    private void loadAdInfo() {
        AdApi.getInstance().getGoldcoinToastAd().subscribe(new ResponseSubscriber(null) {
            @Override
            public void onSuccess(Object o) {
                // The unchecked cast assumes that this endpoint always emits a BaseResponse of
                // GoldAdInfo.
                handleResponse((BaseResponse<GoldAdInfo>) o);
            }

            public void handleResponse(BaseResponse<GoldAdInfo> resp) {
                // A null adInfo here is handled by loadAdByType, which fails right away instead of
                // waiting for the timeout.
                adInfo = resp.result.adInfo;
                loadAdByType();
            }

            @Override
            public void onApiError(ApiError error) {
                // Only the superclass handling runs on an API error. Nothing here calls
                // onAdFailed, so the two-second timeout is what closes the overlay.
                super.onApiError(error);
            }
        });
    }

    /**
     * 根据广告源类型，调用对应广告源的广告加载方法
     */
    private void loadAdByType() {
        if (timeUp) {
            return;
        }
        if (adInfo == null) {
            onAdFailed();
            return;
        }
        // Types 1, 2, 20, 18 and 6 each route to one loader. Any other type loads nothing, and the
        // timeout then closes the overlay.
        switch (adInfo.type) {
            case 1:
                loadTencentAd();
                break;
            case 2:
                loadBaiduAd();
                break;
            case 20:
                loadPlatformAd();
                break;
            case 18:
                loadToutiaoAd();
                break;
            case 6:
                loadMeltezoAd();
                break;
        }
    }

    private void loadTencentAd() {
        // Both listener callbacks store the ad and render it, so either path ends in renderAd.
        GdtNativeAdCache.fetchAdWithAppId(adInfo.ext.appId, adInfo.ext.posId, adInfo.id, new GdtNativeAdCache.AdCacheListener() {
            @Override
            public void onAdReady(NativeUnifiedADData nativeUnifiedADData) {
                adData = nativeUnifiedADData;
                renderAd();
            }

            @Override
            public boolean shouldKeepAd(NativeUnifiedADData nativeUnifiedADData) {
                adData = nativeUnifiedADData;
                renderAd();

                return false;
            }
        });
    }

    private void loadToutiaoAd() {
        // Extended type six uses the native fetch, whose callback ignores every ad after the
        // first. Other slots poll for a feed ad.
        if (adInfo.ext.isExtendTypeSix()) {
            ToutiaoAdManager.fetchNativeAd(adInfo.ext.posId, new ToutiaoAdManager.NativeAdCallback() {
                @Override
                public void onNativeAdReady(TTNativeAd ttNativeAd) {
                    if (adData == null) {
                        adData = ttNativeAd;
                        renderAd();
                    }
                }
            });
        } else {
            ToutiaoAdManager.pollFeedAd(adInfo.ext.posId, adInfo.id, new ToutiaoAdManager.FeedAdCallback() {
                @Override
                public void onFeedAdReady(TTFeedAd feedAd) {
                    adData = feedAd;
                    renderAd();
                }

                @Override
                public boolean shouldKeepFeedAd(TTFeedAd ttFeedAd) {
                    // A null feed ad is skipped here, so adData stays null and the timeout can
                    // still fire.
                    if (ttFeedAd != null) {
                        adData = ttFeedAd;
                        renderAd();
                    }
                    return false;
                }
            });
        }
    }

    private void loadBaiduAd() {
        BaiduAdLoader.load(adInfo.ext.appId, adInfo.ext.posId, adInfo.id, new BaiduAdLoader.AdLoadListener() {
            @Override
            public void onAdReady(NativeResponse nativeResponse) {
                adData = nativeResponse;
                renderAd();
            }

            @Override
            public boolean shouldKeepAd(NativeResponse nativeResponse) {
                adData = nativeResponse;
                renderAd();
                return false;
            }
        });
    }

    private void loadPlatformAd() {
        TorchNativeAdManager.fetchNativeAd(adInfo.ext.posId, adInfo.id, new TorchNativeAdManager.TorchAdListener() {
            @Override
            public void onAdReady(TorchNativeAdWrapper torchNativeAdWrapper) {
                adData = torchNativeAdWrapper;
                renderAd();
            }

            @Override
            public boolean shouldKeepAd(TorchNativeAdWrapper torchNativeAdWrapper) {
                adData = torchNativeAdWrapper;
                renderAd();
                return false;
            }
        });
    }

    private void loadMeltezoAd() {
        // The own-ad endpoint takes a list of ids; here it always holds just this slot's id.
        ArrayList<String> idList = new ArrayList<>(1);
        idList.add(adInfo.id);
        AdApi.getInstance().get3rdAdInfo(idList).subscribe(new ResponseSubscriber(null) {
            @Override
            public void onSuccess(Object o) {
                handleAd3rd((VmAd3rd) o);
            }

            // Errors are swallowed here; the pending timeout closes the overlay because adData
            // stays null.
            @Override
            public void onApiError(ApiError error) {
            }

            public void handleAd3rd(VmAd3rd ad3rd) {
                // Only the first returned entry is used. An empty or missing list leaves adData
                // null.
                if (ListUtil.isNotEmpty(ad3rd.adInfo)) {
                    adData = ad3rd.adInfo.get(0);
                    renderAd();
                }
            }
        });
    }

    /**
     * 广告加载成功后，将广告绑定到View
     */
    private void renderAd() {
        // This also catches ads that arrive after close(), because close() nulls overlayView. In
        // that case onAdFailed runs close() again and notifies the dismiss listener.
        if (timeUp || overlayView == null || adData == null) {
            onAdFailed();
            return;
        }

        // Switches from the loading spinner to the content, while keeping the close icon hidden as
        // showLoadingState left it.
        resetAdViews();

        EventLogger.logPageView(EVENT_PAGE);

        TextView tvGoldTitle = (TextView) overlayView.findViewById(R.id.gold_ad_tv_gold_title);
        TextView tvGoldDes = (TextView) overlayView.findViewById(R.id.gold_ad_tv_gold_des);
        overlayView.findViewById(R.id.gold_ad_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        overlayView.findViewById(R.id.gold_ad_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logClick(EVENT_CLICK_FIELD, "");
                close();
            }
        });
        // With rewardAmount 30, the title reads 恭喜获得 followed by 30 in the brown font color.
        tvGoldTitle.setText(Html.fromHtml("恭喜获得<font color='#9C6148'>" + rewardAmount + ""));

        String des = "";
        switch (rewardType) {
            case 1:
                des = "阅读金币领取成功";
                break;
            case 2:
                des = "任务金币领取成功";
                break;
            case 3:
                des = "热搜金币领取成功";
                break;

        }
        tvGoldDes.setText(des);

        // Each cast must match the class the loader stored for that type. For type 18, the native
        // ad and the feed ad are both bound through the TTNativeAd interface.
        switch (adInfo.type) {
            case 1:
                bindTencentAd((NativeUnifiedADData) adData);
                break;
            case 2:
                bindBaiduAd((NativeResponse) adData);
                break;
            case 20:
                bindPlatformAd((TorchNativeAdWrapper) adData);
                break;
            case 18:
                bindToutiaoAd((TTNativeAd) adData);
                break;
            case 6:
                bindMeltezoAd((VmAdInfo.ADInfo) adData);
                break;
        }
    }

    private void bindTencentAd(final NativeUnifiedADData adData) {
        // Style 301 uses three images when the pattern type is 3 and a small image otherwise.
        // Styles 201 and 202 use the large layout, and 101 uses the small one. Any other style
        // leaves every layout section as it was.
        if (adInfo.ext.style == 301) {
            if (adData.getAdPatternType() == 3) {
                List<String> pics = adData.getImgList();
                showThreeImages(adData.getDesc(), pics);
            } else {
                showSmallImage(adData.getDesc(), adData.getImgUrl());
            }
        } else if (adInfo.ext.style == 201 || adInfo.ext.style == 202) {    //大图一
            if (adData.getAdPatternType() == 3) {
                List<String> pics = adData.getImgList();
                // Three-image creatives fall back to their first image in the large layout.
                showLargeImage(adData.getDesc(), pics.get(0));
            } else {
                showLargeImage(adData.getDesc(), adData.getImgUrl());
            }
        } else if (adInfo.ext.style == 101) {
            if (adData.getAdPatternType() == 3) {
                List<String> pics = adData.getImgList();
                showSmallImage(adData.getDesc(), pics.get(0));
            } else {
                showSmallImage(adData.getDesc(), adData.getImgUrl());
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        List<View> clickViews = getClickViews();
        // The SDK is given the container plus getClickViews, which holds the root first and then
        // the enter button, and it handles taps on both.
        adData.bindAdToView(fragment.getHostActivity(), (NativeAdContainer) overlayView.findViewById(R.id.gold_ad_container), params, clickViews);
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                trackEvent(EVENT_EXPOSURE);
            }

            @Override
            public void onADClicked() {
                // A click is tracked and then closes the overlay; the SDK itself performs the
                // click action.
                trackEvent(EVENT_CLICK);
                close();
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    private void bindToutiaoAd(final TTNativeAd nativeAd) {
        String adText;
        // The description is preferred, with the title as a fallback when it is empty.
        if (StringUtil.isNotEmpty(nativeAd.getDescription())) {
            adText = nativeAd.getDescription();
        } else {
            adText = nativeAd.getTitle();
        }
        List<String> images = new ArrayList<>();
        // Every non-three-image branch below reads images.get(0), so the ad must carry at least
        // one image.
        for (TTImage image : nativeAd.getImageList()) {
            images.add(image.getImageUrl());
        }

        if (adInfo.ext.style == 301) {
            if (nativeAd.getImageMode() == 4) {
                showThreeImages(adText, images);
            } else {
                showSmallImage(adText, images.get(0));
            }
        } else if (adInfo.ext.style == 201 || adInfo.ext.style == 202) {    //大图一
            showLargeImage(adText, images.get(0));
        } else if (adInfo.ext.style == 101) {
            showSmallImage(adText, images.get(0));
        }

        List<View> clickViews = getClickViews();
        nativeAd.registerViewForInteraction((ViewGroup) overlayView.findViewById(R.id.gold_ad_container), clickViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                trackEvent(EVENT_CLICK);
                // Taps on the enter button get an extra click log on top of the general click
                // event.
                if (view.getId() == R.id.gold_ad_tv_enter) {
                    EventLogger.logClick(EVENT_CLICK_FIELD, "");
                }
                close();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                trackEvent(EVENT_CLICK);
                close();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                trackEvent(EVENT_EXPOSURE);
            }
        });
        // Only the first active callback, the finished callback and the installed callback send
        // events. Paused, failed and idle do nothing.
        downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) { // 开始下载时上报
                    downloadStarted = true;
                    trackEvent(EVENT_DOWNLOAD);
                    ToastUtils.showShort("");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                trackEvent(EVENT_DOWNLOAD_FINISH);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                trackEvent("install_finish");
            }
        };
        // 注册下载监听器
        nativeAd.setDownloadListener(downloadListener);
    }

    private void bindBaiduAd(final NativeResponse nativeResponse) {
        String des;
        // The description is preferred, with the title as a fallback when it is empty.
        if (StringUtil.isNotEmpty(nativeResponse.getDesc())) {
            des = nativeResponse.getDesc();
        } else {
            des = nativeResponse.getTitle();
        }

        if (adInfo.ext.style == 301) {
            // Three-image layout is used only when at least three URLs exist, which gives
            // showThreeImages its indices 0 to 2.
            if (ListUtil.size(nativeResponse.getMultiPicUrls()) >= 3) {
                showThreeImages(des, nativeResponse.getMultiPicUrls());
            } else {
                showSmallImage(des, nativeResponse.getImageUrl());
            }
        } else if (adInfo.ext.style == 201 || adInfo.ext.style == 202) {    //大图一
            if (ListUtil.size(nativeResponse.getMultiPicUrls()) >= 3) {
                showLargeImage(des, nativeResponse.getMultiPicUrls().get(0));
            } else {
                showLargeImage(des, nativeResponse.getImageUrl());
            }
        } else if (adInfo.ext.style == 101) {
            if (ListUtil.size(nativeResponse.getMultiPicUrls()) >= 3) {
                showSmallImage(des, nativeResponse.getMultiPicUrls().get(0));
            } else {
                showSmallImage(des, nativeResponse.getImageUrl());
            }
        }

        List<View> clickViews = getClickViews();
        // The impression is recorded on the root view, and the exposure event is sent as soon as
        // the views are bound.
        nativeResponse.recordImpression(clickViews.get(0));
        trackEvent(EVENT_EXPOSURE);
        clickViews.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EVENT_CLICK);
                close();
                // The overlay closes first. Download ads then ask for confirmation unless the
                // channel flag skipDownloadConfirm is set, and the SDK click runs only after the
                // user confirms.
                if (nativeResponse.isDownloadApp() && !ChannelConstants.skipDownloadConfirm) {
                    showDownloadConfirm(new ActionCallback() {
                        @Override
                        public void call() {
                            nativeResponse.handleClick(v);
                        }
                    });
                } else {
                    if (nativeResponse.isDownloadApp()) {
                        ToastUtils.showShort("");
                    }
                    nativeResponse.handleClick(v);
                }
            }
        });
        // The enter button follows the same flow as the root, plus an extra click log and a toast
        // before the confirmed download.
        clickViews.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EVENT_CLICK);
                close();
                EventLogger.logClick(EVENT_CLICK_FIELD, "");
                if (nativeResponse.isDownloadApp() && !ChannelConstants.skipDownloadConfirm) {
                    showDownloadConfirm(new ActionCallback() {
                        @Override
                        public void call() {
                            ToastUtils.showShort("");
                            nativeResponse.handleClick(v);
                        }
                    });
                } else {
                    if (nativeResponse.isDownloadApp()) {
                        ToastUtils.showShort("");
                    }
                    nativeResponse.handleClick(v);
                }
            }
        });
    }

    private void bindPlatformAd(final TorchNativeAdWrapper wrapper) {
        if (adInfo.ext.style == 301) {
            // hasImages picks the image list over the single content image.
            if (wrapper.hasImages()) {
                showThreeImages(wrapper.getDesc(), wrapper.getImageUrls());
            } else {
                showSmallImage(wrapper.getDesc(), wrapper.getContentImg());
            }
        } else if (adInfo.ext.style == 201 || adInfo.ext.style == 202) {    //大图一
            if (wrapper.hasImages()) {
                showLargeImage(wrapper.getDesc(), wrapper.getImageUrls().get(0));
            } else {
                showLargeImage(wrapper.getDesc(), wrapper.getContentImg());
            }
        } else if (adInfo.ext.style == 101) {
            if (wrapper.hasImages()) {
                showSmallImage(wrapper.getDesc(), wrapper.getImageUrls().get(0));
            } else {
                showSmallImage(wrapper.getDesc(), wrapper.getContentImg());
            }
        }

        final List<View> clickViews = getClickViews();
        // The root view is reported as shown, and the exposure event follows straight away.
        wrapper.onAdShown(clickViews.get(0));
        trackEvent(EVENT_EXPOSURE);

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint.x = (int) motionEvent.getX();
                    downPoint.y = (int) motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upPoint.x = (int) motionEvent.getRawX();
                    upPoint.y = (int) motionEvent.getRawY();
                }
                // Returning false lets the click listener still receive the tap after the points
                // are recorded.
                return false;
            }
        };
        clickViews.get(0).setOnTouchListener(touchListener);
        clickViews.get(1).setOnTouchListener(touchListener);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EVENT_CLICK);
                close();
                if (v.getId() == R.id.gold_ad_tv_enter) {
                    EventLogger.logClick(EVENT_CLICK_FIELD, "");
                }

                if (wrapper.isDownloadAction() && !ChannelConstants.skipDownloadConfirm) {
                    showDownloadConfirm(new ActionCallback() {
                        @Override
                        public void call() {
                            // The root view and the recorded points are passed even when the enter
                            // button was the view tapped.
                            wrapper.onAdClick(fragment.getHostActivity(), clickViews.get(0), downPoint, upPoint);
                        }
                    });
                } else {
                    wrapper.onAdClick(fragment.getHostActivity(), clickViews.get(0), downPoint, upPoint);
                }
            }
        };
        clickViews.get(0).setOnClickListener(clickListener);
        clickViews.get(1).setOnClickListener(clickListener);
    }

    /**
     * The parameter shadows the adInfo field. Inside this method adInfo is the own ad from the
     * server, while setPlatformIcon and trackEvent still read the slot field.
     */
    private void bindMeltezoAd(VmAdInfo.ADInfo adInfo) {
        // Exposure is tracked before the layout is filled.
        trackEvent(EVENT_EXPOSURE);
        currentAdInfo = adInfo;

        String adText;
        if (StringUtil.isNotEmpty(adInfo.ext.title)) {
            adText = adInfo.ext.title;
        } else {
            adText = adInfo.ext.content;
        }

        if (adInfo.ext.style == 301) {
            // No size check is made here, so a style 301 own ad must carry at least three image
            // URLs.
            showThreeImages(adText, adInfo.ext.imgUrl);   //三图
        } else if (adInfo.ext.style == 201 || adInfo.ext.style == 202) {
            showLargeImage(adText, adInfo.ext.imgUrl.get(0));    //大图二
        } else if (adInfo.ext.style == 101) {
            showSmallImage(adText, adInfo.ext.imgUrl.get(0));    //小图
        }

        final List<View> clickViews = getClickViews();
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint.x = (int) motionEvent.getX();
                    downPoint.y = (int) motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upPoint.x = (int) motionEvent.getRawX();
                    upPoint.y = (int) motionEvent.getRawY();
                }
                return false;
            }
        };
        clickViews.get(0).setOnTouchListener(touchListener);
        clickViews.get(1).setOnTouchListener(touchListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EVENT_CLICK);
                if (v.getId() == R.id.gold_ad_tv_enter) {
                    EventLogger.logClick(EVENT_CLICK_FIELD, "");
                }

                // A deeplink is tried only when a URL exists and the open type is "0". If
                // PackageHelper reports that the open failed, the code falls through to the normal
                // handling.
                if (StringUtil.isNotEmpty(currentAdInfo.ext.deeplinkUrl) && "0".equals(currentAdInfo.ext.deeplinkOpenType)) {
                    if (PackageHelper.openUrlInPackage(currentAdInfo.ext.deeplinkPkgName, currentAdInfo.ext.deeplinkUrl)) {
                        close();
                        return;
                    }
                }

                // apiType 2 goes to the download flow in onAdClick, which closes the overlay after
                // its own permission check. Other own ads close it and open a BrowserAD landing
                // page, built from the root view and the touch points.
                if (currentAdInfo.apiType == 2) {
                    onAdClick(false);
                } else {        //跳转到落地页
                    close();
                    BrowserAD ad = BrowserAD.fromAdInfo(currentAdInfo, clickViews.get(0), new Point[]{downPoint, upPoint});
                    // The read result of the landing page is ignored.
                    fragment.open(ad.setReadListener(new Callback<VmReadNews>() {
                        @Override
                        public void onResult(VmReadNews readNews) {

                        }
                    }));
                }
            }
        };
        clickViews.get(0).setOnClickListener(clickListener);
        clickViews.get(1).setOnClickListener(clickListener);
    }

    /**
     * 大图模式
     */
    private void showLargeImage(String des, String imgUrl) {
        // Each show method makes exactly one of the large, three and small sections visible.
        ViewUtils.show(overlayView.findViewById(R.id.gold_ad_rl_large));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_three));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_small));

        final TextView tvDes = (TextView) overlayView.findViewById(R.id.gold_ad_large_des);
        final ImageView ivImage = (ImageView) overlayView.findViewById(R.id.gold_ad_large_image);
        ImageView ivIcon = (ImageView) overlayView.findViewById(R.id.gold_ad_large_icon);
        setPlatformIcon(ivIcon);

        tvDes.setText(des);
        // An empty URL skips loading, so the image view keeps whatever it already shows.
        if (StringUtil.isNotEmpty(imgUrl)) {
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(2));
            GlideLoader.with(App.instance())
                    .load(imgUrl)
                    .apply(options)
                    .into(ivImage);
        }
    }

    /**
     * 三列模式
     */
    private void showThreeImages(String des, List<String> imgUrls) {
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_large));
        ViewUtils.show(overlayView.findViewById(R.id.gold_ad_rl_three));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_small));

        final TextView tvDes = (TextView) overlayView.findViewById(R.id.gold_ad_three_des);
        final ImageView ivImageOne = (ImageView) overlayView.findViewById(R.id.gold_ad_three_image_1);
        final ImageView ivImageTwo = (ImageView) overlayView.findViewById(R.id.gold_ad_three_image_2);
        final ImageView ivImageThree = (ImageView) overlayView.findViewById(R.id.gold_ad_three_image_3);

        ImageView ivIcon = (ImageView) overlayView.findViewById(R.id.gold_ad_three_icon);
        setPlatformIcon(ivIcon);

        tvDes.setText(des);
        RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(2));
        // All three images are loaded without a size check, so callers must pass at least three
        // URLs.
        GlideLoader.with(App.instance())
                .load(imgUrls.get(0))
                .apply(options)
                .into(ivImageOne);
        GlideLoader.with(App.instance())
                .load(imgUrls.get(1))
                .apply(options)
                .into(ivImageTwo);
        GlideLoader.with(App.instance())
                .load(imgUrls.get(2))
                .apply(options)
                .into(ivImageThree);
    }

    /**
     * 小图模式
     */
    private void showSmallImage(String des, String imgUrl) {
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_large));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_three));
        ViewUtils.show(overlayView.findViewById(R.id.gold_ad_rl_small));

        final TextView tvDes = (TextView) overlayView.findViewById(R.id.gold_ad_small_des);
        final ImageView ivImage = (ImageView) overlayView.findViewById(R.id.gold_ad_small_image);
        ImageView ivIcon = (ImageView) overlayView.findViewById(R.id.gold_ad_small_icon);
        setPlatformIcon(ivIcon);

        tvDes.setText(des);
        if (StringUtil.isNotEmpty(imgUrl)) {
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(2));
            GlideLoader.with(App.instance())
                    .load(imgUrl)
                    .apply(options)
                    .into(ivImage);
        }
    }

    /**
     * 设置服务商图标
     */
    private void setPlatformIcon(ImageView ivIcon) {
        // Types 20 and 6 share one icon. An unknown type leaves the icon view unchanged.
        switch (adInfo.type) {
            case 18:
                ivIcon.setImageResource(R.mipmap.ad_icon_tt_new);
                break;
            case 1:
                ivIcon.setImageResource(R.mipmap.ad_icon_gdt_new);
                break;
            case 2:
                ivIcon.setImageResource(R.mipmap.ad_icon_bd_new);
                break;
            case 20:
                ivIcon.setImageResource(R.mipmap.ad_icon_new);
                break;
            case 6:
                ivIcon.setImageResource(R.mipmap.ad_icon_new);
                break;
        }
    }

    /**
     * 广告未加载时显示的页面
     */
    private void showLoadingState() {
        // The loading state hides the ad body, the decoration and the close icon, and shows only
        // the loading section.
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_ll_parent));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_iv_decorate));
        ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_iv_close));
        ViewUtils.show(overlayView.findViewById(R.id.gold_ad_rl_loading));
    }

    /**
     * 加载完广告且调用close()前的页面
     */
    private void resetAdViews() {
        // Guarded because the overlay may not have been created, or close() may already have
        // cleared it.
        if (overlayView != null) {
            ViewUtils.show(overlayView.findViewById(R.id.gold_ad_ll_parent));
            ViewUtils.show(overlayView.findViewById(R.id.gold_ad_iv_decorate));
            ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_iv_close));
            ViewUtils.hide(overlayView.findViewById(R.id.gold_ad_rl_loading));
        }
    }

    /**
     * 加载失败
     */
    private void onAdFailed() {
        // In this class the dismiss listener fires only through here. A user closing the overlay
        // or clicking the ad does not trigger it.
        close();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * The order is a contract: index 0 is the root ad container and index 1 is the enter button.
     * Every binder indexes into this list by position.
     */
    private List<View> getClickViews() {
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(overlayView.findViewById(R.id.gold_ad_parent));
        clickViews.add(overlayView.findViewById(R.id.gold_ad_tv_enter));

        return clickViews;
    }

    /**
     * Dismisses the overlay, cancels the pending timeout, then nulls handler and overlayView. With
     * overlayView null, any ad that arrives later fails fast in renderAd.
     */
    private void close() {
        OverlayHelper.dismiss(overlay);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        overlayView = null;

    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * If usage access needs granting, this shows the settings guide and returns with the overlay
     * still open. Otherwise it closes the overlay and works through three cases: launch the app if
     * it is installed, install the downloaded apk if ready, or start a download if none is
     * running. While a download is running, a click does nothing.
     */
    public void onAdClick(boolean isClickBottom) {
        if (PermissionHelper.shouldShowUsageAccessGuide()) {
            AppUtils.showSettingsGuide(fragment, null);
            return;
        }

        close();

        // The fixed placeholder name is used when the ad gives no package name, so the installed
        // check always receives a non-empty name.
        String packageName = "get_no_package_name";
        if (StringUtil.isNotEmpty(currentAdInfo.ext.appPkgName)) {
            packageName = currentAdInfo.ext.appPkgName;
        }
        appInstalled = PackageHelper.isPackageInstalled(packageName);
        if (appInstalled) {
            trackEvent(EVENT_OPEN);
            PackageHelper.launchPackage(packageName);
        } else if (apkReady) {
            trackEvent("install");
            if (apkFile != null) {
                installApk(apkFile);
            }
        } else if (!downloading) {
            // isClickBottom skips the confirm dialog; the only shown caller passes false.
            if (isClickBottom) {
                startDownload();
            } else {
                showDownloadConfirm(new ActionCallback() {
                    @Override
                    public void call() {
                        startDownload();
                    }
                });
            }
        }
    }

    /**
     * The callback runs before downloadConfirmed is set and the dialog is dismissed. Only the
     * confirm button is wired, so dismissing the dialog any other way runs nothing.
     */
    protected void showDownloadConfirm(final ActionCallback callback) {
        // 已经点击过的情况下就不再弹框询问
        if (downloadConfirmed) {
            if (callback != null) {
                callback.call();
            }
        } else {
            Overlay.create(R.layout.overlay_download_confirm)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay o, View v) {
                            ((TextView) v.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callback != null) {
                                        callback.call();
                                    }
                                    downloadConfirmed = true;
                                    o.dismiss();
                                }
                            });
                        }
                    })
                    .show(fragment.getHostActivity());
        }
    }

    /**
     * This view is passed as the listener, so DownloadManager2 reports back through onStart,
     * onProgress, onFinish and onError.
     */
    private void startDownload() {
        ToastUtils.showShort("");
        trackEvent(EVENT_DOWNLOAD);
        DownloadManager2.getInstance().download(currentAdInfo.ext.downloadUrl, GoldAdView.this);
    }

    /**
     * This view is registered with ReceiverApps before the system installer is launched for the
     * file.
     */
    private void installApk(File file) {
        ReceiverApps.addTask(GoldAdView.this);
        PackageHelper.installApk(file, App.instance());
    }

    @Override
    public void onStart(long total) {

    }

    /**
     * Stores the file so later clicks can reinstall, marks the apk ready, logs download_finish
     * through showContent, and then starts the install.
     */
    @Override
    public void onFinish(File file) {
        apkFile = file;
        apkReady = true;
        downloading = false;
        showContent();
        installApk(file);
    }

    /**
     * Nothing is set in onStart, so downloading turns true only with the first progress report.
     */
    @Override
    public void onProgress(long completed, long total) {
        downloading = true;
    }

    @Override
    public void onError(String errMsg) {
        // Clearing both flags lets the next onAdClick start a fresh download.
        downloading = false;
        apkReady = false;
    }

    /**
     * getAdapter, getTitle and getSubtitle return null, and the count and position methods return
     * 0.
     */
    @Override
    public ActionCallback getAdapter() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void setRefreshCallback(RefreshCallback callback) {

    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    /**
     * Here showError sends install_finish, hideProgress sends open, and showContent sends
     * download_finish.
     */
    @Override
    public void showError() {
        trackEvent("install_finish");
    }

    @Override
    public void hideProgress() {
        trackEvent(EVENT_OPEN);
    }

    @Override
    public void showContent() {
        trackEvent(EVENT_DOWNLOAD_FINISH);
    }

    /**
     * Non-exposure actions go to LandingTracker with the slot id, and every action goes to
     * EventLogger with the id and type. For example, click on slot id 42, type 6 sends
     * LandingTracker action click with ad id 42, then EventLogger click, 42, 6. This needs the
     * adInfo field to be non-null.
     */
    public void trackEvent(String action) {
        if (!StringUtil.isEqual(action, EVENT_EXPOSURE)) {
            LandingTracker.create("").setElement("").setAction(action).setAdId(adInfo.id + "").build().send();
        }
        EventLogger.logRewardAd(action, adInfo.id + "", adInfo.type + "");
    }

    /**
     * 页面消失时的回调
     */
    public interface DismissListener {
        public void onDismiss();
    }
}
