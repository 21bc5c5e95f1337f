/*
 * Drives the wallet tab of the home screen. It shows balance, today's gold, total income, friend
 * count and stock figures, along with red-bag and gift badges, welfare entries and two grids of
 * task shortcuts. refresh and onShown start several independent server requests. When loadWallet
 * succeeds it stores the response in walletData, redBagList and giftList and shows any pending
 * red-bag dialogs; applyWalletData then rolls the numbers up from the values cached in preferences
 * and writes the new values back. The walletChanged and creditPending flags, set when a reward is
 * claimed or a dialog is queued, suppress the gain toasts for one apply.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.ad.TtGame;
import com.meltezo.xinwenzhuan.controller.user.PersonalCenter;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.Helpers;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.MessageHelper;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RedbagOverlays;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.remote.api.IncomeApi;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmConfActivity;
import com.meltezo.xinwenzhuan.remote.model.VmGiftCost;
import com.meltezo.xinwenzhuan.remote.model.VmGiftFind;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmStock;
import com.meltezo.xinwenzhuan.remote.model.VmTomorrowTotalIncome;
import com.meltezo.xinwenzhuan.remote.model.VmUnreadMessagesCount;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.remote.model.user.VmMallCashGuide;
import com.meltezo.xinwenzhuan.view.CreditWheelTextView;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.meltezo.xinwenzhuan.view.walletbanner.WalletNewBannerLayout;
import com.galriria.base.Action;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Wallet tab controller. It handles clicks on its own views and config updates; the config
 * listener is registered in initView and removed in onDestroy.
 */
@Instrumented
public class HomeWalletNew extends HomeReadTask implements View.OnClickListener, ConfigHolder.ConfigListener {

    private RelativeLayout welfareCenter;
    private RelativeLayout highTaskWrapper;
    private TextView mallText, mallBubble, totalIncomeText, masterTitle, masterDesc, messageIndicator;
    private TextView loadAgainView, welfareMoreText, inviteCodeView, scanView, completeInfoText;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout contentLayout;
    private CreditWheelTextView cashWheel, goldWheel, stockWheel, apprenticeWheel, incomeWheel;
    private View masterView, goldWrapper, stockWrapper, incomeWrapper, apprenticeWrapper, loginTipView;
    private ImageView avatarImage, masterImage, shareWxView, settingsButton, messageButton, topItemImage;
    private WalletNewBannerLayout bannerLayout;
    private RecyclerView welfareRecycler, taskRecycler, otherRecycler;
    /**
     * Latest wallet response. It is null until the first loadWallet success, which is why most
     * click handlers that read it check for null first.
     */
    private VmWallet walletData;
    private ShopDiscountHelper adController;

    private RelativeLayout redBagLayout, giftLayout;
    private TextView redBagNumText, giftNumText, nicknameText;
    /**
     * Both lists are taken from the latest wallet response. They decide the badge counts and what
     * a badge click does, and claimGift and showCreditKeyDialog remove entries from them in place.
     */
    private List<VmGiftFind.CreditKey> giftList;
    private List<VmRedbagFind.CreditKey> redBagList;


    /**
     * Backing lists for the three grid adapters. They are cleared and refilled in place, so each
     * adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    private List<VmWallet.VmBoonCenter> welfareItems = new ArrayList<>();
    private List<String> taskItems = new ArrayList<>();
    private List<String> otherItems = new ArrayList<>();

    /**
     * Set the first time the invite-code red bag is shown automatically. It lives as long as this
     * controller, so later wallet loads do not pop that dialog again.
     */
    private boolean autoShownRedBag;
    /**
     * Set when a reward was just confirmed or claimed. The next applyWalletData then rolls the
     * numbers without the gain toast and clears the flag.
     */
    private boolean walletChanged;
    /**
     * Set when a red-bag dialog is shown during a wallet load. Like walletChanged, it suppresses
     * the gain toast once and is cleared by applyWalletData.
     */
    private boolean creditPending;

    /**
     * unreadMsgCount and hasPraise come from loadUnreadCount and are passed to Messages.
     * cachedTodayGold and cachedBalance are the last applied wallet values, mirrored in
     * preferences, and serve as the start point of each roll animation.
     */
    int unreadMsgCount, cachedTodayGold, cachedBalance;
    boolean hasPraise;

    /**
     * Home is assigned directly on the new instance rather than through arguments. Tab switching,
     * the tab red dot, the tab animation and the popupShown check all go through it.
     */
    public static HomeWalletNew newInstance(Home home) {
        HomeWalletNew hwn = new HomeWalletNew();
        hwn.home = home;
        return hwn;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_new;
    }

    @Override
    public void initView() {
        super.initView();
        // The swipe-back gesture is switched off for this page.
        getSwipeBackLayout().setEnableGesture(false);

        refreshLayout = findView(R.id.home_my_wallet_swipe);
        contentLayout = findView(R.id.wallet_new_content);
        settingsButton = findView(R.id.home_my_wallet_settings);
        messageButton = findView(R.id.home_my_wallet_message);
        messageIndicator = findView(R.id.home_my_wallet_message_indicator);
        totalIncomeText = findView(R.id.total_income);
        topItemImage = findView(R.id.wallet_new_top_item);
        settingsButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        totalIncomeText.setOnClickListener(this);

        avatarImage = findView(R.id.avatar);
        nicknameText = findView(R.id.home_my_wallet_nickname);
        completeInfoText = findView(R.id.wallet_new_complete_info);
        loginTipView = findView(R.id.wallet_new_login_tip);
        completeInfoText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        loginTipView.setOnClickListener(this);

        redBagLayout = findView(R.id.home_my_wallet_redbag);
        giftLayout = findView(R.id.home_my_wallet_gift);
        giftNumText = findView(R.id.home_wallet_gift_num);
        redBagNumText = findView(R.id.home_wallet_redbag_num);
        redBagLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);


        cashWheel = findView(R.id.home_my_wallet_cash);
        mallBubble = findView(R.id.wallet_new_mall_bubble);
        mallText = findView(R.id.home_my_wallet_mall);
        goldWheel = findView(R.id.home_my_wallet_gold);
        stockWheel = findView(R.id.wallet_new_stock);
        apprenticeWheel = findView(R.id.wallet_new_apprentice);
        incomeWheel = findView(R.id.home_my_wallet_income);
        goldWrapper = findView(R.id.home_my_wallet_gold_wrapper);
        stockWrapper = findView(R.id.wallet_new_stock_wrapper);
        incomeWrapper = findView(R.id.home_my_wallet_income_wrapper);
        apprenticeWrapper = findView(R.id.wallet_new_apprentice_wrapper);
        mallText.setOnClickListener(this);
        mallBubble.setOnClickListener(this);
        cashWheel.setOnClickListener(this);
        goldWrapper.setOnClickListener(this);
        stockWrapper.setOnClickListener(this);
        incomeWrapper.setOnClickListener(this);
        apprenticeWrapper.setOnClickListener(this);

        masterView = findView(R.id.home_wallet_master);
        masterImage = findView(R.id.wallet_new_master_img);
        masterTitle = findView(R.id.wallet_new_master_title);
        masterDesc = findView(R.id.wallet_new_master_desc);
        shareWxView = findView(R.id.share_wx);
        scanView = findView(R.id.wallet_new_scan);
        inviteCodeView = findView(R.id.invite_code);
        masterView.setOnClickListener(this);
        inviteCodeView.setOnClickListener(this);
        shareWxView.setOnClickListener(this);
        scanView.setOnClickListener(this);

        bannerLayout = findView(R.id.home_wallet_banner);
        welfareCenter = findView(R.id.wallet_new_welfare_center);
        welfareRecycler = findView(R.id.wallet_new_welfare_recycler);
        welfareMoreText = findView(R.id.wallet_new_welfare_more);
        welfareMoreText.setOnClickListener(this);
        highTaskWrapper = findView(R.id.wallet_new_high_task_wrapper);
        taskRecycler = findView(R.id.wallet_new_task_recycler);
        otherRecycler = findView(R.id.wallet_new_other_recycler);
        loadAgainView = findView(R.id.tab_feed_load_again);

        // cached gold and balance
        cachedTodayGold = Pref.getInt(Helpers.PrefKeys.lastGoldKey(), 0);
        goldWheel.setText(String.valueOf(cachedTodayGold));
        cachedBalance = Pref.getInt(Helpers.PrefKeys.lastCashKey(), 0);
        cashWheel.setText(AmountFormatter.formatHundredths(cachedBalance));

        // master
        String s = ConfigHolder.getConf().walletMasterIconUrl;
        // An empty URL leaves the layout's own image. A URL ending in ".gif" is loaded as an
        // animated GIF; any other URL goes through the placeholder loader with the default invite
        // icon passed for both image arguments.
        if (StringUtil.isNotEmpty(s)) {
            if (s.endsWith(".gif")) {
                GlideLoader.with(this)
                        .asGif()
                        .load(s)
                        .into(masterImage);
            } else {
                ImageLoader.loadFragmentImageWithPlaceholder(this, s, masterImage, true, R.mipmap.wallet_new_invate_icon, R.mipmap.wallet_new_invate_icon);
            }
        }

        // promotion
        s = VmConfActivity.get().taskMaEnterText;
        // The config text is split on commas: the first part is the title and the second is the
        // description. For example, "A,B" sets both, "A" sets only the title, and any parts after
        // the second are ignored.
        if (StringUtil.isNotEmpty(s)) {
            String[] array = s.split(",");
            if (array.length >= 1)
                masterTitle.setText(array[0]);
            if (array.length >= 2)
                masterDesc.setText(array[1]);
        }

        // welfare
        welfareRecycler.withColumns(2).setAdapter(new RecyclerView.RecyclerAdapter(welfareItems, new RecyclerView.ViewHolderFactory() {
            // Welfare cells sit in a two-column grid. Each holder gets this controller so its
            // click can open pages and be routed through it.
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new WelfareItemHolder(parent, R.layout.wallet_new__welfare_item, HomeWalletNew.this);
            }
        }));

        // main recycler
        taskRecycler.withColumns(4).setAdapter(new RecyclerView.RecyclerAdapter(taskItems, new RecyclerView.ViewHolderFactory() {
            // The main and misc grids both use TaskItemHolder in four columns. They differ only in
            // their backing list.
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new TaskItemHolder(parent, R.layout.wallet_new__task_item, HomeWalletNew.this);
            }
        }));

        // misc recycler
        otherRecycler.withColumns(4).setAdapter(new RecyclerView.RecyclerAdapter(otherItems, new RecyclerView.ViewHolderFactory() {
            // The misc grid's items come from updateSecondaryTasks, which updateTabs calls just
            // below, once this adapter exists.
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new TaskItemHolder(parent, R.layout.wallet_new__task_item, HomeWalletNew.this);
            }
        }));

        // This runs after all three adapters are set, so updateSecondaryTasks finds a non-null
        // adapter to notify.
        updateTabs();

        // deferred setup: refresh listener, banners, top item
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The work is posted twice, first to the view's queue and then to a main-thread
                // Handler. As a result, the refresh colors and listener, the banner request and
                // the top item are set up only after the initial layout pass.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setColorSchemeResources(R.color.meltezo_color);
                        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Pull-to-refresh reuses refresh(). That reloads the wallet, the
                                // mall guide, the login tip and the top item, but not banners, the
                                // unread count or stock.
                                refresh();
                            }
                        });
                        loadBanners();
                        loadTopItem();
                    }
                });
            }
        });

        // This is paired with removeListener in onDestroy, so onConfChanged can fire at any time
        // while the controller is alive.
        ConfigHolder.addListener(this);

        // applyWalletData asks this helper whether to show a discount dialog for the current total
        // income.
        adController = new ShopDiscountHelper(getContext());
    }

    /**
     * With useShareBonusTab false, the friend-count cell is shown, the stock and high-task
     * sections are hidden, and the misc grid gets the task hall and relax entries. With it true,
     * the opposite applies and the misc grid starts with favorites only.
     */
    private void updateTabs() {
        if (!ConfigHolder.getConf().useShareBonusTab) {
            ViewUtils.show(apprenticeWrapper);
            ViewUtils.hide(stockWrapper, highTaskWrapper);
            updateSecondaryTasks(true);
        } else {
            ViewUtils.show(stockWrapper, highTaskWrapper);
            ViewUtils.hide(apprenticeWrapper);
            updateSecondaryTasks(false);
        }
    }

    /**
     * Each click is bracketed by CrashTrail enter and end calls; the one early return in the
     * red-bag case calls end itself. Many branches send anonymous users to the login guide instead
     * of acting, and most log a click event whichever path they took.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, HomeWalletNew.class);
        switch (v.getId()) {
            case R.id.wallet_new_scan:
                // 二维码
                ShareService.getInstance().getShareConfig("ma_erweima", "ne_maerweima", VmShareList.Share.buildCommonParams())
                        .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                getLoadingView().show();
                            }

                            @Override
                            public void onSuccess(VmShareList.Share share) {
                                showShareQr(share);
                            }

                            @Override
                            public void onApiError(ApiError apiError) {
                                super.onApiError(apiError);
                                getLoadingView().hide();
                            }

                            private void showShareQr(VmShareList.Share share) {
                                getLoadingView().hide();
                                JsBridgeData data = new JsBridgeData("getQrCodeUrl");
                                data.path = share.getShareUrl();
                                open(BrowserTXW.createWithData(UrlBuilder.of(ServerUrls.getFaceToFaceShareUrl())
                                        .appendCommonParams().getUrl(), data).setTitleVisible(false));
                            }
                        });
                break;
            case R.id.share_wx:
                // 微信
                if (AppUtils.isWeChatInstalled()) {
                    ShareService.getInstance().getShareConfig("ma_wechat", "ne_mawechat", VmShareList.Share.buildCommonParams())
                            .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                                @Override
                                public void onSuccess(VmShareList.Share share) {
                                    shareWithWechat(share);
                                }

                                private void shareWithWechat(VmShareList.Share share) {
                                    ShareHelper.dispatchSharePoster(HomeWalletNew.this, share);
                                }
                            });
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.invite_code:
                // 添加邀请码
                if (App.isAnonymous()) {
                    showNewUserDialog("请先领取最高18元新手红包\n再来领邀请码奖励吧");
                } else {
                    open(InviteCodeInput.newInstance()
                            .setResultListener(new ControllerState.ResultListener() {
                                @Override
                                public void onResult(ControllerState.ResultHolder result) {
                                    if (result.isSuccess()) {
                                        walletData.inviteCodeState = 1;
                                        home.setMeTabRedDotVisible(true);
                                    }
                                }
                            }));
                }
                EventLogger.logClick("我的钱包页", "输入邀请码");
                break;
            case R.id.total_income:
                // 明日总收入
                open(BrowserTXW.create(UrlBuilder.of(ServerUrls.getTomorrowIncomeUrl()).appendCommonParams().appendRegion().getUrl()));
                break;
            case R.id.avatar:
                // 头像
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    Pref.edit().putBoolean(Helpers.PrefKeys.bubbleClickKey(), true).apply();
                    ViewUtils.hide(completeInfoText);
                    open(PersonalCenter.newInstance(false));
                }
                EventLogger.logClick("我的钱包页", "头像");
                break;
            case R.id.wallet_new_complete_info:
                // Same as the avatar path, except that true is passed to
                // PersonalCenter.newInstance.
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    Pref.edit().putBoolean(Helpers.PrefKeys.bubbleClickKey(), true).apply();
                    ViewUtils.hide(completeInfoText);
                    open(PersonalCenter.newInstance(true));
                }
                break;
            case R.id.wallet_new_login_tip:
                // Only anonymous users get a response here; for logged-in users the click does
                // nothing.
                if (App.isAnonymous()) {
                    showLoginGuide();
                    EventLogger.logClick("我的钱包页", "登录注册");
                }
                break;
            case R.id.home_my_wallet_mall:
            case R.id.wallet_new_mall_bubble:
                // 兑换提现
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    open(BrowserRefreshable.create(String.format(Locale.CHINA, ServerUrls.getMallIndexUrl(),
                            App.ownerInfo().getUserId(), App.ownerInfo().getTicket(), RequestSigner.buildOwnerSign()) + "&version=3.5.5.5"));
                }
                EventLogger.logClick("我的钱包页", "兑换提现");
                break;
            case R.id.home_my_wallet_message:
                // 消息
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    open(Messages
                            .newInstance(unreadMsgCount > 0, true, hasPraise)
                            .setResultListener(new ControllerState.ResultListener() {
                                @Override
                                public void onResult(ControllerState.ResultHolder result) {
                                    loadUnreadCount();
                                }
                            }));
                }
                EventLogger.logClick("我的钱包页", "消息");
                break;
            case R.id.wallet_new_welfare_more:
                // 福利中心
                if (walletData != null)
                    open(WelfareCenter.newInstance(walletData.boonCenter));
                else
                    ToastUtils.showShort("无数据");
                break;
            case R.id.wallet_new_stock_wrapper:
                // 股份
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    open(BrowserTXW.create(UrlBuilder.of(ServerUrls.getAllPeopleStockUrl()).appendCommonParams().getUrl()));
                }
                EventLogger.logClick("我的钱包页", "股份");
                break;
            case R.id.wallet_new_apprentice_wrapper:
                // 好友数
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    open(BrowserMaster.newInstance());
                }
                EventLogger.logClick("我的钱包页", "好友数");
                break;
            case R.id.home_wallet_master:
                // 收徒赚钱
                open(BrowserMaster.newInstance());
                Pref.edit().putBoolean(Helpers.PrefKeys.apprenticeOpenKey(), true).apply();
                EventLogger.logClick("我的钱包页", "收徒赚钱");
                break;
            case R.id.home_my_wallet_gold_wrapper:
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    // 今日金币
                    if (walletData != null)
                        open(IncomeDetail.newInstance(0, walletData.todayGold, walletData.balance, walletData.totalIncome));
                }
                EventLogger.logClick("我的钱包页", "金币");
                break;
            case R.id.home_my_wallet_income_wrapper:
                // 总收入
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    if (walletData != null)
                        open(IncomeDetail.newInstance(1, walletData.todayGold, walletData.balance, walletData.totalIncome).initArguments());
                }
                EventLogger.logClick("我的钱包页", "总收入");
                break;
            case R.id.home_my_wallet_settings:
                // 设置
                open(Settings.newInstance());
                EventLogger.logClick("我的钱包页", "设置");
                break;
            case R.id.home_my_wallet_cash:
                // 现金余额
                if (App.isAnonymous()) {
                    showLoginGuide();
                } else {
                    if (walletData != null)
                        open(IncomeDetail.newInstance(1, walletData.todayGold, walletData.balance, walletData.totalIncome).initArguments());
                }
                EventLogger.logClick("我的钱包页", "现金余额");
                break;
            case R.id.home_my_wallet_redbag:     // 红包和奖励
                // With five or more pending bags, a single multi-bag overlay showing the count is
                // used. With fewer, the list overlay is shown, or the anonymous overlay when the
                // user is anonymous and the first bag is a master invite. Every confirm sets
                // walletChanged and reloads the wallet. An empty list just reapplies the current
                // wallet data, which hides the badge.
                if (ListUtil.isNotEmpty(redBagList)) {
                    int redBagCount = redBagList.size();
                    OverlayHelper.RedbagCallback actionCallback = new OverlayHelper.RedbagCallback() {
                        @Override
                        public void onConfirm() {
                            walletChanged = true;
                            loadWallet();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    // For example, 5 bags call showMultiRedbag with 5, while 3 bags go to one of
                    // the list overlays below.
                    if (redBagCount >= 5) {
                        RedbagOverlays.showMultiRedbag(this, redBagCount, actionCallback);
                    } else if (!ListUtil.isEmpty(redBagList)) {
                        if (App.isAnonymous() && redBagList.get(0).isMasterInvite()) {
                            RedbagOverlays.showAnonymousRedbag(this, redBagList, false, new ActionCallback() {
                                @Override
                                public void call() {
                                    walletChanged = true;
                                    loadWallet();
                                }
                            }, null, null);
                        } else {
                            RedbagOverlays.showRedbagList(this, redBagList, actionCallback);
                        }
                    } else {
                        CrashTrail.getInstance().onClickEventEnd(v, HomeWalletNew.class);
                        return;
                    }
                    EventLogger.logClick("我的钱包页", "红包领取");
                } else {
                    applyWalletData();
                }
                break;
            case R.id.home_my_wallet_gift:      //新用户礼包
                // Only the first gift is claimed per click; claimGift removes it from the list
                // after a successful claim. An empty list reapplies the wallet data instead.
                if (ListUtil.isNotEmpty(giftList)) {
                    VmGiftFind.CreditKey creditKey = giftList.get(0);
                    claimGift(creditKey);
                } else {
                    applyWalletData();
                }
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, HomeWalletNew.class);
    }

    @Override
    public void refresh() {
        loadWallet();
        loadMallCashGuide();
        refreshLoginTip();
        loadTopItem();                  //加载顶部条目
    }

    @Override
    public void onShown() {
        // refreshLayout being non-null shows that initView has run. Only then are the loads,
        // banner scrolling, stock and the page-view event triggered.
        super.onShown();
        if (refreshLayout != null) {
            refresh();
            loadUnreadCount();      //加载未读信息数目
            updateTaskList();
            if (home != null)
                home.playMeTabAnimation();

            // 轮播图
            if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
                // Auto-scroll resumes here only when banners are visible, and it is stopped in
                // onHidden.
                bannerLayout.startAutoScroll();
            }

            loadStock();
            EventLogger.logPageView("我的钱包页");
        }
    }

    /**
     * Anonymous users see the login tip and logged-in users with an id see the nickname; otherwise
     * both keep their visibility. The default circular avatar loads first while attached, and the
     * user's avatar URL, if present, replaces it. The nickname is truncated by StringUtil.truncate
     * with a limit of 8.
     */
    private void updateUserHeader() {
        if (App.isAnonymous()) {
            ViewUtils.show(loginTipView);
            ViewUtils.hide(nicknameText);
        } else if (StringUtil.isNotEmpty(App.userId())) {
            ViewUtils.show(nicknameText);
            ViewUtils.hide(loginTipView);
        }
        //加载默认头像
        if (isAdded() && !isDetached()) {
            GlideLoader.with(this).load(R.mipmap.wallet_new_default_avatar)
                        .apply(new RequestOptions().transform(new CircleTransform(360)))
                        .into(avatarImage);
        }
        if (StringUtil.isNotEmpty(App.ownerInfo().getDisplayName()))
            nicknameText.setText(StringUtil.truncate(App.ownerInfo().getDisplayName(), 8));
        if (StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl())) {
            ImageLoader.requestAvatarForFragment(this, App.ownerInfo().getAvatarUrl())
                    .apply(new RequestOptions().transform(new CircleTransform(360)))
                    .into(avatarImage);
        }
    }

    /**
     * This expects walletData to be set. For balance and gold it resets the wheel to the cached
     * value and rolls to the new one; a gain toast is added only when the gain is positive,
     * neither flag is set and home has no popup. For example, cached 500 and new 650 toasts 150
     * and rolls to 650, while a drop or an unchanged value gives no toast.
     */
    private void applyWalletData() {
        updateUserHeader();
        // 余额
        if (cachedBalance != walletData.balance) {
            cashWheel.setText(AmountFormatter.formatHundredths(cachedBalance));
            int amount = walletData.balance - cachedBalance;
            if (amount > 0 && !walletChanged && !creditPending && !home.popupShown) {
                // With nothing cached (0) and a new balance above 100, the wheel rolls with no
                // toast. For example, 0 to 250 just rolls, but 0 to 80 also shows the toast for
                // 80.
                if (cachedBalance == 0 && walletData.balance > 100) {
                    cashWheel.setTargetText((CharSequence) AmountFormatter.formatHundredths(walletData.balance)).startRoll(true);
                } else {
                    showAddCashToast(walletData.balance - cachedBalance);
                    cashWheel.setTargetText((CharSequence) AmountFormatter.formatHundredths(walletData.balance)).startRoll(true);
                }
            } else {
                cashWheel.setTargetText((CharSequence) AmountFormatter.formatHundredths(walletData.balance)).startRoll(true);
            }
        }

        // Gold follows the same path as balance without the zero special case. For example, cached
        // 20 and new 50 toasts +50-20=30 and rolls to 50.
        if (cachedTodayGold != walletData.todayGold) {
            goldWheel.setText(String.valueOf(cachedTodayGold));
            int amount = walletData.todayGold - cachedTodayGold;
            if (amount > 0 && !walletChanged && !creditPending && !home.popupShown) {
                showAddGoldToast(walletData.todayGold - cachedTodayGold);
                goldWheel.setTargetText((CharSequence) String.valueOf(walletData.todayGold)).startRoll(true);
            } else {
                goldWheel.setTargetText((CharSequence) String.valueOf(walletData.todayGold)).startRoll(true);
            }
        }

        // The flags are cleared after a single apply, so each suppression affects only the update
        // that follows the dialog or claim.
        creditPending = false;
        walletChanged = false;

        // The assignments inside the arguments update the cached fields and the stored preferences
        // together; the next apply compares against these.
        Pref.edit().putInt(Helpers.PrefKeys.lastGoldKey(), cachedTodayGold = walletData.todayGold).apply();
        Pref.edit().putInt(Helpers.PrefKeys.lastCashKey(), cachedBalance = walletData.balance).apply();

        incomeWheel.setText(AmountFormatter.formatHundredths(walletData.totalIncome));
        // While gold is being converted, the cash wheel's text is set to the calculating string
        // after the roll above has been started.
        if (walletData.isTimeInGoldToCredit) {
            cashWheel.setText(getString(R.string.home_wallet_data_calculate));
        }

        // With no friends yet, the scan entry shows the configured invite text and the share
        // button is hidden.
        if (walletData.isNoApprentice()) {
            scanView.setText(conf.firstInviteText);
            ViewUtils.hide(shareWxView);
        } else {
            scanView.setText("");
            ViewUtils.show(shareWxView);
        }

        apprenticeWheel.setText(String.valueOf(walletData.apprenticeTotal));

        //弹出红包和新用户礼包
        if (ListUtil.isNotEmpty(redBagList)) {
            redBagLayout.setVisibility(View.VISIBLE);
            redBagNumText.setText(String.valueOf(redBagList.size()));
            startShakeAnimation(redBagLayout);
        } else {
            redBagLayout.setVisibility(View.GONE);
        }

        if (ListUtil.isNotEmpty(giftList)) {
            giftLayout.setVisibility(View.VISIBLE);
            giftNumText.setText(String.valueOf(giftList.size()));
            startShakeAnimation(giftLayout);
        } else {
            giftLayout.setVisibility(View.GONE);
        }

        if (ListUtil.isNotEmpty(redBagList) || ListUtil.isNotEmpty(giftList)) {
            home.setMeTabRedDotVisible(true);
        } else {
            home.setMeTabRedDotVisible(false);
        }

        // 福利中心
        int size = ListUtil.size(walletData.boonCenter);
        if (size >= 2) {
            ViewUtils.show(welfareCenter);
            welfareItems.clear();
            for (int i = 0; i < (size >= 4 ? 4 : 2); i++) {
                VmWallet.VmBoonCenter b = walletData.boonCenter.get(i);
                welfareItems.add(b);
            }
            if (welfareRecycler != null && welfareRecycler.getAdapter() != null)
                welfareRecycler.getAdapter().notifyDataSetChanged();
        } else {
            ViewUtils.hide(welfareCenter);
        }

        //小米的气泡提现展示
        if (ChannelConstants.isXiaomi() && conf.miMallBubbleSwitch) {
            showMallBubble(5, "小米专享1元");
        }
        // 按总收入显示提示弹框
        adController.showDiscountDialog(getActivity(), walletData.totalIncome,this, ConfigHolder.getConf().showProList);
    }

    /**
     * The task hall is always first. The other entries appear only for logged-in users and only
     * when both the config flag and the channel permit them; the instant-play entry also needs API
     * level 23 or above. These labels double as the keys that TaskItemHolder matches on.
     */
    private void updateTaskList() {
        if (taskItems == null || taskRecycler == null)
            return;
        taskItems.clear();
        taskItems.add("任务大厅");

        if (!App.isAnonymous()) {
            if (conf.yiQiNiuVisable && App.getPureChannel().isGameEnabled()) {
                taskItems.add("游戏试玩");
            }
            if (conf.isShowAdShare && App.getPureChannel().isShareEnabled()) {
                taskItems.add("有奖分享");
            }
            if (conf.isShowAdEarn && App.getPureChannel().isEarnEnabled()) {
                taskItems.add("高额返利");
            }
            if (Build.VERSION.SDK_INT >= 23 && conf.tryPlayGame && App.getPureChannel().isPlayEnabled()) {
                taskItems.add("点开即玩");
            }
        }

        if (taskRecycler != null && taskRecycler.getAdapter() != null)
            taskRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * bonusTabReplaced is true when the share-bonus tab is off. In that case the list becomes task
     * hall, relax and favorites, otherwise favorites alone; the novel entry is appended in both
     * cases when hasNovelModel is set.
     */
    private void updateSecondaryTasks(boolean bonusTabReplaced) {
        if (otherItems == null || otherRecycler == null)
            return;
        otherItems.clear();
        if (bonusTabReplaced) {
            otherItems.add("任务大厅");
            otherItems.add("轻松一下");
            otherItems.add("我的收藏");
        } else
            otherItems.add("我的收藏");

        if (ConfigHolder.getConf().hasNovelModel) {         //有小说模块视图 显示小说tab
            otherItems.add("看小说");
        }
        if (otherRecycler != null && otherRecycler.getAdapter() != null)
            otherRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * The shown priority is kept in the view's tag. A new text replaces the current one only when
     * its priority is at least as high; for example, 2 cannot replace 5, but another 5 can. The
     * bubble is never hidden here.
     */
    public void showMallBubble(int priority, String text) {
        if (mallBubble != null) {
            Integer p = (Integer) mallBubble.getTag();
            if (p == null || priority >= p) {
                mallBubble.setTag(priority);
                mallBubble.setText(text);
                ViewUtils.show(mallBubble);
            }
        }
    }

    /**
     * API errors are ignored and the banner area keeps its state. Results are applied only while
     * attached: an empty list hides the banner, otherwise the banner gets the data and the refresh
     * layout.
     */
    private void loadBanners() {
        UserRemote.getInstance().listBanners()
                .subscribe(new ResponseSubscriber<List<VmWallet.VmBannerConf>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmWallet.VmBannerConf> s) {
                        applyBanners(s);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {

                    }

                    private void applyBanners(List<VmWallet.VmBannerConf> banners) {
                        if (!isDetached() && isAdded()) {
                            if (ListUtil.isNotEmpty(banners)) {
                                bannerLayout.setVisibility(View.VISIBLE);
                                bannerLayout.setData(HomeWalletNew.this, banners, refreshLayout);
                            } else {
                                bannerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * inviteCodeState 1 hides the invite-code entry, and any other value shows it. Nothing changes
     * before the first wallet load.
     */
    private void updateInviteCodeVisibility() {
        if (walletData == null || inviteCodeView == null) {
            return;
        }
        int visibility = walletData.inviteCodeState == 1 ? View.GONE : View.VISIBLE;
        inviteCodeView.setVisibility(visibility);
    }

    /**
     * Errors are ignored. On success the stock value is shown through formatThousandths, as long
     * as both the response and the wheel exist.
     */
    private void loadStock() {
        TaskService.getInstance().getStock()
                .subscribe(new ResponseSubscriber<VmStock>(lifecycle) {
                    @Override
                    public void onSuccess(VmStock stock) {
                        applyStock(stock);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {

                    }

                    private void applyStock(VmStock stock) {
                        if (stock != null && stockWheel != null) {
                            stockWheel.setText(AmountFormatter.formatThousandths(stock.stock));
                        }
                    }
                });
    }

    /**
     * Stops the banner auto-scroll started in onShown.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        if (bannerLayout != null) {
            bannerLayout.stopAutoScroll();
        }
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * Once the bubble-clicked preference is set, the hint stays hidden without a request.
     * Otherwise the server's boolean decides visibility on each refresh.
     */
    private void refreshLoginTip() {
        if (Pref.getBoolean(Helpers.PrefKeys.bubbleClickKey(), false)) {
            ViewUtils.hide(completeInfoText);
            return;
        }
        UserRemote.getInstance().showBubble()
                .subscribe(new ResponseSubscriber<Boolean>(lifecycle) {
                    @Override
                    public void onSuccess(Boolean b) {
                        applyLoginTip(b);
                    }

                    private void applyLoginTip(Boolean onOff) {
                        completeInfoText.setVisibility(onOff ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Skipped when the list is null or holds more than 30 bags. Type 14 subtype 1 bags each get a
     * dialog. First-invite bags qualify only when the user has no invite code: the first one is
     * shown once per controller, and meeting another once that has happened ends the loop. Each
     * dialog sets creditPending, so the applyWalletData that follows skips the gain toast.
     */
    public void handleRedBags() {
        if (redBagList == null || ListUtil.size(redBagList) > 30) {
            return;
        }
        for (final VmRedbagFind.CreditKey credit : redBagList) {
            if (credit.type == 14 && credit.subType == 1) {
                creditPending = true;
                RedbagOverlays.showRedbag(this, credit, new OverlayHelper.RedbagCallback() {
                    @Override
                    public void onConfirm() {
                        walletChanged = true;
                        loadWallet();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (credit.isFirstInviteType() && StringUtil.isEmpty(App.ownerInfo().getInviteCode())) {
                if (!autoShownRedBag) {
                    autoShownRedBag = true;
                    creditPending = true;
                    RedbagOverlays.showInviteCodeRedbag(this, credit, new OverlayHelper.RedbagCallback() {
                        @Override
                        public void onConfirm() {
                            walletChanged = true;
                            loadWallet();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    break;
                }
            }
        }
    }

    /**
     * onStart shows the spinner. On API error the content is hidden and the load-again view
     * appears, and its click reloads both wallet and banners. Dialogs, confirms and gift claims
     * all call back here, so each reward leads to a fresh wallet load.
     */
    private void loadWallet() {
        RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber<VmWallet>(lifecycle) {
            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(VmWallet data) {
                applyWallet(data);
            }

            @Override
            public void onApiError(ApiError error) {
                super.onApiError(error);
                refreshLayout.setRefreshing(false);
                loadAgainView.setVisibility(View.VISIBLE);
                loadAgainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, HomeWalletNew.class);
                        loadWallet();
                        loadBanners();
                        CrashTrail.getInstance().onClickEventEnd(v, HomeWalletNew.class);
                    }
                });
                contentLayout.setVisibility(View.GONE);
            }

            private void applyWallet(VmWallet wallet) {
                // The order matters: walletData must be set before applyWalletData reads it. The
                // two dialog steps and handleRedBags run first so that creditPending is already
                // set when the numbers are applied.
                contentLayout.setVisibility(View.VISIBLE);
                loadAgainView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                walletData = wallet;
                redBagList = wallet.redBagList;
                giftList = wallet.giftList;
                //弹出落地页推送引导页
                showLowActivePush(wallet);
                // about credit key
                showCreditKeyDialog(wallet);

                handleRedBags();

                applyWalletData();

                updateInviteCodeVisibility();
            }
        });
    }

    /**
     * An image overlay is shown when the push carries an image; the jump URL, the ME tab and the
     * push id go along with it.
     */
    private void showLowActivePush(VmWallet wallet) {
        if (wallet.lowActivePush != null && StringUtil.isNotEmpty(wallet.lowActivePush.image)
                && StringUtil.isNotEmpty(wallet.lowActivePush.image)) {
            MessageHelper.showImageOverlay(this, wallet.lowActivePush.image, wallet.lowActivePush.jumpUrl, MainTab.ME, wallet.lowActivePush.id);
        }
    }

    /**
     * Errors are ignored. Non-empty guide content goes to the mall bubble at priority 2, so it
     * will not replace a priority-5 text.
     */
    private void loadMallCashGuide() {
        IncomeApi.getInstance().getMallCashGuide()
                .subscribe(new ResponseSubscriber<VmMallCashGuide>(lifecycle) {
                    @Override
                    public void onSuccess(VmMallCashGuide s) {
                        applyGuide(s);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {

                    }

                    private void applyGuide(VmMallCashGuide s) {
                        if (StringUtil.isNotEmpty(s.content)) {
                            showMallBubble(2, s.content);
                        }
                    }
                });
    }

    /**
     * Shows at most one dialog per call: the first type 5 bag with a listed subtype whose key is
     * not yet in this user's stored set. The key is recorded before the user acts, so the same bag
     * never pops again. Cancelling removes the bag from the list, which is the same object as
     * redBagList, and calls this again to show the next eligible one. The preference key is the
     * user id followed by "creditKeys".
     */
    private void showCreditKeyDialog(VmWallet wallet) {
        if (wallet.redBagList == null || ListUtil.size(wallet.redBagList) > 20) {
            return;
        }
        // about credit key
        Set<String> creditKeys =  Pref.getStringSet(App.userId() + "creditKeys");
        for (final VmRedbagFind.CreditKey credit : wallet.redBagList) {
            if (credit.type == 5 &&
                    (credit.subType == 18
                            || credit.subType == 19
                            || credit.subType == 1
                            || credit.subType == 50
                            || credit.subType == 51
                    )) {
                if (creditKeys.contains(credit.creditKey)) {
                    continue;
                }
                creditPending = true;
                RedbagOverlays.showRedbag(this, credit, new OverlayHelper.RedbagCallback() {
                    @Override
                    public void onConfirm() {
                        walletChanged = true;
                        loadWallet();
                    }

                    @Override
                    public void onCancel() {
                        wallet.redBagList.remove(credit);
                        showCreditKeyDialog(wallet);
                    }
                });
                creditKeys.add(credit.creditKey);
                Pref.edit().putStringSet(App.userId() + "creditKeys", creditKeys).apply();
                break;
            }
        }
    }

    /**
     * A single-button dialog whose button logs the click and opens the login guide; the given text
     * is the dialog body.
     */
    private void showNewUserDialog(String string) {
        OverlayHelper.showOneButtonWithTitle(this, "温馨提示", string, "去登录领新手红包",
                new Action() {
                    @Override
                    public void onAction() {
                        EventLogger.logClick("匿名登录注册弹窗页", "登录注册");
                        open(Guide1.newInstance(true));
                    }
                });
    }

    /**
     * Any result from the login guide, whether success or not, triggers refresh and an
     * unread-count reload.
     */
    private void showLoginGuide() {
        open(Guide1.newInstance(true)
            .setResultListener(new ControllerState.ResultListener() {
                @Override
                public void onResult(ControllerState.ResultHolder result) {
                    refresh();
                    loadUnreadCount();
                }
            }));
    }

    //新用户限制
    private boolean checkNewUserLimit() {
        //注册时间
        DateTimeUtils time = new DateTimeUtils(App.ownerInfo().getCreateTime());
        // Returns true and shows a long toast when the account's create time falls on today;
        // callers then skip their action. TaskItemHolder uses this for the share, rebate and
        // game-trial entries.
        boolean mTimeFlag = time.isToday();
        if (mTimeFlag) {        //是当日注册用户
            ToastUtils.showLong("该功能针对新用户登录第一天暂不开放，请明天再来参与吧");
            return true;
        }
        return false;
    }


    /**
     * The signature is made from the credit key at the current time. The first attempt passes
     * retry count 0.
     */
    private void claimGift(VmGiftFind.CreditKey credit) {
        String signature = RequestSigner.signNow(credit.creditKey);
        claimGiftCost(signature, credit, 0);
    }

    /**
     * The first failed result re-signs with a time taken from the response, (s + m) / 1000 with
     * integer division, so a sum of 1500 gives 1, and retries once with count 1. A second failure,
     * or any API error, shows the failure toast. Success shows the reward overlay, removes the
     * gift, sets walletChanged and reloads the wallet.
     */
    private void claimGiftCost(String signature, final VmGiftFind.CreditKey credit, final int retryCount) {
        RewardApi.getInstance().loadGiftCost(signature, credit.isGoldType())
            .subscribe(new ResponseSubscriber<VmGiftCost>(lifecycle) {
                @Override
                public void onSuccess(VmGiftCost s) {
                    handleCost(s);
                }

                @Override
                public void onApiError(ApiError error) {
                    ToastUtils.showShort(getString(R.string.home_wallet_red_tips));
                }

                private void handleCost(VmGiftCost cost) {
                    if (!cost.isSuccess()) {
                        if (retryCount == 0) { //重试一次
                            long ts = (cost.s + cost.m) / 1000L;
                            String signature = RequestSigner.signStringAtTime(ts, credit.creditKey);
                            claimGiftCost(signature, credit, 1);
                        } else {
                            ToastUtils.showShort(getString(R.string.home_wallet_red_tips));
                        }
                    } else {
                        OverlayHelper.showRewardOverlay(getHostActivity(), cost.result, true, null);
                        if (giftList.contains(credit)) giftList.remove(credit);
                        walletChanged = true;
                        loadWallet();
                    }
                }
            });
    }

    /**
     * Errors are ignored. The indicator shows when the count is above zero or there is praise; the
     * stored values are reused by the message click.
     */
    private void loadUnreadCount() {
        MessageApi.getInstance().loadUnreadCount()
            .subscribe(new ResponseSubscriber<VmUnreadMessagesCount>(lifecycle) {
                @Override
                public void onSuccess(VmUnreadMessagesCount c) {
                    applyUnreadCount(c);
                }

                @Override
                public void onApiError(ApiError error) {
                }

                private void applyUnreadCount(VmUnreadMessagesCount unreadMessagesCount) {
                    unreadMsgCount = unreadMessagesCount.unreadMsgCount;
                    hasPraise = unreadMessagesCount.hasPraise;
                    if (unreadMsgCount <= 0 && !hasPraise) {
                        messageIndicator.setVisibility(View.GONE);
                    } else {
                        messageIndicator.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * When config supplies a top item with a jump URL, its image replaces the tomorrow-income
     * text; a click tries UrlRouter first and falls back to the in-app browser with common
     * parameters. Otherwise tomorrow's income is requested: the limited or unlimited fixed gold,
     * chosen by App.isRestrict, plus apprentice and sign income. For example, 100 + 20 + 30 shows
     * the text with 150, and a total of 0 or less hides it.
     */
    private void loadTopItem() {
        if (conf != null && conf.walletTopItem != null && StringUtil.isNotEmpty(conf.walletTopItem.jumpUrl)) {       //自定义入口
            ViewUtils.hide(totalIncomeText);
            ViewUtils.show(topItemImage);
            ImageLoader.loadFragmentImageWithPlaceholder(this, conf.walletTopItem.iconUrl,
                    topItemImage, true, R.mipmap.wallet_top_white_bg, R.mipmap.wallet_top_white_bg);
            topItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, HomeWalletNew.class);
                    if (!UrlRouter.handleUrl(HomeWalletNew.this, conf.walletTopItem.jumpUrl, true)) {
                        open(BrowserTXW.create(UrlBuilder.of(conf.walletTopItem.jumpUrl).appendCommonParams().getUrl()));
                    }
                    CrashTrail.getInstance().onClickEventEnd(v, HomeWalletNew.class);
                }
            });
        } else {        //默认入口
            ViewUtils.hide(topItemImage);
            UserRemote.getInstance().getTomorrowIncome()
                    .subscribe(new ResponseSubscriber<VmTomorrowTotalIncome>(lifecycle) {
                        @Override
                        public void onSuccess(VmTomorrowTotalIncome s) {
                            applyTomorrowIncome(s);
                        }

                        private void applyTomorrowIncome(VmTomorrowTotalIncome bean) {
                            if (bean != null) {
                                int total = App.isRestrict() ? bean.limitFixedGold : bean.unLimitFixedGold;
                                total += bean.apprenticeIncome + bean.signIncome;
                                if (total > 0) {
                                    totalIncomeText.setText("明日+" + total + "金币");
                                    ViewUtils.show(totalIncomeText);
                                } else {
                                    ViewUtils.hide(totalIncomeText);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The last 7 characters, the unit plus the caption line, are set to size 12. For example, gold
     * 30 builds a 10-character string and the span covers indices 3 to 10.
     */
    private void showAddGoldToast(int gold) {
        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.__toast_gold_add, null);
        TextView textView = (TextView) toastView.findViewById(com.meltezo.player.R.id.text);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.toast_add_gold_icon, 0, 0);
        String str = "+" + gold + "金币\n新增收入";
        textView.setText(SpanBuilder.create(str).setAbsoluteSize(12, str.length() - 7, str.length()).build());
        ToastUtils.showView(toastView);
    }

    /**
     * Same as the gold toast, but the unit is one character, so the span covers the last 6. The
     * cash amount goes through formatHundredths.
     */
    private void showAddCashToast(int cash) {
        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.__toast_gold_add, null);
        TextView textView = (TextView) toastView.findViewById(com.meltezo.player.R.id.text);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.toast_add_cash_icon, 0, 0);
        String str = "+" + AmountFormatter.formatHundredths(cash) + "元\n新增收入";
        textView.setText(SpanBuilder.create(str).setAbsoluteSize(12, str.length() - 6, str.length()).build());
        ToastUtils.showView(toastView);
    }

    /**
     * Swings the view horizontally for 2500 ms, with the frequency and amplitude described below.
     */
    public static void startShakeAnimation(View view) {
        WalletSwingAnimation shakeAnimation = new WalletSwingAnimation(9, 10);//这里的数字主要是调节动画频率，可以调节出不同的动画效果。
        shakeAnimation.setDuration(2500);
        view.startAnimation(shakeAnimation);
    }

    /**
     * The offset is sin(t * PI * frequency) * amplitude, truncated to int pixels. With frequency 9
     * and amplitude 10, t = 1/18 gives the peak of 10. At t = 1, sin(9 * PI) is 0, so the view
     * ends back at its start position.
     */
    static class WalletSwingAnimation extends Animation {
        private int frequency = 5;
        private int amplitude = 5;

        public WalletSwingAnimation(int frequency, int amplitude) {
            this.frequency = frequency;
            this.amplitude = amplitude;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int offset = (int) (Math.sin(interpolatedTime * Math.PI * frequency) * amplitude);
            t.getMatrix().setTranslate(offset, 0);
        }
    }

    /**
     * Binds a welfare entry's icon with a CircleTransform of 4, its title and its description. A
     * click routes the jump URL through UrlRouter first, falls back to the in-app browser, and
     * logs the entry title.
     */
    static class WelfareItemHolder extends RecyclerView.RecyclerViewHolder {
        private ImageView imageView;
        private TextView titleText, descText;
        private HomeWalletNew owner;

        public WelfareItemHolder(ViewGroup parent, int layoutRes, HomeWalletNew controller) {
            super(parent, layoutRes);
            owner = controller;
        }

        @Override
        public void findViews() {
            imageView = findView(com.meltezo.player.R.id.image);
            titleText = findView(android.support.v4.R.id.title);
            descText = findView(R.id.desc);
        }

        @Override
        public void bind(int position) {
            VmWallet.VmBoonCenter d = getItem(position);
            ImageLoader.loadFragmentImageWithTransform(owner, d.icon, imageView, new CircleTransform(4));
            titleText.setText(d.title);
            descText.setText(d.desc);
        }

        @Override
        public void onItemClick(int position, int resId) {
            if (owner != null) {
                VmWallet.VmBoonCenter d = getItem(position);
                if (!UrlRouter.handleUrl(owner, d.jumpUrl, true)) {
                    owner.open(BrowserTXW.create(UrlBuilder.of(d.jumpUrl).appendCommonParams().getUrl()));
                }
                EventLogger.clickBuilder("我的钱包页", "福利中心").putString("title", d.title).report();
            }
        }
    }

    /**
     * The label string is both the displayed text and the key that selects the icon and the click
     * action, so labels must match the ones added in updateTaskList and updateSecondaryTasks
     * exactly.
     */
    static class TaskItemHolder extends RecyclerView.RecyclerViewHolder {
        private TextView itemText;
        private HomeWalletNew owner;

        public TaskItemHolder(ViewGroup parent, int layoutRes, HomeWalletNew controller) {
            super(parent, layoutRes);
            owner = controller;
        }

        @Override
        public void findViews() {
            itemText = findView(R.id.item);
        }

        @Override
        public void bind(int position) {
            String text = getItem(position);
            itemText.setText(text);
            // Each known label picks its own top drawable.
            switch (text) {
                case "任务大厅":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_task, 0, 0);
                    break;
                case "有奖分享":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_share, 0, 0);
                    break;
                case "高额返利":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_earn, 0, 0);
                    break;
                case "游戏试玩":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_paly_game, 0, 0);
                    break;
                case "点开即玩":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_tt_game, 0, 0);
                    break;
                case "轻松一下":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_play, 0, 0);
                    break;
                case "我的收藏":
                    itemText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wallet_new_favorite, 0, 0);
                    break;
            }
        }

        @Override
        public void onItemClick(int position, int resId) {
            if (owner != null) {
                String text = getItem(position);
                // The task hall switches the home tab. Share, rebate and game trial are gated by
                // the new-user check, while instant play, relax and favorites open directly; some
                // logged event names differ from the labels.
                switch (text) {
                    case "任务大厅":
                        if (owner.home != null) {
                            owner.home.switchTab(MainTab.TASK);
                        }
                        EventLogger.logClick("我的钱包页", "任务大厅");
                        break;
                    case "有奖分享":
                        if (!owner.checkNewUserLimit()) {
                            owner.open(BrowserTXW.create(UrlBuilder.of(ServerUrls.getShareIncomeUrl())
                                    .appendCommonParams().appendUKey().appendMobile().getUrl()).setTitleVisible(false));
                            EventLogger.logClick("我的钱包页", "有奖分享");
                        }
                        break;
                    case "高额返利":
                        if (!owner.checkNewUserLimit()) {
                            owner.open(BrowserTXW.create(UrlBuilder.of(ServerUrls.getNewUserTaskUrl())
                                    .appendCommonParams().appendUKey().appendMobile().getUrl()).setTitleVisible(false));
                            EventLogger.logClick("我的钱包页", "高额返利");
                        }
                        break;
                    case "游戏试玩":
                        if (!owner.checkNewUserLimit()) {
                            owner.open(BrowserPlay.create(UrlBuilder.of(ConfigHolder.getConf().yiQiNiuJumpUrl)
                                    .appendCommonParams().appendImei().getUrl())
                            );
                            EventLogger.logClick("我的钱包页", "试玩任务");
                        }
                        break;
                    case "点开即玩":
                        owner.open(TtGame.newInstance());
                        EventLogger.logClick("我的钱包页", "点开即玩");
                        break;
                    case "轻松一下":
                        owner.open(BrowserGame.newInstance(UrlBuilder.of(ServerUrls.getFlappyBirdUrl()).appendCommonParams().getUrl()));
                        EventLogger.logClick("我的钱包页", "放松一下");

                        break;
                    case "我的收藏":
                        owner.open(Favorites.newInstance());
                        EventLogger.logClick("我的钱包页", "我的收藏");

                        break;
                }
            }
        }
    }

    /**
     * Unregisters the config listener added in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConfigHolder.removeListener(this);
    }

    @Override
    public void onConfChanged(VmConf conf) {
        this.conf = conf;
        try {
            updateTabs();
            updateTaskList();
        } catch (Exception e) {
        }
    }
}
