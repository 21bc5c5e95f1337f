package com.meltezo.xinwenzhuan.controller.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.model.feedad.FeedAdItem;
import com.meltezo.xinwenzhuan.model.feedad.RewardVideoFeedAd2;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Paid ads as a user meets them: a feed reward-video ad played through the Pangle stand-in, a feed
 * download ad whose app is fetched from the stand-in, installed and kept open for its activation time,
 * the server's feed ads (a landing page, a store ad, a share ad), a CPA app, a mini program and a game;
 * the super-download page, the wallet's web game and the task hall's DDZ and Huoguo task pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AdsJobTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /** A Pangle reward-video ad as ad/getAdInfoV3 lists it, and the credit the feed gives it. */
    private static final String AD = "{\"id\":9001,\"type\":18,\"ext\":{\"posId\":\"945000001\",\"title\":\"看视频领金币\",\"imgUrl\":[\"\"],\"style\":101}}";
    private static final int CREDIT = 40;
    private static final String GAME = "com.example.game";
    /** The app as the system runs it, to leave and come back to. */
    private static ActivityController<MainActivity> app;

    @Test
    public void aRewardVideoWatchedToTheEndPaysItsCreditOnce() throws Exception {
        MainActivity activity = home();
        ADTTRewardVideo page = openRewardVideo(activity);
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("credit/goldCost");

        View close = play(activity, page);
        assertTrue("the video never ended", Screens.waitFor(() -> !close.isShown()));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + CREDIT));

        View again = play(activity, page);
        assertTrue("the second video never ended", Screens.waitFor(() -> !again.isShown()));
        Screens.waitFor(() -> StandInServer.hits("credit/goldCost") > claims + 1);
        assertEquals(claims + 1, StandInServer.hits("credit/goldCost"));
        assertEquals(before + CREDIT, StandInServer.gold(App.userId()));
    }

    @Test
    public void aRewardVideoClosedEarlyPaysNothing() throws Exception {
        MainActivity activity = home();
        ADTTRewardVideo page = openRewardVideo(activity);
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("credit/goldCost");

        play(activity, page).performClick();
        assertFalse(Screens.waitFor(() -> StandInServer.hits("credit/goldCost") > claims));
        assertEquals(before, StandInServer.gold(App.userId()));
    }

    @Test
    public void aDownloadedAppInstalledAndKeptOpenPaysItsCredit() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        TestScheduler clock = downloadAndInstall(activity);
        try {
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + CREDIT));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void anInstalledAppLeftBeforeTheActivationTimePaysNothing() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("credit/goldCost");
        TestScheduler clock = downloadAndInstall(activity);
        try {
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            onTop(activity.getPackageName());
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            assertFalse(Screens.waitFor(() -> StandInServer.hits("credit/goldCost") > claims));
            assertEquals(before, StandInServer.gold(App.userId()));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aFeedAdFromTheServerShowsIsReportedAndOpensItsLandingPage() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        assertTrue("no ad in the feed", scrollTo(activity, "春季家电节，爆款直降五百"));
        assertTrue("the ad's impression not reported", Screens.waitFor(() -> StandInServer.hits("ad/impAd") > 0));
        int clicks = StandInServer.hits("ad/clickAd");

        row(find(root, "春季家电节，爆款直降五百")).performClick();
        assertTrue("no landing page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserDefaultAD));
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.hits("ad/clickAd") == clicks + 1));
        android.webkit.WebView web = webView(((Fragment) activity.getNavigator().findCurrentFragment()).getView());
        assertTrue("the landing page not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("h5/ad_9101.html")));
    }

    /** Scrolls the news tab's list down, as a user does, until the given title shows. */
    private static boolean scrollTo(MainActivity activity, String title) throws Exception {
        android.support.v7.widget.RecyclerView list = list(feedTab(activity.getSupportFragmentManager().getFragments()).getView());
        for (int i = 0; Screens.waitFor(() -> list.getAdapter().getItemCount() > 0) && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (find(activity.getWindow().getDecorView(), title) != null) return true;
        }
        return false;
    }

    private static android.support.v7.widget.RecyclerView list(View root) {
        if (root instanceof android.support.v7.widget.RecyclerView) return (android.support.v7.widget.RecyclerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.support.v7.widget.RecyclerView v = list(((ViewGroup) root).getChildAt(i));
            if (v != null) return v;
        }
        return null;
    }

    private static android.webkit.WebView webView(View root) {
        if (root instanceof android.webkit.WebView) return (android.webkit.WebView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.webkit.WebView v = webView(((ViewGroup) root).getChildAt(i));
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void aStoreAdOpensTheStoreAndAnAppInstalledFromItAndTriedPaysTheAdsCredit() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId()), clicks = StandInServer.hits("ad/clickAd");
        assertTrue("no store ad in the feed", scrollTo(activity, "应用商店：精选好玩的游戏"));
        assertTrue(Screens.texts(row(find(root, "应用商店：精选好玩的游戏"))).contains(" 试玩领取"));

        row(find(root, "应用商店：精选好玩的游戏")).performClick();
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.hits("ad/clickAd") == clicks + 1));
        // In the store (the vendor's pages), the user installs an app and opens it.
        TestScheduler clock = installAndOpen(activity, "com.example.store.app");
        try {
            clock.advanceTimeBy(40, TimeUnit.SECONDS);
            assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 40));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aShareAdSharedToWeChatPaysItsCreditOnComingBack() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId());
        assertTrue("no share ad in the feed", scrollTo(activity, "好文分享：春天的第一场雨"));
        row(find(root, "好文分享：春天的第一场雨")).performClick();
        assertTrue("no share page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADShare));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("分享立赚30金币，每次被阅读赚5金币，累计可赚15金币\n在“我的钱包-有奖分享-任务记录”可查看收益"));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        activity.findViewById(R.id.ad_share_share).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] share = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue("nothing handed to WeChat", Screens.waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        assertEquals("com.tencent.mm", share[0].intent.getComponent().getPackageName());
        assertTrue(share[0].intent.getStringExtra(Intent.EXTRA_TEXT).contains("h5/share_9104.html"));
        // The user sends it in WeChat and comes back.
        shadowOf(activity).receiveResult(share[0].intent, android.app.Activity.RESULT_OK, null);
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 30));
    }

    @Test
    public void aCpaAppDownloadedInstalledAndTriedPaysItsFirstTask() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://wake-task", false);
        View root = activity.getWindow().getDecorView();
        assertTrue("no CPA list", Screens.waitFor(() -> find(root, "记账本") != null));
        row(find(root, "记账本")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        ADCpaDetail detail = (ADCpaDetail) activity.getNavigator().findCurrentFragment();
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("总奖励:90金币", "下载并试玩", "立即下载")));

        activity.findViewById(R.id.ad_cpa_detail_btn).performClick();
        File apk = new File(DownloadTask.storageDir, "cpa9201.apk");
        assertTrue("not downloaded", Screens.waitFor(() -> apk.isFile()));
        installerStarted(activity);
        TestScheduler clock = installAndOpen(activity, "com.example.ledger");
        try {
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 60));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        detail.refresh();
        assertTrue("the task not shown done", Screens.waitFor(() -> Screens.texts(root).containsAll(Arrays.asList("+60金币(已获得)", "已获奖励 60金币"))));

        // Back on the list, the app has moved to the extra rewards tab with its next task.
        for (int i = 0; i < 3 && !(activity.getNavigator().findCurrentFragment() instanceof ADCpa); i++) {
            activity.onBackPressed(); // a first back may close the reward shown meanwhile
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertTrue(activity.getNavigator().findCurrentFragment() instanceof ADCpa);
        ((ADCpa) activity.getNavigator().findCurrentFragment()).selectTab(1);
        assertTrue("not in the extra rewards tab", Screens.waitFor(() -> Screens.texts(root).containsAll(Arrays.asList("记账本", "+30金币"))));
    }

    @Test
    public void aCpaTaskInProgressIsFinishedOrGivenUpBeforeAnotherAndOneGivenUpIsNotOfferedAgain() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://wake-task", false);
        assertTrue("no CPA list", Screens.waitFor(() -> find(top(activity), "记账本") != null));
        row(find(top(activity), "记账本")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        int clicks = StandInServer.hits("ad/clickAd"), abandons = StandInServer.hits("ad/app/abandonTask");
        activity.findViewById(R.id.ad_cpa_detail_btn).performClick();
        assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/clickAd") > clicks));

        // Later the user opens the list again: the begun task is in progress and blocks another.
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://wake-task", false);
        assertTrue("not in progress", Screens.waitFor(() -> find(top(activity), "进行中") != null && find(top(activity), "天气预报") != null));
        ADCpa list = (ADCpa) activity.getNavigator().findCurrentFragment();
        row(find(list.getView(), "天气预报")).performClick();
        assertTrue("no running task alert", Screens.waitFor(() -> find(root, "您有任务正在进行中") != null));
        activity.findViewById(R.id.base_overlay_negative).performClick();
        assertTrue("no give-up alert", Screens.waitFor(() -> find(root, "任务放弃后无法再次参与，请勿随意放弃") != null));
        activity.findViewById(R.id.base_overlay_negative).performClick();
        assertTrue("not given up", Screens.waitFor(() -> StandInServer.hits("ad/app/abandonTask") == abandons + 1));
        assertTrue("still offered", Screens.waitFor(() -> find(list.getView(), "记账本") == null && find(list.getView(), "天气预报") != null));

        row(find(list.getView(), "天气预报")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        assertTrue(Screens.texts(top(activity)).containsAll(Arrays.asList("天气预报", "总奖励:50金币")));
    }

    /** The view of the screen on top. */
    private static View top(MainActivity activity) {
        return ((Fragment) activity.getNavigator().findCurrentFragment()).getView();
    }

    @Test
    public void aMiniProgramTriedFromTheListPaysOnceOnComingBack() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://mini-program-list", false);
        View root = activity.getWindow().getDecorView();
        assertTrue("no mini programs", Screens.waitFor(() -> find(root, "成语接龙") != null));
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("每天玩一局，轻松领金币", "去领金币", "0金币")));

        row(find(root, "成语接龙")).performClick();
        // WeChat opens the mini program; the user plays and comes back, twice.
        app.pause().resume();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        int claims = StandInServer.hits("applet/redBag") + StandInServer.hits("applet/use/addGold");
        app.pause().resume();
        assertFalse(Screens.waitFor(() -> StandInServer.hits("applet/redBag") + StandInServer.hits("applet/use/addGold") > claims));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
    }

    @Test
    public void aGamePlayedAMinuteAndClosedPaysTheTaskAndOneLeftEarlierNothing() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("task/addGoldForLuckyReadAd");
        play(activity, 50);
        assertFalse(Screens.waitFor(() -> StandInServer.hits("task/addGoldForLuckyReadAd") > claims));

        play(activity, 61);
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
    }

    @Test
    public void theSuperDownloadPageShowsTodaysOfferAndAVideoWithNoAppToDownloadLoadsAnother() throws Exception {
        MainActivity activity = home();
        int loads = StandInServer.hits("taskLucky/video/download/conf");
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://super-download", false);
        assertTrue("no super download page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdSuperDownload));
        assertTrue(Screens.waitFor(() -> Screens.texts(top(activity)).containsAll(Arrays.asList("今日剩余5份", "下载试玩得100金币", "试玩应用领金币"))));
        assertEquals(loads + 1, StandInServer.hits("taskLucky/video/download/conf"));

        activity.findViewById(R.id.view_video).performClick();
        assertTrue("no video shown", Screens.waitFor(() -> find(activity.getWindow().getDecorView(), "关闭") != null));
        find(activity.getWindow().getDecorView(), "关闭").performClick();
        assertTrue("no fresh offer loaded", Screens.waitFor(() -> StandInServer.hits("taskLucky/video/download/conf") == loads + 2));
        View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView(); // ToastUtils shows its own text view
        while (!(toast instanceof TextView)) toast = ((ViewGroup) toast).getChildAt(0);
        assertEquals("本次无APP可下载，请重试", ((TextView) toast).getText().toString());
    }

    @Test
    public void theWalletsGameLoadsItsPageAndAVideoThePageAsksForIsShownAndTheGameTold() throws Exception {
        MainActivity activity = home();
        tab(activity, com.meltezo.xinwenzhuan.model.MainTab.ME);
        View root = activity.getWindow().getDecorView();
        assertTrue("no wallet entries", Screens.waitFor(() -> find(root, "轻松一下") != null));
        row(find(root, "轻松一下")).performClick();
        assertTrue("no game page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserGame));
        android.webkit.WebView web = webView(top(activity));
        assertTrue("the game not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(StandInServer.start() + "flappybird/")));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // The game asks for a reward video through the page's bridge.
        bridge(web, "{\"func\":\"awakeAd\",\"params\":{\"adId\":\"945000701\"}}");
        assertTrue("no video shown", Screens.waitFor(() -> find(root, "关闭") != null));
        String told = java.net.URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), "UTF-8");
        assertTrue(told, told.contains("flappybird") && told.contains("loaded") && told.contains("1"));
    }

    @Test
    public void aDdzTaskFromTheTaskHallCountsAReadAndPaysOnceTheArticlesAreRead() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        android.webkit.WebView hall = hall(activity);
        String article = StandInServer.start() + "h5/ddz_801.html";
        bridge(hall, new org.json.JSONObject().put("func", "openDDZAd").put("params", new org.json.JSONObject().put("adInfo", new org.json.JSONObject()
                .put("id", "801").put("ext", new org.json.JSONObject().put("title", "点点赚").put("clkUrl", article).put("clickEarnType", 2)
                        .put("readNum", 1).put("readTime", 3).put("rewardGold", 20)).toString())).toString());
        assertTrue("no ddz page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserDDZ));
        android.webkit.WebView web = webView(top(activity));
        assertTrue("the article not loaded", Screens.waitFor(() -> article.equals(shadowOf(web).getLastLoadedUrl())));
        assertTrue(Screens.texts(top(activity)).contains("看1篇即可得20金币"));

        // The user reads the first page, then opens an article from it and reads it for its time.
        shadowOf(web).getWebViewClient().onPageFinished(web, article);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Thread.sleep(600); // the page tells loads apart by wall-clock time (System.currentTimeMillis, 500 ms)
        shadowOf(web).getWebViewClient().onPageFinished(web, StandInServer.start() + "h5/ddz_801_1.html");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue("the read not counted", Screens.waitFor(() -> StandInServer.hits("ad/ddz/addReadTimes") == 1));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        assertTrue(Screens.waitFor(() -> Screens.texts(top(activity)).contains("恭喜，已获得20金币奖励！")));
    }

    @Test
    public void aHuoguoTaskFromTheTaskHallDownloadsTheAppAndPaysHalfAMinuteLater() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        android.webkit.WebView hall = hall(activity);
        String page = StandInServer.start() + "h5/huoguo.html";
        bridge(hall, new org.json.JSONObject().put("func", "openHGBrowser").put("path", page).put("params", new org.json.JSONObject().put("taskId", "606")).toString());
        assertTrue("no huoguo page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserHuoguo));
        android.webkit.WebView web = webView(top(activity));
        assertTrue("the page not loaded", Screens.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl())));

        shadowOf(web).getDownloadListener().onDownloadStart(StandInServer.start() + "files/game.apk", "", "", "application/vnd.android.package-archive", 4);
        assertTrue("not downloaded", Screens.waitFor(() -> new File(DownloadTask.storageDir, "game.apk").isFile()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
    }

    /** The task hall tab's page, loaded. */
    private static android.webkit.WebView hall(MainActivity activity) throws Exception {
        tab(activity, com.meltezo.xinwenzhuan.model.MainTab.TASK);
        Fragment[] hall = new Fragment[1];
        assertTrue("no task hall", Screens.waitFor(() -> (hall[0] = shown(activity.getSupportFragmentManager().getFragments(), com.meltezo.xinwenzhuan.controller.BrowserTask.class)) != null));
        android.webkit.WebView web = webView(hall[0].getView());
        assertTrue("the task hall not loaded", Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    private static Fragment shown(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return f;
            Fragment inner = f.isAdded() ? shown(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void tab(MainActivity activity, com.meltezo.xinwenzhuan.model.MainTab tab) {
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTabAt(i).getTag() == tab) tabs.getTabAt(i).select();
    }

    /** A message the page's script sends through WebViewJavascriptBridge: queued, signalled, fetched by Java. */
    private static void bridge(android.webkit.WebView web, String data) throws Exception {
        String queue = new org.json.JSONArray().put(new org.json.JSONObject().put("data", data)).toString();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ne://__QUEUE_MESSAGE__/"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ne://return/_fetchQueue/" + java.net.URLEncoder.encode(queue, "UTF-8").replace("+", "%20")));
    }

    /** Opens the game page of task 701 as its link does, plays (the game SDK reports the game's start) for the given seconds, and goes back. */
    private static void play(MainActivity activity, int seconds) throws Exception {
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://tt-game?taskId=701", false);
        assertTrue("no game page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof TtGame));
        ((com.cmcm.cmgame.b_2) activity.getNavigator().findCurrentFragment()).a("game_start", "701");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        // Back, until the page is gone (a first back may close a popup shown meanwhile).
        for (int i = 0; i < 3 && activity.getNavigator().findCurrentFragment() instanceof TtGame; i++) {
            activity.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertFalse("the game page stays", activity.getNavigator().findCurrentFragment() instanceof TtGame);
    }

    /** The list row a view is shown in. */
    private static View row(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * A download ad on the news tab, with the server's credit, clicked and confirmed; the APK comes from
     * the stand-in, the user installs and opens it, and the system's PACKAGE_ADDED starts the activation
     * check (whose timers then run on the returned clock).
     */
    private static TestScheduler downloadAndInstall(MainActivity activity) throws Exception {
        TabBase tab = feedTab(activity.getSupportFragmentManager().getFragments());
        String json = "{\"id\":9002,\"type\":7,\"apiType\":2,\"ext\":{\"title\":\"下载游戏领金币\",\"imgUrl\":[\"\"],\"style\":101,"
                + "\"downloadUrl\":\"" + StandInServer.start() + "files/game.apk\",\"appPkgName\":\"" + GAME + "\",\"activationTime\":3}}";
        FeedAdItem item = new FeedAdItem(new Gson().fromJson(json, VmAdInfo.ADInfo.class), false, 0, true, tab);
        item.setCredit(credit());

        item.onItemClick(tab, tab.getView(), null);
        assertTrue("no download confirm", Screens.waitFor(() -> activity.findViewById(R.id.confirm) != null));
        activity.findViewById(R.id.confirm).performClick();
        File apk = new File(DownloadTask.storageDir, "game.apk");
        assertTrue("not downloaded", Screens.waitFor(() -> apk.isFile()));
        assertEquals(4, apk.length());
        installerStarted(activity);
        return installAndOpen(activity, GAME);
    }

    private static void installerStarted(MainActivity activity) {
        Intent install;
        do install = shadowOf(activity.getApplication()).getNextStartedActivity();
        while (install != null && install.getType() == null);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * The user installing and opening the package, and the system's
     * PACKAGE_ADDED starting the activation check (whose timers then run on the returned clock).
     */
    private static TestScheduler installAndOpen(MainActivity activity, String pkg) throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(game);
        onTop(pkg);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The system's PACKAGE_ADDED, delivered to the manifest's receiver as the system does.
        new ReceiverApps().onReceive(activity.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        Screens.waitFor(() -> true);
        Intent check;
        do check = shadowOf(activity.getApplication()).getNextStartedService();
        while (check != null && !AppActivateService.class.getName().equals(check.getComponent().getClassName()));
        assertTrue("the activation check never started", check != null);
        Robolectric.buildService(AppActivateService.class, check).create();
        return clock;
    }

    /** The running processes, the given package's first, as the activation check reads the top app. */
    private static void onTop(String pkg) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2, new String[]{app.getPackageName()})));
    }

    private static VmAdInfo.Credit credit() {
        VmAdInfo.Credit credit = new VmAdInfo.Credit();
        credit.credit = CREDIT;
        return credit;
    }

    /** Clicks the page's play button and returns the close button of the video that shows. */
    private static View play(MainActivity activity, ADTTRewardVideo page) throws Exception {
        View[] close = new View[1];
        page.getView().findViewById(R.id.action).performClick();
        assertTrue("no video shown", Screens.waitFor(() -> (close[0] = find(activity.getWindow().getDecorView(), "关闭")) != null));
        return close[0];
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The feed's reward-video item, with the server's credit, clicked on the news tab. */
    private static ADTTRewardVideo openRewardVideo(MainActivity activity) throws Exception {
        TabBase tab = feedTab(activity.getSupportFragmentManager().getFragments());
        RewardVideoFeedAd2 item = new RewardVideoFeedAd2(new Gson().fromJson(AD, VmAdInfo.ADInfo.class), false, 0, true, tab);
        item.setCredit(credit());
        item.onItemClick(tab, tab.getView(), null);
        assertTrue("no reward video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADTTRewardVideo));
        return (ADTTRewardVideo) activity.getNavigator().findCurrentFragment();
    }

    private static TabBase feedTab(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof TabBase && f.isVisible()) return (TabBase) f;
            TabBase inner = f.isAdded() ? feedTab(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static MainActivity home() throws Exception {
        ReceiverApps.clearTasks(); // a new process: no downloads of an earlier test wait for their install
        MainActivity activity = (app = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup()).get();
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no feed", Screens.waitFor(() -> feedTab(activity.getSupportFragmentManager().getFragments()) != null && Screens.texts(activity.getWindow().getDecorView()).contains("城市绿道全线贯通，市民周末骑行好去处")));
        return activity;
    }
}
