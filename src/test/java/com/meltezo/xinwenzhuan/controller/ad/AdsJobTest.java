package com.meltezo.xinwenzhuan.controller.ad;

import static com.meltezo.xinwenzhuan.Screens.listRow;
import static com.meltezo.xinwenzhuan.Screens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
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
import com.meltezo.xinwenzhuan.controller.Welcome;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.FeedAdItem;
import com.meltezo.xinwenzhuan.model.feedad.RewardVideoFeedAd2;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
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
 * the super-download page, the wallet's web game and the task hall's DDZ and Huoguo task pages;
 * a deep CPA task's screenshots, the draw videos of the task hall and the dividend page, the Baidu
 * reward video and the feed's video ads with their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AdsJobTest {
    /** A Pangle reward-video ad as ad/getAdInfoV3 lists it, and the credit the feed gives it. */
    private static final String AD = "{\"id\":9001,\"type\":18,\"ext\":{\"posId\":\"945000001\",\"title\":\"看视频领金币\",\"imgUrl\":[\"\"],\"style\":101}}";
    private static final int CREDIT = 40;
    private static final String GAME = "com.example.game";
    /** The app as the system runs it, to leave and come back to. */
    private static ActivityController<MainActivity> app;

    /** The app exits as its user leaves it: MainActivity.onDestroy ends it (App.finish), so the next test starts it afresh. */
    @After
    public void closeApp() {
        if (app != null) app.pause().stop().destroy();
        app = null;
    }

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
    public void creditedPangleAdsInTheFeedsAdSlotsShowTheirCreditIcon() throws Exception {
        MainActivity activity = home();
        TabBase tab = Screens.shownFragment(activity, TabBase.class);
        android.support.v7.widget.RecyclerView feed = list(tab.getView());
        // Pangle ads with the feed's credit take the feed's first ad slots, as an ad network's ads take theirs: a reward
        // video (type 26) and a feed ad (type 18, the stand-in's is titled with its code id).
        java.util.Map<String, AdItem> slots = new java.util.HashMap<>();
        for (Object item : ((com.galriria.base.view.RecyclerView.RecyclerAdapter<?>) feed.getAdapter()).getItems()) {
            if (item instanceof AdItem) slots.put(((AdItem) item).adInfo.id, (AdItem) item);
        }
        tab.replaceWithAd(slots.get("9101"), new Gson().fromJson(AD.replace("\"type\":18", "\"type\":26"), VmAdInfo.ADInfo.class), 0, credit(), null, false, true);
        tab.replaceWithAd(slots.get("9103"), new Gson().fromJson(AD, VmAdInfo.ADInfo.class), 0, credit(), null, false, true);
        for (String title : new String[]{"看视频领金币", "945000001"}) {
            assertTrue("no ad " + title + " in the feed", scrollTo(activity, title));
            View row = listRow(shownText(activity.getWindow().getDecorView(), title));
            assertTrue("no credit icon on " + title, ((FeedRecyclerHolder) feed.getChildViewHolder(row)).creditView.isShown());
        }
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
        keptOpen(downloadAndInstall(activity), 10, () -> StandInServer.gold(App.userId()) == before + CREDIT);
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

        listRow(shownText(root, "春季家电节，爆款直降五百")).performClick();
        assertTrue("no landing page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserDefaultAD));
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.hits("ad/clickAd") == clicks + 1));
        android.webkit.WebView web = Screens.webView(((Fragment) activity.getNavigator().findCurrentFragment()).getView());
        assertTrue("the landing page not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("h5/ad_9101.html")));
    }

    @Test
    public void aDirectFeedAdFromTheServerShowsInItsRowIsReportedAndOpensItsPage() throws Exception {
        StandInServer.placeFeedAd(1, "9105", 1); // the operator adds a type-7 ad (FeedAdItem) to the feed's second group
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        assertTrue("no ad in the feed", scrollTo(activity, "新车上市，到店试驾送好礼"));
        assertTrue(Screens.texts(listRow(shownText(root, "新车上市，到店试驾送好礼"))).contains("广告"));
        assertTrue("the ad's impression not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/impAd", "9105") == 1));

        opensItsPage(activity, "新车上市，到店试驾送好礼", "9105");
    }

    @Test
    public void aViewIdFeedAdPingsItsImpressionTrackerAndOpensThePageItsClickAnswers() throws Exception {
        int tracked = StandInServer.hits("gdt/track");
        StandInServer.placeFeedAd(1, "9106", 2); // an ad network's view-id ad: its click and impression URLs are asked first
        MainActivity activity = home();
        assertTrue("no ad in the feed", scrollTo(activity, "家装节：全屋定制五折起"));
        assertTrue("the ad's impression not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/impAd", "9106") == 1));
        assertTrue("the impression's tracker not pinged", Screens.waitFor(() -> StandInServer.hits("gdt/track") == tracked + 1));

        opensItsPage(activity, "家装节：全屋定制五折起", "9106");
    }

    @Test
    public void anApiDownloadAdFromTheFeedIsReportedAndDownloadsItsAppOnceConfirmed() throws Exception {
        StandInServer.placeFeedAd(1, "9107", 4); // an API ad (apiType 2) with its app to download
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        assertTrue("no ad in the feed", scrollTo(activity, "天气预报：十五天精准预报"));
        assertTrue(Screens.texts(listRow(shownText(root, "天气预报：十五天精准预报"))).contains("立即下载"));
        assertTrue("the ad's impression not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/impAd", "9107") == 1));

        listRow(shownText(root, "天气预报：十五天精准预报")).performClick();
        assertTrue("no download confirm", Screens.waitFor(() -> activity.findViewById(R.id.confirm) != null));
        activity.findViewById(R.id.confirm).performClick();
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/clickAd", "9107") == 1));
        assertTrue("not downloaded", Screens.waitFor(() -> new File(DownloadTask.storageDir, "ad9107.apk").isFile()));
        installerStarted(activity);
        assertTrue("the row's button not at 开始安装", Screens.waitFor(() -> Screens.texts(listRow(shownText(root, "天气预报：十五天精准预报"))).contains("开始安装")));
    }

    @Test
    public void theGoldCoinToastShowsTheAdServedToTheUserAndTheAdOpensItsPage() throws Exception {
        MainActivity activity = home();
        StandInServer.serveGoldToastAd(App.userId());
        View close = play(activity, openRewardVideo(activity));
        assertTrue("the video never ended", Screens.waitFor(() -> !close.isShown()));
        View root = activity.getWindow().getDecorView();
        // the toast gives its ad 2 s of app time: the app's clock stands still while the stand-in answers
        assertTrue("no ad in the toast", answered(() -> shownText(root, "金秋家电节，满千减百") != null));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("阅读金币领取成功"));

        Screens.tapText(activity, "查看详情");
        assertTrue("no ad page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserAD));
        android.webkit.WebView web = Screens.webView(((Fragment) activity.getNavigator().findCurrentFragment()).getView());
        assertTrue("the ad's page not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("h5/ad_9108.html")));
        assertTrue("the toast stays", shownText(root, "金秋家电节，满千减百") == null);
    }

    /** Waits (10 s of real time at most) with the app's clock standing still, running what is due: for answers an app timer must not outrun. */
    private static boolean answered(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) return true;
        }
        return false;
    }

    /** Scrolls the news tab's list down, as a user does, until the given title shows. */
    private static boolean scrollTo(MainActivity activity, String title) throws Exception {
        android.support.v7.widget.RecyclerView list = list(Screens.shownFragment(activity, TabBase.class).getView());
        for (int i = 0; Screens.waitFor(() -> list.getAdapter().getItemCount() > 0) && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (shownText(activity.getWindow().getDecorView(), title) != null) return true;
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

    @Test
    public void aStoreAdOpensTheStoreAndAnAppInstalledFromItAndTriedPaysTheAdsCredit() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId()), clicks = StandInServer.hits("ad/clickAd");
        assertTrue("no store ad in the feed", scrollTo(activity, "应用商店：精选好玩的游戏"));
        assertTrue(Screens.texts(listRow(shownText(root, "应用商店：精选好玩的游戏"))).contains(" 试玩领取"));

        listRow(shownText(root, "应用商店：精选好玩的游戏")).performClick();
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.hits("ad/clickAd") == clicks + 1));
        // In the store (the vendor's pages), the user installs an app and opens it.
        keptOpen(installAndOpen(activity, "com.example.store.app"), 40, () -> StandInServer.gold(App.userId()) == before + 40);
    }

    @Test
    public void aShareAdSharedToWeChatPaysItsCreditOnComingBack() throws Exception {
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId());
        assertTrue("no share ad in the feed", scrollTo(activity, "好文分享：春天的第一场雨"));
        assertTrue("the ad's row is 0 high", listRow(shownText(root, "好文分享：春天的第一场雨")).getHeight() > 0);
        listRow(shownText(root, "好文分享：春天的第一场雨")).performClick();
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
        assertTrue("no CPA list", Screens.waitFor(() -> shownText(root, "记账本") != null));
        listRow(shownText(root, "记账本")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        ADCpaDetail detail = (ADCpaDetail) activity.getNavigator().findCurrentFragment();
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("总奖励:90金币", "下载并试玩", "立即下载")));

        activity.findViewById(R.id.ad_cpa_detail_btn).performClick();
        keptOpen(downloadedAndOpened(activity, "cpa9201.apk", "com.example.ledger"), 10, () -> StandInServer.gold(App.userId()) == before + 60);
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
        assertTrue("no CPA list", Screens.waitFor(() -> shownText(top(activity), "记账本") != null));
        listRow(shownText(top(activity), "记账本")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        int clicks = StandInServer.hits("ad/clickAd"), abandons = StandInServer.hits("ad/app/abandonTask");
        activity.findViewById(R.id.ad_cpa_detail_btn).performClick();
        assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/clickAd") > clicks));

        // Later the user opens the list again: the begun task is in progress and blocks another.
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://wake-task", false);
        assertTrue("not in progress", Screens.waitFor(() -> shownText(top(activity), "进行中") != null && shownText(top(activity), "天气预报") != null));
        ADCpa list = (ADCpa) activity.getNavigator().findCurrentFragment();
        listRow(shownText(list.getView(), "天气预报")).performClick();
        assertTrue("no running task alert", Screens.waitFor(() -> shownText(root, "您有任务正在进行中") != null));
        activity.findViewById(R.id.base_overlay_negative).performClick();
        assertTrue("no give-up alert", Screens.waitFor(() -> shownText(root, "任务放弃后无法再次参与，请勿随意放弃") != null));
        activity.findViewById(R.id.base_overlay_negative).performClick();
        assertTrue("not given up", Screens.waitFor(() -> StandInServer.hits("ad/app/abandonTask") == abandons + 1));
        assertTrue("still offered", Screens.waitFor(() -> shownText(list.getView(), "记账本") == null && shownText(list.getView(), "天气预报") != null));

        listRow(shownText(list.getView(), "天气预报")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        assertTrue(Screens.texts(top(activity)).containsAll(Arrays.asList("天气预报", "总奖励:50金币")));

        // The system rebuilds the activity (a rotation): the app starts afresh, the page is not restored without its ad.
        app.recreate();
        assertTrue("not started afresh", Screens.waitFor(() -> app.get().getNavigator().findCurrentFragment() instanceof Welcome));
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
        assertTrue("no mini programs", Screens.waitFor(() -> shownText(root, "成语接龙") != null));
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("每天玩一局，轻松领金币", "去领金币", "0金币")));

        listRow(shownText(root, "成语接龙")).performClick();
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
    public void theSuperDownloadPageShowsTodaysOfferAVideoWithNoAppLoadsAnotherAndTheAppOfThatIsFetchedInstalledTriedAndPaid() throws Exception {
        MainActivity activity = home();
        int loads = StandInServer.hits("taskLucky/video/download/conf");
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://super-download", false);
        assertTrue("no super download page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdSuperDownload));
        assertTrue(Screens.waitFor(() -> Screens.texts(top(activity)).containsAll(Arrays.asList("今日剩余5份", "下载试玩得100金币", "试玩应用领金币"))));
        assertEquals(loads + 1, StandInServer.hits("taskLucky/video/download/conf"));

        activity.findViewById(R.id.view_video).performClick();
        assertTrue("no video shown", Screens.waitFor(() -> shownText(activity.getWindow().getDecorView(), "关闭") != null));
        int apiAds = StandInServer.hits("ad/get3rdAdInfo");
        shownText(activity.getWindow().getDecorView(), "关闭").performClick();
        assertTrue("no fresh offer loaded", Screens.waitFor(() -> StandInServer.hits("taskLucky/video/download/conf") == loads + 2));
        assertEquals("本次无APP可下载，请重试", Screens.toast());

        // The fresh offer's video is the server's own ad, with an app: the user taps it, the app comes from the
        // stand-in, is installed and opened for the offer's time, and the task pays, shown on coming back.
        java.lang.reflect.Field ad = AdSuperDownload.class.getDeclaredField("adInfo"); // the page's ad, as ad/get3rdAdInfo answered
        ad.setAccessible(true);
        assertTrue("the ad not loaded", Screens.waitFor(() -> ad.get(activity.getNavigator().findCurrentFragment()) != null));
        assertEquals(apiAds + 1, StandInServer.hits("ad/get3rdAdInfo"));
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("task/addGoldForLuckyReadAd");
        activity.findViewById(R.id.view_video).performClick();
        assertTrue("no video shown", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdApiRewardVideoPlayer));
        AdApiRewardVideoPlayer player = (AdApiRewardVideoPlayer) activity.getNavigator().findCurrentFragment();
        player.getView().findViewById(R.id.video).performClick();
        keptOpen(downloadedAndOpened(activity, "xiaoxiaole.apk", "com.example.xiaoxiaole"), 40, () -> StandInServer.hits("task/addGoldForLuckyReadAd") == claims + 1);
        assertTrue(Screens.waitFor(() -> "完成任务，奖励20金币".equals(Screens.toast())));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
        player.getView().findViewById(R.id.ad_video_close).performClick();
        assertTrue("no reward shown", Screens.waitFor(() -> shownText(activity.getWindow().getDecorView(), "+20金币") != null));
    }

    @Test
    public void aDeepTasksScreenshotIsPickedUploadedAndSentForReviewWithTheCodeItAsks() throws Exception {
        MainActivity activity = home();
        PackageInfo reader = new PackageInfo(); // the user installed the offer's app and registered in it
        reader.packageName = "com.example.reader";
        shadowOf(activity.getPackageManager()).installPackage(reader);
        UrlRouter.handleUrl((BaseFragment) activity.getNavigator().findCurrentFragment(), "ne://wake-task", false);
        assertTrue("no CPA list", Screens.waitFor(() -> {
            list(top(activity)).scrollToPosition(list(top(activity)).getAdapter().getItemCount() - 1); // the offer is further down
            return shownText(top(activity), "读书会员") != null;
        }));
        listRow(shownText(top(activity), "读书会员")).performClick();
        assertTrue("no CPA detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaDetail));
        ADCpaDetail detail = (ADCpaDetail) activity.getNavigator().findCurrentFragment();
        assertTrue("no upload button", Screens.waitFor(() -> activity.findViewById(R.id.task_upload_image).isShown()));
        activity.findViewById(R.id.task_upload_image).performClick();
        assertTrue("no upload page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADCpaUploadImage));
        View page = top(activity);
        assertTrue("no task rules", Screens.waitFor(() -> Screens.texts(page).contains("注册后截取“我的”页面上传")));

        page.findViewById(R.id.cpa_upload).performClick(); // nothing picked yet
        assertEquals("请至少选择1张图片后再上传", Screens.toast());
        android.support.v7.widget.RecyclerView images = list(page.findViewById(R.id.upload_images));
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        java.nio.file.Files.write(empty.toPath(), new byte[0]);
        pickPicture(activity, images, empty); // a picture the server refuses
        assertTrue("no refusal", Screens.waitFor(() -> "上传失败了, 请重新上传一次".equals(Screens.toast())));
        assertEquals(1, images.getAdapter().getItemCount());
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        java.nio.file.Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        pickPicture(activity, images, shot);
        assertTrue("not uploaded", Screens.waitFor(() -> images.getAdapter().getItemCount() == 2));
        assertEquals(2, StandInServer.hits("ad/uploadImg/upload"));

        page.findViewById(R.id.cpa_upload).performClick();
        assertTrue("no code asked", Screens.waitFor(() -> activity.findViewById(R.id.user_input_info) != null));
        assertEquals("请输入注册的手机号", ((TextView) activity.findViewById(R.id.user_input_info)).getHint().toString());
        activity.findViewById(R.id.confirm).performClick(); // no code typed
        assertEquals("请按要求输入信息", Screens.toast());
        page.findViewById(R.id.cpa_upload).performClick();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.user_input_info) != null));
        ((TextView) activity.findViewById(R.id.user_input_info)).setText("13800138000");
        activity.findViewById(R.id.confirm).performClick();
        assertTrue("not sent", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() == detail));
        assertEquals("上传成功", Screens.toast());
        assertEquals(1, StandInServer.hits("ad/app/uploadScreenshot"));
        detail.refresh();
        assertTrue("not shown in review", Screens.waitFor(() -> Screens.texts(top(activity)).contains("审核中")));
    }

    /** Taps the page's add entry, and in the gallery the picker opens picks the file. */
    private static void pickPicture(MainActivity activity, android.support.v7.widget.RecyclerView images, File picture) {
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.meltezo.xinwenzhuan.controller.PickImgActivity.class.getName(), pick.getComponent().getClassName());
        android.app.Activity picker = Robolectric.buildActivity(com.meltezo.xinwenzhuan.controller.PickImgActivity.class, pick).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aTaskHallDrawVideoPaysItsTaskWhenClosedAfterItsPlayTimeAndNothingWhenClosedAtOnce() throws Exception {
        MainActivity activity = home();
        android.webkit.WebView hall = hall(activity);
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("taskDaily/finishV2");
        AdTTDrawVideo early = drawVideo(activity, hall);
        early.getView().findViewById(R.id.ad_video_close).performClick();
        assertTrue("the video stays", Screens.waitFor(() -> !(activity.getNavigator().findCurrentFragment() instanceof AdTTDrawVideo)));
        assertFalse(Screens.waitFor(() -> StandInServer.hits("taskDaily/finishV2") > claims));

        AdTTDrawVideo watched = drawVideo(activity, hall);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        watched.getView().findViewById(R.id.ad_video_close).performClick();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        assertEquals(claims + 1, StandInServer.hits("taskDaily/finishV2"));
    }

    @Test
    public void theDividendPagesDrawVideoPaysItsTaskOnceItHasPlayedItsTimeWithoutBeingClosed() throws Exception {
        MainActivity activity = home();
        Screens.selectTab(activity, com.meltezo.xinwenzhuan.model.MainTab.STOCK);
        assertTrue("no dividend page", Screens.waitFor(() -> Screens.shownFragment(activity, com.meltezo.xinwenzhuan.controller.BrowserStock.class) != null));
        android.webkit.WebView web = Screens.webView(Screens.shownFragment(activity, com.meltezo.xinwenzhuan.controller.BrowserStock.class).getView());
        assertTrue("the page not loaded", Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("taskDaily/finishV2");

        // The page asks for its video, is told it is ready, and the user starts it.
        Screens.sendFromPage(web, "{\"func\":\"loadVideoAdv\",\"params\":{\"taskId\":\"33\",\"id\":\"drawVideo\"}}", null);
        assertTrue("the page not told", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("showVideoAdv")));
        Screens.sendFromPage(web, "{\"func\":\"jumpVideoAdv\",\"params\":{}}", null);
        assertTrue("no draw video", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdTTDrawVideo));
        ViewGroup ad = top(activity).findViewById(R.id.ad_container);
        assertTrue("the video not shown", Screens.waitFor(() -> ad.getChildCount() == 1 && ad.getChildAt(0).isAttachedToWindow()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(claims, StandInServer.hits("taskDaily/finishV2"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        assertTrue("the video left", activity.getNavigator().findCurrentFragment() instanceof AdTTDrawVideo);
    }

    /** The task hall page's link to its draw video (the conf's watchVideoAd "drawVideo"), followed until the video plays. */
    private static AdTTDrawVideo drawVideo(MainActivity activity, android.webkit.WebView hall) throws Exception {
        assertTrue(shadowOf(hall).getWebViewClient().shouldOverrideUrlLoading(hall, "ne://mob-video?id=drawVideo&taskId=32"));
        assertTrue("no draw video", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdTTDrawVideo));
        AdTTDrawVideo page = (AdTTDrawVideo) activity.getNavigator().findCurrentFragment();
        ViewGroup ad = page.getView().findViewById(R.id.ad_container);
        assertTrue("the video not shown", Screens.waitFor(() -> ad.getChildCount() == 1 && ad.getChildAt(0).isAttachedToWindow()));
        return page;
    }

    @Test
    public void aBaiduRewardVideoFromTheFeedPlaysAtOnceAndPaysItsCreditOnceWhenWatchedToTheEnd() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("credit/goldCost");
        TabBase tab = Screens.shownFragment(activity, TabBase.class);
        String json = "{\"id\":9003,\"type\":2,\"ext\":{\"posId\":\"bd_reward_9003\",\"title\":\"看百度视频领金币\",\"imgUrl\":[\"\"],\"style\":101,\"extendType\":3}}";
        com.meltezo.xinwenzhuan.model.feedad.RewardVideoFeedAd item = new com.meltezo.xinwenzhuan.model.feedad.RewardVideoFeedAd(new Gson().fromJson(json, VmAdInfo.ADInfo.class), false, 0, true, tab);
        item.setCredit(credit());
        item.onItemClick(tab, tab.getView(), null);
        assertTrue("no video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADBDRewardVideo));
        ADBDRewardVideo page = (ADBDRewardVideo) activity.getNavigator().findCurrentFragment();
        assertTrue(Screens.texts(page.getView()).contains("点击\"去播放\"按钮, 观看完视频即可领取" + CREDIT + "金币."));
        // The video loads, shows and is watched to the end.
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + CREDIT));
        assertTrue("the credit not taken", Screens.waitFor(() -> !item.hasCredit())); // the answer reached the app

        page.getView().findViewById(R.id.action).performClick(); // played again from the page
        assertTrue("not played again", Screens.waitFor(() -> "加载成功".equals(Screens.toast())));
        assertFalse(Screens.waitFor(() -> StandInServer.hits("credit/goldCost") > claims + 1));
        assertEquals(before + CREDIT, StandInServer.gold(App.userId()));
    }

    @Test
    public void aFeedVideoAdPaysItsCreditAfterHalfAMinuteOnItsPageAndNothingWhenLeftEarlier() throws Exception {
        StandInServer.placeFeedAd(1, "9110", 0, 30); // the operator adds a video ad (VideoFeedAd) with its credit to the feed's second group
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), claims = StandInServer.hits("credit/goldCost");
        assertTrue("no video ad in the feed", scrollTo(activity, "短视频广告：夏日新品抢先看"));
        View root = activity.getWindow().getDecorView();

        tapVideo(listRow(shownText(root, "短视频广告：夏日新品抢先看")));
        assertTrue("no video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdApiVideoPlayer));
        assertEquals("停留30秒即可领取奖励", Screens.toast());
        for (int i = 0; i < 3 && activity.getNavigator().findCurrentFragment() instanceof AdApiVideoPlayer; i++) {
            activity.onBackPressed(); // left after a few seconds (a first back may close a popup shown meanwhile)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertFalse(activity.getNavigator().findCurrentFragment() instanceof AdApiVideoPlayer);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertFalse(Screens.waitFor(() -> StandInServer.hits("credit/goldCost") > claims));

        assertTrue("the ad gone", scrollTo(activity, "短视频广告：夏日新品抢先看"));
        tapVideo(listRow(shownText(root, "短视频广告：夏日新品抢先看")));
        assertTrue("no video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdApiVideoPlayer));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 30));
        assertEquals(claims + 1, StandInServer.hits("credit/goldCost"));
    }

    @Test
    public void aFeedDownloadVideoAdsPageDownloadsItsAppAndTheAppInstalledAndKeptOpenPaysItsCredit() throws Exception {
        StandInServer.placeFeedAd(0, "9111", 3, 30); // the operator adds a download video ad (apiType 2) with its credit to the feed's first group
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        assertTrue("no video ad in the feed", scrollTo(activity, "视频推荐：一起来玩消消乐"));
        tapVideo(listRow(shownText(activity.getWindow().getDecorView(), "视频推荐：一起来玩消消乐")));
        assertTrue("no video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof AdApiVideoPlayerDownload));
        assertTrue(Screens.texts(top(activity)).containsAll(Arrays.asList("红包提示", "下载安装此软件，并试用一段时间，即可获得奖励")));

        top(activity).findViewById(R.id.download).performClick();
        keptOpen(downloadedAndOpened(activity, "ad9111.apk", "com.example.match3"), 10, () -> StandInServer.gold(App.userId()) == before + 30);
    }

    /** A user's single tap on the row's inline video (its player's controller). */
    private static void tapVideo(View row) {
        View player = ((com.meltezo.player.standard.StandardVideoView) row.findViewById(R.id.video)).getVideoController();
        long now = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        player.getLocationOnScreen(at); // the player reads where on the screen the finger is
        float x = at[0] + player.getWidth() / 2f, y = at[1] + player.getHeight() / 2f;
        player.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // no second tap: a single tap
    }

    @Test
    public void theWalletsGameLoadsItsPageAndAVideoThePageAsksForIsShownAndTheGameTold() throws Exception {
        MainActivity activity = home();
        Screens.selectTab(activity, com.meltezo.xinwenzhuan.model.MainTab.ME);
        View root = activity.getWindow().getDecorView();
        assertTrue("no wallet entries", Screens.waitFor(() -> shownText(root, "轻松一下") != null));
        listRow(shownText(root, "轻松一下")).performClick();
        assertTrue("no game page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserGame));
        android.webkit.WebView web = Screens.webView(top(activity));
        assertTrue("the game not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(StandInServer.start() + "flappybird/")));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // The game asks for a reward video through the page's bridge.
        Screens.sendFromPage(web, "{\"func\":\"awakeAd\",\"params\":{\"adId\":\"945000701\"}}", null);
        assertTrue("no video shown", Screens.waitFor(() -> shownText(root, "关闭") != null));
        String told = java.net.URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), "UTF-8");
        assertTrue(told, told.contains("flappybird") && told.contains("loaded") && told.contains("1"));
    }

    @Test
    public void aDdzTaskFromTheTaskHallCountsAReadAndPaysOnceTheArticlesAreRead() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId());
        android.webkit.WebView hall = hall(activity);
        String article = StandInServer.start() + "h5/ddz_801.html";
        Screens.sendFromPage(hall, new org.json.JSONObject().put("func", "openDDZAd").put("params", new org.json.JSONObject().put("adInfo", new org.json.JSONObject()
                .put("id", "801").put("ext", new org.json.JSONObject().put("title", "点点赚").put("clkUrl", article).put("clickEarnType", 2)
                        .put("readNum", 1).put("readTime", 3).put("rewardGold", 20)).toString())).toString(), null);
        assertTrue("no ddz page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserDDZ));
        android.webkit.WebView web = Screens.webView(top(activity));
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
        Screens.sendFromPage(hall, new org.json.JSONObject().put("func", "openHGBrowser").put("path", page).put("params", new org.json.JSONObject().put("taskId", "606")).toString(), null);
        assertTrue("no huoguo page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.BrowserHuoguo));
        android.webkit.WebView web = Screens.webView(top(activity));
        assertTrue("the page not loaded", Screens.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl())));

        shadowOf(web).getDownloadListener().onDownloadStart(StandInServer.start() + "files/game.apk", "", "", "application/vnd.android.package-archive", 4);
        assertTrue("not downloaded", Screens.waitFor(() -> new File(DownloadTask.storageDir, "game.apk").isFile()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
    }

    @Test
    public void aTorchVideoAdsPageShowsItsPlayerAndAClickOnItReachesTheAd() throws Exception {
        MainActivity activity = home();
        // No screen of the app opens this page yet: it is opened from the news tab with a Torch native ad, fetched as the feed fetches one.
        TorchNativeAdWrapper[] fetched = new TorchNativeAdWrapper[1];
        TorchNativeAdManager.fetchNativeAd("torch_video_9301", "9301", new TorchNativeAdManager.TorchAdListener() {
            public void onAdReady(TorchNativeAdWrapper ad) { fetched[0] = ad; }
            public boolean shouldKeepAd(TorchNativeAdWrapper ad) { fetched[0] = ad; return false; }
        });
        assertTrue("no Torch ad", Screens.waitFor(() -> fetched[0] != null));
        Activity[] clickedFrom = new Activity[1];
        TorchNativeAdWrapper ad = new TorchNativeAdWrapper(fetched[0].nativeAd) {
            @Override
            public void onAdClick(Activity from, View view, Point down, Point up) {
                clickedFrom[0] = from;
                super.onAdClick(from, view, down, up);
            }
        };
        Screens.shownFragment(activity, TabBase.class).open(TorchVideoDetail.newInstance("9301", ad));
        assertTrue("no video ad page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof TorchVideoDetail));
        ViewGroup page = ((Fragment) activity.getNavigator().findCurrentFragment()).getView().findViewById(R.id.torch_video_detail);
        assertEquals("the action bar and the player", 2, page.getChildCount());
        View player = page.getChildAt(1);
        assertTrue(player.performClick());
        assertEquals(activity, clickedFrom[0]);
    }

    /** The task hall tab's page, loaded. */
    private static android.webkit.WebView hall(MainActivity activity) throws Exception {
        Screens.selectTab(activity, com.meltezo.xinwenzhuan.model.MainTab.TASK);
        Fragment[] hall = new Fragment[1];
        assertTrue("no task hall", Screens.waitFor(() -> (hall[0] = Screens.shownFragment(activity, com.meltezo.xinwenzhuan.controller.BrowserTask.class)) != null));
        android.webkit.WebView web = Screens.webView(hall[0].getView());
        assertTrue("the task hall not loaded", Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The ad's row tapped: the click is reported once and the ad page loads the page of the ad's id. */
    private static void opensItsPage(MainActivity activity, String title, String adId) throws Exception {
        listRow(shownText(activity.getWindow().getDecorView(), title)).performClick();
        assertTrue("no ad page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserAD));
        assertTrue("click not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/clickAd", adId) == 1));
        android.webkit.WebView web = Screens.webView(((Fragment) activity.getNavigator().findCurrentFragment()).getView());
        assertTrue("the ad page not loaded", Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("h5/ad_" + adId + ".html")));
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

    /**
     * A download ad on the news tab, with the server's credit, clicked and confirmed; the APK comes from
     * the stand-in, the user installs and opens it, and the system's PACKAGE_ADDED starts the activation
     * check (whose timers then run on the returned clock).
     */
    private static TestScheduler downloadAndInstall(MainActivity activity) throws Exception {
        TabBase tab = Screens.shownFragment(activity, TabBase.class);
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

    /** The apk saved, its installer started, and the app installed and opened (see installAndOpen). */
    private static TestScheduler downloadedAndOpened(MainActivity activity, String apk, String pkg) throws Exception {
        assertTrue("not downloaded", Screens.waitFor(() -> new File(DownloadTask.storageDir, apk).isFile()));
        installerStarted(activity);
        return installAndOpen(activity, pkg);
    }

    /** The opened app kept on top for the given seconds of the activation check's clock, then paid. */
    private static void keptOpen(TestScheduler clock, int seconds, Callable<Boolean> paid) throws Exception {
        try {
            clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
            assertTrue("not paid", Screens.waitFor(paid));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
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
        assertTrue("no video shown", Screens.waitFor(() -> (close[0] = shownText(activity.getWindow().getDecorView(), "关闭")) != null));
        return close[0];
    }

    /** The feed's reward-video item, with the server's credit, clicked on the news tab. */
    private static ADTTRewardVideo openRewardVideo(MainActivity activity) throws Exception {
        TabBase tab = Screens.shownFragment(activity, TabBase.class);
        RewardVideoFeedAd2 item = new RewardVideoFeedAd2(new Gson().fromJson(AD, VmAdInfo.ADInfo.class), false, 0, true, tab);
        item.setCredit(credit());
        item.onItemClick(tab, tab.getView(), null);
        assertTrue("no reward video page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ADTTRewardVideo));
        return (ADTTRewardVideo) activity.getNavigator().findCurrentFragment();
    }

    private static MainActivity home() throws Exception {
        ReceiverApps.clearTasks(); // a new process: no downloads of an earlier test wait for their install
        MainActivity activity = (app = Screens.launch()).get();
        Screens.waitForGuideAndGuest(activity);
        Screens.skipGuide(activity);
        assertTrue("no feed", Screens.waitFor(() -> Screens.shownFragment(activity, TabBase.class) != null && Screens.texts(activity.getWindow().getDecorView()).contains("城市绿道全线贯通，市民周末骑行好去处")));
        return activity;
    }
}
