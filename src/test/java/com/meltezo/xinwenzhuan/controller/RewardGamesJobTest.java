package com.meltezo.xinwenzhuan.controller;

import static com.meltezo.xinwenzhuan.Screens.listRow;
import static com.meltezo.xinwenzhuan.Screens.shownText;
import static com.meltezo.xinwenzhuan.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.meltezo.stepcounter.TodayStepService;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.ad.turntable.BrowserTurntable;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

/**
 * The reward games (jobs 23-29) as a user plays them against the server stand-in: the punch clock
 * with its dig treasure and read task, red bags, the lucky turntable and its ad slot, walk-to-earn
 * and its doubling video, the task-hall (Yomob) and dividend pages, the welfare center, and the
 * tasks offered on leaving Home (read task). Each test's app is closed after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RewardGamesJobTest {

    @Test
    public void punchClockClaimAddsItsCoinsOnceAndTheButtonCountsDown() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        TextView countDown = activity.findViewById(R.id.home_feed_punch_the_clock_count_down);
        assertTrue("no punch button", Screens.waitFor(() -> countDown.isShown() && "领取".equals(countDown.getText().toString())));
        int before = StandInServer.gold(App.userId());

        activity.findViewById(R.id.home_feed_punch_the_clock).performClick();
        assertTrue("no punch dialog", Screens.waitFor(() -> Screens.texts(screen).contains("获得 30 金币")));
        assertEquals(before + 30, StandInServer.gold(App.userId()));
        assertTrue("no countdown", Screens.waitFor(() -> countDown.getText().toString().matches("59:\\d\\d")));
        String shown = countDown.getText().toString();
        assertTrue("the countdown stands still", Screens.waitFor(() -> !shown.equals(countDown.getText().toString())));

        activity.findViewById(R.id.close).performClick();
        int claims = StandInServer.hits("punchTheClock/addGold");
        activity.findViewById(R.id.home_feed_punch_the_clock).performClick();
        assertTrue("no tip", Screens.waitFor(() -> Screens.texts(screen).contains("明天再来打卡")));
        assertEquals(claims, StandInServer.hits("punchTheClock/addGold"));
        assertEquals(before + 30, StandInServer.gold(App.userId()));
    }

    @Test
    public void aPunchOffersTheDigTreasureWhoseCoinsArePaidAsTheCarDigsThem() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        TextView countDown = activity.findViewById(R.id.home_feed_punch_the_clock_count_down);
        assertTrue("no punch button", Screens.waitFor(() -> countDown.isShown() && "领取".equals(countDown.getText().toString())));
        int before = StandInServer.gold(App.userId()), digs = StandInServer.hits("activity/digTreasure/succeed");

        activity.findViewById(R.id.home_feed_punch_the_clock).performClick();
        assertTrue("no punch dialog", Screens.waitFor(() -> Screens.texts(screen).contains("获得 30 金币")));
        ((View) activity.findViewById(R.id.gold).getParent()).findViewById(R.id.image).performClick();
        TextView coins = waitForView(activity, R.id.coins);
        assertTrue("the car dug no coins", Screens.waitFor(() -> "60".equals(coins.getText().toString())));
        assertTrue("the dig never ended", Screens.waitFor(() -> !coins.isShown()));
        assertEquals(before + 30 + 60, StandInServer.gold(App.userId()));
        assertEquals(digs + 3, StandInServer.hits("activity/digTreasure/succeed"));
    }

    @Test
    public void aPunchReadTaskReadInTheAppForItsMinutePaysItsGold() throws Exception {
        MainActivity activity = home();
        int modules = StandInServer.hits("task/finishModuleTask");
        punchReadTask(activity);
        int before = StandInServer.gold(App.userId());
        for (int i = 0; i < 4 && StandInServer.hits("task/finishModuleTask") == modules; i++) Screens.waitFor(() -> StandInServer.hits("task/finishModuleTask") > modules);
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        assertEquals(modules + 1, StandInServer.hits("task/finishModuleTask"));
    }

    @Test
    public void aPunchReadTaskLeftForAnotherAppBeforeItsMinutePaysNothing() throws Exception {
        MainActivity activity = home();
        int modules = StandInServer.hits("task/finishModuleTask");
        punchReadTask(activity);
        int before = StandInServer.gold(App.userId());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        started.pause().resume();
        for (int i = 0; i < 4; i++) Screens.waitFor(() -> StandInServer.hits("task/finishModuleTask") > modules);
        assertEquals(modules, StandInServer.hits("task/finishModuleTask"));
        assertEquals(before, StandInServer.gold(App.userId()));
    }

    /** A user of the punch clock's read-task campaign punches and opens the offered task in the app. */
    private BrowserTemplateTask punchReadTask(MainActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        StandInServer.offerPunchReadTask(App.userId());
        TextView countDown = activity.findViewById(R.id.home_feed_punch_the_clock_count_down);
        assertTrue("no punch button", Screens.waitFor(() -> countDown.isShown() && "领取".equals(countDown.getText().toString())));
        activity.findViewById(R.id.home_feed_punch_the_clock).performClick();
        assertTrue("no punch dialog", Screens.waitFor(() -> Screens.texts(screen).contains("获得 30 金币")));
        ((View) activity.findViewById(R.id.gold).getParent()).findViewById(R.id.image).performClick();
        assertTrue("no read tip", Screens.waitFor(() -> Screens.texts(screen).contains("认真阅读60秒即可获得金币")));
        activity.findViewById(R.id.submit).performClick();
        assertTrue("no read task", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTemplateTask));
        return activity.getNavigator().findCurrentFragment();
    }

    @Test
    public void aRedBagOpenedPaysAndASecondOpenIsRefused() throws Exception {
        MainActivity stale = home();
        View redbag = walletRedbag(stale);
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.cash(App.userId());

        walletRedbag(activity).performClick();
        assertTrue("no red bag", Screens.waitFor(() -> activity.findViewById(R.id.redbag_content) != null));
        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue("not paid", Screens.waitFor(() -> Screens.texts(screen).contains("0.30元")));
        assertEquals(before + 30, StandInServer.cash(App.userId()));
        assertTrue("no login prompt", Screens.waitFor(() -> Screens.texts(screen).contains("恭喜您获得0.30元")));
        assertEquals(null, activity.findViewById(R.id.guide_skip));
        activity.findViewById(R.id.overlay_credit_anonymous_button).performClick();
        assertTrue("the guest is not sent to the login guide", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));

        int costs = StandInServer.hits("redbag/cost");
        redbag.performClick();
        assertTrue(Screens.waitFor(() -> stale.findViewById(R.id.redbag_content) != null));
        stale.findViewById(R.id.redbag_content).performClick();
        assertTrue("no answer", Screens.waitFor(() -> Screens.texts(stale.getWindow().getDecorView()).contains("0.00元")));
        assertEquals(costs + 1, StandInServer.hits("redbag/cost"));
        assertEquals(before + 30, StandInServer.cash(App.userId()));
    }

    @Test
    public void sevenRedBagsAreOpenedAtOnceAndAllTheirCashIsPaid() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        StandInServer.sendRedbags(App.userId(), 10, 10, 10, 10, 10, 10);
        int before = StandInServer.cash(App.userId()), opens = StandInServer.hits("redbag/openAll");

        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(4).select();
        TextView count = waitForView(activity, R.id.home_wallet_redbag_num);
        assertTrue("not all red bags listed", Screens.waitFor(() -> "7".equals(count.getText().toString())));
        activity.findViewById(R.id.home_my_wallet_redbag).performClick();
        assertTrue("no red bags to open", Screens.waitFor(() -> Screens.texts(screen).contains("淘红包(7个)\n恭喜发财 大吉大利")));
        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue("not paid", Screens.waitFor(() -> Screens.texts(screen).contains("0.90元")));
        assertEquals(before + 90, StandInServer.cash(App.userId()));
        assertEquals(opens + 1, StandInServer.hits("redbag/openAll"));
        assertTrue("the red bags are still listed", Screens.waitFor(() -> !count.isShown()));
    }

    @Test
    public void aTurntableSpinGrantsWhatTheStandInAnswered() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        MainActivity.postTarget("ne://turntable?url=" + StandInServer.start() + "h5/turntable.html");
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
        Page page = new Page((BrowserTurntable) activity.getNavigator().findCurrentFragment());
        int before = StandInServer.gold(App.userId());
        int addTimes = StandInServer.hits("ad/dial/addTimes");

        page.send("getAdvTurnTableInfo", "requestBool", "1");
        assertTrue(Screens.waitFor(() -> page.answer().contains("\"left\":10")));
        page.send("getAdvTurnTableClick");
        assertTrue("the wheel never got its stop", Screens.waitFor(() -> page.answer().contains("updateInfo")));
        page.send("getAdvTurnTableEnd");
        assertTrue("no reward", Screens.waitFor(() -> Screens.texts(screen).stream().anyMatch(t -> t.matches("恭喜您获得\\d+金币"))));
        String title = Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).findFirst().get();
        int gold = StandInServer.gold(App.userId()) - before;
        assertTrue(gold > 0);
        assertEquals("恭喜您获得" + gold + "金币", title);
        assertEquals(1, StandInServer.hits("ad/dial/addTimes") - addTimes);
    }

    @Test
    public void theFifthTurntableSpinShowsItsAdInsteadOfGold() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        MainActivity.postTarget("ne://turntable?url=" + StandInServer.start() + "h5/turntable.html");
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
        Page page = new Page((BrowserTurntable) activity.getNavigator().findCurrentFragment());
        for (int i = 1; i <= 4; i++) {
            int spin = i;
            page.send("getAdvTurnTableClick");
            assertTrue("the wheel did not count the draw", drawsLeft(page, 10 - spin)); // the app took the next draw's slot
            page.send("getAdvTurnTableEnd");
            assertTrue(Screens.waitFor(() -> Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).count() == spin));
        }
        int before = StandInServer.gold(App.userId()), spins = StandInServer.hits("ad/dial/addTimes");

        page.send("getAdvTurnTableClick");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("an ad's draw was spent at the click", spins, StandInServer.hits("ad/dial/addTimes"));
        page.send("getAdvTurnTableEnd");
        assertTrue("no ad", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdApi
                && Screens.texts(screen).contains("转盘好礼：家电五折抢")));
        assertTrue("the ad's draw was not spent", Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("the ad's draw was spent twice", spins + 1, StandInServer.hits("ad/dial/addTimes"));
        assertEquals(before, StandInServer.gold(App.userId()));
    }

    @Test
    public void eachNetworksTurntableAdShowsItsSdkAdAndSpendsItsDrawOnce() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        StandInServer.placeDialAds(App.userId(), "9211", "9212", "9213", "9214", "9215");
        Page page = turntable(activity);
        int before = StandInServer.gold(App.userId());
        // the ad, the screen of its network and what its placeholder shows (the default kind shows the default ad's own texts)
        Object[][] kinds = {{"9211", com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdGdt.class, "gdt_dial_9211"},
                {"9212", com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdBd.class, "百度推广 bd_dial_9212"},
                {"9213", com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdTt.class, "tt_dial_9213"},
                {"9214", com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdTorch.class, "torch_dial_9214"},
                {"9215", com.meltezo.xinwenzhuan.controller.ad.turntable.TurnTableAdDefault.class, "幸运转盘推荐：新人专享"}};
        int draws = 0;
        for (Object[] kind : kinds) {
            String adId = (String) kind[0];
            int spins = StandInServer.hits("ad/dial/addTimes");
            page.send("getAdvTurnTableClick");
            page.send("getAdvTurnTableEnd");
            assertTrue("no ad " + adId, Screens.waitFor(() -> ((Class<?>) kind[1]).isInstance(activity.getNavigator().findCurrentFragment())
                    && Screens.texts(screen).contains((String) kind[2])));
            assertTrue("the draw of ad " + adId + " was not spent", Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            if (!"9215".equals(adId)) {
                assertTrue("no impression of ad " + adId, Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/impAd", adId) == 1));
            }
            com.galriria.base.controller.BaseFragment ad = activity.getNavigator().findCurrentFragment();
            View close = ad.getView().findViewById(R.id.close);
            assertTrue("no close", Screens.waitFor(close::isShown));
            close.performClick();
            assertTrue(Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
            assertTrue("the wheel did not count the draw of ad " + adId, drawsLeft(page, 10 - ++draws));
            assertEquals("the draw of ad " + adId + " was spent twice", spins + 1, StandInServer.hits("ad/dial/addTimes"));
        }
        assertEquals(before, StandInServer.gold(App.userId()));
    }

    @Test
    public void videosOfferedBeforeSpinsEarnDoubleCardsAndACardDoublesTheNextGold() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        StandInServer.placeDialAds(App.userId(), "9218", "9217");
        Page page = turntable(activity);
        int cards = StandInServer.hits("ad/dial/addDoubleCard");
        for (String adId : new String[]{"9218", "9217"}) {
            int spins = StandInServer.hits("ad/dial/addTimes"), added = StandInServer.hits("ad/dial/addDoubleCard");
            page.send("getAdvTurnTableClick");
            assertTrue("the draw of video " + adId + " was not spent when it loaded", Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            page.send("getAdvTurnTableEnd");
            assertTrue("no double card offer", Screens.waitFor(() -> Screens.texts(screen).contains("恭喜您获得翻倍卡")));
            Screens.tapText(activity, "观看视频 领取翻倍卡");
            assertTrue("no double card for video " + adId, Screens.waitFor(() -> StandInServer.hits("ad/dial/addDoubleCard") == added + 1 && "翻倍卡添加成功".equals(Screens.toast())));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("a video gave more than one card", cards + 2, StandInServer.hits("ad/dial/addDoubleCard"));
        assertTrue("the wheel did not count the videos' draws", drawsLeft(page, 8));
        assertTrue("two cards", infoShows(page, "\"doubleCard\":2"));

        int before = StandInServer.gold(App.userId()), spins = StandInServer.hits("ad/dial/addTimes");
        page.send("getAdvTurnTableClick");
        assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
        page.send("getAdvTurnTableEnd");
        assertTrue("no doubled reward", Screens.waitFor(() -> Screens.texts(screen).stream().anyMatch(t -> t.matches("已获得翻倍奖励：\\d+金币 x 2"))));
        int gold = StandInServer.gold(App.userId()) - before;
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("恭喜您获得" + gold + "金币", "已获得翻倍奖励：" + gold / 2 + "金币 x 2")));
        assertTrue("the card was not spent", infoShows(page, "\"doubleCard\":1"));
    }

    @Test
    public void aBoxWithAVideoPaysItsGoldAndItsVideoEarnsADoubleCard() throws Exception {
        MainActivity activity = home();
        Page page = turntable(activity);
        BrowserTurntable wheel = activity.getNavigator().findCurrentFragment();
        for (int i = 1; i <= 6; i++) {
            int spins = StandInServer.hits("ad/dial/addTimes");
            page.send("getAdvTurnTableClick");
            if (i != 5) assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            page.send("getAdvTurnTableEnd");
            assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            if (i == 5) { // the fifth draw's ad, closed once it may be
                com.galriria.base.controller.BaseFragment ad = activity.getNavigator().findCurrentFragment();
                assertTrue(Screens.waitFor(() -> ad.getView().findViewById(R.id.close).isShown()));
                ad.getView().findViewById(R.id.close).performClick();
            }
            assertTrue("the wheel did not count the draw", drawsLeft(page, 10 - i));
        }
        assertTrue("the box is not open", infoShows(page, "\"adId\":9216,\"gold\":40,\"type\":27,\"pos\":2,\"time\":6,\"state\":1"));
        java.lang.reflect.Field video = BrowserTurntable.class.getDeclaredField("pendingAd");
        video.setAccessible(true);
        assertTrue("the box's video never loaded", Screens.waitFor(() -> video.get(wheel) != null));
        int before = StandInServer.gold(App.userId()), boxCards = StandInServer.hits("ad/dial/addDoubleCardForBox");

        page.send("clickBox", "num", "2");
        Screens.tapText(activity, "观看视频 领取翻倍卡");
        assertEquals(before + 40, StandInServer.gold(App.userId()));
        assertTrue(page.answer(), page.answer().contains("\"result\":1"));
        assertTrue("no video", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer));
        assertEquals(boxCards, StandInServer.hits("ad/dial/addDoubleCardForBox"));
        shadowOf((android.widget.VideoView) activity.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
        assertTrue("no double card", Screens.waitFor(() -> StandInServer.hits("ad/dial/addDoubleCardForBox") == boxCards + 1 && "翻倍卡添加成功".equals(Screens.toast())));
        assertTrue(infoShows(page, "\"doubleCard\":1", "\"pos\":2,\"time\":6,\"state\":2"));
        assertEquals(before + 40, StandInServer.gold(App.userId()));
    }

    /** Whether the wheel's info from the server shows all parts; asked again while another answer (a draw's late one) stands last. */
    private static boolean infoShows(Page page, String... parts) throws Exception {
        page.send("getAdvTurnTableInfo", "requestBool", "1");
        return Screens.waitFor(() -> {
            String answer = page.answer();
            if (java.util.Arrays.stream(parts).allMatch(answer::contains)) return true;
            if (!answer.contains("_fetchQueue")) page.send("getAdvTurnTableInfo", "requestBool", "1");
            return false;
        });
    }

    /** Whether the wheel comes to show that many draws left (the page asks the app's own count). */
    private static boolean drawsLeft(Page page, int left) throws Exception {
        return Screens.waitFor(() -> {
            page.send("getAdvTurnTableInfo", "requestBool", "0");
            return page.answer().contains("\"left\":" + left + ",");
        });
    }

    /** The lucky turntable opened as the app's links open it, with its page's side of the bridge. */
    private static Page turntable(MainActivity activity) throws Exception {
        MainActivity.postTarget("ne://turntable?url=" + StandInServer.start() + "h5/turntable.html");
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
        return new Page((BrowserTurntable) activity.getNavigator().findCurrentFragment());
    }

    @Test
    public void aTurntableBoxOpensOnlyOnceItsSpinsAreDone() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        MainActivity.postTarget("ne://turntable?url=" + StandInServer.start() + "h5/turntable.html");
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
        Page page = new Page((BrowserTurntable) activity.getNavigator().findCurrentFragment());
        int boxes = StandInServer.hits("ad/dial/addGoldForBox");

        page.send("clickBox", "num", "1");
        for (int i = 1; i <= 3; i++) {
            int spin = i;
            page.send("getAdvTurnTableClick");
            assertTrue("the wheel did not count the draw", drawsLeft(page, 10 - spin));
            page.send("getAdvTurnTableEnd");
            assertTrue(Screens.waitFor(() -> Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).count() == spin));
        }
        assertEquals("a locked box was opened", boxes, StandInServer.hits("ad/dial/addGoldForBox"));
        assertTrue(infoShows(page, "\"pos\":1,\"time\":3,\"state\":1"));
        int before = StandInServer.gold(App.userId());
        page.send("clickBox", "num", "1");
        assertTrue("no box reward", Screens.waitFor(() -> Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).count() == 4));
        List<String> rewards = Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).collect(Collectors.toList());
        assertEquals("恭喜您获得20金币", rewards.get(3));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
        assertTrue(page.answer(), page.answer().contains("\"result\":1"));
    }

    @Test
    public void stepsFedToTheCounterShowInWalkEarnAndTheirGoldIsClaimed() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId());

        TextView step1 = walkEarnAfter1200Steps(activity);
        assertTrue(!activity.findViewById(R.id.step3_acquire).hasOnClickListeners());
        step1.performClick();
        assertTrue("no reward", Screens.waitFor(() -> Screens.texts(screen).contains("恭喜获得10金币")));
        assertTrue("no close", Screens.waitFor(() -> activity.findViewById(R.id.countdown).hasOnClickListeners()));
        activity.findViewById(R.id.countdown).performClick();
        assertTrue("not claimed", Screens.waitFor(() -> "已领取".equals(step1.getText().toString())));
        assertEquals(before + 10, StandInServer.gold(App.userId()));
    }

    @Test
    public void stepsCountedAfterARebootAddToTodaysSteps() throws Exception {
        MainActivity activity = home();
        closeFirstInstallRedbag(activity);
        walkEarnAfter1200Steps(activity);
        leave(activity, com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn.class);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        for (float value : new float[]{100, 400}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{value}).build());
        }
        MainActivity.postTarget("ne://walk-earn");
        assertTrue("the steps after the reboot were lost", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("1500步")));
    }

    @Test
    public void aWalkRungClaimedWithTheDoublingVideoPaysItsGoldTimesTheMultiple() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId());

        TextView step1 = walkEarnAfter1200Steps(activity);
        com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn walk = activity.getNavigator().findCurrentFragment();
        java.lang.reflect.Field loaded = walk.getClass().getDeclaredField("adLoaded");
        loaded.setAccessible(true);
        assertTrue("the doubling video never loaded", Screens.waitFor(() -> loaded.getBoolean(walk)));
        step1.performClick();
        assertTrue("no doubling offer", Screens.waitFor(() -> Screens.texts(screen).contains("金币翻倍  x2")));
        activity.findViewById(R.id.button).performClick();
        assertTrue("no video", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer));
        android.widget.VideoView video = activity.findViewById(R.id.video);
        assertEquals(before, StandInServer.gold(App.userId()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue("not doubled", Screens.waitFor(() -> Screens.texts(screen).contains("奖励翻倍至20金币")));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
        assertTrue(Screens.waitFor(() -> "已领取".equals(step1.getText().toString())));
    }

    @Test
    public void walkEarnShowsTheNetworksPageAdsInTurnAndReportsTheirShowsAndTaps() throws Exception {
        MainActivity activity = home();
        // the ad, and the title its placeholder shows (the Pangle feed ad's description, empty, takes the title's place)
        String[][] ads = {{"9221", "百度推广 bd_walk_9221"}, {"9222", ""}, {"9223", "torch_walk_9223"}};
        closeFirstInstallRedbag(activity);
        walkEarnAfter1200Steps(activity);
        for (String[] ad : ads) {
            if (ad != ads[0]) MainActivity.postTarget("ne://walk-earn");
            assertTrue("no walk-to-earn", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn));
            com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn walk = activity.getNavigator().findCurrentFragment();
            assertTrue("no page ad " + ad[0], Screens.waitFor(() -> walk.staticAdContainer != null && walk.staticAdContainer.isShown()
                    && StandInServer.adReports(App.userId(), "ad/impAd", ad[0]) == 1));
            assertEquals(ad[1], ((TextView) walk.getView().findViewById(R.id.ad_title)).getText().toString());
            walk.staticAdContainer.performClick();
            assertTrue("the tap on ad " + ad[0] + " was not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/clickAd", ad[0]) == 1));
            leave(activity, com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn.class);
        }
    }

    @Test
    public void eachWalkClaimShowsThePopUpAdOfItsTurnInItsOverlay() throws Exception {
        MainActivity activity = home();
        closeFirstInstallRedbag(activity);
        int before = StandInServer.gold(App.userId());
        TextView step1 = walkEarnAfter1200Steps(activity);
        popUpAdAnswered(activity);
        step1.performClick();
        popUpAd(activity, "9224", "torch_walk_pop_9224");

        leave(activity, com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn.class);
        MainActivity.postTarget("ne://walk-earn");
        TextView step2 = waitForView(activity, R.id.step2_acquire);
        assertTrue(Screens.waitFor(() -> "领取".equals(step2.getText().toString()) && step2.hasOnClickListeners()));
        popUpAdAnswered(activity);
        step2.performClick();
        popUpAd(activity, "9225", "百度推广 bd_walk_pop_9225");

        leave(activity, com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn.class);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{55200}).build());
        MainActivity.postTarget("ne://walk-earn");
        TextView step3 = waitForView(activity, R.id.step3_acquire);
        assertTrue("the steps never showed", Screens.waitFor(() -> "领取".equals(step3.getText().toString()) && step3.hasOnClickListeners()));
        popUpAdAnswered(activity);
        step3.performClick();
        popUpAd(activity, "9226", "");
        assertTrue("the three rungs were not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 10 + 50 + 100));
    }

    /** Waits until the walk page has its pop-up ad's answer (a claim tapped before it shows no ad, as the code means). */
    private static void popUpAdAnswered(MainActivity activity) throws Exception {
        Object walk = activity.getNavigator().findCurrentFragment();
        java.lang.reflect.Field popAd = walk.getClass().getDeclaredField("popAd");
        popAd.setAccessible(true);
        assertTrue("no pop-up ad answered", Screens.waitFor(() -> popAd.get(walk) != null));
    }

    /** The walk claim overlay's pop-up ad: shown with its title, its show and a tap on it reported; then the overlay is closed. */
    private static void popUpAd(MainActivity activity, String adId, String title) throws Exception {
        View screen = activity.getWindow().getDecorView();
        assertTrue("no pop-up ad " + adId, Screens.waitFor(() -> Screens.lastShownView(screen, R.id.walk_earn_pop_ad_container) != null
                && StandInServer.adReports(App.userId(), "ad/impAd", adId) == 1));
        assertEquals(title, ((TextView) Screens.lastShownView(screen, R.id.ad_title)).getText().toString());
        Screens.lastShownView(screen, R.id.walk_earn_pop_ad_container).performClick();
        assertTrue("the tap on ad " + adId + " was not reported", Screens.waitFor(() -> StandInServer.adReports(App.userId(), "ad/clickAd", adId) == 1));
        View close = Screens.lastShownView(screen, R.id.countdown);
        assertTrue("no close", Screens.waitFor(close::hasOnClickListeners));
        close.performClick();
        assertTrue(Screens.waitFor(() -> Screens.lastShownView(screen, R.id.walk_earn_pop_ad_container) == null));
    }

    /** Walk-to-earn opened after the step sensor counted 1200 steps today: the first rung's claim button. */
    private static TextView walkEarnAfter1200Steps(MainActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, TodayStepService.class), service.onBind(new Intent(activity, TodayStepService.class)));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{52000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{53200}).build());

        MainActivity.postTarget("ne://walk-earn");
        TextView step1 = waitForView(activity, R.id.step1_acquire);
        assertTrue("the steps never showed", Screens.waitFor(() -> Screens.texts(screen).contains("1200步") && "领取".equals(step1.getText().toString()) && step1.hasOnClickListeners()));
        return step1;
    }

    @Test
    public void theTaskHallAndDividendTabsLoadTheirPages() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        String hall = StandInServer.start() + "h5/weal_hall.html?";

        tabs.getTabAt(3).select();
        assertTrue("no task hall", Screens.waitFor(() -> Page.loaded(screen).stream().anyMatch(u -> u.startsWith(hall) && u.contains("userId=" + App.userId()))));
        tabs.getTabAt(2).select();
        assertTrue("no dividend page", Screens.waitFor(() -> Page.loaded(screen).stream().anyMatch(u -> u.contains("activity_all_people_stock.html?userId=" + App.userId()))));
    }

    @Test
    public void aTaskHallRewardVideoPaysItsTaskWhenWatched() throws Exception {
        MainActivity activity = home();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(3).select();
        View screen = activity.getWindow().getDecorView();
        assertTrue("no task hall", Screens.waitFor(() -> Page.loaded(screen).stream().anyMatch(u -> u.contains("weal_hall.html"))));
        Page page = new Page(screen, "weal_hall.html");
        int before = StandInServer.gold(App.userId()), finished = StandInServer.hits("taskDaily/finishV2");

        page.open("ne://mob-video?id=rewardVideo&taskId=31");
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        assertEquals(finished + 1, StandInServer.hits("taskDaily/finishV2"));
    }

    @Test
    public void aYomobMiniProgramVisitFromTheTaskHallPaysOnceWhenTheUserIsBack() throws Exception {
        MainActivity activity = home();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(3).select();
        View screen = activity.getWindow().getDecorView();
        assertTrue("no task hall", Screens.waitFor(() -> Page.loaded(screen).stream().anyMatch(u -> u.contains("weal_hall.html"))));
        Page page = new Page(screen, "weal_hall.html");
        int before = StandInServer.gold(App.userId()), clicks = StandInServer.hits("yomob/click");

        page.open("ne://yomob?WXAppID=wx_stand_in");
        assertTrue("the ad's click was not reported", Screens.waitFor(() -> StandInServer.hits("yomob/click") == clicks + 1));
        started.pause().resume();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));

        page.open("ne://yomob?WXAppID=wx_stand_in");
        assertTrue(Screens.waitFor(() -> StandInServer.hits("yomob/click") == clicks + 2));
        started.pause().resume();
        assertTrue("no refusal", Screens.waitFor(() -> "未到达体验要求".equals(toast())));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
    }

    @Test
    public void aDividendPageRewardVideoPaysItsTaskOnceADay() throws Exception {
        MainActivity activity = home();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(2).select();
        View screen = activity.getWindow().getDecorView();
        assertTrue("no dividend page", Screens.waitFor(() -> Page.loaded(screen).stream().anyMatch(u -> u.contains("activity_all_people_stock.html"))));
        Page page = new Page(screen, "activity_all_people_stock.html");
        int before = StandInServer.gold(App.userId()), finished = StandInServer.hits("taskDaily/finishV2");

        page.send("loadVideoAdv", "id", "rewardVideo", "taskId", "stock-video");
        assertTrue("no video offered", Screens.waitFor(() -> page.answer().contains("showVideoAdv")));
        java.lang.reflect.Field video = BrowserStock.class.getDeclaredField("rewardVideoAd");
        video.setAccessible(true);
        Object ad = video.get(Screens.addedFragment(activity, BrowserStock.class));
        java.lang.reflect.Field listener = ad.getClass().getDeclaredField("listener"); // the SDK's player calls it
        listener.setAccessible(true);
        page.send("jumpVideoAdv");
        // the user taps the video's bar while it plays; the video then plays to its end
        ((com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener) listener.get(ad)).onAdVideoBarClick();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        Screens.waitFor(() -> StandInServer.hits("taskDaily/finishV2") > finished + 1); // the tap's reward, 10 s on
        assertEquals("reported twice", finished + 1, StandInServer.hits("taskDaily/finishV2"));

        page.send("loadVideoAdv", "id", "rewardVideo", "taskId", "stock-video");
        Screens.waitFor(() -> true); // the page's button shows once the video is offered
        page.send("jumpVideoAdv");
        assertTrue("the second video was not reported", Screens.waitFor(() -> StandInServer.hits("taskDaily/finishV2") == finished + 2));
        assertEquals(before + 20, StandInServer.gold(App.userId()));
    }

    @Test
    public void backOnHomeOffersTheRemainingTasksAndTheReadTaskPaysOnceReadLongEnough() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId()), lists = StandInServer.hits("task/retain/list");

        closeFirstInstallRedbag(activity);
        activity.onBackPressed();
        assertTrue("no remaining tasks", Screens.waitFor(() -> Screens.texts(screen).contains("还有220金币可以轻松领取")));
        activity.findViewById(R.id.confirm).performClick();
        assertTrue("no read task", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserReadTask));
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
        leave(activity, BrowserReadTask.class);

        View reminder = waitForView(activity, R.id.home_task_reminder);
        reminder.performClick();
        assertTrue("the read task still counts", Screens.waitFor(() -> Screens.texts(screen).contains("还有200金币可以轻松领取")));
        assertEquals(lists + 2, StandInServer.hits("task/retain/list"));
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("点击热词进入搜索结果页, 再次点击任意内容认真阅读一段时间即可领取奖励", toast());
        assertEquals(before + 20, StandInServer.gold(App.userId()));
    }

    @Test
    public void aReadTaskLeftEarlyPaysNothing() throws Exception {
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), reads = StandInServer.hits("taskDaily/addGoldForReadAd");
        closeFirstInstallRedbag(activity);
        activity.onBackPressed();
        assertTrue("no remaining tasks", Screens.waitFor(() -> activity.findViewById(R.id.confirm) != null));
        activity.findViewById(R.id.confirm).performClick();
        assertTrue("no read task", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserReadTask));
        leave(activity, BrowserReadTask.class);
        assertEquals("阅读时长还不够哦", toast());
        Screens.waitFor(() -> false);
        assertEquals(before, StandInServer.gold(App.userId()));
        assertEquals(reads, StandInServer.hits("taskDaily/addGoldForReadAd"));
    }

    @Test
    public void theFirstInstallRedBagSendsTheGuestToTheLoginGuide() throws Exception {
        MainActivity activity = home();
        assertTrue("no red bag for the guest", Screens.waitFor(() -> activity.findViewById(R.id.redbag_wrapper) != null && activity.findViewById(R.id.redbag_wrapper).isShown()));
        activity.findViewById(R.id.redbag_wrapper).performClick();
        assertTrue("the guest is not sent to the login guide", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof Guide1));
        assertEquals(null, activity.findViewById(R.id.redbag_wrapper));
    }

    @Test
    public void aGuestsMasterInviteRedBagOpensOnHomeAndItsNewUserPageLeadsToTheGuide() throws Exception {
        MainActivity activity = invitedGuestOnHome();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.cash(App.userId());

        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue("no new-user page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof NewUserRedBag));
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("新人红包", "0.50元", "再领最高18元现金红包")));
        assertEquals(before + 50, StandInServer.cash(App.userId()));
        activity.findViewById(R.id.new_user_register).performClick();
        assertTrue("the guest is not sent to the login guide", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof Guide1));
        Screens.signInFromTheGuide(activity, "13900190001");
        assertTrue("the new-user page stayed", Screens.waitFor(() -> !(activity.getNavigator().findCurrentFragment() instanceof NewUserRedBag)
                && !(activity.getNavigator().findCurrentFragment() instanceof Guide1)));
    }

    @Test
    public void aMasterInviteRedBagOpenedTwiceIsPaidOnceAndTheSecondPageShowsTheRefusedAmount() throws Exception {
        MainActivity stale = invitedGuestOnHome();
        MainActivity activity = invitedGuestOnHome();
        int before = StandInServer.cash(App.userId()), costs = StandInServer.hits("redbag/cost");
        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue(Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof NewUserRedBag));
        assertEquals(before + 50, StandInServer.cash(App.userId()));

        stale.findViewById(R.id.redbag_content).performClick();
        assertTrue("no new-user page", Screens.waitFor(() -> stale.getNavigator().findCurrentFragment() instanceof NewUserRedBag));
        assertTrue(Screens.texts(stale.getWindow().getDecorView()).contains("0.00元"));
        assertEquals(costs + 2, StandInServer.hits("redbag/cost"));
        assertEquals(before + 50, StandInServer.cash(App.userId()));
    }

    @Test
    public void aNewUserRedBagOpenedInTheWalletOffersToEarnMoreOnTheInvitePage() throws Exception {
        MainActivity activity = home();
        walletRedbag(activity).performClick();
        assertTrue("no red bag", Screens.waitFor(() -> activity.findViewById(R.id.redbag_content) != null));
        assertTrue(!activity.findViewById(R.id.go_earn_more).isShown());
        activity.findViewById(R.id.redbag_content).performClick();
        waitForView(activity, R.id.go_earn_more).performClick();
        assertTrue("no invite page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserMaster));
    }

    @Test
    public void aLuckyRedBagOpenedInTheWalletLinksToItsRulesInsteadOfEarningMore() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        View redbag = walletRedbagAfterTheNewUserOne(activity, () -> StandInServer.sendRedbags(App.userId(), 20));
        redbag.performClick();
        assertTrue("no red bag", Screens.waitFor(() -> Screens.texts(screen).contains("淘红包\n恭喜发财 大吉大利")));
        assertTrue(!activity.findViewById(R.id.redbag_action).isShown());
        activity.findViewById(R.id.redbag_content).performClick();
        TextView action = waitForView(activity, R.id.redbag_action);
        assertEquals("点击查看", action.getText().toString());
        assertTrue(!activity.findViewById(R.id.go_earn_more).isShown() && !activity.findViewById(R.id.to_widthdraw).isShown());
        action.performClick();
        assertTrue("no rules page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTXW));
        assertTrue(Page.loaded(activity.getWindow().getDecorView()).stream().anyMatch(u -> u.startsWith(activity.getString(R.string.task_master_more_rule_url))));
    }

    @Test
    public void aGuestsMasterInviteRedBagListedFirstInTheWalletOpensAsTheNewUserRedBag() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        View redbag = walletRedbagAfterTheNewUserOne(activity, () -> StandInServer.sendMasterInviteRedbag(App.userId(), 50));
        int before = StandInServer.cash(App.userId());

        redbag.performClick();
        assertTrue("no new-user red bag", Screens.waitFor(() -> Screens.texts(screen).contains("新手红包\n欢迎加入乐享号")));
        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue("no new-user page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof NewUserRedBag));
        assertEquals(before + 50, StandInServer.cash(App.userId()));
    }

    /** The guest opens the wallet's new-user red bag and closes the login prompt; then the next bag is sent and the wallet, shown again, lists it. */
    private static View walletRedbagAfterTheNewUserOne(MainActivity activity, Runnable sendNext) throws Exception {
        View screen = activity.getWindow().getDecorView();
        walletRedbag(activity).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("淘红包\n恭喜发财 大吉大利")));
        activity.findViewById(R.id.redbag_content).performClick();
        assertTrue("the new-user bag was not paid", Screens.waitFor(() -> Screens.texts(screen).contains("恭喜您获得0.30元")));
        activity.onBackPressed();
        sendNext.run();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(0).select();
        View redbag = walletRedbag(activity);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.redbag_content) == null));
        return redbag;
    }

    /** A guest whose install came from a master's invite: Home offers the invite's red bag after the guide is skipped. */
    private MainActivity invitedGuestOnHome() throws Exception {
        MainActivity activity = (started = Screens.launch()).get();
        Screens.waitForGuideAndGuest(activity);
        StandInServer.sendMasterInviteRedbag(App.userId(), 50);
        Screens.skipGuide(activity);
        assertTrue("no invite red bag", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("新手红包\n欢迎加入乐享号")));
        return activity;
    }

    @Test
    public void twentyReadsTodayUnlockTheFeedsRedBagsWithTheDeblockingOverlay() throws Exception {
        StandInServer.unlockRedbagNews(true);
        try {
            MainActivity activity = homeAfterReads(20);
            View screen = activity.getWindow().getDecorView();
            assertTrue("no deblocking overlay", Screens.waitFor(() -> Screens.texts(screen).contains("去解锁")));
            assertTrue("the feed's red bags are still locked", App.isShowRedbagByReadTimes());
            Screens.tapText(activity, "去解锁");
            assertTrue("no reading tip", Screens.waitFor(() -> Screens.texts(screen).stream().anyMatch(t -> t.startsWith("阅读任意新闻可获得最高"))));
        } finally {
            StandInServer.unlockRedbagNews(false);
        }
    }

    @Test
    public void fewerThanTwentyReadsKeepTheFeedsRedBagsLocked() throws Exception {
        StandInServer.unlockRedbagNews(true);
        try {
            int asked = StandInServer.hits("account/readTimes");
            MainActivity activity = homeAfterReads(19);
            assertTrue(Screens.waitFor(() -> StandInServer.hits("account/readTimes") > asked));
            Screens.waitFor(() -> false);
            assertTrue(!Screens.texts(activity.getWindow().getDecorView()).contains("去解锁"));
            assertTrue(!App.isShowRedbagByReadTimes());
        } finally {
            StandInServer.unlockRedbagNews(false);
        }
    }

    @Test
    public void theFeedsRedBagSlotCountsDownToItsEndAndThenTheNextSlotsRedBagsAreFetched() throws Exception {
        MainActivity activity = home();
        int fetched = StandInServer.hits("ad/getAdInfoV3");
        // the slot is the stand-in's first hour, of which this class's earlier tests took a few minutes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(45));
        assertEquals("fetched before the slot ended", fetched, StandInServer.hits("ad/getAdInfoV3"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(16));
        assertTrue("the slot's end fetched nothing", Screens.waitFor(() -> StandInServer.hits("ad/getAdInfoV3") == fetched + 1));
        assertTrue(activity.findViewById(R.id.home_tab).isShown());
    }

    @Test
    public void aGiftBoxKeptFromTheFeedIsOpenedInTheWalletAndASecondOpenIsRefused() throws Exception {
        MainActivity stale = home();
        StandInServer.keepGift(App.userId(), 25);
        View box = walletGift(stale);
        MainActivity activity = home();
        int before = StandInServer.gold(App.userId()), costs = StandInServer.hits("gift/goldCost");

        walletGift(activity).performClick();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 25));
        assertTrue("the gift box is still listed", Screens.waitFor(() -> !activity.findViewById(R.id.home_my_wallet_gift).isShown()));

        box.performClick();
        assertTrue("no refusal", Screens.waitFor(() -> "红包领取失败，请稍后再试".equals(Screens.toast())));
        assertEquals("a refused open is retried once", costs + 3, StandInServer.hits("gift/goldCost"));
        assertEquals(before + 25, StandInServer.gold(App.userId()));
    }

    @Test
    public void aFeedDownloadAdsGiftIsKeptOnceItsAppIsInstalledAndTriedAndPaysItsGoldInTheWallet() throws Exception {
        StandInServer.placeFeedGiftAd(0, "9120", 1, 20); // the operator adds a download ad with a gift box of 20 gold to the feed's first group
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int before = StandInServer.gold(App.userId()), adds = StandInServer.hits("gift/goldAdd");
        Screens.waitForFeed(activity);
        android.support.v7.widget.RecyclerView feed = (android.support.v7.widget.RecyclerView) listRow(shownText(screen, Screens.FIRST_ARTICLE)).getParent();
        for (int i = 0; i < feed.getAdapter().getItemCount() && shownText(screen, "礼盒游戏：下载试玩开礼盒") == null; i++) {
            feed.scrollToPosition(i); // the user scrolls down the news
            Screens.waitFor(() -> true);
        }
        assertTrue("no gift ad in the feed", shownText(screen, "礼盒游戏：下载试玩开礼盒") != null);
        View row = listRow(shownText(screen, "礼盒游戏：下载试玩开礼盒"));
        assertTrue("no gift mark", row.findViewById(R.id.tab_feed_item_img_ad_credit).isShown());

        row.performClick();
        assertTrue("no download confirm", Screens.waitFor(() -> activity.findViewById(R.id.confirm) != null));
        activity.findViewById(R.id.confirm).performClick();
        // the download bar, in a window of its own, shows the gift
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        assertTrue("the gift not shown", windows.stream().anyMatch(w -> Screens.texts(w).contains("下载安装后可领取20金币")));
        assertTrue("not downloaded", Screens.waitFor(() -> new java.io.File(com.meltezo.xinwenzhuan.helper.download.DownloadTask.storageDir, "ad9120.apk").isFile()));
        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // the user installs the app and opens it; the system's PACKAGE_ADDED reaches the manifest's receiver
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = "com.example.giftgame";
            shadowOf(activity.getPackageManager()).installPackage(app);
            shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Arrays.asList(
                    new android.app.ActivityManager.RunningAppProcessInfo(app.packageName, 1, new String[]{app.packageName})));
            new com.meltezo.xinwenzhuan.broadcast.ReceiverApps().onReceive(activity.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + app.packageName)));
            Screens.waitFor(() -> true);
            Intent check;
            do check = shadowOf(activity.getApplication()).getNextStartedService();
            while (check != null && !com.meltezo.xinwenzhuan.service.AppActivateService.class.getName().equals(check.getComponent().getClassName()));
            assertTrue("the activation check never started", check != null);
            Robolectric.buildService(com.meltezo.xinwenzhuan.service.AppActivateService.class, check).create();
            clock.advanceTimeBy(30, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue("no gift", Screens.waitFor(() -> "您获得一个惊喜礼盒".equals(Screens.toast())));
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        assertEquals("the gift is asked for once", adds + 1, StandInServer.hits("gift/goldAdd"));

        walletGift(activity).performClick();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));
    }

    /** The wallet tab's gift-box button, once the wallet lists one box. */
    private static View walletGift(MainActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(4).select();
        assertTrue("no gift box in the wallet", Screens.waitFor(() -> activity.findViewById(R.id.home_wallet_gift_num) != null
                && activity.findViewById(R.id.home_wallet_gift_num).isShown() && "1".equals(((TextView) activity.findViewById(R.id.home_wallet_gift_num)).getText().toString())));
        return activity.findViewById(R.id.home_my_wallet_gift);
    }

    /** Home for a guest who read that many articles today before the guide was skipped. */
    private MainActivity homeAfterReads(int articles) throws Exception {
        MainActivity activity = (started = Screens.launch()).get();
        Screens.waitForGuideAndGuest(activity);
        StandInServer.readElsewhere(App.userId(), articles);
        Screens.skipGuide(activity);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
        return activity;
    }

    @Test
    public void theWelfareCenterOpensTheEntryTheWalletListed() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int pages = StandInServer.hits("credit/page");
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(4).select();
        // the entry opens what the wallet's data listed, so the user taps it once the wallet has loaded
        assertTrue(Screens.waitFor(() -> StandInServer.hits("credit/page") > pages && activity.findViewById(R.id.home_my_wallet_swipe) != null
                && !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.home_my_wallet_swipe)).isRefreshing()));
        waitForView(activity, R.id.wallet_new_welfare_more).performClick();
        assertTrue("no welfare center", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof WelfareCenter));
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).containsAll(java.util.Arrays.asList("福利中心", "幸运转盘", "每天10次机会", "去转"))));
        ((android.view.ViewGroup) activity.findViewById(R.id.welfare_center_container)).getChildAt(0).performClick();
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
    }

    /** A fresh install greets the guest on Home with a red bag; the user closes it with back. */
    private static void closeFirstInstallRedbag(MainActivity activity) throws Exception {
        assertTrue("no red bag for the guest", Screens.waitFor(() -> activity.findViewById(R.id.redbag_wrapper) != null));
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.redbag_wrapper) == null));
    }

    /** Back until the screen of that class is gone (a web page goes back its history first). */
    private static void leave(MainActivity activity, Class<?> screen) throws Exception {
        for (int i = 0; i < 4 && screen.isInstance(activity.getNavigator().findCurrentFragment()); i++) {
            activity.onBackPressed();
            Screens.waitFor(() -> !screen.isInstance(activity.getNavigator().findCurrentFragment()));
        }
        assertTrue(!screen.isInstance(activity.getNavigator().findCurrentFragment()));
    }

    private static <V extends View> V waitForView(MainActivity activity, int id) throws Exception {
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), Screens.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown()));
        return activity.findViewById(id);
    }

    /**
     * The web page's side of the JS bridge, as WebViewJavascriptBridge.js speaks it through the
     * web view the X5 shell wraps: a message is signalled with a ne:// navigation, then handed over
     * as the answer to _fetchQueue; the app's answers arrive as javascript: URLs.
     */
    private static final class Page {
        private final android.webkit.WebView view;
        private final android.webkit.WebViewClient client;
        private int callbacks;

        Page(com.galriria.base.controller.BaseFragment browser) {
            this(browser.getView(), "");
        }

        /** The page of the first shown web view under root that loaded a URL containing urlPart. */
        Page(View root, String urlPart) {
            com.tencent.smtt.sdk.WebView x5 = find(root, urlPart);
            view = (android.webkit.WebView) x5.getView();
            client = shadowOf(view).getWebViewClient();
            client.onPageFinished(view, view.getUrl());
        }

        void send(String func, String... params) throws Exception {
            StringBuilder p = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) p.append(p.length() == 0 ? "" : ",").append('"').append(params[i]).append("\":\"").append(params[i + 1]).append('"');
            String data = "{\"func\":\"" + func + "\",\"params\":{" + p + "}}";
            String queue = "[{\"handlerName\":\"NEH5CallNative\",\"callbackId\":\"cb_" + (++callbacks) + "\",\"data\":" + new com.google.gson.Gson().toJson(data) + "}]";
            client.shouldOverrideUrlLoading(view, "ne://__QUEUE_MESSAGE__/");
            client.shouldOverrideUrlLoading(view, "ne://return/_fetchQueue/" + java.net.URLEncoder.encode(queue, "UTF-8"));
        }

        /** A link of the page followed, as the web view asks its client. */
        void open(String url) {
            client.shouldOverrideUrlLoading(view, url);
        }

        /** The last message the app handed the page, unescaped. */
        String answer() {
            String url = shadowOf(view).getLastLoadedUrl();
            return url == null ? "" : url.replace("\\", "");
        }

        /** The pages the shown web views under root loaded last. */
        static java.util.List<String> loaded(View root) {
            java.util.List<String> out = new java.util.ArrayList<>();
            collect(root, out);
            return out;
        }

        private static void collect(View v, java.util.List<String> out) {
            if (v instanceof com.tencent.smtt.sdk.WebView && v.isShown()) {
                String url = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView()).getLastLoadedUrl();
                if (url != null) out.add(url);
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }

        private static com.tencent.smtt.sdk.WebView find(View v, String urlPart) {
            if (v instanceof com.tencent.smtt.sdk.WebView && v.isShown()
                    && String.valueOf(shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView()).getLastLoadedUrl()).contains(urlPart)) {
                return (com.tencent.smtt.sdk.WebView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    com.tencent.smtt.sdk.WebView w = find(((android.view.ViewGroup) v).getChildAt(i), urlPart);
                    if (w != null) return w;
                }
            }
            return null;
        }
    }

    /** The wallet tab's red-bag button, once the wallet shows one. */
    private static View walletRedbag(MainActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(4).select();
        assertTrue("no red bag in the wallet", Screens.waitFor(() -> activity.findViewById(R.id.home_wallet_redbag_num) != null
                && activity.findViewById(R.id.home_wallet_redbag_num).isShown() && "1".equals(((TextView) activity.findViewById(R.id.home_wallet_redbag_num)).getText().toString())));
        return activity.findViewById(R.id.home_my_wallet_redbag);
    }

    /** The app a test started last; closed after the test, so the app's process-wide state starts fresh. */
    private org.robolectric.android.controller.ActivityController<MainActivity> started;

    @org.junit.After
    public void closeApp() {
        if (started != null) started.pause().stop().destroy();
    }

    private MainActivity home() throws Exception {
        MainActivity activity = (started = Screens.launch()).get();
        // the user reads the guide while the app signs the guest up
        Screens.waitForGuideAndGuest(activity);
        Screens.skipGuide(activity);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null && activity.findViewById(R.id.home_feed_punch_the_clock) != null));
        return activity;
    }
}
