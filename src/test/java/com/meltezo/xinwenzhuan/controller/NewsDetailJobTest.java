package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.xubai.taojinhao.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * Jobs 9-12: an article opened from the feed pays for reading as the user scrolls (ReadController:
 * 600 ms debounce, a page counts once, at most 2 rewards per article), comments and replies, and
 * favourites. The read package runs on the app's clock, so its debounce follows the main looper.
 * The app keeps the feed and each article's read progress in static state for as long as it
 * runs (all tests here), so each test opens an article no test opened before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, instrumentedPackages = NewsDetailJobTest.READ)
public class NewsDetailJobTest {
    static final String READ = "com.meltezo.xinwenzhuan.helper.read.";
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** The seed's articles (stubs/server/standin/seed.json). */
    private static final List<String> ARTICLES = Arrays.asList("城市绿道全线贯通，市民周末骑行好去处", "新一代手机电池技术：充电十分钟用一天",
            "春季养生：这五种蔬菜正当季", "家常红烧肉的三个小窍门", "马拉松报名开启，名额三万人", "地铁新线路试运行，沿线站点一览",
            "家用机器人走进更多家庭", "每天走多少步最合适？", "早餐吃什么？十分钟快手早餐", "社区篮球联赛决赛周末开打",
            "图书馆延长开放时间至晚上十点", "旧手机回收能换什么？");

    /** Articles the tests opened. */
    private static final Set<String> OPENED = new HashSet<>();

    private ActivityController<MainActivity> started;
    private MainActivity activity;

    @After
    public void closeApp() {
        if (started != null) started.pause().stop().destroy();
    }

    @Test
    public void scrollingAnArticlePaysTwiceAndNotAThirdTime() throws Exception {
        skipToHome();
        String user = App.userId();
        int gold = StandInServer.gold(user);
        int rewards = StandInServer.hits("reward/refresh");
        NewsDetail2 detail = openFromFeed(null);
        String title = detail.newsInfo.getTitle();

        scrollPages(detail, 1, 7, 700);
        assertEquals(gold, StandInServer.gold(user));
        scrollPages(detail, 8, 8, 700);
        assertTrue("no reward", Screens.waitFor(() -> StandInServer.gold(user) == gold + 10));
        assertTrue("no amount on the ring", Screens.waitFor(() -> ringTexts().contains("10金币")));
        scrollPages(detail, 9, 16, 700);
        assertTrue("no second reward", Screens.waitFor(() -> StandInServer.gold(user) == gold + 20));
        scrollPages(detail, 17, 24, 700);
        assertEquals("阅读其他文章，奖励条会继续推进哦", toast());
        assertEquals(rewards + 2, StandInServer.hits("reward/refresh"));

        backToHome();
        NewsDetail2 again = openFromFeed(title);
        scrollPages(again, 1, 8, 700);
        Screens.waitFor(() -> false);
        assertEquals(rewards + 2, StandInServer.hits("reward/refresh"));
        assertEquals(gold + 20, StandInServer.gold(user));
    }

    @Test
    public void progressMovesOnlyOnScrollsAtLeast600msApartToAPageNotReachedBefore() throws Exception {
        skipToHome();
        String user = App.userId();
        int gold = StandInServer.gold(user);
        NewsDetail2 detail = openFromFeed(null);
        scrollPages(detail, 1, 12, 400);
        for (int i = 0; i < 8; i++) scrollPages(detail, 1 + i % 2, 1 + i % 2, 700);
        scrollPages(detail, 13, 18, 700);
        Screens.waitFor(() -> false);
        assertEquals(gold, StandInServer.gold(user));
        scrollPages(detail, 19, 19, 700);
        assertTrue("no reward", Screens.waitFor(() -> StandInServer.gold(user) == gold + 10));
    }

    /** Opens an article of the feed by tapping it: the one titled so, or (null) one no test opened yet. */
    private NewsDetail2 openFromFeed(String title) throws Exception {
        ViewGroup pager = activity.findViewById(R.id.home_feed_pager);
        View[] item = new View[1];
        assertTrue("not in the feed: " + title, Screens.waitFor(() -> (item[0] = feedItem(pager, title)) != null));
        assertTrue(item[0].performClick());
        assertTrue("no detail", Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof NewsDetail2
                && StandInServer.hits("reward/refresh") > 0));
        NewsDetail2 detail = activity.getNavigator().findCurrentFragment();
        Screens.waitFor(() -> false);
        return detail;
    }

    /** The user scrolls the article to pages from..to, one swipe each, then waits waitMs of app time. */
    private static void scrollPages(NewsDetail2 detail, int from, int to, long waitMs) throws Exception {
        for (int page = from; page <= to; page++) {
            detail.webView.scrollTo(0, page * ReadController.contentHeight);
            for (long t = 0; t < waitMs; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
        }
    }

    /** Back (an overlay first, then the screen) until Home shows. */
    private void backToHome() throws Exception {
        for (int i = 0; i < 4 && !(activity.getNavigator().findCurrentFragment() instanceof Home); i++) {
            activity.onBackPressed();
            Screens.waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof Home);
        }
        assertTrue(activity.getNavigator().findCurrentFragment() instanceof Home);
    }

    private void skipToHome() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        started = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
        activity = started.get();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    /** The texts of the floating read-progress ring, a window of its own. */
    private List<String> ringTexts() {
        List<String> out = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.read_progress_bar) != null) out.addAll(Screens.texts(v));
        }
        return out;
    }

    /**
     * The row of a feed page (the shown one first) showing the title, or (null) showing a seed
     * article no test opened yet; the user swipes to its page.
     */
    private static View feedItem(ViewGroup pager, String title) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i) == currentPage(pager) ? 0 : i, pager.getChildAt(i));
        for (View page : pages) {
            RecyclerView list = findList(page);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                for (String t : Screens.texts(list.getChildAt(i))) {
                    if (title == null ? ARTICLES.contains(t) && OPENED.add(t) : t.equals(title)) {
                        ((ViewPager) pager).setCurrentItem(page.getLeft() / pager.getWidth());
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static View currentPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    private static TextView find(View v, String text) {
        if (v == null || !v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
