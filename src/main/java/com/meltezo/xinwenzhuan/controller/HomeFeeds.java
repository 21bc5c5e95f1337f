/*
 * Runs the home news screen: a tab strip and pager of channel feeds, a search bar with a gift
 * badge, a punch-the-clock reward button and floating red-bag entries. After the view is laid out,
 * initFeeds loads channels, from the stored copy or the server, and rebuildTabs builds the pages
 * whenever a channel list is present; it runs again when channels reload or are edited. Ad info
 * comes from AdConfigManager into refreshAdInfo, which sets the reward badges, fills the ad cache
 * and starts a red-bag countdown. When that countdown finishes, read state is reset and ad info is
 * requested again, so the cycle repeats. Server replies arrive through ResponseSubscriber
 * callbacks bound to the fragment lifecycle, and EventBus string events let other screens open
 * search or jump to a channel.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AdInfoCache;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PunchClockOverlays;
import com.meltezo.xinwenzhuan.helper.RedbagOverlays;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.MiniVideoCache;
import com.meltezo.xinwenzhuan.model.ReadNewsManager;
import com.meltezo.xinwenzhuan.overlay.DigTreasureController;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs2;
import com.meltezo.xinwenzhuan.remote.api.ChannelApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmAwakenCheckResult;
import com.meltezo.xinwenzhuan.remote.model.VmChannels;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmPunchTheClock;
import com.meltezo.xinwenzhuan.remote.model.VmPunchTheClockAdd;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmReadSearch;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.meltezo.xinwenzhuan.remote.model.VmResultBoolean;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.meltezo.xinwenzhuan.service.NotificationNewsService;
import com.meltezo.xinwenzhuan.utils.UserAgentHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页新闻流
 */

@Instrumented
public class HomeFeeds extends HomeReadTask implements TabLayout.OnTabSelectedListener, View.OnClickListener, AdConfigManager.AdConfigListener {
    /**
     * Static, so every instance shares these. initView rewrites both from the hot-article config
     * before any tabs exist, and createFragment compares positions against them. With hot articles
     * on, tab 1 is the hot list and tab 2 is video. With them off, hotTabIndex is -1 and tab 1
     * becomes video.
     */
    public static int hotTabIndex = 1;
    public static int videoTabIndex = 2;
    //数据
    private VmAdInfo adInfo;
    private VmReadNews readNews;
    private VmReadSearch readSearch;
    private List<VmChannels.Channel> channelList;
    private ReadNewsManager.ReadNewsListener readTimesListener;
    private FeedsPagerAdapter pagerAdapter;
    private VmPunchTheClock punchTheClock;
    private DigTreasureController creditAdOverlay;
    /**
     * isAnonymousUser keeps the anonymity seen at the last onShown, so a login or logout between
     * showings can be detected. isFirstResume stops the very first onShown from treating the
     * initial value as a change.
     */
    private boolean isAnonymousUser, isFirstResume = true;
    /**
     * Set by the anonymous red-bag award callback, which already reloads channels. onShown
     * consumes it so it can skip its own reload.
     */
    private boolean redbagAwarded;
    /**
     * tabCount is the adapter's page count and the length of tabFragments. currentTab indexes both
     * of them and channelList.
     */
    private int tabCount, currentTab;
    /**
     * Together these let the red-bag countdown be resumed later from the local clock alone. The
     * derivation is traced in refreshAdInfo.
     */
    private long updateDeadline, serverTimeOffset;
    /**
     * Channel typeIds in tab order, rebuilt with the tabs, so selectChannelByType can map a typeId
     * to a pager position.
     */
    private List<String> tabTypeIds = new ArrayList<>();
    /**
     * typeId of the tab to keep selected across rebuildTabs. It is captured just before the
     * channel editor opens.
     */
    private String currentTypeId = "";
    /**
     * Cleared by selectTab, so the next reselect of the first tab only scrolls and does not show
     * the reward tip.
     */
    private boolean tabReselectEnabled = true;
    public String refreshHint;
    /**
     * Written by loadWallet: true when home2 showed a red-bag dialog or an anonymous master-invite
     * credit is queued for award.
     */
    public boolean hasRedbag;

    //View
    private RelativeLayout searchBarLayout, searchGiftContainer, recommendTipView;
    private TextView searchHitView, searchGiftCountView, rcmdRedbagCountView;
    private ImageView searchGiftBg;
    //推荐流截留提醒
    private TextView recommendTipTitle, recommendTipTime, recommendTipHelp;
    private View recommendTipClose;
    //TabLayout
    private TabLayout tabLayout;
    private ViewPager feedPager;
    private ViewStub alarmGuideStub, recommendTipStub;
    private CountDownTimer redbagCountDown, punchCountDown;
    private Timer readSearchTimer;
    private TabSearch searchDialog;
    /**
     * Page cache indexed by tab position. The adapter fills slots lazily and rebuildTabs replaces
     * the whole array.
     */
    private BaseFragment[] tabFragments;
    //打卡
    private View punchTheClockView;
    private TextView punchGoldView, punchCountDownView;
    private ImageView punchGoldImg;
    ImageView redbagView;

    /**
     * One formatter reused for the punch countdown text on every tick.
     */
    private DateTimeUtils timeFormatter = new DateTimeUtils();
    //上层引用
    private Home home2;

    /**
     * The Home reference drives the me-tab red dot and animation, the guides and the red-bag
     * dialog. Every use checks it for null and skips the call when it is absent.
     */
    public static HomeFeeds newInstance(Home home) {
        HomeFeeds f = new HomeFeeds();
        
        f.home2 = home;
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_feed;
    }

    @Override
    public void initView() {
        super.initView();
        getSwipeBackLayout().setEnableGesture(false);
        isAnonymousUser = App.isAnonymous();
        // Must run before rebuildTabs, because createFragment picks page types from these static
        // indexes.
        if (ConfigHolder.getConf().isHotArticleEnabled()) {
            hotTabIndex = 1;
            videoTabIndex = 2;
        } else {
            hotTabIndex = -1;
            videoTabIndex = 1;
        }
        tabLayout = findView(R.id.home_feed_tab);
        searchBarLayout = findView(R.id.home_feed_bar_search);
        punchTheClockView = findView(R.id.home_feed_punch_the_clock);
        punchGoldView = findView(R.id.home_feed_punch_the_clock_gold);
        punchCountDownView = findView(R.id.home_feed_punch_the_clock_count_down);
        punchGoldImg = findView(R.id.home_feed_punch_the_clock_gold_img);
        searchHitView = findView(R.id.home_feed_bar_search_hit);
        searchGiftContainer = findView(R.id.tab_search_gift_container);
        searchGiftCountView = findView(R.id.tab_search_gift_count);
        searchGiftBg = findView(R.id.tab_search_gift_bg);
        feedPager = findView(R.id.home_feed_pager);
        final ImageView categoriesEdit = findView(R.id.home_feed_categories_edit);
        alarmGuideStub = findView(R.id.view_stub_alarm_guide);
        recommendTipStub = findView(R.id.view_stub_recommend_tip);
        redbagView = findView(R.id.redbag);
        redbagView.setOnClickListener(this);
        searchBarLayout.setOnClickListener(this);
        categoriesEdit.setOnClickListener(this);
        String title;
        // A notification may launch the host with a serialized news item under
        // "notification_news". It is parsed with Gson as NewsKH and opened directly in the detail
        // screen.
        if (StringUtil.isNotEmpty(title = getHostActivity().getIntent().getStringExtra("notification_news"))) {
            open(NewsDetail2.newInstance(GsonUtils.getGson().fromJson(title, VmNews.NewsKH.class), false, "", "", "notification"));
            EventLogger.logClick("通知栏", "滚动新闻");
        }
        // Pairs with the unregister in onDestroy. Both subscriber methods receive events on the
        // main thread.
        EventBus.getDefault().register(this);
        UserAgentHolder.getUserAgent();
        // Posting defers feed setup until after the current layout pass. The guard drops it if the
        // fragment was detached or removed in the meantime, because initFeeds touches views and
        // the child fragment manager.
        categoriesEdit.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || !isAdded()) {
                    return;
                }
                initFeeds();
            }
        });
    }

    private void initFeeds() {
        // hasBind is set by the server path in loadChannels, so a stored copy carrying it is used
        // without a request. Otherwise channels are fetched, and that request rebuilds the tabs
        // itself on both success and error.
        VmChannels vmChannels = VmChannels.loadChannels();
        if (vmChannels.hasBind) {
            channelList = VmChannels.addDefaultChannels(vmChannels.getEnabledChannels());
        } else {
            loadChannels();
        }
        // If ad info is already present, tabs are built now. Otherwise releaseAdHolders builds them
        // when the listener fires.
        if (AdConfigManager.hasAdInfo()) {
            refreshAdInfo();
            rebuildTabs();
        }
        // Registered after the optional early build so later ad-info changes reach this fragment.
        // It is removed in onDestroy.
        AdConfigManager.addListener(HomeFeeds.this);
        loadPunchClock();
        checkWakeupRedbag();
        // ResponseSubscriber hands an Object to onSuccess(Object), which casts it and forwards to
        // the typed overload; the same pattern is used throughout. Whether this first wallet
        // request succeeds or fails, loadWallet then issues another one that does the actual
        // handling.
        RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmWallet) o);
            }

            public void onSuccess(VmWallet vmWallet) {
                loadWallet();
            }

            @Override
            public void onApiError(ApiError apiError) {
                loadWallet();
            }
        });
        EventLogger.logUse("is_push", ScreenLockHelper.isScreenLockActive() ? 1 : 0);
        // The notification service is skipped when its running flag is already set. The
        // lock-screen service starts only while screen lock is active.
        if (!NotificationNewsService.running) {
            NotificationNewsService.start(getHostActivity());
        }
        if (ScreenLockHelper.isScreenLockActive()) {
            LockScreenRemoteService.start(getHostActivity());
        }
    }

    private void loadPunchClock() {
        // In restricted mode the punch button stays hidden and no request is made.
        if (App.isRestrict()) {
            ViewUtils.hide(punchTheClockView);
        } else {
            RewardApi.getInstance().loadPunchTheClock().subscribe(new ResponseSubscriber(lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    onSuccess((VmPunchTheClock) o);
                }

                public void onSuccess(VmPunchTheClock vmPunchTheClock) {
                    // The reply can arrive after the fragment has left the screen, when its views
                    // should no longer be touched.
                    if (isDetached() || isRemoving() || !isAdded()) {
                        return;
                    }
                    punchTheClock = vmPunchTheClock;
                    refreshPunchClockView();
                }

                // Failures leave the previous punch state on screen.
                @Override
                public void onApiError(ApiError apiError) {
                }
            });
        }
    }

    private void refreshPunchClockView() {
        // Nothing is done until punch data has arrived and the views have been bound.
        if (punchTheClock == null || punchGoldView == null) {
            return;
        }
        ViewUtils.show(punchTheClockView);
        punchTheClockView.setOnClickListener(HomeFeeds.this);
        // startPunchCountDown only creates a timer when none exists, so the old one is cancelled
        // first to let the new countDown take effect.
        cancelPunchCountDown();
        // When isPunchTheLock is set, the button counts down and a click only shows a tip.
        // Otherwise it shows "领取" and the addGold amount to collect.
        if (punchTheClock.isPunchTheLock) {
            punchGoldImg.setImageResource(R.mipmap.punch_the_clock_update);
            punchGoldView.setText("");
            startPunchCountDown(punchTheClock.countDown);
        } else {
            punchCountDownView.setText("领取");
            punchGoldImg.setImageResource(R.mipmap.punch_the_clock_gold);
            punchGoldView.setText(String.valueOf(punchTheClock.addGold));
        }
    }

    private void startPunchCountDown(int countDown) {
        if (punchCountDown == null) {
            // countDown is in seconds: 90 becomes a 90000 ms timer ticking every second, shown
            // with the "mm:ss" pattern. On finish the timer is cleared and the punch state
            // reloaded, which starts a new countdown if the server still reports one.
            punchCountDown = new CountDownTimer(countDown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (punchCountDownView != null) {
                        punchCountDownView.setText(timeFormatter.setMillis(millisUntilFinished).format("mm:ss"));
                    }
                }

                @Override
                public void onFinish() {
                    cancelPunchCountDown();
                    loadPunchClock();
                }
            }.start();
        }
    }

    /**
     * Logged with type 1 for a reward request. onClick uses type 2 when it only shows the tip.
     */
    private void retryPunchReward() {
        requestPunchAddGold();
        EventLogger.clickBuilder("新闻赚钱页", "金币打卡").putInt("type", 1).report();
    }

    private void requestPunchAddGold() {
        RewardApi.getInstance().addPunchTheClockGold().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmPunchTheClockAdd) o);
            }

            public void onSuccess(VmPunchTheClockAdd data) {
                // The dialog is chosen by priority: a valid ad credit response first, then a read
                // task, then a browse task (shown with the read-dialog style), then a plain gold
                // dialog. readTask is the inherited field the read dialogs work with.
                // creditAdOverlay is kept so onShown, onHidden and onDestroy can resume, pause and
                // close its animation.
                if(data.adCreditResponse != null && data.adCreditResponse.isValid()){
                    creditAdOverlay = new DigTreasureController(HomeFeeds.this,data.adCreditResponse,"0");
                    PunchClockOverlays.showPunchClockTaoDialog(HomeFeeds.this,data.addGold,creditAdOverlay);
                } else if (data.adReadTask != null) {//阅读任务
                    readTask = data.adReadTask;
                    PunchClockOverlays.showPunchClockReadDialog(HomeFeeds.this, data.addGold, readTask);
                } else if (data.adBrowseTask != null) {
                    readTask = data.adBrowseTask;
                    //浏览任务，走阅读弹框样式
                    PunchClockOverlays.showPunchClockReadDialog(HomeFeeds.this, data.addGold, readTask);
                } else {
                    //走普通打卡
                    PunchClockOverlays.showPunchClockGoldDialog(HomeFeeds.this, data.addGold);
                }
                // Reloading after the reward switches the button into its countdown state.
                loadPunchClock();
            }
        });
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, HomeFeeds.class);
        switch (v.getId()) {
            case R.id.home_feed_bar_search:
                // Search opens only once ad info exists, because TabSearch is built from it.
                // searchDialog is cleared when the dialog returns, so loadReadSearch stops
                // forwarding updates to it.
                if (adInfo != null) {
                    searchDialog = (TabSearch) TabSearch.newInstance(this, adInfo, readSearch).setResultListener(new ControllerState.ResultListener() {
                        @Override
                        public void onResult(ControllerState.ResultHolder result) {
                            searchDialog = null;
                        }
                    });
                    open(searchDialog);
                }
                // Mock ad info triggers a fresh ad-config request on this click.
                if (adInfo != null && adInfo.isMock) {
                    AdConfigManager.requestAdInfo();
                }
                EventLogger.logClick("新闻赚钱页", "搜索框");
                break;
            case R.id.home_feed_punch_the_clock:
                // Clicks are ignored until the first punch-state response arrives.
                if (punchTheClock == null) {
                    break;
                }
                if (punchTheClock.isPunchTheLock) {
                    PunchClockOverlays.showPunchClockGoldTip(HomeFeeds.this);
                    EventLogger.clickBuilder("新闻赚钱页", "金币打卡").putInt("type", 2).report();
                    break;
                }
                // Before the reward is granted, the server is asked whether a read task is
                // unfinished. If one is, the read-news overlay is shown instead. On an API error
                // the reward request still goes ahead.
                UserRemote.getInstance().hasUnfinishedReadTask().subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object o) {
                        onSuccess((VmResultBoolean) o);
                    }

                    public void onSuccess(VmResultBoolean data) {
                        if (data.result) {
                            //弹阅读任务奖励
                            OverlayDialogs.showReadNews(HomeFeeds.this, 0, true);
                        } else {
                            retryPunchReward();
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        //如果接口失败，这里就走补偿逻辑
                        retryPunchReward();
                    }
                });
                break;
            case R.id.home_feed_recomend_tip_close:
                if (recommendTipView != null) {
                    recommendTipView.setVisibility(View.GONE);
                }
                break;
            case R.id.home_feed_recomend_tip_help:
                open(Browser.newInstance("https://www.news-reward.example/help/nolimit_read_reward.html"));
                break;
            case R.id.home_feed_categories_edit:
                // Captures the current tab's typeId so the same channel stays selected after
                // editing rebuilds the tabs. The bound check covers an empty or shorter list.
                if (currentTab < ListUtil.size(channelList)) {
                    currentTypeId = channelList.get(currentTab).typeId;
                }
                open(ChannelsEdit.newInstanceFrom(currentTypeId).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder resultHolder) {
                        if (resultHolder.isSuccess()) {
                            // The list is refilled in place, keeping the same object that
                            // rebuildTabs and createFragment read. A non-empty sourceTag is posted
                            // as a StringEvent, and onEvent turns it into a jump to that channel.
                            channelList.clear();
                            ChannelsEdit.ChannelSaveBundle bundle = (ChannelsEdit.ChannelSaveBundle) resultHolder.getData();
                            channelList.addAll(bundle.channels);
                            rebuildTabs();
                            if (StringUtil.isNotEmpty(bundle.sourceTag)) {
                                EventHelper.postStringEvent(bundle.sourceTag);
                            }
                        }
                    }
                }));
                break;
            case R.id.redbag:
                // The floating red bag is visible only to anonymous users; see onShown.
                OverlayHelper.showRedBagAnonymous(this);
                EventLogger.logClick("新闻赚钱页", "注册悬浮红包");
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, HomeFeeds.class);

    }

    @Override
    public void onShown() {
        super.onShown();
        // There are three cases. Right after an anonymous red-bag award, only the flag is
        // resynced, since awardRedbag already reloaded channels. If anonymity changed since the
        // last showing and this is not the first, channels, wallet and punch state are reloaded.
        // Otherwise nothing is reloaded.
        if (redbagAwarded) {
            redbagAwarded = false;
            isAnonymousUser = App.isAnonymous();
        } else if (isAnonymousUser != App.isAnonymous() && !isFirstResume) {
            isAnonymousUser = App.isAnonymous();
            loadChannels();
            loadWallet();
            loadPunchClock();
        }
        isFirstResume = false;
        if (home2 != null) {
            home2.playMeTabAnimation();
        }
        EventLogger.logPageView("新闻赚钱页");
        if (App.isAnonymous()) {
            redbagView.setVisibility(View.VISIBLE);
            ViewUtils.animateIn(redbagView);
        } else {
            redbagView.setVisibility(View.GONE);
        }
        if (creditAdOverlay != null) {
            creditAdOverlay.resumeDigAnimation();
        }
        // The current page is told it is shown; onHidden sends it the matching hidden call.
        TabBase tab = getCurrentTabBase();
        if (tab != null) {
            tab.onPageShown();
        }
        // The notification guide is shown once per pending flag; resetNotification clears it.
        if (App.getVmReadTimes().isNotificationShown()) {
            OverlayDialogs2.showNotificationGuide(HomeFeeds.this);
            App.getVmReadTimes().resetNotification();
        }
        if (home2 != null) {
            home2.showNewUserGuide();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (creditAdOverlay != null) {
            creditAdOverlay.pauseDigAnimation();
        }
        TabBase tab = getCurrentTabBase();
        if (tab != null) {
            tab.onPageHidden();
        }
    }

    /**
     * Stops the red-bag timer. resumeRedbagCountDown restarts it from the stored deadline.
     */
    public void pauseRedbagCountDown() {
        cancelRedbagCountDown();
    }

    public void resumeRedbagCountDown() {
        if (channelList == null || updateDeadline == 0) {
            return;
        }
        // Remaining time equals updateTime minus the local time elapsed since refreshAdInfo. With
        // updateTime 600000 and 200000 ms passed, millis is 400000. At 1000 ms or less the period
        // counts as over: read state is reset and ad info re-requested instead of starting a
        // near-empty timer.
        long millis = updateDeadline - System.currentTimeMillis() + serverTimeOffset;
        if (millis > 1000) {
            //开始倒计时
            startRedbagCountDown(millis);
        } else {
            //重置阅读状态，重新拉取数据
            resetReadState();
            AdConfigManager.requestAdInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same resume logic as resumeRedbagCountDown, run on every start, while onStop cancels the
        // timer. A deadline of 0 means no ad info has been applied yet, so nothing starts.
        if (channelList == null || updateDeadline == 0) {
            return;
        }
        long millis = updateDeadline - System.currentTimeMillis() + serverTimeOffset;
        if (millis > 1000) {
            //开始倒计时
            startRedbagCountDown(millis);
        } else {
            //重置阅读状态，重新拉取数据
            resetReadState();
            AdConfigManager.requestAdInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRedbagCountDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdConfigManager.removeListener(this);
        EventBus.getDefault().unregister(this);
        // Releases the punch timer and the read-news listener. In restricted mode it also cancels
        // the search timer, resets hasShowTip so the exhausted tip can appear again, and releases
        // readSearch.
        cancelPunchCountDown();
        ReadNewsManager.getInstance().removeListener(readTimesListener);
        if (App.isRestrict()) {
            cancelReadSearchTimer();
            VmReadNews.hasShowTip = false;
            if (readSearch != null) {
                readSearch.release();
            }
        }
        if (creditAdOverlay != null) {
            creditAdOverlay.closeAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {
        switch (event) {
            case "open_search":
                if (searchBarLayout != null) {
                    searchBarLayout.performClick();
                }
                break;
            case "SHOW_ONE_HOUR_LATER_TOAST":
                // The toast shows only when no red-bag uses remain.
                if (adInfo.leftTimes <= 0) {
                    ToastUtils.showShort("1小时后，再来领取红包");
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventHelper.StringEvent event) {
        //切换到事件指定的频道
        selectChannelByType(event.getText());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // currentTab is updated here so getCurrentTabBase and the categories button refer to the
        // newly selected page.
        feedPager.setCurrentItem(currentTab = tab.getPosition());
        if (recommendTipView != null && recommendTipView.isShown()) {
            recommendTipView.setVisibility(View.GONE);
        }
        if (ListUtil.size(channelList) >= currentTab - 1) {
            EventLogger.logNewsObtain(channelList.get(currentTab).name, "切换");
        }
        // Bolds the selected tab's label through its custom view; onTabUnselected restores the
        // normal face.
        updateTabTypeface(tab, true);
        TabBase tabBase = getCurrentTabBase();
        if (tabBase != null) {
            tabBase.onUserVisible();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabTypeface(tab, false);
        TabBase tabBase = getCurrentTabBase();
        if (tabBase != null) {
            tabBase.onUserHidden();
        }
    }

    /**
     * Tabs without a custom view keep their default typeface.
     */
    private void updateTabTypeface(TabLayout.Tab tab, boolean bold) {
        View tabView = tab.getCustomView();
        if(tabView != null){
            TextView tabText = tabView.findViewById(R.id.tab_text);
            tabText.setTypeface(bold?Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Only the first tab reacts, and it scrolls to top. Unless the reselect came right after
        // selectTab, it then shows a tip: the read-reward tip in restricted mode when the
        // teach-text switch is on, or the recommend tip otherwise.
        switch (tab.getPosition()) {
            case 0:
                if (tabFragments[0] != null) {
                    ((TabFeed) tabFragments[0]).scrollToTop();
                    if (!tabReselectEnabled) {
                        tabReselectEnabled = true;
                        break;
                    }
                    if (App.isRestrict()) {
                        if (ConfigHolder.getConf().teachTextSwitch()) {
                            showReadRewardTip();
                        }
                    } else {
                        showRecommendTip();
                    }
                    EventLogger.logClick("新闻赚钱页", "推荐奖励提示");
                }
                break;
        }
    }

    public void showRecommendTip() {
        // Shown only while the first tab's badge is visible. The ViewStub is inflated once and its
        // views cached; later calls only make it visible again, because a stub cannot be inflated
        // twice.
        if (rcmdRedbagCountView == null || !rcmdRedbagCountView.isShown()) {
            return;
        }
        if (recommendTipView == null) {
            recommendTipView = (RelativeLayout) recommendTipStub.inflate();
            recommendTipClose = recommendTipView.findViewById(R.id.home_feed_recomend_tip_close);
            recommendTipTitle = recommendTipView.findViewById(R.id.home_feed_recomend_tip_title);
            recommendTipTime = recommendTipView.findViewById(R.id.home_feed_recomend_tip_time);
            recommendTipHelp = recommendTipView.findViewById(R.id.home_feed_recomend_tip_help);
            recommendTipClose.setOnClickListener(this);
            recommendTipHelp.setOnClickListener(this);
        } else {
            recommendTipView.setVisibility(View.VISIBLE);
        }
        // The gold figure is goldRateMultiple times 10, so a multiple of 5 shows "最高50金币".
        recommendTipTitle.setText("阅读任意新闻" + "可获得最高" + (ConfigHolder.getConf().goldRateMultiple * 10) + "金币，阅读带有红包标示的新闻可获得最高100金币");
    }

    public void showReadRewardTip() {
        if (readNews == null || rcmdRedbagCountView == null || !rcmdRedbagCountView.isShown()) {
            return;
        }
        if (recommendTipView == null) {
            recommendTipView = (RelativeLayout) recommendTipStub.inflate();
            recommendTipClose = recommendTipView.findViewById(R.id.home_feed_recomend_tip_close);
            recommendTipTitle = recommendTipView.findViewById(R.id.home_feed_recomend_tip_title);
            recommendTipTime = recommendTipView.findViewById(R.id.home_feed_recomend_tip_time);
            recommendTipHelp = recommendTipView.findViewById(R.id.home_feed_recomend_tip_help);
            recommendTipClose.setOnClickListener(this);
            recommendTipHelp.setOnClickListener(this);
        } else {
            recommendTipView.setVisibility(View.VISIBLE);
        }
        // When exhausted, the text gives the remaining rewards and the time row is shown, which
        // readTimesListener keeps updating. Otherwise the time row is hidden.
        if (readNews.availExhausted) {
            recommendTipTitle.setText("淘金号鼓励真实阅读，连续过快阅读可能导致奖励暂停，在提示时间后继续阅读，可领取本日剩余" + readNews.getRemainTimes() + "次奖励");
            recommendTipTime.setVisibility(View.VISIBLE);
        } else {
            recommendTipTitle.setText("淘金号新福利，任意新闻认真阅读全文即可获得最高" + (ConfigHolder.getConf().goldRateMultiple * 10) + "金币奖励，本日剩余奖励" + readNews.getRemainTimes() + "次");
            recommendTipTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null rather than throwing in three cases: tabs are not built, the page is not a
     * TabBase, or currentTab is past the array end. The catch absorbs the out-of-range index.
     */
    public TabBase getCurrentTabBase() {
        TabBase base = null;
        try {
            base = tabFragments != null && tabFragments[currentTab] instanceof TabBase ? (TabBase) tabFragments[currentTab] : null;
        } catch (Exception e) {
        }
        return base;
    }

    /**
     * Needs channelList, and rebuilds the adapter, tabs and page cache from it. currentPosition is
     * the last channel whose typeId equals currentTypeId, defaulting to 0, so a reload or edit
     * keeps the user on the same channel while it still exists.
     */
    private synchronized void rebuildTabs() {
        if (channelList == null) {
            return;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (tabFragments != null) {
            tabFragments = null;
        }
        // tabCount must be set before the adapter is attached, because getCount reads it.
        tabCount = channelList.size();
        tabFragments = new BaseFragment[tabCount];
        tabLayout.removeAllTabs();
        tabTypeIds.clear();
        int currentPosition = 0;
        for (int i = 0; i < channelList.size(); i++) {
            if (currentTypeId.equals(channelList.get(i).typeId)) {
                currentPosition = i;
            }
        }
        currentTab = currentPosition;
        // From API 17 the pages live in the child fragment manager; older versions use the parent
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pagerAdapter = new FeedsPagerAdapter(getChildFragmentManager());
        } else {
            pagerAdapter = new FeedsPagerAdapter(getFragmentManager());
        }
        feedPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs from the adapter. Each tab then gets a custom view
        // with its channel name, and its typeId is recorded. The loop stops at the smaller of the
        // two counts.
        tabLayout.setupWithViewPager(feedPager);
        tabLayout.addOnTabSelectedListener(HomeFeeds.this);
        for (int i = 0; i < tabCount && i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = createTabView(i, tab.isSelected());
                tab.setCustomView(view);
                TextView tabText = view.findViewById(R.id.tab_text);
                tabText.setText(channelList.get(i).name);
                tabTypeIds.add(channelList.get(i).typeId);
            }
        }
        feedPager.setCurrentItem(currentPosition);
    }

    /**
     * Unknown typeIds are ignored. Moving the pager selects the matching tab, which runs
     * onTabSelected.
     */
    public void selectChannelByType(String type) {
        if (tabTypeIds.contains(type)) {
            feedPager.setCurrentItem(currentTab = tabTypeIds.indexOf(type));
        }
    }

    @Override
    protected void onRootViewCreated(View child) {
        // The background becomes transparent only when the root has none, so a background set in
        // the layout is kept.
        if (child != null) {
            if (child.getBackground() == null) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Lets the current page handle a completed reward, then logs a refresh with the page id and
     * the last visible position.
     */
    public void refreshCurrentTab() {
        TabBase tab = getCurrentTabBase();
        if (tab != null) {
            tab.onRewardCompleted();
            EventLogger.clickBuilder("新闻赚钱页", "刷新").putString("category", tab.pageId).putInt("pull_num", tab.findLastVisiblePosition()).report();
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Ad-dependent state is refreshed on every call, but tabs are built only if none exist yet, so
     * an ad update does not recreate the pages.
     */
    @Override
    public void releaseAdHolders() {
        refreshAdInfo();
        if (pagerAdapter == null) {
            rebuildTabs();
        }
    }

    public void refreshAdInfo() {
        adInfo = AdConfigManager.getAdInfo();
        // Region-restricted ad info switches the search badge to the read-search reward flow.
        // Otherwise the red-bag and search-gift badges are driven by the ad info.
        if (!adInfo.isRegionRestricted()) {
            updateRedbagView();
            updateSearchGiftView();
        } else {
            loadReadSearch();
        }
        if (ReadNewsManager.getInstance().isRewardAllowed()) {
            subscribeReadTimes();
        }
        // updateDeadline is updateTime + serverTime, so serverTimeOffset simplifies to now -
        // serverTime, the local clock's lead over the server. Later, deadline - now + offset gives
        // updateTime minus the local time elapsed. startRedbagCountDown does nothing if a timer is
        // already running.
        updateDeadline = adInfo.updateTime + adInfo.serverTime;
        serverTimeOffset = adInfo.updateTime - (updateDeadline - System.currentTimeMillis());
        startRedbagCountDown(adInfo.updateTime);
        //添加广告配置
        AdInfoCache.setFirstAd(adInfo.findAdById(adInfo.newsDetailAdId));
        AdInfoCache.setSecondAd(adInfo.findAdById(adInfo.newsDetailAdId2));
        AdInfoCache.setThirdAd(adInfo.findAdById(adInfo.newsDetailBottomAdId));
        AdInfoCache.setPrimaryAd(adInfo.findAdById(adInfo.vedioPageAdId1));
        AdInfoCache.setBackupAd(adInfo.findAdById(adInfo.vedioPageAdId2));
        AdInfoCache.setFallbackAd(adInfo.defaultAd);
    }

    //阅读部分数据请求

    public int getLeftReadTimes() {
        // -1 means read data has not arrived yet, which is distinct from 0 remaining.
        return readNews != null ? readNews.getRemainTimes() : -1;
    }

    public void updateReadNews(VmReadNews vmReadNews) {
        // Skipped when not restricted and the ad red-bag badge is on, because that mode shows
        // red-bag counts instead of read rewards.
        if (vmReadNews == null || !App.isRestrict() && conf.isShowAdRedBag) {
            return;
        }
        readNews = vmReadNews;
        if (vmReadNews.availExhausted) {
            // hasShowTip is static, so the exhausted tip appears at most once until onDestroy
            // resets it in restricted mode.
            if (!VmReadNews.hasShowTip) {
                VmReadNews.hasShowTip = true;
                showReadRewardTip();
            }
            // While rewards are exhausted, the manager ticks the recovery countdown into the tip's
            // time row. Through getCallback it also hands back fresh data, which re-enters
            // updateReadNews and hides the tip.
            readTimesListener = new ReadNewsManager.ReadNewsListener() {

                @Override
                public void onCountDownTick(long millis) {
                    if (recommendTipTime == null || !recommendTipTime.isShown()) {
                        return;
                    }
                    recommendTipTime.setText(Html.fromHtml("阅读奖励恢复<br/><font color='#FF5645'>" +
                            DateTimeUtils.formatDuration(millis) + "</font>"));
                }

                @Override
                public Callback<VmReadNews> getCallback() {
                    return new Callback<VmReadNews>() {
                        @Override
                        public void onResult(VmReadNews news) {
                            updateReadNews(news);
                            if (recommendTipView != null) {
                                recommendTipView.setVisibility(View.GONE);
                            }
                        }
                    };
                }
            };
            ReadNewsManager.getInstance().addListener(readTimesListener);
        }
        updateRewardCountView(vmReadNews.getRemainTimes(), vmReadNews.availExhausted);
    }

    //搜索阅读奖励
    public void updateReadSearch(VmReadSearch vmReadSearch) {
        if (vmReadSearch == null) {
            return;
        }
        readSearch = vmReadSearch;
        // The search reward is marked shown either way. An active countdown also schedules a
        // reload for when it runs out.
        if (vmReadSearch.isCountDownActive()) {
            vmReadSearch.markShown();
            startReadSearchTimer();
        } else {
            vmReadSearch.markShown();
        }
        updateSearchGiftState(vmReadSearch.totalTimesLeft, vmReadSearch.availExhausted, vmReadSearch.visable);
    }

    private void startReadSearchTimer() {
        // Only one timer exists at a time. The task fires once, after timeCountDown ms on the
        // Timer's own thread, and reloads search reward data while the container view is bound.
        cancelReadSearchTimer();
        readSearchTimer = new Timer();
        readSearchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (searchGiftContainer != null) {
                    loadReadSearch();
                }
            }
        }, readSearch.timeCountDown);
    }

    public void selectTab(final int index) {
        // The flag is set before the guard, so it changes even when no selection happens. The
        // selection is posted to the root view so it runs after pending layout, and out-of-range
        // indexes are ignored.
        tabReselectEnabled = false;
        if (feedPager == null || tabLayout == null || getRootView() == null) {
            return;
        }
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getTabCount() > index) {
                    TabLayout.Tab tab = tabLayout.getTabAt(index);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        });
    }

    private View createTabView(int index, boolean isSelected) {
        // Only the first tab uses the recommend layout with the badge, and its reference is kept
        // for later updates. The initial badge comes from ad info in ad red-bag mode, or from read
        // data otherwise.
        if (index == 0) {
            View view = ViewUtils.inflate(R.layout.__tab_view_rcmd, tabLayout);
            rcmdRedbagCountView = view.findViewById(R.id.tab_rcmd_redbag_count);
            if(isSelected){
                view.setSelected(true);
            }
            if (adInfo != null) {
                if (!adInfo.isRegionRestricted() && conf.isShowAdRedBag) {
                    updateRedbagView();
                } else if (readNews != null) {
                    updateRewardCountView(readNews.getRemainTimes(), readNews.availExhausted);
                }
            }
            return view;
        }
        return ViewUtils.inflate(R.layout.__tab_normal, tabLayout);
    }

    private void startRedbagCountDown(long millisTick) {
        // No timer starts for missing or mock ad info, and none while one is already running. On
        // each tick, when not restricted and no red-bag uses remain, the badge switches to its
        // refreshing state. On finish the field is cleared so the next refreshAdInfo can start a
        // new timer, read state is reset and ad info re-requested.
        if (adInfo == null || adInfo.isMock) {
            return;
        }
        if (redbagCountDown == null) {
            redbagCountDown = new CountDownTimer(millisTick, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (App.isRestrict() || adInfo.leftTimes > 0) {
                        return;
                    }
                    updateRedbagRefreshing(refreshHint);
                }

                @Override
                public void onFinish() {
                    cancelRedbagCountDown();
                    resetReadState();
                    AdConfigManager.requestAdInfo();
                }
            }.start();
        }
    }

    public void updateRedbagView() {
        // Checks run in order: the config switches, the read-times rule, then the bound badge,
        // restricted mode and ad info. With uses left the badge turns red and shows the count from
        // getLeftTimesOrZero; with none it turns gray and reads "红包".
        if (conf != null && (!conf.feedRedBagSwitch() || !conf.isShowAdRedBag)) {
            return;
        }
        if (!App.isShowRedbagByReadTimes()) {
            return;
        }
        if (rcmdRedbagCountView == null || App.isRestrict() || adInfo == null) {
            return;
        }
        int leftTimes = adInfo.leftTimes;
        if (leftTimes > 0) {
            rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_red_redbag);
            if (!rcmdRedbagCountView.isShown()) {
                rcmdRedbagCountView.setVisibility(View.VISIBLE);
            }
            rcmdRedbagCountView.setText("红包x" + String.valueOf(adInfo.getLeftTimesOrZero()));
        } else {
            rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_gray_redbag);
            rcmdRedbagCountView.setText("红包");
        }
    }

    /**
     * Same checks and red state as updateRedbagView, but the badge is forced visible and the empty
     * state reads "即将刷新".
     */
    public void updateRedbagRefreshing(String hint) {
        if (conf != null && (!conf.feedRedBagSwitch() || !conf.isShowAdRedBag)) {
            return;
        }
        if (!App.isShowRedbagByReadTimes()) {
            return;
        }
        if (rcmdRedbagCountView == null || App.isRestrict() || adInfo == null) {
            return;
        }
        rcmdRedbagCountView.setVisibility(View.VISIBLE);
        int leftTimes = adInfo.leftTimes;
        if (leftTimes > 0) {
            rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_red_redbag);
            if (!rcmdRedbagCountView.isShown()) {
                rcmdRedbagCountView.setVisibility(View.VISIBLE);
            }
            rcmdRedbagCountView.setText("红包x" + String.valueOf(adInfo.getLeftTimesOrZero()));
        } else {
            rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_gray_redbag);
            rcmdRedbagCountView.setText("即将刷新");
        }
    }

    /**
     * The gift appears only when ad info has hot search. A positive ucGift.giftSurplus shows the
     * gift image and count, and zero or less clears both. Without ucGift the previous gift state
     * stays.
     */
    public void updateSearchGiftView() {
        if (searchGiftContainer == null || adInfo == null) {
            return;
        }
        if (adInfo.hasHotSearch()) {
            searchGiftContainer.setVisibility(View.VISIBLE);
            searchHitView.setText(R.string.search_award_hit);
            if (adInfo.ucGift != null) {
                int giftSurplus = adInfo.ucGift.giftSurplus;
                if (giftSurplus > 0) {
                    searchGiftBg.setImageResource(R.mipmap.uc_hot_word_gift);
                    if (!searchGiftCountView.isShown()) {
                        searchGiftCountView.setVisibility(View.VISIBLE);
                    }
                    searchGiftCountView.setText(String.valueOf(giftSurplus));
                } else {
                    searchGiftBg.setImageResource(0);
                    searchGiftCountView.setVisibility(View.GONE);
                }
            }
        } else {
            searchGiftContainer.setVisibility(View.GONE);
            searchHitView.setText(R.string.search);
        }
    }

    //推荐tab奖励次数更新
    public void updateRewardCountView(int remainTimes, boolean availExhausted) {
        // Applies only in restricted mode or when the ad red-bag badge is off, the opposite of
        // updateRedbagView's mode. remainTimes 4 with availExhausted shows a gray "奖励x4"; 0 shows
        // a gray "奖励".
        if (rcmdRedbagCountView == null) {
            return;
        }
        if (!App.isRestrict() && conf.isShowAdRedBag) {
            return;
        }
        if (remainTimes > 0) {
            rcmdRedbagCountView.setVisibility(View.VISIBLE);
            rcmdRedbagCountView.setText("奖励x" + String.valueOf(remainTimes));
            if (availExhausted) {
                rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_gray_redbag);
            } else {
                rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_red_redbag);
            }
        } else {
            rcmdRedbagCountView.setBackgroundResource(R.drawable.c_body_gray_redbag);
            rcmdRedbagCountView.setText("奖励");
        }
    }

    /**
     * With enable false the gift is hidden and plain search text restored. When enabled, adInfo is
     * dereferenced, so it must already be set. Mock ad info hides the count. Otherwise a positive
     * count is shown, with the done image and gray pointer when exhausted, or the normal gift when
     * not.
     */
    public void updateSearchGiftState(int newGiftCount, boolean availExhausted, boolean enable) {
        if (searchGiftContainer == null) {
            return;
        }
        if (enable) {
            searchGiftContainer.setVisibility(View.VISIBLE);
            searchHitView.setText(R.string.search_award_hit);
            if (adInfo.isMock) {
                searchGiftBg.setImageResource(0);
                searchGiftCountView.setVisibility(View.GONE);
            } else {
                if (newGiftCount > 0) {
                    searchGiftCountView.setVisibility(View.VISIBLE);
                    searchGiftCountView.setText(String.valueOf(newGiftCount));
                    if (availExhausted) {
                        searchGiftBg.setImageResource(R.mipmap.uc_hot_word_gift_done);
                        searchGiftCountView.setBackgroundResource(R.drawable.c_pointer_gray);
                    } else {
                        searchGiftBg.setImageResource(R.mipmap.uc_hot_word_gift);
                        searchGiftCountView.setBackgroundResource(R.drawable.c_body_emphasis_c);
                    }
                } else {
                    searchGiftBg.setImageResource(0);
                    searchGiftCountView.setVisibility(View.GONE);
                }
            }
        } else {
            searchGiftContainer.setVisibility(View.GONE);
            searchHitView.setText(R.string.search);
        }
    }

    /**
     * Nulling after cancel is what lets the start methods, which only create a timer when the
     * field is null, start a fresh one.
     */
    private void cancelRedbagCountDown() {
        if (redbagCountDown != null) {
            redbagCountDown.cancel();
            redbagCountDown = null;
        }
    }

    private void cancelReadSearchTimer() {
        if (readSearchTimer != null) {
            readSearchTimer.cancel();
            readSearchTimer = null;
        }
    }

    private void cancelPunchCountDown() {
        if (punchCountDown != null) {
            punchCountDown.cancel();
            punchCountDown = null;
        }
    }

    /**
     * Requests read-times data from the manager. The result flows through updateReadNews.
     */
    private void subscribeReadTimes() {
        ReadNewsManager.getInstance().requestNews(new Callback<VmReadNews>() {
            @Override
            public void onResult(VmReadNews vmReadNews) {
                updateReadNews(vmReadNews);
            }
        });
    }

    private void loadReadSearch() {
        // The result updates the search badge and, if one is open, the search dialog.
        RewardApi.getInstance().loadSearch(1).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmReadSearch) o);
            }

            public void onSuccess(VmReadSearch readSearch) {
                updateReadSearch(readSearch);
                if (searchDialog != null) {
                    searchDialog.setReadSearch(readSearch);
                }
            }
        });
    }

    @Override
    public void onLazyLoad() {
    }

    private void loadChannels() {
        // The loading view spans the request. On success the result is flagged hasBind, the value
        // initFeeds checks on the stored channels, and then remembered. On error the stored
        // channels are used instead. Both paths add the default channels and rebuild the tabs.
        ChannelApi.getInstance().loadChannels().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmChannels) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                getLoadingView().show();
            }

            public void onSuccess(VmChannels vmChannels) {
                getLoadingView().hide();
                vmChannels.hasBind = true;
                vmChannels.asRememberable();
                channelList = VmChannels.addDefaultChannels(vmChannels.getEnabledChannels());
                rebuildTabs();
            }

            @Override
            public void onApiError(ApiError e) {
                getLoadingView().hide();
                List<VmChannels.Channel> enabledChannels = VmChannels.loadChannels().getEnabledChannels();
                channelList = VmChannels.addDefaultChannels(enabledChannels);
                rebuildTabs();
            }
        });
    }

    private void loadWallet() {
        RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmWallet) o);
            }

            public void onSuccess(final VmWallet vmWallet) {
                // hasRedbag starts from whether home2 showed a red-bag dialog. The gift list is
                // checked before the red-bag list for the me-tab red dot. With neither list, the
                // dot is hidden and hasRedbag cleared.
                vmWallet.save();
                hasRedbag = home2 != null && home2.showRedBagDialog(vmWallet);
                if (ListUtil.isNotEmpty(vmWallet.giftList)) {
                    if (home2 != null) {
                        home2.setMeTabRedDotVisible(true);
                        home2.playMeTabAnimation();
                    }
                } else if (ListUtil.isNotEmpty(vmWallet.redBagList)) {
                    if (home2 != null) {
                        home2.setMeTabRedDotVisible(true);
                        home2.playMeTabAnimation();
                    }
                    // For anonymous users, each master-invite credit is awarded 2 s later, with
                    // one delayed post per matching credit.
                    if (App.isAnonymous()) {
                        for (final VmRedbagFind.CreditKey credit : vmWallet.redBagList) {
                            if (credit.isMasterInvite()) {
                                hasRedbag = true;
                                getRootView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        awardRedbag(credit, vmWallet);
                                    }
                                }, 2000);
                            }
                        }
                    }
                } else {
                    if (home2 != null) {
                        home2.setMeTabRedDotVisible(false);
                    }
                    hasRedbag = false;
                }
                if (!hasRedbag) {
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
            }
        });
    }

    /**
     * The single credit is wrapped in a list for the overlay. One callback marks the award and
     * reloads channels, which lets onShown skip its own reload; the other reloads the wallet.
     */
    private void awardRedbag(VmRedbagFind.CreditKey credit, final VmWallet wallet) {
        List<VmRedbagFind.CreditKey> creditKeys = new ArrayList<>();
        creditKeys.add(credit);
        RedbagOverlays.showAnonymousRedbag(HomeFeeds.this, creditKeys, true,
                new ActionCallback() {
                    @Override
                    public void call() {
                        redbagAwarded = true;
                        loadChannels();
                    }
                },
                null,
                new ActionCallback() {
                    @Override
                    public void call() {
                        loadWallet();
                    }
                });
    }

    private void checkWakeupRedbag() {
        TaskService.getInstance().getAwakenCheck().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                onSuccess((VmAwakenCheckResult) o);
            }

            public void onSuccess(VmAwakenCheckResult vmAwakenCheckResult) {
                // The overlay appears only when the wake-up check reports positive gold. Errors
                // are ignored.
                if (vmAwakenCheckResult.gold > 0) {
                    showWakeupOverlay(vmAwakenCheckResult.gold);
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
            }
        });
    }

    /**
     * A cancelable overlay shows the credit amount with a 1 dp shadow. The submit button only
     * dismisses it.
     */
    private void showWakeupOverlay(final int credit) {
        Overlay.create(R.layout.overlay__wakeup_redbag)
                .setCancelable(true)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        TextView tvKey = (TextView) view.findViewById(R.id.tv_credit);
                        tvKey.setText(String.valueOf(credit));
                        tvKey.setShadowLayer(ViewUtils.dpToPx(1), 0f, ViewUtils.dpToPx(1), Color.parseColor("#FF8A26"));
                        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, HomeFeeds.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, HomeFeeds.class);
                            }
                        });
                    }
                }).show(getHostActivity());
    }

    /**
     * Clears cached mini videos, then asks the current page to release its ad holders. The
     * recommend feed page and the no-page case are skipped.
     */
    private void resetReadState() {
        MiniVideoCache.getInstance().clear();
        TabBase base = getCurrentTabBase();
        if (base == null || base instanceof TabFeed) {
            return;
        }
        base.releaseAdHolders();
    }

    /**
     * Pages come from tabFragments and are created on first request by position. Position 0 is the
     * recommend feed; 1 and 2 depend on hotTabIndex and videoTabIndex. Later positions are news
     * channels, or a browser page for typeId "24".
     */
    private class FeedsPagerAdapter extends FragmentStatePagerAdapter {

        FeedsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        private Fragment createFragment(int position) {
            BaseFragment f = tabFragments[position];
            if (f == null) {
                switch (position) {
                    case 0:
                        tabFragments[0] = f = TabFeed.newInstance(HomeFeeds.this, adInfo);
                        break;
                    // With hot articles off, hotTabIndex is -1, so position 1 becomes video.
                    // Position 2 then fails the videoTabIndex check (1) and becomes a news
                    // channel.
                    case 1:
                        if (position == hotTabIndex) {
                            tabFragments[position] = f = TabNewsHot.newInstance(HomeFeeds.this, channelList.get(position).typeId, channelList.get(position).name);
                        } else {
                            tabFragments[position] = f = TabVideo.newInstance(HomeFeeds.this);
                        }
                        break;
                    case 2:
                        if (position == videoTabIndex) {
                            tabFragments[position] = f = TabVideo.newInstance(HomeFeeds.this);
                        } else {
                            tabFragments[position] = f = TabNews.newInstance(HomeFeeds.this, channelList.get(position).typeId, channelList.get(position).name);
                        }
                        break;
                    default:
                        // Channels with typeId "24" open a browser fragment, chosen by the
                        // useMeltezoNovel config.
                        if (StringUtil.isEqual("24", channelList.get(position).typeId)) {
                            if (ConfigHolder.getConf().useMeltezoNovel) {
                                tabFragments[position] = f = BrowserMeltezoNovel.newInstance();
                            } else {
                                tabFragments[position] = f = BrowserNovel.create();
                            }
                        } else {
                            tabFragments[position] = f = TabNews.newInstance(HomeFeeds.this, channelList.get(position).typeId, channelList.get(position).name);
                        }
                        break;
                }
            }
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException from destroying a page is caught and printed, so page
            // teardown does not crash the screen.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves and restores no page state.
            return null;
        }
    }
}
