package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.meltezo.xinwenzhuan.Screens.toast;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.GsonUtils;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.xubai.taojinhao.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * Jobs 9-12: an article opened from the feed pays for reading as the user scrolls (ReadController:
 * 600 ms debounce, a page counts once, at most 2 rewards per article); a pushed article, a link
 * read in the reading browser and the picture gallery; comments, reply threads, and favourites.
 * The read package runs on the app's clock, so its debounce follows the main looper. The app
 * keeps each article's read progress for as long as its process runs (all tests here), so each
 * test opens an article no test opened before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, instrumentedPackages = NewsDetailJobTest.READ)
public class NewsDetailJobTest {
    static final String READ = "com.meltezo.xinwenzhuan.helper.read.";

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

    @Test
    public void aCommentIsRefusedEmptyThenAddedShownInTheListAndPraisedOnce() throws Exception {
        loginToHome("13900031401");
        NewsDetail2 detail = openFromFeed(null);
        int adds = StandInServer.hits("api/comment/add");
        View edit = shown(R.id.comment_edit);
        assertTrue(edit.requestFocus());
        click(R.id.comment_send);
        assertEquals("请输入评论内容", toast());
        assertEquals(adds, StandInServer.hits("api/comment/add"));

        type(R.id.comment_edit, "绿道修得真好");
        click(R.id.comment_send);
        assertTrue("no comment list", Screens.waitFor(() -> top() instanceof NewsComments && shownTexts().contains("绿道修得真好")));
        assertEquals(adds + 1, StandInServer.hits("api/comment/add"));
        assertEquals("评论成功", toast());

        click(R.id.reply);
        type(R.id.comment_edit2, "同意");
        click(R.id.news_comment_send2);
        assertEquals("您发布评论太频繁了，请休息一下", toast());
        assertEquals(adds + 1, StandInServer.hits("api/comment/add"));

        int praises = StandInServer.hits("api/comment/praise");
        click(R.id.is_praised);
        assertTrue("no praise", Screens.waitFor(() -> ((TextView) shown(R.id.praise_count)).getText().toString().equals("1")));
        click(R.id.is_praised);
        assertEquals("您已经赞过了", toast());
        assertEquals(praises + 1, StandInServer.hits("api/comment/praise"));
    }

    @Test
    public void aStarredArticleShowsInFavoritesAndGoesAfterDelete() throws Exception {
        skipToHome();
        NewsDetail2 detail = openFromFeed(null);
        String title = detail.newsInfo.getTitle();
        int adds = StandInServer.hits("api/collect/add");
        click(R.id.more);
        assertTrue(Screens.waitFor(() -> shown(R.id.collect) != null));
        click(R.id.collect);
        assertTrue("not starred", Screens.waitFor(() -> "收藏成功".equals(toast())));
        assertEquals(adds + 1, StandInServer.hits("api/collect/add"));
        backToHome();

        Screens.selectTab(activity, MainTab.ME);
        assertTrue("no wallet entries", Screens.waitFor(() -> shown(R.id.wallet_new_other_recycler) != null));
        ViewGroup entries = (ViewGroup) shown(R.id.wallet_new_other_recycler);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (Screens.texts(entries.getChildAt(i)).contains("我的收藏")) entries.getChildAt(i).performClick();
        }
        assertTrue("not in Favorites", Screens.waitFor(() -> top() instanceof Favorites && shownTexts().contains(title)));
        int deletes = StandInServer.hits("api/collect/del");
        click(R.id.delete);
        assertTrue(Screens.waitFor(() -> shown(R.id.base_overlay_positive) != null));
        click(R.id.base_overlay_positive);
        assertTrue("still in Favorites", Screens.waitFor(() -> !shownTexts().contains(title)));
        assertEquals(deletes + 1, StandInServer.hits("api/collect/del"));
    }

    @Test
    public void aThreadOfRepliesOpensInItsDetailWhereItIsRepliedToPraisedAndReported() throws Exception {
        loginToHome("13900031402");
        UserInfo article = openFromFeed(null).newsInfo;
        assertTrue(shown(R.id.comment_edit).requestFocus());
        type(R.id.comment_edit, "这条路线很适合骑行");
        click(R.id.comment_send);
        assertTrue("no comment list", Screens.waitFor(() -> top() instanceof NewsComments && shownTexts().contains("这条路线很适合骑行")));
        for (String reply : new String[]{"周末就去", "同去"}) {
            aMinutePasses(article);
            click(R.id.reply);
            type(R.id.comment_edit2, reply);
            click(R.id.news_comment_send2);
            assertTrue("no reply", Screens.waitFor(() -> shownTexts().contains(reply) && ((TextView) shown(R.id.comment_edit2)).length() == 0));
        }
        assertTrue(Screens.waitFor(() -> shownTexts().contains("查看全部2条回复")));
        click(R.id.reply_all);
        assertTrue("no thread", Screens.waitFor(() -> top() instanceof NewsCommentDetail
                && shownTexts().containsAll(Arrays.asList("这条路线很适合骑行", "周末就去", "同去"))));

        int adds = StandInServer.hits("api/comment/add");
        assertTrue(shown(R.id.comment_edit2).requestFocus());
        type(R.id.comment_edit2, "一起");
        click(R.id.news_comment_send2);
        assertEquals("您发布评论太频繁了，请休息一下", toast());
        aMinutePasses(article);
        click(R.id.news_comment_send2);
        assertTrue("no reply in the thread", Screens.waitFor(() -> shownTexts().contains("一起") && ((TextView) shown(R.id.comment_edit2)).length() == 0));
        assertEquals(adds + 1, StandInServer.hits("api/comment/add"));

        int praises = StandInServer.hits("api/comment/praise");
        click(R.id.news_comment_detail_like);
        assertTrue("no praise", Screens.waitFor(() -> "1".equals(((TextView) shown(R.id.news_comment_detail_like)).getText().toString())));
        click(R.id.news_comment_detail_like);
        assertEquals("您已经赞过了", toast());
        assertEquals(praises + 1, StandInServer.hits("api/comment/praise"));

        int reports = StandInServer.hits("api/re");
        click(R.id.news_comment_detail_report);
        assertTrue(Screens.waitFor(() -> shown(R.id.report_complete) != null));
        click(R.id.report_complete);
        assertEquals("请选择举报原因", toast());
        click(R.id.report_reason_ad);
        click(R.id.report_complete);
        assertTrue("not reported", Screens.waitFor(() -> "举报成功".equals(toast())));
        assertEquals(reports + 1, StandInServer.hits("api/re"));
    }

    @Test
    public void aPushedArticleLoadsItselfAndPaysThePushRewardOnce() throws Exception {
        PushMsg msg = new PushMsg();
        msg.type = "1";
        msg.pushID = "p-1408";
        msg.title = "每天走多少步最合适？";
        msg.content = "健康提醒";
        msg.url = StandInServer.start() + "article.html?id=a1008";
        msg.article_id = "a1008";
        Intent click = new Intent(Intent.ACTION_VIEW).putExtra("notificationMsg", GsonUtils.getGson().toJson(msg));
        int loads = StandInServer.hits("api/news/feed");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        started = Robolectric.buildActivity(MainActivity.class, click).setup();
        activity = started.get();
        Screens.skipGuide(activity);
        assertTrue("no article", Screens.waitFor(() -> top() instanceof NewsDetailPush2));
        OPENED.add(msg.title);
        String user = App.userId();
        int gold = StandInServer.gold(user);
        assertTrue("not loaded", Screens.waitFor(() -> StandInServer.hits("api/news/feed") == loads + 1));
        assertTrue("no push reward", Screens.waitFor(() -> StandInServer.gold(user) == gold + 10));

        ControllerState first = top();
        int asked = StandInServer.hits("taskDaily/rewardClickingPushMessage");
        started.newIntent(click);
        assertTrue(Screens.waitFor(() -> top() instanceof NewsDetailPush2 && top() != first));
        assertTrue(Screens.waitFor(() -> StandInServer.hits("taskDaily/rewardClickingPushMessage") == asked + 1));
        Screens.waitFor(() -> false);
        assertEquals(gold + 10, StandInServer.gold(user));
    }

    @Test
    public void theArticlesPicturesOpenInTheGalleryAtTheTappedOneAndATapClosesIt() throws Exception {
        skipToHome();
        NewsDetail2 detail = openFromFeed(null);
        String img = StandInServer.start() + "img/a1003";
        Screens.sendFromPage(detail.webView, new JSONObject().put("func", "showPictureGallery").put("params", new JSONObject()
                .put("urls", img + "a.png," + img + "b.png," + img + "c.png").put("position", "1")).toString(), null);
        assertTrue("no gallery", Screens.waitFor(() -> top() instanceof ImageGallery && shownTexts().contains("2/3")));
        ((ViewPager) shown(R.id.viewPager)).setCurrentItem(2);
        assertTrue(Screens.waitFor(() -> shownTexts().contains("3/3")));
        click(R.id.zoomImageView);
        assertTrue("not closed", Screens.waitFor(() -> top() == detail));
    }

    @Test
    public void anArticleSharedToQqGoesOutWithTheQqChannelsLink() throws Exception {
        skipToHome();
        openFromFeed(null);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        click(R.id.share);
        click(R.id.overlay_news_share_qq);
        Intent[] sent = new Intent[1];
        assertTrue("nothing shared", Screens.waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null && sent[0].hasExtra(Intent.EXTRA_TEXT)));
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT), sent[0].getStringExtra(Intent.EXTRA_TEXT).contains("ch=newsshare_qq"));
    }

    @Test
    public void aLinkInAnArticleOpensInTheReadingBrowserWhereScrollingPays() throws Exception {
        skipToHome();
        String user = App.userId();
        NewsDetail2 detail = openFromFeed(null);
        assertEquals("0", Uri.parse(shadowOf(detail.webView).getLastLoadedUrl()).getQueryParameter("typeId")); // the feed's channel
        String link = StandInServer.start() + "article.html?id=a1011";
        assertTrue(shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, link));
        assertTrue("no browser", Screens.waitFor(() -> top() instanceof BrowserNewsRec));
        BrowserNewsRec browser = (BrowserNewsRec) top();
        assertEquals(link, shadowOf(browser.webView).getLastLoadedUrl());
        int gold = StandInServer.gold(user);
        for (int page = 1; page <= 8; page++) {
            browser.webView.scrollTo(0, page * ReadController.contentHeight);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        assertTrue("no reward", Screens.waitFor(() -> StandInServer.gold(user) == gold + 10));
    }

    @Test
    public void theDeviceInfoIsGivenOnlyToAPageOnTheArticlesOwnHost() throws Exception {
        skipToHome();
        NewsDetail2 detail = openFromFeed(null);
        String article = shadowOf(detail.webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(detail.webView).getWebViewClient();
        String ask = new JSONObject().put("func", "getUserDeviceInfo").toString();
        client.onPageStarted(detail.webView, "https://other.example/ad.html", null);
        client.onPageFinished(detail.webView, "https://other.example/ad.html");
        Screens.sendFromPage(detail.webView, ask, "cb_1");
        Screens.waitFor(() -> false);
        assertFalse("answered another host", shadowOf(detail.webView).getLastLoadedUrl().contains("cb_1"));

        client.onPageStarted(detail.webView, article, null);
        client.onPageFinished(detail.webView, article);
        Screens.sendFromPage(detail.webView, ask, "cb_2");
        assertTrue("no answer", Screens.waitFor(() -> shadowOf(detail.webView).getLastLoadedUrl().contains("cb_2")));
        assertTrue(shadowOf(detail.webView).getLastLoadedUrl().replace("\\", "").contains("\"uid\":\"" + App.userId() + "\""));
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
        started = Screens.launchToHome();
        activity = started.get();
    }

    /** Signs in by phone from the login guide, with the code the stand-in sent. */
    private void loginToHome(String phone) throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        started = Screens.signInByPhone(phone);
        activity = started.get();
    }

    private ControllerState top() {
        return activity.getNavigator().findCurrentFragment();
    }

    /** The texts of the screen on top. */
    private List<String> shownTexts() {
        return Screens.texts(((Fragment) top()).getView());
    }

    /** The shown view with this id that was added last (the screen or overlay on top). */
    private View shown(int id) {
        return Screens.lastShownView(activity.getWindow().getDecorView(), id);
    }

    private void click(int id) throws Exception {
        View v = shown(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), v != null && v.performClick());
        Screens.waitFor(() -> true);
    }

    private void type(int id, String text) {
        ((TextView) shown(id)).setText(text);
    }

    /**
     * A minute passes for the one-comment-a-minute rule, which reads the wall clock (the looper's
     * clock does not move it): the article's last comment is made a minute older.
     */
    private static void aMinutePasses(UserInfo article) throws Exception {
        article.setLastCommentTime(article.getLastCommentTime() - 61_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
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
     * The row of the shown feed page showing the title, or (null) showing a seed article no test
     * opened yet; while none is shown, the user swipes the list on (back to its top at its end).
     */
    private static View feedItem(ViewGroup pager, String title) {
        RecyclerView list = findList(currentPage(pager));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            for (String t : Screens.texts(list.getChildAt(i))) {
                if (title == null ? ARTICLES.contains(t) && OPENED.add(t) : t.equals(title)) return list.getChildAt(i);
            }
        }
        if (list != null && list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
        else if (list != null) list.scrollToPosition(0);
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
}
