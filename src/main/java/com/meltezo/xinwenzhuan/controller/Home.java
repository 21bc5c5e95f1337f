/*
 * Hosts the app's bottom tab bar and the content area for each tab. Tabs are built from TabConfig,
 * and each tab's tag is its MainTab. Selecting a tab creates that tab's child fragment on first
 * use, caches it in fragments, and shows it in home_pager. initView wires the listeners, creates
 * the cache, renders the tabs, registers on the default EventBus and then starts the stock,
 * task-bubble and apprentice requests, whose replies drive the tip labels, red dots and overlays.
 * String events posted to the bus switch tabs or toggle the reminder, and a sticky lock-screen
 * flag re-selects the last tab.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.disposables.Disposable;

import android.animation.ObjectAnimator;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.Glide;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.guide.NewUserGuideWindow;
import com.meltezo.xinwenzhuan.controller.video.TabMiniVideos;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.Helpers;
import com.meltezo.xinwenzhuan.helper.MessageHelper;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RedbagOverlays;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.model.TabConfig;
import com.meltezo.xinwenzhuan.push.PushRouter;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.meltezo.xinwenzhuan.remote.model.VmRobotApprenticeResult;
import com.meltezo.xinwenzhuan.remote.model.VmStock;
import com.meltezo.xinwenzhuan.remote.model.VmTaskBubble;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.remote.model.msg.VmPopMsg;
import com.meltezo.xinwenzhuan.screenlock.LockScreenActivity;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class Home extends BaseFragment implements View.OnClickListener {
    /**
     * Set to the tab count in renderTabs; the lock-screen paths select index defaultTabPosition -
     * 1, so with 5 tabs they select index 4, the last tab.
     */
    private int defaultTabPosition;

    /**
     * Shakes a view sideways by translating it along a sine curve; the vertical position never
     * changes.
     */
    static class ShakeAnimation extends Animation {
        private int frequency = 5;
        private int amplitude = 5;

        ShakeAnimation(int frequency, int amplitude) {
            this.frequency = frequency;
            this.amplitude = amplitude;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // With frequency 5 and amplitude 5, t=0.1 gives sin(0.5π)*5 = 5 px and t=0.2 gives
            // sin(π)*5 = 0 px. At t=1 the value is sin(5π) = 0, so the view ends where it started.
            transformation.getMatrix().setTranslate((int) (Math.sin(interpolatedTime * Math.PI * frequency) * amplitude), 0.0f);
        }
    }

    /**
     * Set on every tab selection and cleared by playMeTabAnimation, which skips one shake after a
     * selection.
     */
    private boolean tabJustSelected;
    ShakeAnimation shakeAnimation;

    public static Home create() {
        return newInstance(null);
    }

    /**
     * initialTab is used only by initView, and only when the rendered tab list contains it.
     */
    public static Home newInstance(MainTab tab) {
        Home home = new Home();
        home.initArguments();
        home.initialTab = tab;
        return home;
    }

    private MainTab initialTab;
    /**
     * Together with firstSelect, this limits pop-up messages to selections made after the first
     * one and more than 30 s after the previous switch.
     */
    private long lastTabSwitchTime;
    private boolean firstSelect = true;
    /**
     * Static, so it is readable without a Home reference; the reminder events keep it matching the
     * reminder view's visibility.
     */
    public static boolean reminderVisible;

    @Override
    public int getLayoutId() {
        return R.layout.home;
    }

    private TabLayout tabLayout;
    private NewUserGuideWindow userGuide;
    private TabConfig tabConfig;
    private boolean anonymous;
    private Disposable cancellable;
    private boolean activityLinked;
    private ImageView reminderView;
    /**
     * Cache of one fragment per tab, filled lazily by getOrCreateFragment; several paths cast the
     * NEWS entry to HomeFeeds.
     */
    private Map<MainTab, BaseFragment> fragments;
    /**
     * showTabContent passes true to showFragment only while exactly one child fragment has been
     * created.
     */
    private int createdFragmentCount;
    private BaseFragment currentFragment;
    /**
     * True while a pop-up message request is pending or its overlay is shown; false after an empty
     * reply, an error, or a selection that does not qualify.
     */
    public boolean popupShown;

    @Override
    public void initView() {
        getSwipeBackLayout().setEnableGesture(false);
        anonymous = App.isAnonymous();
        tabLayout = (TabLayout) findView(R.id.home_tab);
        reminderView = (ImageView) findView(R.id.home_task_reminder);
        stockTipView = (TextView) findView(R.id.home_tab_stock_tip);
        taskTipView = (TextView) findView(R.id.home_tab_task_tip);
        reminderView.setOnClickListener(this);
        // Makes the floating reminder draggable; a touch that never moved is turned into a click.
        reminderView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // A move is applied only once both |dx| and |dy| reach 5 px. For example,
                        // dx=20 with dy=3 is ignored and downX/downY are not reset, so the offset
                        // keeps growing until both axes pass the threshold.
                        if (Math.abs(dx) < 5 || Math.abs(dy) < 5) return false;

                        float xx = v.getX() + dx;
                        // X changes only while the new position keeps the view fully inside the
                        // screen width.
                        if (xx > 0 && xx < ViewUtils.getScreenWidth() - v.getWidth()) {
                            v.setX(xx);
                        }
                        float yy = v.getY() + dy;
                        // Y must stay above the bottom edge with 80 dp plus the view's height to
                        // spare.
                        if (yy > 0 && yy < ViewUtils.getScreenHeight() - ViewUtils.dpToPx(80) - v.getHeight()) {
                            v.setY(v.getY() + dy);
                        }
                        // Resetting the origin makes the next move relative to this one rather
                        // than to the first touch.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        moved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Because the listener consumes every event by returning true, the click
                        // has to be fired here by hand. A drag instead ends with the view sliding
                        // to the right edge over 300 ms.
                        if (!moved) {
                            v.performClick();
                        } else {
                            ObjectAnimator oa = ObjectAnimator.ofFloat(v, "X", v.getX(), ViewUtils.getScreenWidth() - v.getWidth());
                            oa.setDuration(300).start();
                        }
                        moved = false;
                        break;
                }
                return true;
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabJustSelected = true;
                MainTab tag = (MainTab) tab.getTag();
                showTabContent(tag);
                if (userGuide != null) {
                    userGuide.checkFinish();
                }
                if (tag != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // For example, a switch made 20 s after the previous one shows no pop-up and
                    // clears popupShown, while one made 40 s later loads the message for the new
                    // tab.
                    if (!firstSelect && currentTimeMillis - lastTabSwitchTime > 30 * 1000) {
                        loadPopMsg(tag);
                    } else {
                        popupShown = false;
                    }
                    // Updated on every tagged selection, so rapid switching keeps pushing the 30 s
                    // window forward.
                    lastTabSwitchTime = currentTimeMillis;
                    firstSelect = false;

                    switch (tag) {
                        case NEWS:
                            // Resumes the countdown that onTabUnselected pauses when NEWS loses
                            // selection.
                            if (fragments.get(MainTab.NEWS) != null) {
                                ((HomeFeeds) fragments.get(MainTab.NEWS)).resumeRedbagCountDown();
                            }
                            // apprenticeResult stays null until fetchApprenticeResult's request
                            // succeeds, so an early selection skips this overlay.
                            if (apprenticeResult != null && apprenticeResult.tip) {
                                OverlayHelper.showSystemApprentice(Home.this, apprenticeResult.apprenticeId);
                            }
                            EventLogger.logClick("首页","新闻赚钱页");
                            break;
                        case VIDEO:
                            EventLogger.logClick("首页","视频页");
                            break;
                        case ME:
                            EventLogger.logClick("首页","我的钱包页");
                            break;
                        case STOCK:
                            EventLogger.logClick("首页","分红tab");
                            break;
                        case MINI_VIDEO:
                            EventLogger.logClick("首页","小视频页");
                            miniVideoIcon.setImageResource(R.drawable.home_tab_mini_video_selector);
                            // Restores the selector icon and zeroes the continuous-use counter
                            // that createTabView checks against 3.
                            Pref.edit().putInt("continuous_use_days", 0).apply();
                            break;
                        case MASTER:
                            EventLogger.logClick("首页","收徒赚钱页");
                            break;
                        case TASK:
                            EventLogger.logClick("首页","任务大厅");
                            if (taskTipView != null && taskTipView.isShown()) {
                                ViewUtils.hide(taskTipView);
                            }

                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MainTab tag = (MainTab) tab.getTag();
                switch (tag) {
                    case NEWS:
                        if (fragments.get(MainTab.NEWS) != null) {
                            ((HomeFeeds) fragments.get(MainTab.NEWS)).pauseRedbagCountDown();
                        }
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MainTab tag = (MainTab) tab.getTag();
                switch (tag) {
                    case NEWS:
                        BaseFragment fragment = fragments.get(MainTab.NEWS);
                        if (fragment instanceof HomeFeeds) {
                            ((HomeFeeds) fragment).refreshCurrentTab();
                        }
                        break;
                    case VIDEO:
                        BaseFragment tabVideo = fragments.get(MainTab.VIDEO);
                        if (tabVideo instanceof HomeVideo2) {
                            ((HomeVideo2) tabVideo).onRewardCompleted();
                        }
                        break;
                    case MINI_VIDEO:
                        BaseFragment miniVideo = fragments.get(MainTab.MINI_VIDEO);
                        if (miniVideo instanceof TabMiniVideos) {
                            ((TabMiniVideos) miniVideo).onRewardCompleted();
                        }
                }
            }
        });
        // Must come before renderTabs: adding the first tab makes TabLayout select it, which fires
        // onTabSelected and reads this map.
        fragments = new HashMap<>();
        // Also creates tabConfig, which the initialTab check below reads.
        renderTabs();
        EventBus.getDefault().register(this);
        PushRouter.syncPushBinding();
        fetchApprenticeResult();
        // switchTab selects the tab 100 ms later, after the first tab has already been selected by
        // renderTabs.
        if (tabConfig.getTabs().contains(initialTab)) {
            switchTab(initialTab);
        }
        fetchUnreceivedStock();
        fetchTaskBubble();
        linkMainActivity();
    }

    private synchronized void loadPopMsg(final MainTab tab) {
        // Set before the request so it reads true while the reply is pending.
        popupShown = true;
        MessageApi.getInstance().loadPopMessage(tab.getId())
                .subscribe(new ResponseSubscriber<VmPopMsg>(lifecycle) {
                    @Override
                    public void onSuccess(VmPopMsg vmPopMsg) {
                        handlePopMsg(vmPopMsg);
                    }

                    void handlePopMsg(VmPopMsg msg) {
                        // A message without an id counts as no message and releases popupShown.
                        if (msg == null || !StringUtil.isNotEmpty(msg.id)) {
                            popupShown = false;
                            return;
                        }
                        popupShown = true;
                        MessageHelper.showImageOverlay(Home.this, msg.image, msg.jumpUrl, tab, msg.id);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        popupShown = false;
                    }
                });

    }

    /**
     * Runs at most once per stored preference flag, only for a non-anonymous first login when the
     * config enables it. It also clears the stock and task tips. The listener nulls userGuide on
     * finish, so onTabSelected calls checkFinish only while the guide is open.
     */
    public void showNewUserGuide() {
        if (!App.isAnonymous() &&
                App.ownerInfo().isFirstLogin() &&
                ConfigHolder.getConf().newUserGuide &&
                !Pref.getBoolean("newUserGuide", false)
                ) {
            userGuide = new NewUserGuideWindow(this)
                    .setListener(new ActionCallback() {
                        @Override
                        public void call() {
                            userGuide = null;
                        }
                    })
                    .show();
            Pref.edit().putBoolean("newUserGuide", true).apply();
            setStockTipGold(0);
            if (taskTipView != null && taskTipView.isShown()) {
                ViewUtils.hide(taskTipView);
            }
        }
    }

    /**
     * Shows the stock tip only for a positive unreceived amount; errors leave the tip as it was.
     */
    private void fetchUnreceivedStock() {
        TaskService.getInstance()
                .getStock()
                .subscribe(new ResponseSubscriber<VmStock>(lifecycle) {
                    @Override
                    public void onSuccess(VmStock vmStock) {
                        handleStock(vmStock);
                    }

                    void handleStock(VmStock vmStock) {
                        if (vmStock != null && vmStock.unReceivedGold > 0) {
                            setStockTipGold(vmStock.unReceivedGold);
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {

                    }
                });
    }

    /**
     * Written by the sticky LockFlag handler; while true, each onShown re-selects the last tab
     * after 500 ms.
     */
    private boolean lockScreenShown;

    @Override
    public void onShown() {
        super.onShown();
        if (lockScreenShown) {
            // Coming back from the lock screen: select the last tab
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(defaultTabPosition - 1).select();
                }
            }, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (cancellable != null) {
            cancellable.dispose();
            cancellable = null;
        }
    }

    /**
     * Shows the host's update tip at most once per Home instance, and only when the host reports
     * an update and holds a version object.
     */
    private void linkMainActivity() {
        MainActivity act = (MainActivity) getHostActivity();
        if (act != null && act.version != null && !activityLinked && act.updateAvailable) {
            activityLinked = true;
            act.version.showUpdateTip(act);
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    private VmRobotApprenticeResult apprenticeResult;

    /**
     * Only stores the reply; the NEWS branch of onTabSelected reads it to show the apprentice
     * overlay when tip is set.
     */
    private void fetchApprenticeResult() {
        TaskService.getInstance()
                .getRobotApprentice()
                .subscribe(new ResponseSubscriber<VmRobotApprenticeResult>(lifecycle) {
                    @Override
                    public void onSuccess(VmRobotApprenticeResult vmRobotApprenticeResult) {
                        handleApprenticeResult(vmRobotApprenticeResult);
                    }

                    void handleApprenticeResult(VmRobotApprenticeResult result) {
                        Home.this.apprenticeResult = result;
                    }
                });
    }

    public void switchTab(final MainTab mainTab) {
        selectTab(mainTab, false);
    }

    /**
     * Runs 100 ms later on the root view and matches tabs by tag identity; if no tab carries
     * mainTab, nothing is selected. With scrollTop, the feeds fragment also moves to its first
     * sub-tab if it exists.
     */
    public void selectTab(final MainTab mainTab, final boolean scrollTop) {
        if (getRootView() == null) return;
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabLayout == null) return;
                int tabCount = tabLayout.getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null && tab.getTag() == mainTab) {
                        tab.select();
                        break;
                    }
                }
                if (scrollTop && fragments.get(MainTab.NEWS) != null) {
                    ((HomeFeeds) fragments.get(MainTab.NEWS)).selectTab(0);
                }
            }
        }, 100);
    }

    /**
     * Selects position 0 rather than matching by tag. When hot articles are enabled and the feeds
     * fragment exists, it closes open detail pages by tag prefix and selects the hot sub-tab.
     */
    public void openHotArticle() {
        if (getRootView() == null) return;
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout == null) return;
                if (tabLayout.getTabCount() <= 0) return;
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                if (ConfigHolder.getConf().isHotArticleEnabled() && fragments.get(MainTab.NEWS) != null) {
                    getHostActivity().getNavigator().closeTagsByPrefix(NewsDetail2.class.getSimpleName(), NewsDetailHot.class.getSimpleName());
                    ((HomeFeeds) fragments.get(MainTab.NEWS)).selectTab(HomeFeeds.hotTabIndex);
                }
            }
        });
    }

    private TextView stockTipView;
    private TextView taskTipView;

    /**
     * Zero or a negative amount hides the tip; a positive amount shows it with the count formatted
     * by RandomUtils.formatCount.
     */
    public void setStockTipGold(int goldNum) {
        if (stockTipView != null) {
            if (goldNum > 0) {
                ViewUtils.show(stockTipView);
                stockTipView.setText("待领" + RandomUtils.formatCount(goldNum) + "金币");
            } else {
                ViewUtils.hide(stockTipView);
            }
        }
    }

    /**
     * Returns false only when the tip view has not been found, which callers use to decide whether
     * to save their shown-once flags.
     */
    public boolean showTaskTip(String tip) {
        if (taskTipView != null) {
            ViewUtils.show(taskTipView);
            taskTipView.setText(tip);
            // Posted so the tip has been measured before its width is used in the margin.
            taskTipView.post(new Runnable() {
                @Override
                public void run() {
                    int width_5 = ViewUtils.getScreenWidth() / 5;
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) taskTipView.getLayoutParams();
                    // Right margin = one fifth of the screen plus half of what that fifth leaves
                    // after the tip's width. For example, a 1080 px screen and a 100 px tip give
                    // 216 + (216 - 100 + 1) / 2 = 274 px.
                    marginLayoutParams.setMargins(0, 0, width_5 + (width_5 - taskTipView.getMeasuredWidth() + 1) / 2, 0);
                    taskTipView.setLayoutParams(marginLayoutParams);
                    taskTipView.requestLayout();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing before initView has found tabLayout. The first call creates TabConfig; later
     * calls reload it and rebuild the tabs only if loadTabs reports a change.
     */
    public synchronized void renderTabs() {
        if (tabLayout == null) return;
        boolean changed = true;
        if (tabConfig == null) {
            tabConfig = new TabConfig();
        } else {
            changed = tabConfig.loadTabs(true);
        }
        if (changed) {
            if (tabLayout.getTabCount() > 0) {
                tabLayout.removeAllTabs();
            }
            defaultTabPosition = tabConfig.getTabCount();
            for (MainTab tab : tabConfig.getTabs()) {
                // The tag set here is what onTabSelected, selectTab and the reselect handler read
                // back as the MainTab.
                tabLayout.addTab(tabLayout.newTab().setTag(tab).setCustomView(createTabView(tab)));
            }
        }
    }

    private void showTabContent(MainTab tab) {
        showFragment(getOrCreateFragment(tab), R.id.home_pager, createdFragmentCount == 1);
    }

    /**
     * A fragment is created only on a cache miss, and currentFragment is assigned only then. VIDEO
     * and MINI_VIDEO receive the feeds fragment only if NEWS was created first, otherwise null.
     */
    private BaseFragment getOrCreateFragment(MainTab tab) {
        BaseFragment fragment = fragments.get(tab);
        if (fragment == null) {
            ++createdFragmentCount;

            switch (tab) {
                case NEWS:
                    fragment = HomeFeeds.newInstance(this);
                    break;
                case VIDEO:
                    fragment = HomeVideo2.newInstance(this, fragments.get(MainTab.NEWS) != null ? ((HomeFeeds) fragments.get(MainTab.NEWS)) : null);
                    break;
                case MINI_VIDEO:
                    fragment = TabMiniVideos.newInstance(fragments.get(MainTab.NEWS) == null ? null : (HomeFeeds) fragments.get(MainTab.NEWS), "27", "小视频Tab", true);
                    break;
                case TASK:
                    fragment = BrowserTask.create(0);
                    break;
                case ME:
                    fragment = HomeWalletNew.newInstance(this);
                    break;
                case MASTER:
                    fragment = BrowserMaster.newInstance(true);
                    break;
                case STOCK:
                    // The stock page is a root browser page without a back button, loading the
                    // stock URL with the common parameters appended.
                    fragment = BrowserStock.create(UrlBuilder.of(ServerUrls.getAllPeopleStockUrl()).appendCommonParams().getUrl(), true)
                            .setBackButtonHidden(true).asRoot();
                    break;
                // Any tab without its own case gets a wallet fragment.
                default:
                    fragment = HomeWalletNew.newInstance(this);
            }
            fragments.put(tab, fragment);
            currentFragment = fragment;
        }
        return fragment;
    }

    /**
     * MINI_VIDEO, ME and TASK use their own layouts; the last two keep their pointer image in a
     * field for the red-dot methods.
     */
    private View createTabView(MainTab tab) {
        final String text = tab.getText();
        final int id = tab.getIconRes();
        View tabView;
        if (tab == MainTab.MINI_VIDEO) {
            tabView = ViewUtils.inflate(R.layout.home__tab_view_mvideo, tabLayout);
            TextView textView = (TextView) tabView.findViewById(R.id.home_tab_text);
            miniVideoIcon = (ImageView) tabView.findViewById(R.id.home_tab_icon);
            textView.setText(text);
            // After more than 3 continuous-use days, Glide loads the svideo_normal image instead
            // of the selector; selecting the tab restores the selector and resets the count.
            if (Pref.getInt("continuous_use_days") > 3) {
                Glide.with(this).load(R.mipmap.svideo_normal).into(miniVideoIcon);
            } else {
                miniVideoIcon.setImageResource(R.drawable.home_tab_mini_video_selector);
            }
        } else if (tab == MainTab.ME) {
            tabView = ViewUtils.inflate(R.layout.home__tab_view_pointer, tabLayout);
            TextView textView = (TextView) tabView.findViewById(R.id.home_tab_text);
            meTabPointer = (ImageView) tabView.findViewById(R.id.home_tab_pointer);
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        } else if (tab == MainTab.TASK) {
            tabView = ViewUtils.inflate(R.layout.home__tab_view_task, tabLayout);
            TextView textView = (TextView) tabView.findViewById(R.id.home_tab_text);
            taskTabPointer = (ImageView) tabView.findViewById(R.id.home_tab_pointer);
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        } else {
            tabView = ViewUtils.inflate(R.layout.home__tab_view, tabLayout);
            TextView textView = (TextView) tabView.findViewById(R.id.home_tab_text);
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        }
        return tabView;
    }

    private ImageView meTabPointer;
    private ImageView taskTabPointer;
    private ImageView miniVideoIcon;

    public void setMeTabRedDotVisible(boolean visible) {
        if (meTabPointer != null) {
            meTabPointer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shakes the wallet dot only when it is visible and no tab was selected since the last call.
     * The flag is cleared either way, so at most one call per selection is skipped. One
     * ShakeAnimation is reused.
     */
    public void playMeTabAnimation() {
        if (meTabPointer != null && meTabPointer.getVisibility() == View.VISIBLE && !tabJustSelected) {
            // 播放动画
            if (shakeAnimation == null) {
                shakeAnimation = new ShakeAnimation(5, 5);
            }
            shakeAnimation.setDuration(500);
            meTabPointer.startAnimation(shakeAnimation);
        }
        tabJustSelected = false;
    }

    public void setTaskTabRedDotVisible(boolean visible) {
        if (taskTabPointer != null) {
            taskTabPointer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows at most one red-bag overlay per call and returns true if it did. Lists of more than 20
     * entries are skipped entirely. Eligible keys are type 0 with subType 1, 2 or 4, or type 14
     * with subType 1, and must not already be in the user's stored key set.
     */
    public boolean showRedBagDialog(VmWallet vmWallet) {
        if (ListUtil.size(vmWallet.redBagList) <= 20) {
            Set<String> creditKeys = Pref.getStringSet(App.userId() + "creditKeys");
            for (final VmRedbagFind.CreditKey key : vmWallet.redBagList) {
                if (((key.type == 0 && (key.subType == 2 || key.subType == 1 || key.subType == 4))
                        || (key.type == 14 && key.subType == 1)) && !creditKeys.contains(key.creditKey)) {
                    OverlayHelper.RedbagCallback cb = new OverlayHelper.RedbagCallback() {
                        @Override
                        public void onConfirm() {
                            if (fragments.get(MainTab.ME) != null) {
                                fragments.get(MainTab.ME).refresh();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling drops this key from the list and calls the method again,
                            // so eligible red bags are offered one after another.
                            vmWallet.redBagList.remove(key);
                            showRedBagDialog(vmWallet);
                        }
                    };
                    // First-invite red bags use the invite-code variant while the owner has no
                    // invite code.
                    if (key.isFirstInviteType() && StringUtil.isEmpty(App.ownerInfo().getInviteCode())) {
                        RedbagOverlays.showInviteCodeRedbag(Home.this, key, cb);
                    } else {
                        RedbagOverlays.showRedbag(Home.this, key, cb);
                    }
                    // The key is stored before the user answers, so a red bag is offered only once
                    // even if the app stops mid-dialog.
                    creditKeys.add(key.creditKey);
                    Pref.edit().putStringSet(App.userId() + "creditKeys", creditKeys).apply();
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The gold tip takes priority and is shown once per stored flag. The new-user tip is
     * considered only when no gold is available, and only for a non-anonymous user. Each flag is
     * saved only if the tip view existed.
     */
    public void fetchTaskBubble() {
        TaskService.getInstance()
                .getTaskBubble()
                .subscribe(new ResponseSubscriber<VmTaskBubble>(lifecycle) {
                    @Override
                    public void onSuccess(VmTaskBubble vmTaskBubble) {
                        handleTaskBubble(vmTaskBubble);
                    }

                    void handleTaskBubble(VmTaskBubble bubble) {
                        if (bubble != null) {
                            boolean showTip = false;
                            if (bubble.canGetGold) {
                                if (!Pref.getBoolean("IS_SHOW_HOME_TAB_TASK_TIP_READ", false)) {
                                    showTip = showTaskTip("待领取" + bubble.readGold + "金币");
                                    if (showTip) {
                                        Pref.edit().putBoolean("IS_SHOW_HOME_TAB_TASK_TIP_READ", true).apply();
                                    }
                                }
                            } else if (bubble.newUser && !App.isAnonymous() &&
                                    !Pref.getBoolean("IS_SHOW_HOME_TAB_TASK_TIP", false)) {
                                showTip = showTaskTip("新人福利");
                                if (showTip) {
                                    Pref.edit().putBoolean("IS_SHOW_HOME_TAB_TASK_TIP", true).apply();
                                }
                            }
                            // When no tip was shown this time, for example because the gold tip
                            // flag was already set, the task red dot shows whenever sign is false.
                            if (!showTip) {
                                setTaskTabRedDotVisible(!bubble.sign);
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {

                    }
                });
    }

    /**
     * Gives a view without a background a transparent one.
     *
     * @param theView theView
     */
    @Override
    protected void onRootViewCreated(View theView) {
        if (theView != null && theView.getBackground() == null) {
            theView.setBackgroundColor(0x00000000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; unknown event strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {
        switch (event) {
            case "open_hot_article":
                openHotArticle();
                break;
            case "open_master":
                // Opens the master page as a separate screen when the current tab set has no
                // MASTER tab.
                if (tabConfig.getTabs().contains(MainTab.MASTER)) {
                    switchTab(MainTab.MASTER);
                } else {
                    open(BrowserMaster.newInstance());
                }
                break;
            case "REFRESH_TASK_POINTER":
                fetchTaskBubble();
                break;
            case "HIDE_HOME_TAB_STOCK_TIP":
                setStockTipGold(0);
                break;
            case "render_home_tabs":
                renderTabs();
                break;
            case "SHOW_WALLET_RED_BAG":
                setMeTabRedDotVisible(true);
                break;
            case "OPEN_WALLET":
                switchTab(MainTab.ME);
                break;
            case "open_mini_video":
                switchTab(MainTab.MINI_VIDEO);
                break;
            case "open_feed":
                selectTab(MainTab.NEWS, true);
                break;
            case "open_stock":
                switchTab(MainTab.STOCK);
                break;
            case "open_task":
                switchTab(MainTab.TASK);
                break;
            case "HIDE_HOME_TAB_TASK_POINTER":
                setTaskTabRedDotVisible(false);
                break;
            case "HIDE_REMINDER":
                ViewUtils.hide(reminderView);
                reminderVisible = false;
                break;
            case "SHOW_REMINDER":
                // Compares only the day of the year. The first SHOW_REMINDER of a day stores that
                // day and uses the _view image; later ones on the same day use the plain image.
                if (Pref.getInt(Helpers.PrefKeys.taskRemindClickedKey()) == DateTimeUtils.create().getDayOfYear()) {
                    reminderView.setImageResource(R.mipmap.home_task_reminder);
                } else {
                    reminderView.setImageResource(R.mipmap.home_task_reminder_view);
                    Pref.edit().putInt(Helpers.PrefKeys.taskRemindClickedKey(), DateTimeUtils.create().getDayOfYear()).apply();
                }
                ViewUtils.show(reminderView);
                reminderVisible = true;
                break;
            case "SHOW_REMINDER_ALL_DONE":
                ViewUtils.show(reminderView);
                reminderView.setImageResource(R.mipmap.home_task_reminder_all_done);
                reminderVisible = true;
                ViewUtils.animateIn(reminderView);
                // The all-done reminder hides itself 3 s after animating in.
                reminderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.hide(reminderView);
                        reminderVisible = false;
                    }
                }, 3000);
                break;
            default:
                break;
        }
    }

    /**
     * Sticky, so a flag posted before this fragment registered is still delivered. Removing it
     * afterwards stops it from being delivered again to later registrations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventArrive(LockScreenActivity.LockFlag flag) {
        this.lockScreenShown = flag.locked;
        // Selects the last tab after 300 ms; onShown repeats the same selection after 500 ms while
        // lockScreenShown stays true.
        if (flag.locked) {
            // Coming back from the lock screen: select the last tab
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(defaultTabPosition - 1).select();
                }
            }, 300);
        }
        EventBus.getDefault().removeStickyEvent(flag);
    }

    @Override
    public void onClick(View v) {
        // Enter and end calls bracket the click handling for CrashTrail.
        CrashTrail.getInstance().onClickEventEnter(v, Home.class);
        switch (v.getId()) {
            case R.id.home_task_reminder:
                HomeReadTask.loadRemainTasks(this, false, reminderView);
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, Home.class);
    }
}
