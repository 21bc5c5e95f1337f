package com.meltezo.xinwenzhuan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meltezo.pushsdk.core.GeTuiMessageIntentService;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.BrowserMessageReward;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.NewsDetail2;
import com.meltezo.xinwenzhuan.controller.NewsDetailPush2;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.screenlock.CacheLockNewsService;
import com.meltezo.xinwenzhuan.screenlock.LockScreenActivity;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.meltezo.xinwenzhuan.service.InitializeService;
import com.meltezo.xinwenzhuan.service.NotificationNewsService;
import com.meltezo.xinwenzhuan.wakeup.KeepLiveJobService;
import com.meltezo.xinwenzhuan.wakeup.LocalService;
import com.meltezo.xinwenzhuan.wakeup.RemoteService;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.xubai.taojinhao.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Jobs 34-36: pushed news, the lock screen, the notification news and the keep-alive services, as
 * the device delivers them to the app running on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PushJobTest {
    private static final List<String> ARTICLE_TITLES = Arrays.asList("城市绿道全线贯通，市民周末骑行好去处",
            "新一代手机电池技术：充电十分钟用一天", "春季养生：这五种蔬菜正当季", "家常红烧肉的三个小窍门",
            "马拉松报名开启，名额三万人", "地铁新线路试运行，沿线站点一览");
    private static final List<Intent> STARTED = new ArrayList<>();

    @Test
    public void aPushedArticleIsNotifiedAndItsClickOpensTheArticle() throws Exception {
        ActivityController<MainActivity> main = openHome();
        String article = StandInServer.start() + "article.html?id=a1003";
        String payload = "{\"type\":\"1\",\"pushID\":\"p-1003\",\"title\":\"春季养生：这五种蔬菜正当季\",\"content\":\"今日推荐\","
                + "\"url\":\"" + article + "\",\"article_id\":\"a1003\"}";
        Robolectric.buildIntentService(GeTuiMessageIntentService.class, new Intent().putExtra("gt_type", "transmit")
                .putExtra("messageid", "gt-1").putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))).create().handleIntent();
        // A news push within 30 s of the start waits for the client id's replay 30 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Notification shown = notification("春季养生：这五种蔬菜正当季");
        assertNotNull(shown);

        shown.contentIntent.send();
        Intent click = startedActivity(MainActivity.class);
        assertNotNull(click);
        main.newIntent(click);
        assertTrue("no article", waitFor(() -> top(main.get()) instanceof NewsDetailPush2));
        assertEquals("a1003", ((NewsDetailPush2) top(main.get())).getPushMsg().article_id);
    }

    @Test
    public void aJPushLinkDeliveredTwiceIsNotifiedOnceAndOpensThePage() throws Exception {
        ActivityController<MainActivity> main = openHome();
        String page = StandInServer.start() + "article.html?id=a1005";
        Intent jpush = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "jp-1")
                .putExtra("cn.jpush.android.MESSAGE", "{\"type\":\"8\",\"pushID\":\"p-8\",\"title\":\"活动开始了\",\"url\":\"" + page + "\"}");
        app().sendBroadcast(jpush);
        app().sendBroadcast(jpush);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        notification("活动开始了").contentIntent.send();
        main.newIntent(startedActivity(MainActivity.class));
        assertTrue("no page", waitFor(() -> top(main.get()) instanceof BrowserMessageReward));
    }

    @Test
    public void aTabLinkPushedWhileHomeIsOnTopSwitchesHomesTabAndHomeStays() throws Exception {
        ActivityController<MainActivity> main = openHome();
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "jp-2")
                .putExtra("cn.jpush.android.MESSAGE", "{\"type\":\"8\",\"pushID\":\"p-9\",\"title\":\"去钱包看看\",\"url\":\"ne://tab-profile\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        notification("去钱包看看").contentIntent.send();
        main.newIntent(startedActivity(MainActivity.class));
        assertTrue("the wallet tab not shown", waitFor(() -> Screens.lastShownView(main.get().getWindow().getDecorView(), R.id.home_my_wallet_gold) != null));
        assertTrue(top(main.get()) instanceof Home);
    }

    @Test
    public void aPushClickedWhileTheAppIsClosedOpensTheArticleOnceHomeIsUp() throws Exception {
        PushMsg msg = new PushMsg();
        msg.type = "1";
        msg.pushID = "p-1002";
        msg.title = "新一代手机电池技术：充电十分钟用一天";
        msg.url = StandInServer.start() + "article.html?id=a1002";
        msg.article_id = "a1002";
        Intent click = new Intent(app(), MainActivity.class).putExtra("notificationMsg", GsonUtils.getGson().toJson(msg));
        STARTED.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, click).setup().get();
        assertTrue(waitFor(() -> main.findViewById(R.id.guide_skip) != null));
        main.findViewById(R.id.guide_skip).performClick();
        assertTrue("no article", waitFor(() -> top(main) instanceof NewsDetailPush2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int details = 0;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            details += f instanceof NewsDetailPush2 ? 1 : 0;
        }
        assertEquals(1, details);
        assertEquals("a1002", ((NewsDetailPush2) top(main)).getPushMsg().article_id);
    }

    @Test
    public void newsPushedEarlyAreNotifiedOnTheClientIdsReplayAndTheBufferEmptied() throws Exception {
        openHome();
        GeTuiMessageIntentService getui = Robolectric.buildIntentService(GeTuiMessageIntentService.class).create().get();
        for (String id : new String[]{"a1004", "a1005"}) {
            String payload = "{\"type\":\"1\",\"pushID\":\"p-" + id + "\",\"title\":\"t-" + id + "\",\"url\":\""
                    + StandInServer.start() + "article.html?id=" + id + "\",\"article_id\":\"" + id + "\"}";
            getui.onReceiveMessageData(app(), new com.igexin.sdk.message.GTTransmitMessage("gt-" + id, payload.getBytes(StandardCharsets.UTF_8)));
        }
        getui.onReceiveClientId(app(), "cid-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification("t-a1004"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(notification("t-a1004"));
        assertNotNull(notification("t-a1005"));
        // two of at most three: the replay ends early, yet the held messages are let go
        assertTrue(com.meltezo.xinwenzhuan.application.App.pushList.isEmpty());
    }

    @Test
    public void anUpdatedAppBindsTheUserToItsPushAliasAndTagsOnceRegistered() throws Exception {
        Pref.edit().putString("version", "3.5.5.4").apply(); // kept by the version before the update
        openHome();
        assertEquals("3.5.5.5", Pref.getString("version"));
        android.content.SharedPreferences jpush = app().getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
        assertNull(jpush.getString("alias", null));
        // the initialisation's start of push: the registration id reaches the receiver
        com.meltezo.pushsdk.core.PushManager.initPush(app(), app().getPackageName(), CHReceiver.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        String user = com.meltezo.xinwenzhuan.application.App.userId();
        assertEquals(user, jpush.getString("alias", null));
        assertTrue(String.valueOf(jpush.getStringSet("tags", null)), jpush.getStringSet("tags", Collections.<String>emptySet()).containsAll(Arrays.asList(
                "ANDROID_userIdTailNumber_" + user.charAt(user.length() - 1), "ANDROID_notRestrictedRegion", "3.5.5.5")));
    }

    @Test
    public void bootPowerAndNetworkRestartTheLockScreenOnlyWhileItIsSwitchedOn() throws Exception {
        ActivityController<MainActivity> main = openHome();
        ServiceController<LockScreenRemoteService> lockService = switchLockScreen(main.get());
        lockService.destroy(); // the system stops the service
        startedService(LockScreenRemoteService.class);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_POWER_CONNECTED, android.net.ConnectivityManager.CONNECTIVITY_ACTION}) {
            app().sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(action, startedService(LockScreenRemoteService.class));
        }
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedService(LockScreenRemoteService.class));

        main.get().findViewById(R.id.settings_lock_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedService(LockScreenRemoteService.class));
    }

    @Test
    public void aLockScreenNewsOpensItsArticleWithTheLockScreenReward() throws Exception {
        ActivityController<MainActivity> main = openHome();
        ServiceController<LockScreenRemoteService> lockService = switchLockScreen(main.get());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, startedActivity(LockScreenActivity.class)).setup().get();
        android.support.v4.view.ViewPager pager = lock.findViewById(R.id.lock_screen_viewPager);
        assertTrue("no news pages", waitFor(() -> pager.getChildCount() > 0));
        View page = pager.getChildAt(0);
        String title = ((android.widget.TextView) page.findViewById(R.id.lock_screen_item_title)).getText().toString();
        int gold = StandInServer.gold(com.meltezo.xinwenzhuan.application.App.userId());
        page.performClick();
        Intent detail = startedActivity(com.meltezo.xinwenzhuan.screenlock.LockScreenNewsDetailActivity.class);
        assertNotNull("no detail", detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lock.isFinishing());

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the page was tapped
        com.meltezo.xinwenzhuan.screenlock.LockScreenNewsDetailActivity shown = Robolectric.buildActivity(
                com.meltezo.xinwenzhuan.screenlock.LockScreenNewsDetailActivity.class, detail).setup().get();
        assertTrue("no article", waitFor(() -> shown.getNavigator().findCurrentFragment() instanceof com.meltezo.xinwenzhuan.controller.NewsDetailScreen2));
        assertEquals(title, ((NewsDetail2) shown.getNavigator().findCurrentFragment()).newsInfo.getTitle());
        assertTrue("no lock-screen reward", waitFor(() -> StandInServer.gold(com.meltezo.xinwenzhuan.application.App.userId()) > gold));
        lockService.destroy();
    }

    @Test
    public void screenOffWithTheLockSwitchOnShowsTheLockScreenWithTheStandInNews() throws Exception {
        ActivityController<MainActivity> main = openHome();
        ServiceController<LockScreenRemoteService> lockService = switchLockScreen(main.get());
        assertNotNull("the switch started no lock-screen service", lockService);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = startedActivity(LockScreenActivity.class);
        assertNotNull("no lock screen on screen off", shown);
        ActivityController<LockScreenActivity> lockActivity = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        View screen = lockActivity.get().getWindow().getDecorView();
        assertTrue("no news on the lock screen: " + Screens.texts(screen), waitFor(() -> !Collections.disjoint(Screens.texts(screen), ARTICLE_TITLES)));
        assertTrue(StandInServer.hits("api/lockScreenNews/getNews") > 0);
        // Left shown while the time moves (here the phone's zone changes, as on a trip), the clock follows at the next tick.
        android.widget.TextView clock = lockActivity.get().findViewById(R.id.lock_screen_clock);
        String shownAt = clock.getText().toString();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone.getOffset(System.currentTimeMillis()) == 5 * 3600_000 ? "GMT+10" : "GMT+5"));
            app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(new java.util.Date()), clock.getText().toString());
            assertNotEquals(shownAt, clock.getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }

        // The next screen off fetches the following news; with more than five, those whose pictures are loaded show.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(CacheLockNewsService.class, startedService(CacheLockNewsService.class)).create().startCommand(0, 1);
        List<VmNews.NewsKH> cache = CacheLockNewsService.newsCache;
        assertTrue(waitFor(() -> cache.size() > 5 && cache.stream().allMatch(n -> n.isCached || n.lockPic == null)));
        lockActivity.newIntent(startedActivity(LockScreenActivity.class));
        String newest = null;
        for (VmNews.NewsKH n : cache) {
            newest = n.isCached ? n.getTitle() : newest;
        }
        String shownNewest = newest;
        assertTrue(newest + " not in " + Screens.texts(screen), waitFor(() -> Screens.texts(screen).contains(shownNewest)));
        lockService.destroy();
    }

    @Test
    public void aLockScreenWithThreeNewsShowsANewsPageAtEachSwipe() throws Exception {
        ActivityController<MainActivity> main = openHome();
        ServiceController<LockScreenRemoteService> lockService = switchLockScreen(main.get());
        List<VmNews.NewsKH> cache = CacheLockNewsService.newsCache;
        cache.subList(Math.min(3, cache.size()), cache.size()).clear(); // the prefetch brought three news
        assertEquals(3, cache.size());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, startedActivity(LockScreenActivity.class)).setup().get();
        android.support.v4.view.ViewPager pager = lock.findViewById(R.id.lock_screen_viewPager);
        assertTrue("no news pages", waitFor(() -> shownPage(pager) != null));

        for (int swipe = 1; swipe <= 6; swipe++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false); // where the user's swipe ends
            Screens.waitFor(() -> true);
            View page = shownPage(pager);
            assertNotNull("a blank page after swipe " + swipe, page);
            String title = ((android.widget.TextView) page.findViewById(R.id.lock_screen_item_title)).getText().toString();
            assertTrue(title, cache.stream().anyMatch(n -> title.equals(n.getTitle())));
        }
        lockService.destroy();
    }

    /** The lock screen's news page in view: the pager's page laid out where it is scrolled to, or null for a blank page. */
    private static View shownPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void screenOffAfterTheLockSwitchIsTurnedOffShowsNoLockScreen() throws Exception {
        ActivityController<MainActivity> main = openHome();
        ServiceController<LockScreenRemoteService> lockService = switchLockScreen(main.get());
        assertNotNull(lockService);
        main.get().findViewById(R.id.settings_lock_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Pref.getBoolean("IS_OPEN_SCREEN_LOCK", true));

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedActivity(LockScreenActivity.class));
        lockService.destroy();
    }

    @Test
    public void theNotificationNewsOpensItsArticle() throws Exception {
        ActivityController<MainActivity> main = openHome();
        Intent start = startedService(NotificationNewsService.class);
        assertNotNull("Home started no notification news", start);
        NotificationNewsService service = Robolectric.buildService(NotificationNewsService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        assertTrue("no news notification", waitFor(() -> shadowOf(service).getLastForegroundNotification() != null));
        Notification news = shadowOf(service).getLastForegroundNotification();
        String title = news.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, ARTICLE_TITLES.contains(title));

        news.contentIntent.send();
        Intent click = startedActivity(MainActivity.class);
        assertNotNull(click);
        main.newIntent(click);
        assertTrue("no article", waitFor(() -> top(main.get()) instanceof NewsDetail2));
        assertEquals(title, ((NewsDetail2) top(main.get())).newsInfo.getTitle());
        service.onDestroy();
    }

    @Test
    public void theKeepAliveJobStartsAndBindsTheTwoServices() throws Exception {
        openHome();
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("the app started no initialisation", startedService(InitializeService.class));
        // What the initialisation does for keep-alive (the whole of it starts every vendor SDK).
        KeepLiveJobService.scheduleJob();
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(KeepLiveJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        KeepLiveJobService job = Robolectric.buildService(KeepLiveJobService.class).create().get();
        assertFalse(job.onStartJob(null));
        Intent local = startedService(LocalService.class);
        Intent remote = startedService(RemoteService.class);
        assertNotNull(local);
        assertNotNull(remote);
        ServiceController<LocalService> localService = Robolectric.buildService(LocalService.class, local).create();
        ServiceController<RemoteService> remoteService = Robolectric.buildService(RemoteService.class, remote).create();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(local, local.getComponent(), localService.get().onBind(local));
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(remote, remote.getComponent(), remoteService.get().onBind(remote));
        int bound = shadowOf(app()).getBoundServiceConnections().size();
        localService.startCommand(0, 1);
        remoteService.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bound + 2, shadowOf(app()).getBoundServiceConnections().size());
        remoteService.destroy();
    }

    /** Opens Settings and turns the lock-screen switch on; returns the service it started, running. */
    private static ServiceController<LockScreenRemoteService> switchLockScreen(MainActivity main) throws Exception {
        MainActivity.open(Settings.newInstance());
        assertTrue(waitFor(() -> main.findViewById(R.id.settings_lock_toggle) != null));
        startedService(LockScreenRemoteService.class);
        main.findViewById(R.id.settings_lock_toggle).performClick();
        Intent start = startedService(LockScreenRemoteService.class);
        if (start == null) {
            return null;
        }
        ServiceController<LockScreenRemoteService> service = Robolectric.buildService(LockScreenRemoteService.class, start).create();
        service.startCommand(0, 1);
        // The service's prefetch of the lock-screen news, run as the device runs it.
        Robolectric.buildService(CacheLockNewsService.class, startedService(CacheLockNewsService.class)).create().startCommand(0, 1);
        assertTrue("no lock-screen news fetched", waitFor(() -> !CacheLockNewsService.newsCache.isEmpty()));
        return service;
    }

    /** The last start of the given service not yet taken, or null. */
    private static Intent startedService(Class<?> service) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            STARTED.add(i);
        }
        Intent found = null;
        for (Intent i : new ArrayList<>(STARTED)) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                found = i;
                STARTED.remove(i);
            }
        }
        return found;
    }

    /** The last start of the given activity since the previous call, or null. */
    private static Intent startedActivity(Class<?> activity) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private static ActivityController<MainActivity> openHome() throws Exception {
        STARTED.clear();
        CacheLockNewsService.newsCache.clear(); // as in a new process
        ActivityController<MainActivity> main = Screens.launch();
        Screens.waitForGuideAndGuest(main.get()); // Home binds push to the guest's id
        main.get().findViewById(R.id.guide_skip).performClick();
        assertTrue("no feed", waitFor(() -> Screens.texts(main.get().getWindow().getDecorView()).contains("城市绿道全线贯通，市民周末骑行好去处")));
        return main;
    }

    /** Screens.waitFor, a few times over: the stand-in answers in real time, slower on a busy machine. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 4; i++) {
            if (Screens.waitFor(condition)) {
                return true;
            }
        }
        return false;
    }

    private static ControllerState top(MainActivity activity) {
        return activity.getNavigator().findCurrentFragment();
    }

    private static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
