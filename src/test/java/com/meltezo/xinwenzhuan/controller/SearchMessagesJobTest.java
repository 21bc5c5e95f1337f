package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.overlay.OverlayImage2;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.google.gson.JsonObject;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Jobs 15 and 16 as a user runs them on the server stand-in: a search from the HomeFeeds search bar
 * with its timed gift, and the system messages whose unread count falls once the list is opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SearchMessagesJobTest {
    private MainActivity activity;

    // ---------------------------------------------------------------- search (job 15)

    @Test
    public void aTypedWordOpensItsResultPage() throws Exception {
        TabSearch search = openSearch();
        EditText box = search.getView().findViewById(R.id.search_box);
        box.setText("绿道");
        search.getView().findViewById(R.id.search_btn).performClick();
        assertTrue("no result page", Screens.waitFor(() -> top() instanceof BrowserSearch));
        assertTrue(loadedUrl().endsWith("search.html?q=绿道"));
    }

    @Test
    public void anEmptyQueryDoesNotSearch() throws Exception {
        TabSearch search = openSearch();
        EditText box = search.getView().findViewById(R.id.search_box);
        int sensible = StandInServer.hits("conf/isWordSensible");
        box.setText("   ");
        search.getView().findViewById(R.id.search_btn).performClick();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 10);
        assertTrue(top() instanceof TabSearch);
        assertEquals(sensible, StandInServer.hits("conf/isWordSensible"));
    }

    @Test
    public void stayingTheSetTimeOnTheResultsPaysTheSearchGiftOnce() throws Exception {
        TabSearch search = openSearch();
        EditText box = search.getView().findViewById(R.id.search_box);
        box.setText("绿道");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("no result page", Screens.waitFor(() -> top() instanceof BrowserSearch));
        int gold = StandInServer.gold(App.userId()), adds = StandInServer.hits("gift/goldAdd"), costs = StandInServer.hits("gift/goldCost");
        android.webkit.WebView view = Screens.webView(top().getView());
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        String results = shadowOf(view).getLastLoadedUrl();
        // the user taps a result: a second page finishes, the page reports its height, the read timer runs
        shadowOf(view).setCanGoBack(true);
        client.onPageFinished(view, view.getUrl());
        assertTrue("no height asked", Screens.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("meltezo.height")));
        // the web view calls its bridge on a thread of its own
        HeightBridge bridge = heightBridge();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.height(100);
            } catch (Throwable e) {
                failed.set(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(null, failed.get());
        assertTrue("no gift", Screens.waitFor(() -> StandInServer.hits("gift/goldCost") > costs) && Screens.waitFor(() -> StandInServer.gold(App.userId()) > gold));
        assertEquals(adds + 1, StandInServer.hits("gift/goldAdd"));
        assertEquals(gold + 20, StandInServer.gold(App.userId()));
        int paid = StandInServer.gold(App.userId());
        // a second result page: the reward of this stay is taken, so the page is not measured again
        String next = results.replace("search.html?q=绿道", "article.html?id=1");
        view.loadUrl(next);
        client.onPageFinished(view, next);
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 100);
        assertEquals("paid twice", paid, StandInServer.gold(App.userId()));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- messages (job 16)

    @Test
    public void theUnreadCountFallsOnceTheSystemListIsOpened() throws Exception {
        openHome();
        int before = unread(), marks = StandInServer.hits("msg/sysUnreadUpdate");
        assertTrue(before > 0);
        UrlRouter.handleUrl((BaseFragment) top(), "ne://msg-syslist", false);
        assertTrue("no list", Screens.waitFor(() -> top() instanceof Messages && shown("欢迎来到淘金号")));
        assertTrue("not marked read", Screens.waitFor(() -> StandInServer.hits("msg/sysUnreadUpdate") > marks));
        assertEquals(0, unread());
    }

    @Test
    public void aReplyToTheUsersCommentIsListedUnderCommentsAndOpensTheArticlesComments() throws Exception {
        openHome();
        // the user's comment on an article, as the comment box sends it
        AtomicReference<String> mine = new AtomicReference<>();
        CommentApi.getInstance().addComment("a1004", "收藏了，周末试试", 0, "").subscribe(c -> mine.set(c.id), e -> mine.set(""));
        assertTrue(Screens.waitFor(() -> mine.get() != null) && !mine.get().isEmpty());
        // another reader replies from another phone
        JsonObject other = Screens.postToStandIn("user/registerAn", "", null).getAsJsonObject("result");
        Screens.postToStandIn("api/comment/add", "type=2&topicId=" + mine.get() + "&content=" + URLEncoder.encode("火候很关键", "UTF-8")
                + "&userId=" + other.get("userId").getAsString() + "&ticket=" + other.get("ticket").getAsString(), null);

        UrlRouter.handleUrl((BaseFragment) top(), "ne://msg-syslist", false);
        assertTrue(Screens.waitFor(() -> top() instanceof Messages && top().getView() != null));
        TabLayout tabs = top().getView().findViewById(R.id.message_tab);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        AtomicReference<View> list = new AtomicReference<>();
        assertTrue("no reply listed", Screens.waitFor(() -> {
            for (Fragment f : top().getChildFragmentManager().getFragments()) {
                if (f instanceof PraisedComments && f.getView() != null) list.set(f.getView().findViewById(R.id.comments_with_praise));
            }
            return list.get() != null && Screens.texts(list.get()).containsAll(Arrays.asList("火候很关键", "家常红烧肉的三个小窍门"));
        }));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.get();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("no thread", Screens.waitFor(() -> top() instanceof NewsCommentDetail && top().getView() != null
                && Screens.texts(top().getView()).containsAll(Arrays.asList("收藏了，周末试试", "火候很关键"))));
    }

    @Test
    public void aTabSwitchLongAfterTheLastPopsTheInviteMessageOnce() throws Exception {
        openHome();
        int asked = StandInServer.hits("msg/InviteEarnBounce");
        tap(MainTab.TASK); // right after the start: nothing is asked
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, StandInServer.hits("msg/InviteEarnBounce"));

        halfAMinuteLater();
        tap(MainTab.NEWS); // asked, but the message is for the task tab
        assertTrue(Screens.waitFor(() -> StandInServer.hits("msg/InviteEarnBounce") == asked + 1));
        halfAMinuteLater();
        assertEquals(null, pop());
        tap(MainTab.TASK);
        assertTrue("no pop message", Screens.waitFor(() -> pop() != null && pop().getView() != null));
        pop().getView().findViewById(R.id.xlxl_alert_img).performClick();
        assertTrue("the pop did not lead on", Screens.waitFor(() -> pop() == null && top() instanceof BrowserMaster));

        for (int i = 0; i < 4 && !(top() instanceof Home); i++) {
            activity.onBackPressed(); // the page's history first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(Screens.waitFor(() -> top() instanceof Home));
        halfAMinuteLater();
        tap(MainTab.NEWS);
        halfAMinuteLater();
        tap(MainTab.TASK);
        assertTrue(Screens.waitFor(() -> StandInServer.hits("msg/InviteEarnBounce") == asked + 4));
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 10);
        assertEquals("shown twice", null, pop());
    }

    // ---------------------------------------------------------------- steps

    /** Half a minute of wall-clock time since the last tab switch, as Home reads it (System.currentTimeMillis). */
    private void halfAMinuteLater() throws Exception {
        java.lang.reflect.Field last = Home.class.getDeclaredField("lastTabSwitchTime");
        last.setAccessible(true);
        Home home = (Home) activity.getNavigator().findCurrentFragment();
        last.setLong(home, last.getLong(home) - 31_000);
    }

    /** Taps the bottom tab of the given kind. */
    private void tap(MainTab kind) {
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == kind) ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
        }
    }

    private Fragment pop() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OverlayImage2) return f;
        }
        return null;
    }

    private void openHome() throws Exception {
        activity = Screens.launch().get();
        Screens.skipGuide(activity);
        assertTrue(Screens.waitFor(() -> top() instanceof Home && activity.findViewById(R.id.home_feed_bar_search) != null));
    }

    private TabSearch openSearch() throws Exception {
        openHome();
        assertTrue("search bar never worked", Screens.waitFor(() -> {
            if (!(top() instanceof TabSearch)) activity.findViewById(R.id.home_feed_bar_search).performClick();
            return top() instanceof TabSearch && top().getView() != null;
        }));
        return (TabSearch) top();
    }

    private Fragment top() {
        return (Fragment) activity.getNavigator().findCurrentFragment();
    }

    /** The unread count as the wallet asks for it (msg/sysUnread). */
    private static int unread() throws Exception {
        AtomicInteger count = new AtomicInteger(-1);
        MessageApi.getInstance().loadUnreadCount().subscribe(c -> count.set(c.unreadMsgCount), e -> count.set(-2));
        assertTrue(Screens.waitFor(() -> count.get() != -1));
        return count.get();
    }

    private boolean shown(String text) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f instanceof MessagesIndex && f.getView() != null && Screens.texts(f.getView()).contains(text)) return true;
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return false;
    }

    private String loadedUrl() {
        return String.valueOf(shadowOf(Screens.webView(top().getView())).getLastLoadedUrl());
    }

    /** The page's side of the "meltezo" bridge the result page adds. */
    private HeightBridge heightBridge() throws Exception {
        Object bridge = shadowOf(Screens.webView(top().getView())).getJavascriptInterface("meltezo");
        java.lang.reflect.Method height = bridge.getClass().getDeclaredMethod("height", int.class);
        height.setAccessible(true);
        return h -> height.invoke(bridge, h);
    }

    private interface HeightBridge {
        void height(int h) throws Exception;
    }
}
