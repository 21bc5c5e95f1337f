/*
 * Builds and runs a full-screen treasure-digging overlay. A digging animation walks over a pager
 * of ad pages, and each collected treasure claims the matching ad's gold from the reward API and
 * adds it to the on-screen total. The constructor pairs credit entries with ad entries into banner
 * beans, keeps at most one extra-reward bean apart, then builds the adapter and the overlay.
 * showOverlay loads the first half of the ads, and the rest load when the dig reaches the last ad
 * of that batch. Each loader stores a network ad, or a default ad as fallback, on its bean and
 * refreshes the pager, whose pages bind views, clicks and one-time exposure reports by ad type.
 * When the dig ends, an extra-reward overlay may show one more ad; touch points kept in shared
 * fields travel with clicks to the tracking reports.
 */
package com.meltezo.xinwenzhuan.overlay;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.bumptech.glide.load.Transformation;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAppAD;
import com.meltezo.xinwenzhuan.controller.ad.BrowserTXWAD;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.DigTreasureBannerBean;
import com.meltezo.xinwenzhuan.platform.ad.GdtExpressAdManager;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmTreasureConfig;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.view.DigAnimateView;
import com.meltezo.xinwenzhuan.view.NoPreloadViewPager;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.android.lib_http.ApiError;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 挖宝浮层，展示挖宝动画与广告并领取金币
 */
public class DigTreasureController {
    /**
     * 挖宝动画视图
     */
    DigAnimateView digAnimateView;
    /**
     * Created in initDragOverlay. It stays null when the constructor returns early, and
     * showOverlay then does nothing.
     */
    Overlay dragOverlay;
    /**
     * Root of the dig overlay layout, set in onCreated together with digAnimateView.
     * pauseDigAnimation and resumeDigAnimation toggle its visibility and rely on it being set
     * whenever digAnimateView is.
     */
    RelativeLayout rootLayout;
    /**
     * 挖宝浮层对应的广告视图
     */
    DigTreasurePagerAdapter pagerAdapter;
    /**
     * 挖宝配置信息
     */
    VmTreasureConfig config;
    /**
     * Regular ad pages in credit-entry order. The pager reads its count and pages from here, and
     * onTreasureCollected indexes it by the animation's index, so collected index N claims the
     * gold of bean N. A copy-on-write list, so a read made while it changes sees a consistent
     * snapshot.
     */
    private List<DigTreasureBannerBean> banners = new CopyOnWriteArrayList<>();
    /**
     * Host fragment. It supplies the activity that overlays are shown on and ads are bound to, the
     * target for image loading, and the means to open ad browser pages.
     */
    BaseFragment fragment;
    String gdtSlotId;
    /**
     * Both app ids are read at construction. feedSlotId is written back to BaiduAdLoader when the
     * dig overlay is dismissed, because loadBaiduNativeAd replaces that id with each bean's own
     * app id before loading.
     */
    String feedSlotId;
    /**
     * Page type given by the caller. It is sent as the type parameter in dig-overlay and
     * extra-overlay close logs, and handleTxwAdClick compares it with "0" when routing a click
     * URL.
     */
    String pageType;
    /**
     * Sum of gold claimed in this dig overlay. It grows only when reportTreasureSucceed answers
     * true, and its new value is written into the coins text each time.
     */
    int totalGold;


    /**
     * Bean whose credit entry is marked as extra reward. It is kept out of banners, is loaded with
     * the second batch and is shown in its own overlay once the dig finishes. If several credit
     * entries are marked, the last match found by initBanners replaces the earlier ones.
     */
    private DigTreasureBannerBean extraRewardBean;
    /**
     * Created only in showExtraRewardOverlay. claimAdGold reads its content, so that overlay must
     * exist before any claim made through claimAdGold.
     */
    private Overlay extraRewardOverlay;


    /**
     * 记录按下、释放位置信息，点击广告时使用
     */
    private Point pressPoint = new Point();
    /**
     * Press coordinates come from getX/getY, relative to the touched view; release coordinates
     * come from getRawX/getRawY, on screen. The touch listeners of the pager container and of the
     * extra overlay both write them, so they hold the most recent touch from either.
     */
    private Point releasePoint = new Point();
    /**
     * The backup points get the same values at the same moments as the main points, so the
     * four-point array passed to click handlers carries the press and release pair twice.
     */
    private Point pressPointBackup = new Point();
    private Point releasePointBackup = new Point();
    /**
     * Shared by every GDT ad in this controller. It is set on the first download-start status so
     * that start is reported once, and cleared by the install-finish status so a later download
     * reports again.
     */
    private boolean downloadStarted;
    /**
     * Number of beans loaded by the first loadBanners call, and 0 until then. Collecting index
     * firstBatchCount - 1 triggers the second batch.
     */
    int firstBatchCount;

    /**
     * 额外金币定时领取。10s后领取
     */
    private Disposable pendingDisposable;

    /**
     * @param fragment 当前所在的fragment对象
     * @param config 挖宝配置信息
     * @param type 哪个页面
     */
    public DigTreasureController(BaseFragment fragment, VmTreasureConfig config, String type) {
        // Without a fragment or a valid config nothing is set up: banners stay empty, dragOverlay
        // stays null and showOverlay becomes a no-op.
        if (fragment == null || config == null || !config.isValid()) {
            return;
        }
        this.pageType = type;
        this.gdtSlotId = GdtNativeAdCache.appId;
        this.feedSlotId = BaiduAdLoader.appId;
        this.fragment = fragment;
        this.config = config;
        // initBanners must run before the adapter and the overlay are built, because both read
        // banners and extraRewardBean.
        initBanners();
        pagerAdapter = new DigTreasurePagerAdapter();
        initDragOverlay();
    }

    /**
     * 初始化挖宝浮层。
     */
    private void initDragOverlay() {
        // Full screen and not cancelable, so only the close button, the finish sequence or
        // closeAll remove it. Views are looked up and listeners attached in the onCreated
        // callback, which receives the inflated layout.
        dragOverlay = Overlay.create(com.xubai.taojinhao.R.layout.overlay__drag_treasure)
                .setFullScreen(true)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        rootLayout = view.findViewById(R.id.root);
                        // The panel starts one screen height down, then its translation animates
                        // to 60 dp above its laid-out position over 500 ms, so it rises from the
                        // bottom edge.
                        rootLayout.setY(ViewUtils.getScreenHeight(App.instance()));
                        rootLayout.animate().translationY(-ViewUtils.dpToPx(60))
                                .setDuration(500L)
                                .start();

                        final TextView coins = view.findViewById(com.xubai.taojinhao.R.id.coins);
                        final NoPreloadViewPager viewPager = view.findViewById(com.meltezo.player.R.id.image);
                        // The pager shows one page per regular banner. Each later refreshPager
                        // call rebuilds its pages with whatever entities have loaded by then.
                        viewPager.setAdapter(pagerAdapter);

                        final RelativeLayout body = view.findViewById(com.xubai.taojinhao.R.id.body);
                        final TextView digText = view.findViewById(com.xubai.taojinhao.R.id.dig);


                        digAnimateView = view.findViewById(com.xubai.taojinhao.R.id.digAnimateView);
                        // The animation is told whether this config has a treasure. That same flag
                        // decides in onTreasureCollected which collected index is skipped and
                        // which one starts the finishing sequence.
                        digAnimateView.setHasTreasure(config.hasTreasure());
                        digAnimateView.startWalk();
                        digAnimateView.setOnDragTreasureListener(new DigAnimateView.OnDragTreasureListener() {

                            // Called by the animation with the index of each collected item. It
                            // claims that bean's gold, moves the pager one page ahead and may
                            // start the second ad batch.
                            @Override
                            public void onTreasureCollected(final int index) {
                                // 没有广告时不处理
                                if (banners.isEmpty()) {
                                    return;
                                }
                                // With a treasure, index 3 is ignored completely: no gold is
                                // claimed, the pager does not move and no batch is loaded for it.
                                // Without a treasure, index 2 still claims its gold below and also
                                // starts the finishing sequence.
                                if (config.hasTreasure()) {
                                    if (3 == index) {
                                        return;
                                    }
                                } else if (2 == index) {
                                    // 加速
                                    digAnimateView.stepDistance = digAnimateView.stepDistance * 2;
                                    // After 2 s the dig view is collapsed to zero height, and the
                                    // body shrinks to 99 dp with the finish background. After
                                    // another 5 s the overlay closes, 7 s after index 2 in total.
                                    digText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The overlay can be dismissed during the 2 s wait,
                                            // and releaseDigView then nulls digAnimateView. This
                                            // check keeps the posted task from touching the
                                            // released view.
                                            if (digText == null || digAnimateView == null || body == null) {
                                                return;
                                            }
                                            digText.setText("");
                                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) digAnimateView.getLayoutParams();
                                            p.height = 0;
                                            digAnimateView.setLayoutParams(p);
                                            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) body.getLayoutParams();
                                            p1.height = ViewUtils.dpToPx(99);
                                            body.setLayoutParams(p1);
                                            body.setBackgroundResource(com.xubai.taojinhao.R.mipmap.bg_finish);
                                            digText.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // closeOverlay dismisses only if the overlay is
                                                    // still added, so this late close does nothing if
                                                    // the user has already closed it. It still calls
                                                    // hideDig.
                                                    closeOverlay(overlay);
                                                }
                                            }, 5000);

                                        }
                                    }, 2000);

                                }

                                // update reward
                                final DigTreasureBannerBean bean = banners.get(index);
                                if (null != bean) {
                                    claimGoldAndAnimate(index, bean, coins);
                                }
                                // The pager follows the dig one page per collected item and stops
                                // on the last page. For example, with 4 banners on page 3, 3 + 1 <
                                // 4 is false and the pager stays.
                                int count = viewPager.getCurrentItem();
                                if (count + 1 < banners.size()) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                }
                                // 挖到首批广告的最后一个时，加载剩余的广告
                                if (firstBatchCount > 0 && index == (firstBatchCount - 1)) {
                                    // Example: 5 banners give firstBatchCount 2, so collecting
                                    // index 1 loads beans 2 to 4 together with the extra-reward
                                    // bean. The firstBatchCount > 0 check skips this before the
                                    // first batch has been counted.
                                    loadBanners(false);
                                }

                            }

                            @Override
                            public void onDragFinished() {
                                // With an extra-reward ad, the dig overlay is dismissed with
                                // keepDig true, so hideDig is skipped here. It runs only when the
                                // extra overlay is later closed through closeOverlay.
                                if (null != extraRewardBean) {
                                    dismissOverlay(overlay, true);
                                    showExtraRewardOverlay(fragment, extraRewardBean);
                                } else {
                                    closeOverlay(overlay);
                                }
                            }
                        });
                        // 关闭页面
                        View closeButton = view.findViewById(com.xubai.taojinhao.R.id.close);
                        // The overlay is dismissed first, then the close is logged with the
                        // current pager position as ad_position and with pageType.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 埋点
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                closeOverlay(overlay);
                                Map<String, String> params = new HashMap<>(2);
                                if (viewPager != null) {
                                    params.put("ad_position", String.valueOf(viewPager.getCurrentItem()));
                                    params.put("type", pageType);
                                }
                                EventLogger.logClickWithParams("", "", params);
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // 点击金币区域等同于点击当前广告页
                        view.findViewById(com.xubai.taojinhao.R.id.coins_wrapper).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 埋点
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                // Pages are tagged with their position in instantiateItem, so this
                                // lookup finds the current page's root view. performClick runs
                                // whatever click listener that root has; Baidu, own-ad and Torch
                                // pages set one directly on the root.
                                View eventView = viewPager.findViewWithTag(viewPager.getCurrentItem());
                                if (null != eventView) {
                                    eventView.performClick();
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // 浮层关闭时释放挖宝动画
                        releaseDigView();
                        // Puts back the Baidu app id captured in the constructor, since
                        // loadBaiduNativeAd sets each bean's own id before loading.
                        BaiduAdLoader.setAppId(feedSlotId);
                    }
                });


    }

    /**
     * 额外加成 展示
     */
    private void showExtraRewardOverlay(final BaseFragment f, final DigTreasureBannerBean bean) {
        // Shows the single extra-reward ad over the host activity. Its content is bound by
        // bean.adType much as the pager pages are, but events use page "chest_detail" and position
        // 10, and a click closes the overlay for every bound type except 18.
        extraRewardOverlay = Overlay.create(com.xubai.taojinhao.R.layout.overlay__drag_extra_reward)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        // Returning false leaves the event to normal handling, so recording the
                        // points does not block the click listeners set below.
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    pressPoint.x = (int) event.getX();
                                    pressPoint.y = (int) event.getY();
                                    pressPointBackup.x = (int) event.getX();
                                    pressPointBackup.y = (int) event.getY();

                                }  else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    releasePoint.x = (int) event.getRawX();
                                    releasePoint.y = (int) event.getRawY();
                                    releasePointBackup.x = (int) event.getRawX();
                                    releasePointBackup.y = (int) event.getRawY();
                                }
                                return false;
                            }
                        });

                        // Same slide-in as the dig panel: it starts one screen height down and
                        // rises to 60 dp above its laid-out position over 500 ms.
                        view.setY(ViewUtils.getScreenHeight(App.instance()));
                        view.animate().translationY(-ViewUtils.dpToPx(60))
                                .setDuration(500L)
                                .start();
                        // 关闭页面
                        View closeButton = view.findViewById(com.xubai.taojinhao.R.id.close);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 埋点
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                closeOverlay(overlay);
                                Map<String, String> params = new HashMap<>(2);
                                // This close is logged with the fixed ad_position "4", whereas the
                                // dig overlay logs its current pager position.
                                params.put("ad_position", "4");
                                params.put("type", pageType);
                                EventLogger.logClickWithParams("", "", params);
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        final View adView = view;
                        // gdt container
                        final NativeAdContainer container = view.findViewById(com.xubai.taojinhao.R.id.native_ad_container);
                        // 标题
                        final TextView adTitle = view.findViewById(com.xubai.taojinhao.R.id.ad_title);
                        final TextView adDesc = view.findViewById(com.xubai.taojinhao.R.id.ad_desc);
                        // The description shows the bean's gold; gold 50, for example, yields
                        // 点击并认真阅读即可获得50.
                        adDesc.setText("点击并认真阅读即可获得" + bean.gold + "");

                        final ImageView imageView = view.findViewById(com.meltezo.player.R.id.image);

                        // Only types 1, 2, 6, 7, 18, 20 and 30 are bound. Any other type, or an
                        // entity of an unexpected class, leaves the title, image and click
                        // handling unset.
                        switch (bean.adType) {
                            case 2: {
                                if (bean.adEntity instanceof NativeResponse) {
                                    final NativeResponse adEntity = (NativeResponse) bean.adEntity;
                                    adTitle.setText(adEntity.getTitle());
                                    ImageLoader.loadFragmentImageWithTransform(fragment,
                                            adEntity.getImageUrl(), imageView, new Transformation[]{new CircleTransform(4)});
                                    // click to action
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 埋点
                                            CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                            // The Baidu SDK handles the click on the whole view.
                                            // Gold is claimed at once, and the overlay closes
                                            // without waiting for any landing result.
                                            adEntity.handleClick(adView);
                                            claimAdGold(bean);
                                            AdApi.getInstance().reportAdClick(bean.adId);
                                            reportEvent("click", bean.adId,
                                                    "chest_detail", 2, adEntity.isDownloadApp() ? "" : "", 10);
                                            closeOverlay(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                                        }
                                    });
                                    // report exposure
                                    reportBaiduExposure(adView, adEntity, bean.adId, "chest_detail", 10);
                                }
                                break;
                            }
                            case 1: {
                                if (bean.adEntity instanceof NativeUnifiedADData) {
                                    final NativeUnifiedADData adEntity = (NativeUnifiedADData) bean.adEntity;
                                    adTitle.setText(adEntity.getTitle());
                                    ImageLoader.loadFragmentImageWithTransform(fragment,
                                            adEntity.getImgUrl(), imageView, new Transformation[]{new CircleTransform(4)});
                                    final List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(imageView);
                                    clickableViews.add(adTitle);
                                    clickableViews.add(adDesc);
                                    // bindAdToView is posted to the image view's queue, so it runs
                                    // after this onCreated pass. The SDK's container gets 1x1
                                    // layout params, and image, title and description are its
                                    // clickable views.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                                            adEntity.bindAdToView(f.getHostActivity(), container, params, clickableViews);
                                        }
                                    });

                                    adEntity.setNativeAdEventListener(new NativeADEventListener() {
                                        @Override
                                        public void onADExposed() {
                                            reportGdtExposure(adEntity, bean.adId, 10, "chest_detail",
                                                    adEntity.isAppAd());
                                        }

                                        @Override
                                        public void onADClicked() {
                                            // For GDT the gold is granted from the SDK's click
                                            // callback rather than a view listener, because the
                                            // clickable views were handed to the SDK by
                                            // bindAdToView.
                                            claimAdGold(bean);
                                            AdApi.getInstance().reportAdClick(bean.adId);
                                            reportEventWithFlag("click", bean.adId,
                                                    "chest_detail", 1, adEntity.isAppAd() ? "APP" : "PAGE", 10, adEntity.isAppAd());
                                            closeOverlay(overlay);
                                        }

                                        @Override
                                        public void onADError(AdError adError) {
                                        }

                                        @Override
                                        public void onADStatusChanged() {
                                            // reportAppStatus turns each status change into
                                            // download and install events tagged with position 10.
                                            reportAppStatus(adEntity, bean.adId, "chest_detail", 10);
                                        }
                                    });
                                }
                                break;
                            }
                            case 18: {
                                if (bean.adEntity instanceof TTFeedAd) {
                                    final TTFeedAd adEntity = (TTFeedAd) bean.adEntity;
                                    // Toutiao binding is shared with the pager. On this path, a
                                    // click claims no gold and does not close the overlay.
                                    bindToutiaoFeedView(bean, (ViewGroup) adView, adTitle, imageView, adEntity, 10, "chest_detail");
                                }
                                break;
                            }
                            case 6: {
                                if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                                    final VmAdInfo.ADInfo info = (VmAdInfo.ADInfo) bean.adEntity;
                                    // Own-ad types 6, 7 and 30 bind their title and first image
                                    // the same way. They differ only in the click handler:
                                    // handleAdClick, handleBrowserAdClick or handleTxwAdClick.
                                    if (info.ext != null) adTitle.setText(info.ext.title);
                                    if (info.ext != null && ListUtil.isNotEmpty(info.ext.imgUrl)) {
                                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                                info.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                                    }

                                    // The touch points go as one array in the order press,
                                    // release, press backup, release backup, which the click
                                    // handlers forward to the tracking reports.
                                    adView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                            handleAdClick(bean, "chest_detail", 10, adView,
                                                    new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                            closeOverlay(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                                        }
                                    });
                                    // report exposure
                                    reportAdExposure(info, "chest_detail", 10,
                                            adView);
                                }
                                break;
                            }
                            case 7: {
                                if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                                    final VmAdInfo.ADInfo info = (VmAdInfo.ADInfo) bean.adEntity;
                                    if (info.ext != null) adTitle.setText(info.ext.title);
                                    if (info.ext != null && ListUtil.isNotEmpty(info.ext.imgUrl)) {
                                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                                info.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                                    }

                                    adView.setOnClickListener(new  View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                            handleBrowserAdClick(bean, "chest_detail", 10, adView,
                                                    new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                            closeOverlay(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                                        }
                                    });
                                    // report exposure
                                    reportAdExposure(info, "chest_detail", 10, adView);
                                }
                                break;

                            }
                            case 30: {
                                if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                                    final VmAdInfo.ADInfo info = (VmAdInfo.ADInfo) bean.adEntity;
                                    if (info.ext != null) adTitle.setText(info.ext.title);
                                    if (info.ext != null && ListUtil.isNotEmpty(info.ext.imgUrl)) {
                                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                                info.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                                    }

                                    adView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                            handleTxwAdClick(bean, "chest_detail", 10, adView,
                                                    new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                            closeOverlay(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                                        }
                                    });
                                    // report exposure
                                    reportAdExposure(info, "chest_detail", 10, adView);
                                }
                                break;
                            }
                            case 20:{
                                if (bean.adEntity instanceof TorchNativeAdWrapper) {
                                    final TorchNativeAdWrapper adEntity = (TorchNativeAdWrapper) bean.adEntity;
                                    adTitle.setText(adEntity.getTitle());
                                    // The content image is used if there is one, otherwise the
                                    // first entry of the image list. With neither, url stays empty
                                    // and no image is loaded.
                                    String url = "";
                                    if (adEntity.hasContentImg()) {
                                        url = adEntity.getContentImg();
                                    } else if (adEntity.hasImages()) {
                                        url = adEntity.getImageUrls().get(0);
                                    }
                                    if (StringUtil.isNotEmpty(url)) {
                                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                                url, imageView, new Transformation[]{new CircleTransform(4)});
                                    }
                                    adView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                            // Torch clicks receive only the press and release
                                            // points, not the backups.
                                            handleInfoFlowClick(adEntity, bean.adId, adView, "chest_detail", pressPoint, releasePoint, 10);
                                            closeOverlay(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                                        }
                                    });
                                    // report exposure
                                    reportInfoFlowExposure(adView, bean.adId, "chest_detail", adEntity, 10);
                                }
                                break;
                            }
                        }
                    }
                }
                );
        // Showing the overlay calls onCreated above, which binds the ad and reports its exposure.
        extraRewardOverlay.show(f.getHostActivity());
    }

    /**
     * 根据广点通应用状态上报下载、安装事件
     */
    private void reportAppStatus(NativeUnifiedADData nad, String adId, String pageType, int position) {
        // Maps the GDT status code to events. Code 4 reports download once until the next install
        // finish; code 8 reports download_finish and install together; code 1 reports
        // install_finish and re-arms the download report. Any other code is ignored.
        int appStatus = nad.getAppStatus();
        switch (appStatus) {
            case 1:
                downloadStarted = false;
                reportEventWithFlag("install_finish", adId, pageType, 1, "APP", position, true);
                break;
            case 4:
                // 下载开始只上报一次
                if (!downloadStarted) {
                    reportEventWithFlag("download", adId, pageType, 1, "APP", position, true);
                    downloadStarted = true;
                }
                break;
            case 8:
                reportEventWithFlag("download_finish", adId, pageType, 1, "APP", position, true);
                reportEventWithFlag("install", adId, pageType, 1, "APP", position, true);
                break;
        }
    }

    /**
     * Sends the bean's type, id, index, gold and gold id to the reward API. On success it adds the
     * gold to totalGold, writes the new total and plays the reward at the collected index; for
     * example, a total of 30 with gold 20 shows 50. A false result changes nothing.
     */
    private void claimGoldAndAnimate(final int index, final DigTreasureBannerBean bean, final TextView coins) {
        if (null != bean) {
            RewardApi.getInstance()
                    .reportTreasureSucceed(bean.type, bean.adId, bean.index, bean.gold, bean.goldId)
                    .subscribe(new ResponseSubscriber<Boolean>(dragOverlay.content) {
                        @Override
                        public void onSuccess(Boolean bool) {
                            handleResult(bool);
                        }

                        public void handleResult(Boolean success) {
                            if (success && coins != null) {
                                // update panel
                                totalGold += bean.gold;
                                coins.setText(totalGold + "");
                                if (digAnimateView != null) {
                                    digAnimateView.showReward(index, bean.gold);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Claims gold for an ad clicked in the extra-reward overlay and, on success, shows the credit
     * overlay with that amount. It reads extraRewardOverlay, so it is reached only from that
     * overlay's clicks, including the "chest_detail" branches of the click handlers.
     */
    private void claimAdGold(final DigTreasureBannerBean adEntity) {
        RewardApi.getInstance().reportTreasureSucceed(adEntity.type, adEntity.adId, adEntity.index, adEntity.gold, adEntity.goldId)
                .subscribe(new ResponseSubscriber<Boolean>(extraRewardOverlay.content) {
                    @Override
                    public void onSuccess(Boolean bool) {
                        handleResult(bool);
                    }

                    public void handleResult(Boolean success) {
                        if (success) {
                            OverlayHelper.showCreditOverlay(fragment, adEntity.gold, "");
                        }
                    }
                });
    }

    /**
     * Loads the first batch before showing, so the ads can arrive while the dig starts.
     * EventHelper.showDig is paired with the hideDig call in dismissOverlay.
     */
    public void showOverlay() {
        if (null != dragOverlay) {
            loadBanners(true);
            dragOverlay.show(fragment.getHostActivity());
            EventHelper.showDig();
        }
    }

    public void closeOverlay(Overlay overlay) {
        dismissOverlay(overlay, false);
    }

    /**
     * A null or already-removed overlay is not dismissed, but hideDig still runs unless keepDig is
     * set. keepDig is true only when the dig flow continues into the extra overlay.
     */
    public void dismissOverlay(Overlay overlay, boolean keepDig) {
        if (null != overlay && overlay.isAdded()) {
            overlay.dismiss();
        }
        if (!keepDig) {
            EventHelper.hideDig();
        }
    }

    /**
     * 按配置匹配广告信息，生成广告列表
     */
    private void initBanners() {
        // Both lists are needed. If either is null, banners stay empty and onTreasureCollected
        // then ignores every collected item.
        if (null == config
                || null == config.adCreditInfos
                || null == config.adInfos) {
            return;
        }
        // Each credit entry is compared with every ad entry by id, so banner order follows
        // adCreditInfos. A credit entry with no matching ad is dropped, and an id that appears
        // twice among the ads adds one bean per match.
        for (VmTreasureConfig.AdCreditInfosBean creditInfo
                : config.adCreditInfos) {
            for (VmAdInfo.ADInfo adInfo
                    : config.adInfos) {
                if (null != adInfo
                        && StringUtil.isEqual(creditInfo.adId, adInfo.id)) {
                    DigTreasureBannerBean bannerBean = new DigTreasureBannerBean();

                    bannerBean.adId = creditInfo.adId;
                    bannerBean.type = creditInfo.type;
                    bannerBean.index = creditInfo.index;
                    bannerBean.gold = creditInfo.gold;
                    bannerBean.goldId = creditInfo.goldId;
                    if (null != adInfo.ext) {
                        bannerBean.adPid = adInfo.ext.posId;
                        bannerBean.appId = adInfo.ext.appId;
                        bannerBean.isTemplate = adInfo.ext.isExtendTypeTwo();
                    }
                    bannerBean.adType = adInfo.type;

                    // Only types 7 and 30 take the config's ad entry as their content now.
                    // loadAdByType has no case for them, and every other type gets its entity
                    // later from its loader.
                    switch (bannerBean.adType) {
                        case 7:
                        case 30:
                        {
                            bannerBean.adEntity = adInfo;
                            break;
                        }
                    }

                    // 注意，这里将添加分为两个类型，额外添加类型将被另外处理。
                    if (creditInfo.isExtraReward()) {
                        extraRewardBean = bannerBean;
                    } else {
                        banners.add(bannerBean);
                    }



                }
            }
        }
    }

    /**
     * 分两批加载广告：首批加载前一半（至少一个），其余的连同额外奖励广告随后加载。
     */
    public void loadBanners(boolean firstBatch) {
        if (ListUtil.isEmpty(banners)) {
            return;
        }
        // 首次加载
        if (firstBatch) {
            // Half the banners, rounded down but at least one: 1 banner gives 1, 5 give 2, 6 give
            // 3.
            firstBatchCount = Math.max(1, ListUtil.size(banners) / 2);
            for (int i = 0; i < firstBatchCount; i++) {
                loadAdByType(banners.get(i));
            }
        } else {
            // The second batch covers the rest, from firstBatchCount to the end. Because it reads
            // firstBatchCount, it must follow a first-batch call, or it reloads every bean from
            // index 0.
            for (int i = firstBatchCount, j = ListUtil.size(banners); i < j; i++) {
                loadAdByType(banners.get(i));
            }
            // 加载额外奖励广告
            if (null != extraRewardBean) {
                loadAdByType(extraRewardBean);
            }
        }
    }

    /**
     * Sends a bean to its loader by adType. Types 7 and 30 need no loading, since initBanners
     * already set their entity; other unknown types stay without content.
     */
    private void loadAdByType(final DigTreasureBannerBean bean) {
        switch (bean.adType) {
            case 1:{
                // Type 1 uses the express template loader when the ad's extension marks it as a
                // template, and the unified native loader otherwise.
                if (bean.isTemplate) {
                    loadTemplateAd(bean.adPid, bean);
                } else {
                    loadGdtUnifiedAd(bean.adPid, bean.adId, bean);
                }
                break;
            }
            case 2: {
                loadBaiduNativeAd(bean.adPid, bean.adId, bean);
                break;
            }
            case 3: {
                // Type 3 uses only the configured default ad, and refreshes the pager only if one
                // exists.
                bean.adEntity = AdConfigManager.getDefaultAd();
                if (null != bean.adEntity) {
                    refreshPager();
                }
                break;
            }
            case 6:
            {
                loadAd3rdInfo(bean);
                break;
            }
            case 18: {
                loadToutiaoFeedAd(bean);
                break;
            }
            case 20:{
                loadInfoFlowAd(bean.adPid, bean.adId, bean);
                break;
            }
        }
    }

    /**
     * Both callbacks go through applyFeedAd: a real ad is stored, a null ad falls back to the
     * default ad, and the pager refreshes unless neither exists. shouldKeepFeedAd returns false
     * after applying the ad.
     */
    private void loadToutiaoFeedAd(final DigTreasureBannerBean bean) {
        ToutiaoAdManager.pollFeedAd(bean.adPid, bean.adId, new ToutiaoAdManager.FeedAdCallback() {
            @Override
            public void onFeedAdReady(TTFeedAd bannerAd) {
                applyFeedAd(bannerAd);
            }

            @Override
            public boolean shouldKeepFeedAd(TTFeedAd bannerAd) {
                applyFeedAd(bannerAd);
                return false;
            }

            private void applyFeedAd(TTFeedAd bannerAd) {
                if (null != bannerAd) {
                    bean.adEntity = bannerAd;
                } else {
                    bean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == bean.adEntity) {
                        return;
                    }
                }
                refreshPager();
            }
        });
    }

    /**
     * Same pattern for Torch: store the wrapper, or the default ad when it is null, refresh the
     * pager, and return false from shouldKeepAd.
     */
    private void loadInfoFlowAd(String adPid, String adId, final DigTreasureBannerBean bean) {
        TorchNativeAdManager.fetchNativeAd(adPid, adId, new TorchNativeAdManager.TorchAdListener() {
            @Override
            public void onAdReady(TorchNativeAdWrapper torchNativeAdWrapper) {
                if (null == torchNativeAdWrapper) {
                    bean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == bean.adEntity) {
                        return;
                    }
                } else {
                    bean.adEntity = torchNativeAdWrapper;
                }
                refreshPager();
            }

            @Override
            public boolean shouldKeepAd(TorchNativeAdWrapper torchNativeAdWrapper) {
                if (null == torchNativeAdWrapper) {
                    bean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == bean.adEntity) {
                        return false;
                    }
                } else {
                    bean.adEntity = torchNativeAdWrapper;
                }
                refreshPager();
                return false;
            }
        });
    }

    private void loadGdtUnifiedAd(String adPid, String adId, final DigTreasureBannerBean bannerBean) {
        // The bean's own app id is set on the cache before fetching. Callbacks follow the same
        // store-or-default-then-refresh pattern as the other loaders.
        GdtNativeAdCache.setAppId(bannerBean.appId); // appId保存
        GdtNativeAdCache.fetchAd(adPid, adId, new GdtNativeAdCache.AdCacheListener() {
            @Override
            public void onAdReady(NativeUnifiedADData data) {
                if (null == data) {
                    bannerBean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == bannerBean.adEntity) {
                        return;
                    }
                } else {
                    bannerBean.adEntity = data;
                }
                refreshPager();
            }

            @Override
            public boolean shouldKeepAd(NativeUnifiedADData data) {
                if (null == data) {
                    bannerBean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == bannerBean.adEntity) {
                        return false;
                    }
                } else {
                    bannerBean.adEntity = data;
                }
                refreshPager();
                return false;
            }
        });
    }

    /**
     * 加载模板广告
     */
    private void loadTemplateAd(String adPid, final DigTreasureBannerBean adBean) {
        // The bean gets whatever takeView returns. The callbacks below report exposure and click
        // events with page "chest" and position 0.
        adBean.adEntity = GdtExpressAdManager.getExpressLoader(fragment.getHostActivity(), adPid, adBean.adId)
                .takeView(new ItemCallback() {
                    @Override
                    public void onItemShow(AdContainer adEntity) {
                        // 曝光回传
                        AdApi.getInstance().reportAdImpression(adBean.adId);
                        reportEvent("exposure", adBean.adId, "chest", 1, "TEMPLATE", 0);
                    }

                    @Override
                    public void onItemClose(AdContainer adEntity) {
                        // 点击回传
                        AdApi.getInstance().reportAdClick(adBean.adId);
                        reportEvent("click", adBean.adId, "chest", 1, "TEMPLATE", 0);
                    }

                    @Override
                    public void onItemLoaded(AdContainer adEntity) {
                        // The loaded container is stored, and the pager refreshed, only if the
                        // bean is still empty, so an entity that takeView already set is not
                        // replaced.
                        if (null == adBean.adEntity) {
                            adBean.adEntity = adEntity;
                            refreshPager();
                        }
                    }

                    @Override
                    public void onItemError(String msg) {
                    }

                    @Override
                    public void onItemRemoved(AdContainer adEntity) {
                        adEntity.onShow();
                    }
                });
    }

    /**
     * Sets the bean's Baidu app id before loading. The constructor's value is restored when the
     * dig overlay is dismissed.
     */
    private void loadBaiduNativeAd(final String adPid, String adId, final DigTreasureBannerBean adBean) {
        BaiduAdLoader.setAppId(adBean.appId);
        BaiduAdLoader.load(adPid, adId, new BaiduAdLoader.AdLoadListener() {
            @Override
            public void onAdReady(com.baidu.mobad.feeds.NativeResponse data) {
                if (null == data) {
                    adBean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == adBean.adEntity) {
                        return;
                    }
                } else {
                    adBean.adEntity = data;
                }
                refreshPager();
            }

            @Override
            public boolean shouldKeepAd(com.baidu.mobad.feeds.NativeResponse data) {
                if (null == data) {
                    adBean.adEntity = AdConfigManager.getDefaultAd();
                    if (null == adBean.adEntity) {
                        return false;
                    }
                } else {
                    adBean.adEntity = data;
                }
                refreshPager();
                return false;
            }
        });
    }

    /**
     * Asks the server for this one ad id and logs the request with source "2-6". The first
     * returned ad entry becomes the entity; an empty result or an API error falls back to the
     * default ad.
     */
    private void loadAd3rdInfo(final DigTreasureBannerBean adBean) {
        ArrayList<String> adIds = new ArrayList<>(1);
        adIds.add(String.valueOf(adBean.adId));
        EventLogger.logAdType("request", adBean.adId, "chest", "2-6", "");
        AdApi.getInstance()
                .get3rdAdInfo(adIds)
                .subscribe(new ResponseSubscriber<VmAd3rd>(null) {

                    @Override
                    public void onSuccess(VmAd3rd data) {
                        handleAd3rd(data);
                    }

                    public void handleAd3rd(VmAd3rd data) {
                        if (null != data && ListUtil.isNotEmpty(data.adInfo)) {
                            adBean.adEntity = data.adInfo.get(0);
                        } else {
                            adBean.adEntity = AdConfigManager.getDefaultAd();
                            if (null == adBean.adEntity) {
                                return;
                            }
                        }
                        refreshPager();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        adBean.adEntity = AdConfigManager.getDefaultAd();
                        if (null != adBean.adEntity) {
                            refreshPager();
                        }
                    }
                });
    }

    /**
     * Calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is
     * rebuilt, which is how newly loaded entities reach the screen.
     */
    public void refreshPager() {
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pages over banners. Each page inflates item_dig_treasure, binds the bean's current entity by
     * adType and is tagged with its position. A bean whose entity has not arrived gets an empty
     * page until the next refresh.
     */
    private class DigTreasurePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View rootView = LayoutInflater.from(container.getContext())
                    .inflate(com.xubai.taojinhao.R.layout.item_dig_treasure, null);
            // gdt
            final FrameLayout templateLayout = rootView.findViewById(com.xubai.taojinhao.R.id.gdt_template_layout);
            final NativeAdContainer container2 = rootView.findViewById(com.xubai.taojinhao.R.id.native_ad_container);
            // image
            final ImageView imageView = rootView.findViewById(com.meltezo.player.R.id.image);
            // 文案
            final TextView adTitle = rootView.findViewById(android.support.v4.R.id.title);

            final DigTreasureBannerBean bean = banners.get(position);

            // 记录触摸位置，供点击广告时使用
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pressPoint.x = (int) event.getX();
                        pressPoint.y = (int) event.getY();
                        pressPointBackup.x = (int) event.getX();
                        pressPointBackup.y = (int) event.getY();

                    }  else if (event.getAction() == MotionEvent.ACTION_UP) {
                        releasePoint.x = (int) event.getRawX();
                        releasePoint.y = (int) event.getRawY();
                        releasePointBackup.x = (int) event.getRawX();
                        releasePointBackup.y = (int) event.getRawY();
                    }
                    return false;
                }
            });
            switch (bean.adType) {
                case 1: {
                    if (bean.adEntity instanceof NativeUnifiedADData) {
                        final NativeUnifiedADData adEntity = (NativeUnifiedADData) bean.adEntity;
                        adTitle.setText(adEntity.getTitle());
                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                adEntity.getImgUrl(), imageView, new Transformation[]{new CircleTransform(4)});

                        final List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(imageView);
                        clickableViews.add(adTitle);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                        // Binding is repeated on each rebuild, since refreshPager recreates the
                        // page views. The SDK container gets 1x1 layout params, with image and
                        // title as clickable views.
                        adEntity.bindAdToView(container.getContext(), container2, params, clickableViews);

                        adEntity.setNativeAdEventListener(new NativeADEventListener() {
                            @Override
                            public void onADExposed() {
                                // isExposure lives on the bean and survives page rebuilds, so each
                                // ad's exposure is reported once even though pages are recreated
                                // on every refresh.
                                if (!bean.isExposure) {
                                    bean.isExposure = true;
                                    reportGdtExposure(adEntity, bean.adId, position, "chest", adEntity.isAppAd());
                                }
                            }

                            @Override
                            public void onADClicked() {
                                AdApi.getInstance().reportAdClick(bean.adId);
                                reportEventWithFlag("click", bean.adId,
                                        "chest", 1, adEntity.isAppAd() ? "APP" : "PAGE", position, adEntity.isAppAd());
                            }

                            @Override
                            public void onADError(AdError adError) {
                            }

                            @Override
                            public void onADStatusChanged() {
                                reportAppStatus(adEntity, bean.adId, "chest", position);
                            }
                        });
                    } else if (bean.adEntity instanceof AdContainer) {
                        AdContainer container1 = (AdContainer) bean.adEntity;
                        if (!container1.isReady()) {
                            container1.bindView(templateLayout);
                        }
                    }
                    break;
                }
                case 2: {
                    if (bean.adEntity instanceof NativeResponse) {
                        final NativeResponse adEntity = (NativeResponse) bean.adEntity;
                        adTitle.setText(adEntity.getTitle());
                        ImageLoader.loadFragmentImageWithTransform(fragment,
                                adEntity.getImageUrl(), imageView, new Transformation[]{new CircleTransform(4)});
                        // click to action
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 埋点
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                // Pager clicks on Baidu ads report the click but claim no gold;
                                // gold for pager pages comes only from the dig animation.
                                adEntity.handleClick(rootView);
                                AdApi.getInstance().reportAdClick(bean.adId);
                                reportEvent("click", bean.adId,
                                        "chest", 2, adEntity.isDownloadApp() ? "" : "", position);
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // Exposure is reported when the page is first instantiated with this
                        // entity, not when the page scrolls into view.
                        if (!bean.isExposure) {
                            bean.isExposure = true;
                            reportBaiduExposure(rootView, adEntity, bean.adId, "chest", position);
                        }
                    }
                    break;
                }
                case 6: {
                    if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
                        if (adEntity.ext != null) {
                            adTitle.setText(adEntity.ext.title);
                            if (ListUtil.isNotEmpty(adEntity.ext.imgUrl)) {
                                ImageLoader.loadFragmentImageWithTransform(fragment,
                                        adEntity.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                            }
                        }

                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                // Position is the page index, so click events from the pager carry
                                // values 0 and up, while the extra overlay uses 10.
                                handleAdClick(bean, "chest", position, rootView,
                                        new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // report exposure
                        if (!bean.isExposure) {
                            bean.isExposure = true;
                            reportAdExposure(adEntity, "chest", position, rootView);
                        }
                    }
                    break;
                }
                case 7: {
                    if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
                        if (adEntity.ext != null) {
                            adTitle.setText(adEntity.ext.title);
                            if (ListUtil.isNotEmpty(adEntity.ext.imgUrl)) {
                                ImageLoader.loadFragmentImageWithTransform(fragment,
                                        adEntity.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                            }
                        }
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                handleBrowserAdClick(bean, "chest", position, rootView,
                                        new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // report exposure
                        if (!bean.isExposure) {
                            bean.isExposure = true;
                            reportAdExposure(adEntity, "chest", position, rootView);
                        }
                    }
                    break;
                }
                case 30: {
                    if (bean.adEntity instanceof VmAdInfo.ADInfo) {
                        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
                        if (adEntity.ext != null) {
                            adTitle.setText(adEntity.ext.title);
                            if (ListUtil.isNotEmpty(adEntity.ext.imgUrl)) {
                                ImageLoader.loadFragmentImageWithTransform(fragment,
                                        adEntity.ext.imgUrl.get(0), imageView, new Transformation[]{new CircleTransform(4)});
                            }
                        }
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                handleTxwAdClick(bean, "chest", position, rootView,
                                        new Point[]{pressPoint, releasePoint, pressPointBackup, releasePointBackup});
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // report exposure
                        if (!bean.isExposure) {
                            bean.isExposure = true;
                            reportAdExposure(adEntity, "chest", position, rootView);
                        }
                    }
                    break;
                }
                case 18: {
                    if (bean.adEntity instanceof TTFeedAd) {
                        final TTFeedAd adEntity = (TTFeedAd) bean.adEntity;
                        // Exposure for Toutiao pages is guarded inside bindToutiaoFeedView through
                        // the SDK's show callback.
                        bindToutiaoFeedView(bean, (ViewGroup) rootView, adTitle, imageView, adEntity, position, "chest");
                    }
                    break;
                }
                case 20:{
                    if (bean.adEntity instanceof TorchNativeAdWrapper) {
                        final TorchNativeAdWrapper adEntity = (TorchNativeAdWrapper) bean.adEntity;
                        adTitle.setText(adEntity.getTitle());
                        String url = "";
                        if (adEntity.hasContentImg()) {
                            url = adEntity.getContentImg();
                        } else if (adEntity.hasImages()) {
                            url = adEntity.getImageUrls().get(0);
                        }
                        if (StringUtil.isNotEmpty(url)) {
                            ImageLoader.loadFragmentImageWithTransform(fragment,
                                    url, imageView, new Transformation[]{new CircleTransform(4)});
                        }
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DigTreasureController.class);
                                // Same Torch handling as the extra overlay, but the page stays
                                // open after the click.
                                handleInfoFlowClick(adEntity, bean.adId, rootView, "chest", pressPoint, releasePoint, position);
                                CrashTrail.getInstance().onClickEventEnd(v, DigTreasureController.class);
                            }
                        });
                        // report exposure
                        if (!bean.isExposure) {
                            bean.isExposure = true;
                            reportInfoFlowExposure(rootView, bean.adId, "chest", adEntity, position);
                        }
                    }
                    break;
                }
            }
            // The position tag lets the coins-area click find this page with findViewWithTag.
            rootView.setTag(position);
            container.addView(rootView);
            return rootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Pages are removed by identity, matching isViewFromObject, which treats the returned
            // root view as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE，数据变化时重新创建页面
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * 暂停挖宝动画并隐藏浮层
     */
    public void pauseDigAnimation() {
        // Stops the animation timers and hides the panel, then hides the overlay and stops it from
        // taking touches. rootLayout is set together with digAnimateView, so it is not null here.
        if (null != digAnimateView) {
            digAnimateView.stopTimers();

            // 隐藏钻头
            rootLayout.setVisibility(View.GONE);
        }
        if (dragOverlay != null && dragOverlay.isAdded()) {
            dragOverlay.setHidden(true);
            dragOverlay.setTouchable(false);
        }
    }

    /**
     * 恢复挖宝动画并显示浮层
     */
    public void resumeDigAnimation() {
        if (null != digAnimateView) {
            // Restarts walking, shows the panel and makes the overlay visible and touchable again,
            // mirroring pauseDigAnimation.
            digAnimateView.resumeWalking();
            // 显示钻头
            rootLayout.setVisibility(View.VISIBLE);
        }
        if (dragOverlay != null && dragOverlay.isAdded()) {
            dragOverlay.setHidden(false);
            dragOverlay.setTouchable(true);
        }


        // 取消额外奖励的定时领取
        if (null != pendingDisposable) {
            // Example: if a routed click schedules the claim and the user comes back after 4 s,
            // this disposal cancels it, so the delayed gold is granted only after 10 s without
            // resuming or closing.
            pendingDisposable.dispose();
        }
    }

    /**
     * Tears everything down: releases the animation, closes both overlays (dismissOverlay skips a
     * null one) and cancels any pending delayed claim.
     */
    public void closeAll() {
        releaseDigView();
        closeOverlay(dragOverlay);
        closeOverlay(extraRewardOverlay);

        if (null != pendingDisposable) {
            pendingDisposable.dispose();
        }

    }

    /**
     * Releases the animation view and nulls the field, so later pause, resume and posted tasks
     * skip it. Calling it twice does nothing the second time.
     */
    private void releaseDigView() {
        if (null != digAnimateView) {
            digAnimateView.release();
            digAnimateView = null;
        }
    }

    /**
     * Waits 10 seconds, then claims the bean's gold and shows the credit overlay on success. The
     * subscription is kept so that resumeDigAnimation or closeAll can cancel it before it fires.
     */
    private void scheduleGoldClaim(final DigTreasureBannerBean bean) {
        Observable.just(0)
                .delay(10L, TimeUnit.SECONDS)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        handleTick(integer);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Only the latest schedule is kept: a second call replaces the field, and
                        // from then on only the new one can be cancelled.
                        pendingDisposable = disposable;
                    }

                    public void handleTick(Integer integer) {
                        RewardApi.getInstance().reportTreasureSucceed(bean.type, bean.adId, bean.index, bean.gold, bean.goldId).subscribe(new ResponseSubscriber<Boolean>(null) {

                            @Override
                            public void onSuccess(Boolean bool) {
                                handleResult(bool);
                            }

                            public void handleResult(Boolean success) {
                                if (success) {
                                   OverlayHelper.showCreditOverlay(fragment, bean.gold, "");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 百度广告曝光回传
     */
    private void reportBaiduExposure(View adView, NativeResponse adEntity, String adId, String type, int position) {
        // report exposure
        adEntity.recordImpression(adView);
        // 曝光回传
        AdApi.getInstance().reportAdImpression(adId);
        // The impression is first recorded on the Baidu SDK with the view, then reported to the
        // server and logged with source 2, which becomes "2-2".
        reportEvent("exposure", adId, type, 2,
                adEntity.isDownloadApp() ? "" : "", position);
    }

    /**
     * Reports the impression and logs it through the int variant, with 1 for app ads and 0
     * otherwise. No tracker entry is sent, because the event is an exposure.
     */
    private void reportGdtExposure(NativeUnifiedADData adEntity, String adId, int position, String type, boolean isApp) {
        AdApi.getInstance().reportAdImpression(adId);
        reportEventWithInt("exposure", adId, type, 1, adEntity.isAppAd() ? "APP" : "PAGE", position, isApp ? 1 : 0);
    }

    /**
     * 绑定今日头条SDK广告视图
     * @param group  广告承载布局
     */
    private void bindToutiaoFeedView(final DigTreasureBannerBean bean, ViewGroup group, final TextView adTitle, final ImageView imageView, final TTFeedAd adEntity, final int position, final String type) {
        // Expects the feed ad to have at least one image, since the first entry is read and cast
        // without a check.
        adTitle.setText(adEntity.getTitle());
        ImageLoader.loadFragmentImageWithTransform(fragment,
                ((TTImage) adEntity.getImageList().get(0)).getImageUrl(), imageView, new Transformation[]{new CircleTransform(4)});


        final List<View> clickableViews = new ArrayList<>();
        // The whole group is registered as the only clickable view, for both the pager page and
        // the extra overlay.
        clickableViews.add(group);
        // 注册广告视图交互
        adEntity.registerViewForInteraction(group, clickableViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                reportToutiaoClick(adEntity, bean.adId, position, type);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                reportToutiaoClick(adEntity, bean.adId, position, type);
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                if (!bean.isExposure) {
                    bean.isExposure = true;
                    reportToutiaoExposure(nativeAd, bean.adId, position, type);
                }
            }
        });

        // 4：下载类广告
        if (adEntity.getInteractionType() == 4) {
            // Download events come through createDownloadListener, tagged with this position and
            // bean.
            adEntity.setDownloadListener(createDownloadListener(position, bean));
        }
    }


    /**
     * Interaction type 4 is logged as APP and any other type as PAGE, with source 18.
     */
    private void reportToutiaoExposure(TTNativeAd adEntity, String adId, int position, String pageType) {
        AdApi.getInstance().reportAdImpression(adId);
        reportEvent("exposure", adId, pageType, 18,
                adEntity.getInteractionType() == 4 ? "APP" : "PAGE", position);
    }

    private void reportToutiaoClick(TTFeedAd adEntity, String adId, int position, String pageType) {
        AdApi.getInstance().reportAdClick(adId);
        reportEvent("click", adId, pageType, 18,
                isAppDownloadAd(adEntity) ? "APP" : "PAGE", position);
    }

    /**
     * Interaction type 4 marks a download ad here, the same test reportToutiaoExposure uses.
     */
    private boolean isAppDownloadAd(TTFeedAd adEntity) {
        return adEntity.getInteractionType() == 4;
    }

    /**
     * Reports the impression, then the ad's impression tracking URLs (null when the ad has no
     * extension), and logs with the ad's own type as source; type 7, for example, gives "2-7".
     */
    private void reportAdExposure(VmAdInfo.ADInfo adEntity, String type, int position, View view) {
        AdApi.getInstance().reportAdImpression(adEntity.id);
        AdApi.getInstance().reportImpressionUrls(adEntity.ext != null ? adEntity.ext.impTrackUrl : null, view);

        reportEventSimple("exposure", adEntity.id, type, adEntity.type, position);
    }

    /**
     * The Torch SDK is told the ad was shown on this view before the impression is reported, and
     * the event is logged as PAGE with source 20.
     */
    private void reportInfoFlowExposure(View view, String adId, String type, TorchNativeAdWrapper adEntity, int position) {
        adEntity.onAdShown(view);
        AdApi.getInstance().reportAdImpression(adId);
        reportEvent("exposure", adId, type, 20, "PAGE", position);
    }


    /**
     * Click for type 6 ads. It first tries the deeplink, which needs a non-empty link, open type
     * "0" and a successful open in the target package. Failing that, apiType 2 opens the app-ad
     * page without reporting a click here, and any other case opens the browser page and reports
     * click and tracking URLs. The click event is logged in all three cases.
     */
    public void handleAdClick(DigTreasureBannerBean bean, String pageType, int index, View container, Point[] clickPoses) {
        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
        final VmAdInfo.ADExt ext = adEntity.ext;
        if (ext == null) return; // an ad without details has nothing to open
        if (StringUtil.isNotEmpty(ext.deeplinkUrl)
                && "0".equals(ext.deeplinkOpenType)
                && PackageHelper.openUrlInPackage(ext.deeplinkPkgName, ext.deeplinkUrl)) {
            // Gold is claimed on a deeplink only for the extra-reward overlay, whose events use
            // "chest_detail"; pager clicks earn nothing here.
            if (pageType.equals("chest_detail")) {
                claimAdGold(bean);
            }
            AdApi.getInstance().reportAdClick(bean.adId);
            reportClickTracks(ext.clkTrackUrl, container, clickPoses);
        } else if (adEntity.apiType == 2) {
            fragment.open(BrowserAppAD.create(bean, adEntity));
        } else {
            fragment.open(BrowserAD.fromAdInfoWithBannerView(adEntity, null, bean, container, clickPoses));
            AdApi.getInstance().reportAdClick(bean.adId);
            reportClickTracks(ext.clkTrackUrl, container, clickPoses);
        }
        reportEventSimple("click", adEntity.id, pageType, adEntity.type, index);
    }

    /**
     * Click for type 7 ads: the deeplink as in handleAdClick, otherwise the browser page. Unlike
     * handleAdClick, the click, tracking URLs and event are reported on both paths, keyed by the
     * ad entry's id.
     */
    public void handleBrowserAdClick(DigTreasureBannerBean bean, String pageType, int index, View container, Point[] clickPoses) {
        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
        final VmAdInfo.ADExt ext = adEntity.ext;
        if (ext == null) return; // an ad without details has nothing to open

        if (StringUtil.isNotEmpty(ext.deeplinkUrl)
                && "0".equals(ext.deeplinkOpenType)
                && PackageHelper.openUrlInPackage(ext.deeplinkPkgName, ext.deeplinkUrl)) {
            if (pageType.equals("chest_detail")) {
                claimAdGold(bean);
            }
        } else {
            fragment.open(BrowserAD.fromAdInfoWithBannerView(adEntity, null, bean, container, clickPoses));
        }
        AdApi.getInstance().reportAdClick(adEntity.id);
        reportClickTracks(ext.clkTrackUrl, container, clickPoses);
        reportEventSimple("click", adEntity.id, pageType, adEntity.type, index);
    }

    /**
     * Click for type 30 ads. Three routes are tried in order: the in-app URL router on clkUrl,
     * then the deeplink, then the BrowserTXWAD page. Click, tracking URLs and event are reported
     * on every route.
     */
    public void handleTxwAdClick(DigTreasureBannerBean bean, String pageType, int index, View container, Point[] clickPoses) {
        final VmAdInfo.ADInfo adEntity = (VmAdInfo.ADInfo) bean.adEntity;
        final VmAdInfo.ADExt ext = adEntity.ext;
        if (ext == null) return; // an ad without details has nothing to open

        // this.pageType is the field set by the constructor; the parameter of the same name holds
        // the event page.
        if (UrlRouter.handleUrl(fragment, adEntity.ext.clkUrl, StringUtil.isEqual(this.pageType, "0"))) {
            // Only the extra-reward bean gets the delayed claim after a routed URL. Pager beans
            // earn nothing on this route, and neither the deeplink nor the browser route schedules
            // it.
            if (null != extraRewardBean && bean == extraRewardBean) {
                scheduleGoldClaim(bean);
            }
        } else if (StringUtil.isNotEmpty(ext.deeplinkUrl)
                && "0".equals(ext.deeplinkOpenType)
                && PackageHelper.openUrlInPackage(ext.deeplinkPkgName, ext.deeplinkUrl)) {
            if (pageType.equals("chest_detail")) {
                claimAdGold(bean);
            }
        } else {
            fragment.open(BrowserTXWAD.newInstance(adEntity, null, bean, container, clickPoses));
        }
        AdApi.getInstance().reportAdClick(adEntity.id);
        reportClickTracks(ext.clkTrackUrl, container, clickPoses);
        reportEventSimple("click", adEntity.id, pageType, adEntity.type, index);
    }

    /**
     * Passes the recorded press and release points to the Torch SDK, then reports the click with
     * source 20 as PAGE.
     */
    public void handleInfoFlowClick(TorchNativeAdWrapper adEntity, String adId, View container, String pageType, Point pressPoint, Point releasePoint, int position) {
        adEntity.onAdClick(fragment.getHostActivity(), container, pressPoint, releasePoint);
        AdApi.getInstance().reportAdClick(adId);
        reportEvent("click", adId, pageType, 20, "PAGE", position);
    }

    private void reportClickTracks(List<String> clkTrackUrls, View container, Point[] clickPoses) {
        // 上报所有点击链接
        AdApi.getInstance().reportClickUrlsWithPoints(clkTrackUrls, container, clickPoses);
    }

    /**
     * Non-exposure events go to both LandingTracker and EventLogger; exposures go only to
     * EventLogger. The source number gets a "2-" prefix, so 18 becomes "2-18".
     */
    private void reportEvent(String event, String adId, String page, int source, String type, int position) {
        if (!StringUtil.isEqual(event, "exposure")) {
            LandingTracker.create("")
                    .setElement("")
                    .setAction(event)
                    .setAdId(adId)
                    .setPosition(position)
                    .setPage(page)
                    .setType(type)
                    .build()
                    .send();
        }

        EventLogger.logAd(event, adId, position, page, type, "2-" + source, false);
    }

    /**
     * Same split as reportEvent, but logs through logAdFull, with the boolean turned into 1 or 0
     * as its last argument.
     */
    private void reportEventWithFlag(String event, String adId, String page, int source, String type, int position, boolean flag) {
        if (!StringUtil.isEqual(event, "exposure")) {
            LandingTracker.create("")
                    .setElement("")
                    .setAction(event)
                    .setAdId(adId)
                    .setPosition(position)
                    .setPage(page)
                    .setType(type)
                    .build()
                    .send();
        }

        EventLogger.logAdFull(event, adId, position, page, type, "2-" + source, 0,false,false, 0, flag ? 1 : 0);
    }

    /**
     * Like reportEventWithFlag, but takes that last logAdFull argument as an int already, so
     * callers can pass 0 or 1 directly.
     */
    private void reportEventWithInt(String event, String adId, String page, int source, String type, int position, int flag) {
        if (!StringUtil.isEqual(event, "exposure")) {
            LandingTracker.create("")
                    .setElement("")
                    .setAction(event)
                    .setAdId(adId)
                    .setPosition(position)
                    .setPage(page)
                    .setType(type)
                    .build()
                    .send();
        }

        EventLogger.logAdFull(event, adId, position, page, type, "2-" + source, 0,false,false, 0, flag);
    }

    /**
     * Variant without a type: the tracker gets no type, and EventLogger gets an empty one. The
     * source is the ad entry's own type.
     */
    private void reportEventSimple(String event, String adId, String page, int source, int position) {
        if (!StringUtil.isEqual(event, "exposure")) {
            LandingTracker.create("")
                    .setElement("")
                    .setAction(event)
                    .setAdId(adId)
                    .setPosition(position)
                    .setPage(page)
                    .build()
                    .send();
        }

        EventLogger.logAd(event, adId, position, page, "", "2-" + source, false);
    }



    /**
     * Idle is logged as download, finish as download_finish plus install, and installed as
     * install_finish; active, paused and failed report nothing. Every event uses page "chest" and
     * source 18, whichever overlay bound the ad.
     */
    @NonNull
    private TTAppDownloadListener createDownloadListener(final int index, final DigTreasureBannerBean entity) {
        return new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                reportEvent("download", entity.adId, "chest", 18, "APP", index);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                reportEvent("download_finish", entity.adId, "chest", 18, "APP", index);
                reportEvent("install", entity.adId, "chest", 18, "APP", index);

            }

            @Override
            public void onInstalled(String fileName, String appName) {
                reportEvent("install_finish", entity.adId, "chest", 18, "APP", index);
            }
        };
    }
}
