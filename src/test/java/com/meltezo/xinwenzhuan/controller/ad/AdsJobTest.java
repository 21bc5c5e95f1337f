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

import standin.StandInServer;

/**
 * Paid ads as a user meets them: a feed reward-video ad played through the Pangle stand-in, and a feed
 * download ad whose app is fetched from the stand-in, installed and kept open for its activation time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AdsJobTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /** A Pangle reward-video ad as ad/getAdInfoV3 lists it, and the credit the feed gives it. */
    private static final String AD = "{\"id\":9001,\"type\":18,\"ext\":{\"posId\":\"945000001\",\"title\":\"看视频领金币\",\"imgUrl\":[\"\"],\"style\":101}}";
    private static final int CREDIT = 40;
    private static final String GAME = "com.example.game";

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
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(activity.getPackageManager()).installPackage(game);
        onTop(GAME);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The system's PACKAGE_ADDED, delivered to the manifest's receiver as the system does.
        new ReceiverApps().onReceive(activity.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no feed", Screens.waitFor(() -> feedTab(activity.getSupportFragmentManager().getFragments()) != null && Screens.texts(activity.getWindow().getDecorView()).contains("城市绿道全线贯通，市民周末骑行好去处")));
        return activity;
    }
}
