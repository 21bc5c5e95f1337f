package com.meltezo.xinwenzhuan.controller;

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
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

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
            int spin = i, spins = StandInServer.hits("ad/dial/addTimes");
            page.send("getAdvTurnTableClick");
            assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            page.send("getAdvTurnTableEnd");
            assertTrue(Screens.waitFor(() -> Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).count() == spin));
        }
        assertTrue("four draws left six", Screens.waitFor(() -> {
            page.send("getAdvTurnTableInfo", "requestBool", "0");
            return page.answer().contains("\"left\":6");
        }));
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
    public void aTurntableBoxOpensOnlyOnceItsSpinsAreDone() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        MainActivity.postTarget("ne://turntable?url=" + StandInServer.start() + "h5/turntable.html");
        assertTrue("no turntable", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof BrowserTurntable));
        Page page = new Page((BrowserTurntable) activity.getNavigator().findCurrentFragment());
        int boxes = StandInServer.hits("ad/dial/addGoldForBox");

        page.send("clickBox", "num", "1");
        for (int i = 1; i <= 3; i++) {
            int spin = i, spins = StandInServer.hits("ad/dial/addTimes");
            page.send("getAdvTurnTableClick");
            assertTrue(Screens.waitFor(() -> StandInServer.hits("ad/dial/addTimes") == spins + 1));
            page.send("getAdvTurnTableEnd");
            assertTrue(Screens.waitFor(() -> Screens.texts(screen).stream().filter(t -> t.matches("恭喜您获得\\d+金币")).count() == spin));
        }
        assertEquals("a locked box was opened", boxes, StandInServer.hits("ad/dial/addGoldForBox"));
        page.send("getAdvTurnTableInfo", "requestBool", "1");
        assertTrue(Screens.waitFor(() -> page.answer().contains("\"pos\":1,\"time\":3,\"state\":1")));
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
        page.send("jumpVideoAdv");
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == before + 20));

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
        assertEquals("任务奖励已领取，可以明天再来", toast());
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

    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null : ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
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
        MainActivity activity = (started = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup()).get();
        // the user reads the guide while the app signs the guest up
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null && App.userId() != null && !App.userId().isEmpty()));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null && activity.findViewById(R.id.home_feed_punch_the_clock) != null));
        return activity;
    }
}
