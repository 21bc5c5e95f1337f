package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.read.ReadAchievement;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.model.VmNewsKBs;
import com.meltezo.xinwenzhuan.remote.model.read.VmReadStats;
import com.xubai.taojinhao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandInServer;

/**
 * The NEWS tab as a user works it (jobs 6, 7, 8): pull to refresh (count row, pinned article) and
 * load more in the feed and in a channel's tab, opening an article, editing the channels, and
 * sharing a hot article for the high-reward share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FeedJobTest {
    private ActivityController<MainActivity> launched;

    /**
     * The app is closed after each test as a user leaves it: MainActivity.onDestroy resets the
     * process-wide feed cache and ad config (App.finish), so the next test starts as a new launch in
     * the same process, and what the app had posted to the main thread still runs.
     */
    @After
    public void closeApp() {
        if (launched != null) launched.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pullToRefreshAndLoadMoreShowNewArticlesFromTheServer() throws Exception {
        MainActivity activity = openHome();
        com.galriria.base.view.RecyclerView list = Screens.addedFragment(activity, TabFeed.class).getView().findViewById(R.id.home_news_list);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        assertTrue("the first load's spinner is left on", Screens.waitFor(() -> !pull.isRefreshing()));
        List<String> before = titles(list);
        int pages = StandInServer.hits("api/news");

        // frames only as app time passes (no spinner frames running the clock on), so the count row's 1.6 s can be seen
        ShadowChoreographer.setPaused(true);
        drag(pull, 600);
        finishRefreshSpinner(pull);
        assertTrue("no count row", Screens.waitFor(() -> !Screens.texts(list).isEmpty() && Screens.texts(list).get(0).matches("【淘金号】 已为您更新1[0-2]条资讯")));
        assertFalse(pull.isRefreshing());
        // the pinned article (api/news/topArticle, not in the feed's pages) leads the refreshed rows
        assertEquals("城市绿道全线贯通，市民周末骑行好去处", Screens.texts(list).get(1));
        assertNotEquals(before, titles(list));
        assertTrue("no new page asked for", StandInServer.hits("api/news") > pages);
        assertTrue("the count row stays", Screens.waitFor(() -> !Screens.texts(list).get(0).startsWith("【淘金号】")));

        int rows = list.getAdapter().getItemCount();
        List<String> shown = titles(list);
        drag(list, -3000);
        assertTrue("no more rows", Screens.waitFor(() -> list.getAdapter().getItemCount() == rows + 15));
        List<String> more = titles(list);
        assertEquals(shown, more.subList(0, shown.size()));
        assertEquals(15, more.size() - shown.size());
    }

    @Test
    public void aChannelTabListsItsOwnArticlesPagesOnAndRefreshes() throws Exception {
        MainActivity activity = openHome();
        TabLayout channels = activity.findViewById(R.id.home_feed_tab);
        assertTrue("no channels", Screens.waitFor(() -> channels.getTabCount() > 4));
        channels.getTabAt(4).select();
        assertTrue(Screens.waitFor(() -> shownTab(activity) instanceof TabNews && ((RecyclerView) shownTab(activity).getView().findViewById(R.id.tab_news_list)).getChildCount() > 0));
        assertEquals("科技", shownTab(activity).pageId);
        com.galriria.base.view.RecyclerView list = shownTab(activity).getView().findViewById(R.id.tab_news_list);
        List<String> tech = Arrays.asList("新一代手机电池技术：充电十分钟用一天", "家用机器人走进更多家庭", "旧手机回收能换什么？");
        assertEquals(tech, titles(list));

        int rows = list.getAdapter().getItemCount();
        drag(list, -3000);
        assertTrue("no more rows", Screens.waitFor(() -> list.getAdapter().getItemCount() > rows));
        assertEquals(6, titles(list).size());
        assertTrue(tech.containsAll(titles(list)));

        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        list.scrollToPosition(0);
        Screens.waitFor(() -> true);
        drag(pull, 600);
        finishRefreshSpinner(pull);
        assertTrue("no refresh", Screens.waitFor(() -> !pull.isRefreshing()));
        assertEquals(3, titles(list).size());
        assertTrue(tech.containsAll(titles(list)));
    }

    @Test
    public void editedChannelsAreSavedAndRebuildTheTabsInTheNewOrder() throws Exception {
        MainActivity activity = openHome();
        activity.findViewById(R.id.home_feed_categories_edit).performClick();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.channels_existing) != null
                && Screens.texts(activity.findViewById(R.id.channels_existing)).contains("体育")));
        RecyclerView grid = activity.findViewById(R.id.channels_existing);
        assertEquals(Arrays.asList("推荐", "热文", "视频", "热点", "科技", "健康", "更多频道", "美食", "体育", "小说"), channelTexts(grid));

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channels_edit_action).performClick();
        Screens.waitFor(() -> Screens.texts(grid).contains("完成"));
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.channels_edit_delete).performClick();
        Screens.waitFor(() -> channelTexts(grid).indexOf("热点") > channelTexts(grid).indexOf("更多频道"));
        grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.channels_edit_more_text).performClick();
        Screens.waitFor(() -> channelTexts(grid).indexOf("体育") < channelTexts(grid).indexOf("更多频道"));
        assertEquals(Arrays.asList("推荐", "热文", "视频", "科技", "健康", "体育", "更多频道", "热点", "美食", "小说"), channelTexts(grid));
        longPressAndDrag(grid, grid.findViewHolderForAdapterPosition(6).itemView, grid.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(Arrays.asList("推荐", "热文", "视频", "体育", "科技", "健康", "更多频道", "热点", "美食", "小说"), channelTexts(grid));

        activity.onBackPressed();
        assertTrue("not saved", Screens.waitFor(() -> Arrays.asList("5", "2", "3").equals(StandInServer.channels(App.userId()))));
        TabLayout tabs = activity.findViewById(R.id.home_feed_tab);
        assertTrue(Screens.waitFor(() -> tabTexts(tabs).equals(Arrays.asList("推荐", "热文", "视频", "体育", "科技", "健康"))));
    }

    @Test
    public void sharingAHotArticleNeedsWeChatAndThenEarnsTheHighRewardShare() throws Exception {
        MainActivity activity = openHome();
        ((TabLayout) activity.findViewById(R.id.home_feed_tab)).getTabAt(1).select();
        RecyclerView hot = Screens.addedFragment(activity, TabNewsHot.class).getView().findViewById(R.id.tab_news_list);
        assertTrue(Screens.waitFor(() -> hot.getAdapter().getItemCount() > 0 && hot.findViewHolderForAdapterPosition(0) != null));
        int gold = StandInServer.gold(App.userId());

        shareButton(hot).performClick();
        Screens.waitFor(() -> Screens.toast() != null);
        assertEquals("未安装微信", Screens.toast());
        assertEquals(0, StandInServer.hits("share/shareConfigV190123"));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        shareButton(hot).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(1, StandInServer.hits("grow/domain/replace"));
        assertEquals(1, StandInServer.hits("share/shareConfigV190123"));
        assertTrue("no high-reward share", Screens.waitFor(() -> StandInServer.gold(App.userId()) > gold));
        // a guest's reward shows as the plain credit overlay, not the "高额分享成功" one
        String shown = "阅读奖励   +" + (StandInServer.gold(App.userId()) - gold);
        assertTrue(shown, Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains(shown)));
    }

    @Test
    public void theReadAchievementPageShowsTheReadersStats() throws Exception {
        MainActivity activity = openHome();
        // No screen of the app opens this page yet: it is opened from the news tab with the reader's stats (share/masterReadPoster).
        VmReadStats[] stats = new VmReadStats[1];
        NewsApi.getInstance().loadReadStats().subscribe(loaded -> stats[0] = loaded);
        assertTrue("no stats", Screens.waitFor(() -> stats[0] != null));
        Screens.addedFragment(activity, TabFeed.class).open(ReadAchievement.newInstance(stats[0], "新闻"));
        assertTrue("no achievement page", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof ReadAchievement));
        View page = ((Fragment) activity.getNavigator().findCurrentFragment()).getView();
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).containsAll(Arrays.asList("阅读关键词", stats[0].readDays + "天", stats[0].readPieces + "篇", "秀才")));
    }

    @Test
    public void anExpressNewsOfAnHourAgoShowsAsNewest() {
        VmNewsKBs.NewsKB news = com.galriria.base.helper.GsonUtils.getGson().fromJson(
                "{\"timestamp\":" + (System.currentTimeMillis() / 1000 - 3600) + "}", VmNewsKBs.NewsKB.class); // seconds, as the feed gives them
        assertEquals("最新", news.getPubTimeText());
    }

    private Intent startedShare;

    private Intent wechatShare(FragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
            startedShare = next;
        }
        return startedShare;
    }

    private static View shareButton(RecyclerView hot) {
        View row = hot.findViewHolderForAdapterPosition(0).itemView;
        for (int id : new int[]{R.id.tab_news_hot_item_share, R.id.tab_news_hot_item_img_share, R.id.tab_news_hot_item_img_large_share, R.id.tab_news_hot_item_img_multi_share}) {
            if (row.findViewById(id) != null) {
                return row.findViewById(id);
            }
        }
        return null;
    }

    /** Launches the app, skips the login guide and closes the guest red bag, as a new user does. */
    private MainActivity openHome() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's screen, as a finger works it
        launched = Screens.launch();
        MainActivity activity = launched.get();
        Screens.skipGuide(activity);
        assertTrue("no feed", Screens.waitFor(() -> {
            TabFeed feed = Screens.addedFragment(activity, TabFeed.class);
            return feed != null && feed.getView() != null && ((RecyclerView) feed.getView().findViewById(R.id.home_news_list)).getChildCount() > 0;
        }));
        Screens.closeOverlays(activity);
        return activity;
    }

    /** The news tab on show: the pager's page the user sees. */
    private static TabBase shownTab(FragmentActivity activity) {
        for (Fragment f : Screens.fragments(activity)) {
            if (f instanceof TabBase && f.isAdded() && f.getUserVisibleHint()) {
                return (TabBase) f;
            }
        }
        return null;
    }

    /** The titles of the article rows the feed holds, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object item : ((com.galriria.base.view.RecyclerView.RecyclerAdapter<?>) list.getAdapter()).getItems()) {
            if (item instanceof FeedNewsItem) {
                out.add(((FeedNewsItem) item).getNews().getTitle());
            }
        }
        return out;
    }

    private static List<String> channelTexts(RecyclerView grid) {
        List<String> texts = Screens.texts(grid);
        return texts.subList(texts.indexOf("推荐"), texts.size());
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(Screens.texts(tabs.getTabAt(i).getCustomView()).get(0));
        }
        return out;
    }

    /** A finger drag of dy pixels down (positive) or up (negative) over the view. */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? 20 : v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The pull's release starts the spinner's move-into-place view animation, whose end calls the
     * app's OnRefreshListener. Robolectric steps view animations but never calls the view's own
     * onAnimationEnd, which the framework's ViewGroup.finishAnimatingView does: that call is made here.
     */
    private static void finishRefreshSpinner(SwipeRefreshLayout layout) throws Exception {
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(layout));
    }

    /** A long press on one cell, then a drag a little past the centre of another, and release. */
    private static void longPressAndDrag(View list, View from, View to) {
        long t = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float tx = to.getLeft() + to.getWidth() / 2f + Math.signum(to.getLeft() - from.getLeft()) * 10;
        float ty = to.getTop() + to.getHeight() / 2f + Math.signum(to.getTop() - from.getTop()) * 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10f, y + (ty - y) * i / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, tx, ty, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
