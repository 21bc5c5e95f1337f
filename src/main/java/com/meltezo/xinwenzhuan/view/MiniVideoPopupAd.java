/*
 * Loads one native ad for a mini-video popup from the source that popupAd.subType selects, then
 * shows it in an overlay that slides in from the left near the bottom of the screen. Each loader
 * callback stores the ad in the shared ad field and calls show(). The overlay's creation callback
 * wires the views, and then bindAdView and bindDownloadStatus fill them according to the ad's
 * type. hide(), dismiss() and restore() toggle the shown flag and notify PopupAdListener, while
 * markClosed() sets closed, which blocks later show() calls. Exposure is logged at most once per
 * instance, but clicks are logged every time.
 */
package com.meltezo.xinwenzhuan.view;

import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.shell.download.DownloadUtils;
import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.view.transform.RoundedCornersTransform;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 小视频弹框广告的曝光逻辑
 */
public class MiniVideoPopupAd implements ApkListener {

    private BaseFragment        fragment;
    private Overlay             overlay;

    private VmAdInfo.PopupAd    popupAd;
    /**
     * Holds a NativeResponse, TTFeedAd or TorchNativeAdWrapper once a loader callback fires; it
     * stays null until then, so show() returns early.
     */
    private Object              ad;
    /**
     * The overlay's content view, set in the creation callback; each ad type uses it as its click
     * target or impression view.
     */
    private View                adView;

    private ImageView           coinImage;
    private TextView            titleView;
    private TextView            descView;
    private ImageView           adImage;
    private VideoADButton      actionButton;
    private View                closeButton;
    private PopupAdListener     listener;

    private ViewGroup           adContainer;          //外容器 用于广告位移动处理
    private TTAppDownloadListener downloadListener;

    private Point downPoint = new Point();            // 按下点的X、Y坐标
    private Point upPoint = new Point();              // 抬起点的X、Y坐标

    private boolean shown = false;                    //是否已显示
    private boolean exposed = false;                  //是否已曝光
    /**
     * Set by markClosed(); once true, show() does nothing, even when a load completes afterwards.
     */
    private boolean closed = false;

    public MiniVideoPopupAd(BaseFragment fragment, VmAdInfo.PopupAd ad) {
        this.fragment = fragment;
        this.popupAd = ad;
    }

    public void setListener(PopupAdListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the loader by subType: 18 goes to loadTouTiaoAd, 2 to loadBaiduAd and 20 to load360Ad.
     * Any other value loads nothing, so ad stays null and show() never displays anything.
     */
    public void loadAd() {
        switch (popupAd.subType) {
            case 18:
                loadTouTiaoAd();
                break;
            case 2:
                loadBaiduAd();
                break;
            case 20:
                load360Ad();
                break;
        }
    }

    public void markClosed(){
        this.closed = true;
    }

    /**
     * Does nothing until an ad has arrived, while ActivityUtils reports the fragment invalid, or
     * after markClosed(). shown is set before the overlay is built, so hide() and dismiss() treat
     * the popup as visible from that point.
     */
    public void show() {
        if (ad == null || ActivityUtils.isInvalid(fragment)) return;
        if (closed) return;
        shown = true;
        overlay = Overlay.create(R.layout.mini_video_popup_ad)
                .setCancelable(false)
                .outsideTouchable(true)
                .transparent()
                .keepAlive(true)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View contentView) {
                        // The content view's parent is the overlay's container; it is kept as
                        // adContainer and set to wrap content so hide() can move and animate the
                        // card as one piece.
                        ViewGroup container = (ViewGroup) contentView.getParent();
                        adContainer = container;
                        container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        container.requestLayout();
                        // Records touch points for the TorchNativeAdWrapper click: the down point
                        // relative to the view and the up point in screen coordinates. Returning
                        // false leaves the event for the click listener attached later.
                        contentView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    downPoint.x = (int) event.getX();
                                    downPoint.y = (int) event.getY();
                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    upPoint.x = (int) event.getRawX();
                                    upPoint.y = (int) event.getRawY();
                                }
                                return false;
                            }
                        });
                        adView = contentView;
                        // Places the card 153dp above the screen bottom and 270dp to the left,
                        // then slides translationX to 16dp over 500ms; hide() slides it back to
                        // -270dp.
                        container.setY(ViewUtils.getScreenHeight(App.instance()) - ViewUtils.dpToPx(153));
                        container.setX(-ViewUtils.dpToPx(270));
                        container.animate().translationX(ViewUtils.dpToPx(16)).setDuration(500).start();
                        // These lookups must come before bindAdView and bindDownloadStatus, which
                        // write into these fields.
                        titleView = (TextView) contentView.findViewById(R.id.popup_ad_title);
                        descView = (TextView) contentView.findViewById(R.id.popup_ad_des);
                        adImage = (ImageView) contentView.findViewById(R.id.popup_ad_image);
                        coinImage = (ImageView) contentView.findViewById(R.id.popup_ad_coin);
                        actionButton = (VideoADButton) contentView.findViewById(R.id.popup_ad_button);
                        closeButton = contentView.findViewById(R.id.popup_ad_close);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance()
                                        .onClickEventEnter(v, MiniVideoPopupAd.class);
                                MiniVideoPopupAd.this.hide();
                                CrashTrail.getInstance()
                                        .onClickEventEnd(v, MiniVideoPopupAd.class);

                            }
                        });


                        // Runs only inside the creation callback because both methods need adView
                        // and the looked-up views; onShown fires only after binding has finished.
                        bindAdView();
                        bindDownloadStatus();
                        if (listener != null) {
                            listener.onShown();
                        }
                    }
                }).show(fragment.getActivity());
    }

    /**
     * Returns early if the popup is not shown or the overlay was never created. The dismiss waits
     * for the 500ms slide-out and is skipped if restore() sets shown again in the meantime, so a
     * quick restore keeps the overlay. onHidden fires at once, not after the delay.
     */
    public void hide() {
        if (!shown || adContainer == null) return;
        shown = false;
        adContainer.animate().translationX(ViewUtils.dpToPx(-270)).setDuration(500).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shown) overlay.dismiss();
            }
        }, 500);
        if (listener != null) {
            listener.onHidden();
        }
    }

    /**
     * Unlike hide(), removes the overlay immediately without animation; the overlay object is
     * kept, so restore() can show it again.
     */
    public void dismiss(){
        if (!shown || overlay == null) return;
        shown = false;
        overlay.dismiss();
        if (listener != null) {
            listener.onHidden();
        }
    }

    /**
     * Shows the existing overlay again only if one was created and it is not currently shown; it
     * does not reload the ad.
     */
    public void restore() {
        if (shown || overlay == null) return;
        shown = true;
        overlay.show(fragment.getActivity());
        if (listener != null) {
            listener.onShown();
        }
    }

    /**
     * Fills the title, description, source icon and image for whichever of the three ad types was
     * loaded, hooks up its click handling, and reports one exposure tagged with the source name.
     */
    private void bindAdView() {
        if (ad instanceof NativeResponse) {
            final NativeResponse response = (NativeResponse) ad;
            // An empty brand name falls back to 精选, and an empty description falls back to the ad
            // title.
            titleView.setText(StringUtil.isNotEmpty(response.getBrandName()) ? response.getBrandName() : "精选");
            descView.setText(StringUtil.isNotEmpty(response.getDesc()) ? response.getDesc() : response.getTitle());
            coinImage.setImageResource(R.mipmap.ad_icon_bd_new);
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(4));
            // Prefers the first multi-picture URL and otherwise uses the single image URL; each
            // image is drawn with RoundedCornersTransform(4).
            if (ListUtil.isNotEmpty(response.getMultiPicUrls())) {
                GlideLoader.with(fragment).load(response.getMultiPicUrls().get(0)).apply(options).into(adImage);
            } else {
                GlideLoader.with(fragment).load(response.getImageUrl()).apply(options).into(adImage);
            }
            // The impression is recorded on the card view before the click handler is attached.
            response.recordImpression(adView);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance()
                            .onClickEventEnter(v, MiniVideoPopupAd.class);
                    response.handleClick(v);
                    // A click is reported on every tap, unlike exposure, which reportExposure
                    // limits to one.
                    reportClick("Baidu");
                    CrashTrail.getInstance()
                            .onClickEventEnd(v, MiniVideoPopupAd.class);
                }
            });
            reportExposure("Baidu");
        } else if (ad instanceof TTFeedAd) {
            final TTFeedAd ttAd = ((TTFeedAd) ad);
            titleView.setText(StringUtil.isNotEmpty(ttAd.getTitle()) ? ttAd.getTitle() : "精选");
            descView.setText(ttAd.getDescription());
            coinImage.setImageResource(R.mipmap.ad_icon_tt_new);
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(4));
            // Loads only the first entry of the image list.
            GlideLoader.with(fragment).load(ttAd.getImageList().get(0).getImageUrl()).apply(options).into(adImage);
            // The whole card is registered as a normal click view and the action button as the
            // creative view; both callbacks report a click tagged TouTiao.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adView);
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(actionButton);
            ttAd.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    reportClick("TouTiao");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    reportClick("TouTiao");
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                }
            });
            reportExposure("TouTiao");
        } else if (ad instanceof TorchNativeAdWrapper) {
            final TorchNativeAdWrapper torchAd = (TorchNativeAdWrapper) ad;
            titleView.setText(StringUtil.isNotEmpty(torchAd.getExtText()) ? torchAd.getExtText() : "精选");
            descView.setText(torchAd.getDesc());
            coinImage.setImageResource(R.mipmap.ad_icon_new);
            // Image source order: the content image, else the first image URL, else an empty
            // string passed to Glide.
            String url = "";
            if (torchAd.hasContentImg()) {
                url = torchAd.getContentImg();
            } else if (torchAd.hasImages()) {
                url = torchAd.getImageUrls().get(0);
            }
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransform(4));
            GlideLoader.with(fragment).load(url).apply(options).into(adImage);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance()
                            .onClickEventEnter(v, MiniVideoPopupAd.class);
                    reportClick("360");
                    // Passes on the points captured by the touch listener; the click is reported
                    // before the ad's own handler runs.
                    torchAd.onAdClick(fragment.getActivity(), adView, downPoint, upPoint);
                    CrashTrail.getInstance()
                            .onClickEventEnd(v, MiniVideoPopupAd.class);

                }
            });
            // The wrapper is told about the show before the exposure is logged.
            torchAd.onAdShown(adView);
            reportExposure("360");
        }
    }

    /**
     * Sets the action button's initial status from the ad's interaction kind: 3 for download ads,
     * 2 otherwise, and 7 for a TTFeedAd with interaction type 5. It then hooks up download
     * callbacks that move the button through later statuses.
     */
    private void bindDownloadStatus() {
        if (ad instanceof NativeResponse) {
            if (((NativeResponse) ad).isDownloadApp()) {
                actionButton.setStatus(3);
            } else {
                actionButton.setStatus(2);
            }
        } else if (ad instanceof TTFeedAd) {
            switch (((TTFeedAd) ad).getInteractionType()) {
                case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                    actionButton.setStatus(3);
                    break;
                case 5:
                    actionButton.setStatus(7);
                    break;
                default:
                    actionButton.setStatus(2);
            }
            // Only download-type TTFeedAds get a listener. Its callbacks set status 4 on pause,
            // back to 3 on failure, 5 when finished and 6 when installed.
            if (((TTFeedAd) ad).getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                downloadListener = new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Guards against division by zero; otherwise the percentage is computed in
                        // long arithmetic before the cast, e.g. 50 of 200 bytes gives 5000/200 =
                        // 25.
                        if (totalBytes <= 0L) {
                            actionButton.setProgress(0);
                        } else {
                            actionButton.setProgress((int) (currBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        actionButton.setStatus(4);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        actionButton.setStatus(3);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        actionButton.setStatus(5);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        actionButton.setStatus(6);
                    }
                };
                ((TTFeedAd) ad).setDownloadListener(downloadListener);
            }
        } else if (ad instanceof TorchNativeAdWrapper) {
            if (((TorchNativeAdWrapper) ad).isDownloadAction()) {
                actionButton.setStatus(3);
            } else {
                actionButton.setStatus(2);
            }
            // Registers this object for the ApkListener callbacks below under that space id
            // string; those callbacks set the same statuses as the TTFeedAd listener.
            DownloadUtils.setAPKListener(App.instance(), "TORCH_AD_SPACE_ID", this);
        }
    }

    /**
     * Passes the ad info's position id and adId converted to a string. Both onAdReady and
     * shouldKeepAd store the ad and call show(), and shouldKeepAd returns false.
     */
    private void loadBaiduAd() {
        BaiduAdLoader.load(popupAd.adInfo.ext.posId, popupAd.adId + "", new BaiduAdLoader.AdLoadListener() {
            @Override
            public void onAdReady(NativeResponse nativeResponse) {
                ad = nativeResponse;
                show();
            }

            @Override
            public boolean shouldKeepAd(NativeResponse nativeResponse) {
                ad = nativeResponse;
                show();
                return false;
            }
        });
    }

    /**
     * Same flow as loadBaiduAd, but delivers a TTFeedAd.
     */
    private void loadTouTiaoAd() {
        ToutiaoAdManager.pollFeedAd(popupAd.adInfo.ext.posId, popupAd.adId + "", new ToutiaoAdManager.FeedAdCallback() {
            @Override
            public void onFeedAdReady(TTFeedAd ad) {
                MiniVideoPopupAd.this.ad = ad;
                show();
            }

            @Override
            public boolean shouldKeepFeedAd(TTFeedAd ad) {
                MiniVideoPopupAd.this.ad = ad;
                show();
                return false;
            }
        });
    }

    /**
     * Same flow as loadBaiduAd, but delivers a TorchNativeAdWrapper.
     */
    private void load360Ad() {
        TorchNativeAdManager.fetchNativeAd(popupAd.adInfo.ext.posId, popupAd.adId + "", new TorchNativeAdManager.TorchAdListener() {
            @Override
            public void onAdReady(TorchNativeAdWrapper ad) {
                MiniVideoPopupAd.this.ad = ad;
                show();
            }

            @Override
            public boolean shouldKeepAd(TorchNativeAdWrapper ad) {
                MiniVideoPopupAd.this.ad = ad;
                show();
                return false;
            }
        });
    }

    @Override
    public void onApkDownloadStart(Set<String> set) {
    }

    @Override
    public void onApkDownloadProgress(Set<String> set, int progress) {
        // Progress arrives as an int and is passed on unchanged; the start, cancel and continue
        // events leave the button as it is.
        actionButton.setProgress(progress);
    }

    @Override
    public void onApkDownloadCompleted(Set<String> set) {
        actionButton.setStatus(5);
    }

    @Override
    public void onApkDownloadFailed(Set<String> set) {
        actionButton.setStatus(3);
    }

    @Override
    public void onApkDownloadCanceled(Set<String> set) {
    }

    @Override
    public void onApkDownloadPaused(Set<String> set) {
        actionButton.setStatus(4);
    }

    @Override
    public void onApkDownloadContinued(Set<String> set) {
    }

    @Override
    public void onApkInstallCompleted(Set<String> set, String branch) {
        actionButton.setStatus(6);
    }

    /**
     * The exposed flag limits logging to once per instance, however many times bindAdView runs.
     */
    public void reportExposure(String from) {
        if (exposed) return;
        exposed = true;
        trackEvent("exposure", from);
    }

    public void reportClick(String from) {
        trackEvent("click", from);
    }

    /**
     * The first parameter holds the action name ("exposure" or "click"). Exposure goes only to
     * EventLogger, while every other action is also sent through LandingTracker.
     */
    public void trackEvent(String click, String from) {
        if (!StringUtil.isEqual(click, "exposure")) {
            LandingTracker.create("nap_ad").setElement("ne_ad").setAction(click).setAdId(popupAd.adId + "").build().send();
        }
        EventLogger.logAdPage(click, popupAd.adId + "", from);
    }

    /**
     * onShown fires after the creation callback binds the views and again on restore(); onHidden
     * fires immediately from hide() and from dismiss().
     */
    public interface PopupAdListener {
        void onShown();

        void onHidden();
    }

}
