/*
 * Drives an in-app browser page for recruiting invitees, adding a bottom share bar and a timed
 * treasure box on top of BrowserTXW. The box stays disabled while a per-second countdown runs;
 * once boxReady is set, a click opens the box on the server and, depending on the returned box,
 * leads to an A/B share overlay, a goods overlay or a share-reward overlay. Share overlays set
 * awaitingShareResult, and onActivityResult then uses firstShareDone and the per-channel shown
 * flags to request credit for returning shares and offer the next channel. A separate 60-second
 * timer, started by startTaskTimer and checked in onResume, decides whether a reading task earns
 * gold.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareActions;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.remote.api.MasterApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmBox;
import com.meltezo.xinwenzhuan.remote.model.VmCreditExtra;
import com.meltezo.xinwenzhuan.remote.model.VmFirstInviteStatus;
import com.meltezo.xinwenzhuan.remote.model.VmH5Component;
import com.meltezo.xinwenzhuan.remote.model.VmMaster;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmShareList.Share;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.meltezo.xinwenzhuan.utils.HtmlPackageUtils;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Most behaviour hangs on mutable fields shared between click handlers, network callbacks and
 * lifecycle methods, so the order in which those fields are set matters more than any single
 * method.
 */
@Instrumented
public class BrowserMaster extends BrowserTXW implements View.OnClickListener {

    /**
     * Builds the normal mode, with the bottom share bar shown and back navigation left to the
     * superclass.
     */
    public static BrowserMaster newInstance() {
        return newInstance(false);
    }

    /**
     * jumpEnabled is assigned before initArguments, and initView, onBackPressed and
     * setShareVisible later read it to choose between goods mode and the normal share mode.
     */
    public static BrowserMaster newInstance(boolean showGoods) {
        BrowserMaster browserMaster = new BrowserMaster();
        browserMaster.jumpEnabled = showGoods;
        browserMaster.initArguments();
        return browserMaster;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_master;
    }

    /**
     * In goods mode the up icon, the up button and the swipe-back gesture are all disabled, so
     * back navigation can only reach onBackPressed; in normal mode the four share buttons are
     * bound to this class's onClick.
     */
    @Override
    public void initView() {
        super.initView();
        if (jumpEnabled) {
            ViewUtils.hide(shareContainer);
            getTitleBar().setUpIcon(0);
            getTitleBar().getUpView().setEnabled(false);
            getSwipeBackLayout().setEnableGesture(false);
        } else {
            getSwipeBackLayout().setEnableGesture(true);
            shareContainer = findView(R.id.share_container);
            ViewUtils.show(shareContainer);
            View wxView = findView(R.id.bottom_share_wx);
            View momentView = findView(R.id.bottom_share_moment);
            View qqView = findView(R.id.bottom_share_qq);
            View qrView = findView(R.id.bottom_share_qr);
            wxView.setOnClickListener(this);
            momentView.setOnClickListener(this);
            qqView.setOnClickListener(this);
            qrView.setOnClickListener(this);
        }
        // The box views must be found before loadTreasureBox runs, because the countdown's
        // onSubscribe and onTick write to boxText and boxImage.
        boxContainer = findView(R.id.box_container);
        boxImage = (ImageView) findView(R.id.box);
        boxText = (TextView) findView(R.id.box_text);
        boxContainer.setOnClickListener(this);
        // shareHelper is created here and is used later only by the share buttons of the simple
        // box overlays.
        shareHelper = new ShareActions(this);
        loadTreasureBox();
        checkFirstInvite();
    }

    /**
     * Asks the server whether the first-invite tip is due; when it is, the tip overlay is shown
     * and a status-change request is sent whose result is ignored through EmptyObserver.
     */
    private void checkFirstInvite() {
        TaskService.getInstance().getFirstInviteStatus()
                .subscribe(new ResponseSubscriber<VmFirstInviteStatus>(lifecycle) {
                    @Override
                    public void onSuccess(VmFirstInviteStatus vmFirstInviteStatus) {
                        handleFirstInviteStatus(vmFirstInviteStatus);
                    }

                    public void handleFirstInviteStatus(VmFirstInviteStatus vmFirstInviteStatus) {
                        if (vmFirstInviteStatus.isShowFirstInviteTips) {
                            OverlayHelper.showFirstApprentice(BrowserMaster.this);
                            TaskService.getInstance().changeFirstInviteStatus().subscribe(new EmptyObserver<Object>());
                        }
                    }
                });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        String path = HtmlPackageUtils.findLocalHtml(ServerUrls.getMasterIndexUrl());
        // Prefer the locally unpacked page, otherwise fall back to the remote one
        String url = StringUtil.isEmpty(path) ?
                (VmH5Component.getStoredOrDefault().path_router != null ? VmH5Component.getStoredOrDefault().path_router.apprentice
                        : ServerUrls.getMasterIndexUrl()) : "file:///" + path;
        this.webView.loadUrl(UrlBuilder.of(url).appendCommonParams().getUrl());
    }

    @Override
    public boolean onBackPressed() {
        // In goods mode the back press is always consumed here, after HomeReadTask handles it.
        if (jumpEnabled) {
            HomeReadTask.handleBackPress(this, true);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Built by remainTaskListener, then consumed and cleared in onResume; a non-null value means a
     * task was started before leaving the page.
     */
    protected VmTask task;
    /**
     * Copied from the last opened box; it selects the A/B path in requestBoxShareWithAmount and in
     * onActivityResult.
     */
    public boolean abTest;
    /**
     * Last box returned by openTreasureBox; the overlays read its channel, amount and maxGold, and
     * the credit chain reads it as well.
     */
    VmBox box;
    /**
     * Becomes true only when the 60-second timer completes, and is reset to false by
     * startTaskTimer and onResume.
     */
    protected boolean taskReady;
    /**
     * Handle of the running task timer, kept so onResume can remove it.
     */
    protected Disposable taskSubscription;
    private Disposable countdownSubscription;
    /**
     * Each result replaces task with a fresh VmTask; a task id such as "12" parses to 12 and the
     * jump is then copied. A failing parse still leaves task non-null, so onResume still acts on
     * it.
     */
    private Callback<VmRemainTasks.RemainTask> remainTaskListener = new Callback<VmRemainTasks.RemainTask>() {
        @Override
        public void onResult(VmRemainTasks.RemainTask data) {
            task = new VmTask();
            try {
                task.taskId = Integer.valueOf(data.taskId);
                task.h5Jump = data.jump;
            } catch (Exception e) {
                // an unparsable task id leaves the task without reward data
            }
        }
    };

    /**
     * Hands the listener to callers so they can report the remaining task that was started.
     */
    public Callback<VmRemainTasks.RemainTask> initRefresh() {
        return remainTaskListener;
    }

    /**
     * On a return with a pending task, gold is requested only if the timer finished; otherwise a
     * toast is shown. Afterwards the timer and the task state are always cleared, so every later
     * task needs a new startTaskTimer call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (task != null) {
            if (taskReady) {
                TaskService.getInstance()
                        .addGoldForLuckyReadAd(task.taskId, task.h5Jump)
                        .subscribe(new ResponseSubscriber<Integer>(lifecycle) {
                            @Override
                            public void onSuccess(Integer gold) {
                                onGoldAwarded(gold);
                            }

                            public void onGoldAwarded(Integer gold) {
                                OverlayHelper.showReward(getHostActivity(), gold);
                            }
                        });
            } else {
                ToastUtils.showShort("阅读时长还不够哦");
            }
        }
        // Removing the timer here stops a pending timer from setting taskReady after the state has
        // been reset.
        if (taskSubscription != null) {
            removeDisposable(taskSubscription);
            taskSubscription = null;
        }
        task = null;
        taskReady = false;
    }

    /**
     * Observable.timer emits a single value after 60 seconds on RxJava's computation scheduler, so
     * taskReady is written off the main thread. taskReady is cleared first so that a restarted
     * timer counts from not-ready.
     */
    public void startTaskTimer() {
        taskReady = false;
        // The task counts as read once the page stayed open for 60 seconds
        Observable.timer(60L, TimeUnit.SECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(Long value) {
                        onTick(value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Storing the disposable lets onResume cancel the timer when the user
                        // comes back early.
                        taskSubscription = d;
                        BrowserMaster.this.addDisposable(d);
                    }

                    public void onTick(Long value) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Readiness is marked on completion, which follows the single emission;
                        // onTick does nothing.
                        taskReady = true;
                    }
                });
    }

    /**
     * Share configuration most recently fetched for the box flow.
     */
    VmShareList.Share share;
    /**
     * Set after the first returning share in the non-A/B chain and never cleared here, so later
     * cycles skip the group step.
     */
    private boolean firstShareDone;
    /**
     * True when the last box share used the treasure overlay; onActivityResult then chains further
     * treasure overlays instead of the simple ones.
     */
    boolean shareNotified;
    private boolean groupShareShown;
    private boolean qqShareShown;
    private boolean wechatShareShown;

    /**
     * Last rendered share image, used by the treasure overlay's share button and recycled in
     * onDestroy.
     */
    Bitmap shareBitmap;

    /**
     * The bottom share buttons clear awaitingShareResult so that their activity results do not
     * advance the box credit chain. The box click opens the box only when boxReady is set.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
        switch (v.getId()) {
            case R.id.bottom_share_moment:
                awaitingShareResult = false;
                // The channel key strings are passed through to shareRemoteWithDefaults unchanged.
                ShareHelper.shareRemoteWithDefaults(this, "ma_wechatmoment", "ne_mamoment", "moment");
                break;
            case R.id.bottom_share_qq:
                awaitingShareResult = false;
                ShareHelper.shareRemoteWithDefaults(this, "ma_qq", "ne_maqq", "qq");
                break;
            case R.id.bottom_share_qr:
                awaitingShareResult = false;
                showQrCode();
                break;
            case R.id.bottom_share_wx:
                awaitingShareResult = false;
                ShareHelper.shareRemoteWithDefaults(this, "ma_wechat", "ne_mawechat", "wechat");
                break;
            case R.id.box_container:
                // This early return skips the shared onClickEventEnd at the end, so the branch has
                // to close the click trail itself.
                if (!boxReady) {
                    EventHelper.openBox();
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                    return;
                }
                EventLogger.logClick("收徒赚钱页", "开启宝箱");
                // The configured aliCode is copied to the clipboard before the open request is
                // sent.
                ClipboardHelper.copyToClipboard(ConfigHolder.getConf().aliCode);
                TaskService.getInstance().openTreasureBox()
                        .subscribe(new ResponseSubscriber<VmBox>(lifecycle) {
                            @Override
                            public void onSuccess(VmBox vmBox) {
                                onBoxOpened(vmBox);
                            }

                            // box and abTest are stored first because the overlays and
                            // onActivityResult read them later. The countdown restarts from the
                            // server value, for example 3600 keeps the box disabled for an hour.
                            // The flow then branches: the A/B overlay, goods when showGoods is
                            // set, and otherwise a moment share.
                            public void onBoxOpened(VmBox vmBox) {
                                box = vmBox;
                                abTest = vmBox.isAB;
                                startCountDown((long) vmBox.countDown);
                                EventHelper.openBox();
                                if (abTest) {
                                    showAbTestOverlay();
                                } else {
                                    if (vmBox.showGoods) {
                                        showGoods(vmBox.goods);
                                    } else {
                                        requestBoxShare("boxshare_moment", "ne_daliymoment");
                                    }
                                }
                            }
                        });
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
    }

    private View shareContainer;

    /**
     * In goods mode the share bar stays hidden whatever value is passed.
     */
    public void setShareVisible(boolean visible) {
        if (visible && !jumpEnabled) {
            ViewUtils.show(shareContainer);
        } else {
            ViewUtils.hide(shareContainer);
        }
    }

    /**
     * The loading view is shown in onStart and hidden on success or on an API error. The share URL
     * is passed to the face-to-face page through JsBridgeData under "getQrCodeUrl", and that page
     * opens without its own share bar.
     */
    private void showQrCode() {
        ShareService.getInstance()
                .getShareConfig("ma_erweima", "ne_maerweima", Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<Share>(null) {

                    @Override
                    public void onSuccess(Share share) {
                        showQrShare(share);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        BrowserMaster.this.getLoadingView().show();
                    }

                    public void showQrShare(Share share) {
                        BrowserMaster.this.getLoadingView().hide();
                        JsBridgeData data = new JsBridgeData("getQrCodeUrl");
                        data.path = share.getShareUrl();
                        BrowserMaster.this.open(BrowserTXW.ofUrlWithData(
                                UrlBuilder.of(ServerUrls.getFaceToFaceShareUrl()).appendCommonParams().getUrl(), data).withShare(false));
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        BrowserMaster.this.getLoadingView().hide();
                    }
                });
    }

    /**
     * Loads the master data only to seed the box countdown; a value of 0 makes the box ready at
     * once.
     */
    private void loadTreasureBox() {
        MasterApi.getInstance().loadMaster()
                .subscribe(new ResponseSubscriber<VmMaster>(lifecycle) {

                    @Override
                    public void onSuccess(VmMaster vmMaster) {
                        onMaster(vmMaster);
                    }

                    public void onMaster(VmMaster vmMaster) {
                        startCountDown((long) vmMaster.treasureBoxCountDown);
                    }
                });
    }

    /**
     * Shows a non-cancelable overlay whose button label and share target both follow box.channel.
     * Tapping the button sets awaitingShareResult, so the returning share takes the A/B branch of
     * onActivityResult.
     */
    private void showAbTestOverlay() {
        Overlay.create(R.layout.box_abtest)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView desc = (TextView) contentView.findViewById(R.id.desc);
                        TextView commit = (TextView) contentView.findViewById(R.id.btn_text);
                        ImageView close = (ImageView) contentView.findViewById(R.id.close);
                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                switch (v.getId()) {
                                    case R.id.close:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case R.id.btn_text:
                                        awaitingShareResult = true;
                                        // box.channel maps to a share type as follows: 4 gives 3,
                                        // 3 gives 1, 2 gives 5, and any other value gives 2. The
                                        // amount is always 0 because the A/B path shares directly
                                        // without the amount overlay.
                                        switch (box.channel) {
                                            case 4:
                                                requestBoxShareWithAmount("boxshare_qq", "ne_daliymoment", 3, 0);
                                                break;
                                            case 3:
                                                requestBoxShareWithAmount("boxshare_wechat", "ne_daliymoment", 1, 0);
                                                break;
                                            case 2:
                                                requestBoxShareWithAmount("boxshare_group", "ne_daliymoment", 5, 0);
                                                break;
                                            default:
                                                requestBoxShareWithAmount("boxshare_moment", "ne_daliymoment", 2, 0);
                                                break;
                                        }
                                        OverlayHelper.dismiss(overlay);
                                        break;

                                    default:
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        };
                        // The moment label is the default and covers every channel other than 2, 3
                        // and 4, which matches the default share case above.
                        String text = "分享到朋友圈";
                        if (box.channel == 2) {
                            text = "分享到微信群";
                        } else if (box.channel == 3) {
                            text = "分享到微信好友";
                        } else if (box.channel == 4) {
                            text = "分享到QQ";
                        }
                        commit.setOnClickListener(clickListener);
                        close.setOnClickListener(clickListener);
                        commit.setText(text);
                        // The description shows box.maxGold, the highest possible reward rather
                        // than a credited amount.
                        desc.setText(MessageFormat.format("分享后最高获得{0}金币", box.maxGold));
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Shown after an A/B share has been credited; both the close button and the main button only
     * dismiss it.
     */
    private void showBoxOpenedOverlay(final int goldAwarded) {
        Overlay.create(R.layout.box_abtest_open)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView desc = (TextView) contentView.findViewById(R.id.desc);
                        TextView commit = (TextView) contentView.findViewById(R.id.btn_text);
                        ImageView close = (ImageView) contentView.findViewById(R.id.close);
                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                switch (v.getId()) {
                                    case R.id.close:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case R.id.btn_text:
                                        OverlayHelper.dismiss(overlay);
                                        break;

                                    default:
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        };
                        commit.setOnClickListener(clickListener);
                        close.setOnClickListener(clickListener);
                        desc.setText(MessageFormat.format("开宝箱获得{0}金币", goldAwarded));
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Kept in a field because the click listeners are created in field initializers before the
     * overlay exists, and they dismiss it by reading this field.
     */
    private Overlay goodsOverlay;

    /**
     * Null goods gives a generic overlay that opens the mall home. Otherwise the goods details are
     * shown and the button opens the mall at that item. Both button labels show box.amount, so box
     * must already be set.
     */
    private void showGoods(final VmBox.Goods vmGoods) {
        if (vmGoods == null) {
            goodsOverlay = Overlay.create(R.layout.box_goods_none)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                BrowserMaster.this.open(BrowserTXW.ofUrl(
                                        UrlBuilder.of(ServerUrls.getMallHomeUrl()).appendCommonParams().appendParam("entry", "box").getUrl())
                                        .withShare(false)
                                        .setResultListener(new ControllerState.ResultListener() {
                                            @Override
                                            public void onResult(ControllerState.ResultHolder r) {
                                                BrowserMaster.this.open(BrowserStock.create(
                                                        UrlBuilder.of(ServerUrls.getAllPeopleStockUrl()).appendCommonParams().appendParam("entry", "box").getUrl(), false));
                                            }
                                        }));
                                OverlayHelper.dismiss(goodsOverlay);
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        };

                        @Override
                        public void onCreated(Overlay overlay, View contentView) {
                            TextView textView = (TextView) contentView.findViewById(R.id.btn_text);
                            // %d requires box.amount to be an integer type; with Locale.CHINA the
                            // number formatting does not depend on the device locale.
                            textView.setText(String.format(Locale.CHINA, "查看详情+%d金币", box.amount));
                            textView.setOnClickListener(clickListener);
                            contentView.findViewById(R.id.bg).setOnClickListener(clickListener);
                        }
                    })
                    .show(getHostActivity());
        } else {
            goodsOverlay = Overlay.create(R.layout.box_goods)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                // The gid fragment is appended after getUrl(), so it stays outside
                                // UrlBuilder's parameters.
                                String url = UrlBuilder.of(ServerUrls.getMallHomeUrl())
                                        .appendCommonParams()
                                        .appendParam("entry", "box")
                                        .getUrl() + "#/?gid=" + vmGoods.id;
                                open(BrowserTXW.ofUrl(url).withShare(false));
                                OverlayHelper.dismiss(goodsOverlay);
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        };

                        @Override
                        public void onCreated(Overlay overlay, View contentView) {
                            ImageView imageView = (ImageView) contentView.findViewById(R.id.goods_img);
                            // The image load is tied to this controller, with the final flag
                            // passed as false.
                            ImageLoader.loadFragmentImage(BrowserMaster.this, vmGoods.url, imageView, false);
                            ((TextView) contentView.findViewById(R.id.goods_title)).setText(vmGoods.name);
                            ((TextView) contentView.findViewById(R.id.goods_discount)).setText(String.valueOf(vmGoods.discount()));
                            ((TextView) contentView.findViewById(R.id.goods_stock)).setText(String.format(Locale.CHINA, "购买赚%s收益股", vmGoods.stock));
                            TextView textView = (TextView) contentView.findViewById(R.id.btn_text);
                            textView.setText(String.format(Locale.CHINA, "查看详情+%d金币", box.amount));
                            textView.setOnClickListener(clickListener);
                            contentView.findViewById(R.id.bg).setOnClickListener(clickListener);
                        }
                    })
                    .show(getHostActivity());
        }
    }

    private long countDownSeconds;
    private ImageView boxImage;
    private TextView boxText;
    private View boxContainer;
    /**
     * Gates the box click; it is false for as long as a countdown is running.
     */
    private boolean boxReady;

    /**
     * Zero marks the box ready and animates it with 1000 passed to ViewUtils.animate. Otherwise
     * intervalRange emits 0 through seconds-1, one value per second starting at once, and the
     * values are observed on the main thread because every callback touches views.
     */
    private void startCountDown(final long seconds) {
        if (seconds == 0) {
            boxReady = true;
            ViewUtils.animate(boxContainer, 1000);
        } else {
            boxReady = false;
            Observable.intervalRange(0, seconds, 0, 1,
                    TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Observer<Long>() {
                        @Override
                        public void onNext(Long value) {
                            onTick(value);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // The box is shown disabled as soon as the countdown subscribes,
                            // before the first tick arrives.
                            boxText.setEnabled(false);
                            boxImage.setImageResource(R.mipmap.box_disable);
                            countdownSubscription = d;
                            BrowserMaster.this.addDisposable(d);
                        }

                        public void onTick(Long value) {
                            // For seconds = 3 the ticks 0, 1 and 2 display 2, 1 and 0 seconds, and
                            // onComplete then enables the box.
                            countDownSeconds = seconds - value - 1;
                            boxText.setText(DateTimeUtils.formatDuration(countDownSeconds * 1000));
                            boxReady = false;
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            boxReady = true;
                            // Only the current countdown's disposable is removed; onComplete sets
                            // boxReady, the enabled look and the label together.
                            removeDisposable(countdownSubscription);
                            boxText.setEnabled(true);
                            boxImage.setImageResource(R.mipmap.box);
                            boxText.setText("开启宝箱");
                        }
                    }
            );
        }
    }

    /**
     * parseSetting fills vmSetting, and nothing is shown when it stays null. awaitingShareResult
     * is set only when the overlay is actually shown.
     */
    private void showBoxReward(final VmBox box) {
        box.parseSetting();
        if (box.vmSetting != null) {
            awaitingShareResult = true;
            Overlay.create(R.layout.overlay_box)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View contentView) {
                            ImageView close = (ImageView) contentView.findViewById(R.id.close);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                    // The overlay is dismissed only while it is still attached;
                                    // the click trail is closed on both paths.
                                    if (overlay.isDetached()) {
                                        CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                                    } else {
                                        overlay.dismiss();
                                        CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                                    }
                                }
                            });
                            TextView goldAcquired = (TextView) contentView.findViewById(R.id.acquire_amount);
                            goldAcquired.setText("+" + box.amount + "金币");
                            TextView tip = (TextView) contentView.findViewById(R.id.tip);
                            // extraMsg is rendered as HTML markup, not as plain text.
                            tip.setText(Html.fromHtml(box.vmSetting.extraMsg));
                            TextView share = (TextView) contentView.findViewById(R.id.share);
                            share.setText(box.vmSetting.btnMsg);
                            share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                    shareHelper.shareToMoments("boxshare_moment", "ne_daliymoment");
                                    EventLogger.logShareMoments("宝箱分享", "分享");
                                    overlay.dismiss();
                                    CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                                }
                            });
                        }
                    })
                    .setCancelable(false)
                    .show(getHostActivity());
        }
    }

    /**
     * Sets groupShareShown itself, so the group step is offered at most once per cycle even when
     * the overlay is reached directly.
     */
    private void showGroupShareOverlay(int goldAwarded) {
        groupShareShown = true;
        Overlay.create(R.layout.overlay_box_other)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView title = (TextView) contentView.findViewById(com.meltezo.player.R.id.text);
                        TextView share = (TextView) contentView.findViewById(R.id.share);
                        // A zero amount is left out of the title, so 0 gives no number, while 8
                        // gives the number 8 between the two text parts.
                        title.setText("您已成功赚取" + (goldAwarded == 0 ? "" : String.valueOf(goldAwarded)) + "金币");
                        share.setText("分享到微信群再赚金币");
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                shareHelper.shareToWeChat("boxshare_group", "ne_daliymoment");
                                EventLogger.logShareWeChat("宝箱分享", "分享");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    private void showWechatShareOverlay(int goldAwarded) {
        wechatShareShown = true;
        Overlay.create(R.layout.overlay_box_other)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView title = (TextView) contentView.findViewById(com.meltezo.player.R.id.text);
                        TextView share = (TextView) contentView.findViewById(R.id.share);
                        // Unlike the group overlay, a zero amount is printed here as 0.
                        title.setText("您已成功赚取" + goldAwarded + "金币");
                        share.setText("分享给微信好友再赚金币");
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                shareHelper.shareToWeChat("boxshare_wechat", "ne_daliymoment");
                                EventLogger.logShareWeChat("宝箱分享", "分享");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    private void showQqShareOverlay(int goldAwarded) {
        qqShareShown = true;
        Overlay.create(R.layout.overlay_box_other)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView title = (TextView) contentView.findViewById(com.meltezo.player.R.id.text);
                        TextView share = (TextView) contentView.findViewById(R.id.share);
                        title.setText("您已成功赚取" + goldAwarded + "金币");
                        share.setText("分享到QQ再赚金币");
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                shareHelper.shareToQq("boxshare_qq", "ne_daliymoment");
                                EventLogger.logShareQQ("宝箱分享", "分享");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Sends the credit type to the server and passes the credited result to the callback; a null
     * callback is skipped.
     */
    private void requestCredit(int type, final Callback<Integer> callback) {
        TaskService.getInstance()
                .getTreasureBoxCredit(type)
                .subscribe(new ResponseSubscriber<VmCreditExtra>(lifecycle) {
                    @Override
                    public void onSuccess(VmCreditExtra vmCreditExtra) {
                        onCredit(vmCreditExtra);
                    }

                    public void onCredit(VmCreditExtra vmCreditExtra) {
                        if (callback != null) {
                            callback.onResult(vmCreditExtra.result);
                        }
                    }
                });
    }

    private void showShareSuccess() {
        EventLogger.logPageElement("收徒赚钱页", "完成分享弹窗");
        Overlay.create(R.layout.overlay_box_success)
                .show(getHostActivity());
    }

    /**
     * Set to true by the box share overlays and to false by the bottom share buttons. A result
     * with request code 101 advances the credit chain only while it is true.
     */
    public boolean awaitingShareResult;

    /**
     * In the non-A/B chain, successive returns credit types 1, 2, 3 and 4. Type 4 shows success
     * and resets the three shown flags but not firstShareDone, so a fifth return credits type 2
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returning share unlocks the next channel: group, wechat, qq, then the final reward
        if (awaitingShareResult && requestCode == 101) {
            if (abTest) {
                // On the A/B path the credit type is the box's own channel, and the result is
                // shown in the opened-box overlay.
                requestCredit(box.channel, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer goldAwarded) {
                        showBoxOpenedOverlay(goldAwarded);
                    }
                });
            } else if (!firstShareDone) {
                requestCredit(1, new Callback<Integer>() {
                    @Override
                    public void onResult(final Integer goldAwarded) {
                        if (!groupShareShown) {
                            // The next step runs 300 ms after the credit arrives, on the main
                            // handler. shareNotified chooses between chaining the treasure overlay
                            // and showing the simple group overlay.
                            getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (shareNotified) {
                                        requestBoxShareWithAmount("boxshare_group", "ne_daliymoment", 5, goldAwarded);
                                    } else {
                                        showGroupShareOverlay(goldAwarded);
                                    }
                                }
                            }, 300);
                            groupShareShown = true;
                        }
                    }
                });
                // The step flags are set as soon as the request is sent rather than in the
                // callback, so a later return moves to the next step even if this credit request
                // has not finished or has failed.
                firstShareDone = true;
            } else if (!wechatShareShown) {
                requestCredit(2, new Callback<Integer>() {
                    @Override
                    public void onResult(final Integer goldAwarded) {
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (shareNotified) {
                                    requestBoxShareWithAmount("boxshare_wechat", "ne_daliymoment", 1, goldAwarded);
                                } else {
                                    showWechatShareOverlay(goldAwarded);
                                }
                            }
                        }, 300);
                    }
                });
                wechatShareShown = true;
            } else if (!qqShareShown) {
                requestCredit(3, new Callback<Integer>() {
                    @Override
                    public void onResult(final Integer goldAwarded) {
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (shareNotified) {
                                    requestBoxShareWithAmount("boxshare_qq", "ne_daliymoment", 3, goldAwarded);
                                } else {
                                    showQqShareOverlay(goldAwarded);
                                }
                            }
                        }, 300);
                    }
                });
                qqShareShown = true;
            } else {
                requestCredit(4, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer goldAwarded) {
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showShareSuccess();
                            }
                        }, 300);
                    }
                });
                // Clearing the three shown flags restarts the cycle at the wechat step, because
                // firstShareDone stays set.
                qqShareShown = false;
                wechatShareShown = false;
                groupShareShown = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The share bitmap is recycled only when the page is destroyed, because overlays may still
        // be showing it as their background.
        super.onDestroy();
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    private ShareActions shareHelper;

    /**
     * The configuration flag chooses between the legacy reward overlay, with shareNotified false,
     * and the treasure overlay for a moment share of box.amount, with shareNotified true. That
     * flag then decides how onActivityResult chains the later steps.
     */
    private void requestBoxShare(final String log, final String clickEvent) {
        ShareService.getInstance()
                .getShareConfig(log, clickEvent, Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<Share>(lifecycle) {
                    @Override
                    public void onSuccess(Share share) {
                        onShareReady(share);
                    }

                    public void onShareReady(Share share) {
                        BrowserMaster.this.share = share;
                        if (ConfigHolder.getConf().oldTreasureBoxShare) {
                            showBoxReward(box);
                            shareNotified = false;
                        } else {
                            showTreasureShareOverlay(share, 2, box.amount);
                            shareNotified = true;
                        }
                    }
                });
    }

    /**
     * On the A/B path no overlay is shown: the share image is rendered through dispatchShare and
     * sent at once through shareBitmapByType. Otherwise the treasure overlay is shown with the
     * given type and amount.
     */
    private void requestBoxShareWithAmount(final String log, final String clickEvent, final int shareType, final int amount) {
        ShareService.getInstance()
                .getShareConfig(log, clickEvent, Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<Share>(lifecycle) {
                    @Override
                    public void onSuccess(Share share) {
                        onShareReady(share);
                    }

                    public void onShareReady(Share share) {
                        if (abTest) {
                            Callback<Bitmap> callback = new Callback<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    shareBitmap = bitmap;
                                    shareBitmapByType(shareType, bitmap);
                                }
                            };
                            dispatchShare(share, callback);
                        } else {
                            BrowserMaster.this.share = share;
                            showTreasureShareOverlay(share, shareType, amount);
                            shareNotified = true;
                        }
                    }
                });
    }

    /**
     * Sets awaitingShareResult so the returning share advances the chain. The share button does
     * nothing while shareBitmap is null, which means it waits for the rendering callback.
     */
    private void showTreasureShareOverlay(final Share shareData, final int shareType, final int amount) {
        awaitingShareResult = true;
        Overlay.create(R.layout.overlay__treasure_box)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView title = (TextView) contentView.findViewById(android.support.v4.R.id.title);
                        TextView share = (TextView) contentView.findViewById(R.id.share);
                        final ImageView backgroundView = (ImageView) contentView.findViewById(R.id.background);

                        String content = "恭喜获得+" + amount + "金币";
                        // For an amount of 10 the title reads 恭喜获得+10金币; the first four characters
                        // get the gray7 color and the rest keep the default.
                        title.setText(SpanBuilder.create(content)
                                .setForegroundColor(color(R.color.gray7), 0, "恭喜获得".length())
                                .build());

                        Callback<Bitmap> callback = new Callback<Bitmap>() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                shareBitmap = bitmap;
                                backgroundView.setImageBitmap(bitmap);
                            }
                        };
                        // The rendered bitmap becomes both the overlay background and the image
                        // that the share button sends.
                        dispatchShare(shareData, callback);
                        // A share type outside 1, 2, 3 and 5 leaves the button with its layout's
                        // default text and icon.
                        switch (shareType) {
                            case 1:
                                share.setText("分享到微信好友可再赚金币");
                                share.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.box_share_wx, 0, 0, 0);
                                break;

                            case 5:
                                share.setText("分享到微信群可再赚金币");
                                share.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.box_share_group, 0, 0, 0);
                                break;
                            case 2:
                                share.setText("分享到朋友圈可再赚金币");
                                share.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.box_share_moment, 0, 0, 0);
                                break;
                            case 3:
                                share.setText("分享到QQ可再赚金币");
                                share.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.box_share_qq, 0, 0, 0);
                                break;
                        }
                        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                OverlayHelper.dismiss(overlay);
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        });
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BrowserMaster.class);
                                if (shareBitmap != null) {
                                    shareBitmapByType(shareType, shareBitmap);
                                    OverlayHelper.dismiss(overlay);
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, BrowserMaster.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Chooses the renderer by share.type, and each renderer receives the callback. An unmatched
     * type does nothing, so the callback never fires. A null type throws NullPointerException, as
     * any switch on a null String does.
     */
    private void dispatchShare(Share share, Callback<Bitmap> callback) {
        switch (share.type) {
            case "pnoappid":
                ShareHelper.shareFirstImageWithCallback(this, share, callback);
                break;
            case "mnoappid":
                ShareHelper.shareInviteWithCallback(this, share, callback);
                break;
            case "rnoappid":
                ShareHelper.shareAvatarPosterWithCallback(this, share, callback);
                break;
            case "tnoappid":
                ShareHelper.shareWithCallback(
                        this,
                        share, callback);
                break;
            case "idappid":
                ShareHelper.shareInviteCodeWithCallback(
                        this,
                        share, callback);
                break;
            case "incomenoappid":
                ShareHelper.shareWithCallbackBase(this, share, callback);
                break;
        }

    }

    private void shareBitmapByType(int shareType, Bitmap bitmap) {
        // The bitmap is saved to a file before the type is checked, so the file is written even
        // when the target app is missing or the type is unmatched.
        File file = ShareHelper.saveSharePicture(bitmap, 0);
        switch (shareType) {
            // Type 2 sends the image with empty text through shareImageWithText; types 5 and 1
            // both go through shareFileToMoment; type 3 uses the default file share. Each branch
            // checks that the matching app is installed and shows a toast otherwise.
            case 2:
                if (AppUtils.isWeChatInstalled()) {
                    ShareHelper.shareImageWithText(this, "", file);
                    EventLogger.logShareMoments("宝箱分享", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;

            case 5:
                if (AppUtils.isWeChatInstalled()) {
                    ShareHelper.shareFileToMoment(this, file);
                    EventLogger.logShareWeChat("宝箱分享", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case 1:
                if (AppUtils.isWeChatInstalled()) {
                    ShareHelper.shareFileToMoment(this, file);
                    EventLogger.logShareWeChat("宝箱分享", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case 3:
                if (AppUtils.isQqInstalled()) {
                    ShareHelper.shareFileDefault(this, file);
                    EventLogger.logShareQQ("宝箱分享", "分享");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
        }
    }
}
