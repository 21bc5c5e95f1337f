package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.player.minivideo.MiniVideoView;
import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.view.ViewPagerLayoutManager;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Videos pay like articles: the video feed and its player, and the mini videos (jobs 13, 14). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class VideoJobTest {
    /** The WeChat screen shares are handed to. */
    private static final ComponentName WECHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    @Test
    public void aVideoTappedInTheFeedPlaysItsUrlEarnsItsRewardAndGoesOnToTheNext() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        int gold = StandInServer.gold(App.userId());
        int reports = StandInServer.hits("api/video/report");

        StandardVideoView player = openVideo(activity);
        assertTrue(Screens.texts(screen).contains("手工坊 3200播放"));
        assertEquals(reports + 1, StandInServer.hits("api/video/report"));
        playButton((ViewGroup) player.getVideoController()).performClick();
        assertTrue("not playing", Screens.waitFor(() -> player.getVideoView().isPlaying()));
        assertEquals(60000, player.getVideoView().getDuration());

        // The reward comes after VideoTimer's watching time (40 s of app time for a first video).
        boolean paid = false;
        for (int i = 0; i < 3 && !paid; i++) paid = Screens.waitFor(() -> StandInServer.gold(App.userId()) > gold);
        System.out.println("The player after its watching time: " + Screens.texts(screen));
        assertTrue("no reward", paid);
        assertTrue(player.getVideoView().isPlaying());

        // Played to its end, the player counts down and opens the next video the stand-in named.
        assertTrue("no next video", Screens.waitFor(() -> Screens.texts(screen).contains("旅行日记 2100播放")));
        assertFalse(Screens.texts(screen).contains("手工坊 3200播放"));
    }

    @Test
    public void aPausedVideoShowsThePatchAdUntilItPlaysOn() throws Exception {
        MainActivity activity = home();
        StandardVideoView player = openVideo(activity);
        View play = playButton((ViewGroup) player.getVideoController());
        View patch = activity.findViewById(R.id.ad_container);
        play.performClick();
        assertTrue("not playing", Screens.waitFor(() -> player.getVideoView().isPlaying()));
        assertFalse(patch.isShown());

        // Paused outside full screen, the player loads its patch ad from the Toutiao stand-in.
        play.performClick();
        assertTrue("no patch ad", Screens.waitFor(patch::isShown));
        assertFalse(player.getVideoView().isPlaying());
        play.performClick();
        assertTrue("patch ad stays", Screens.waitFor(() -> player.getVideoView().isPlaying() && !patch.isShown()));
    }

    @Test
    public void thePlayersCommentReachesTheStandInAndItsShareGoesToWeChat() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        openVideo(activity);
        int comments = StandInServer.hits("api/comment/add");
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("折得真好");
        activity.findViewById(R.id.comment_send).performClick();
        // Sent, the comment opens the video's comments, read back from the stand-in.
        assertTrue("no comments", Screens.waitFor(() -> activity.findViewById(R.id.news_comment_back_news) != null
                && Screens.texts(activity.findViewById(R.id.news_comment_back_news).getRootView()).contains("折得真好")));
        assertEquals(comments + 1, StandInServer.hits("api/comment/add"));
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edit)).getText().toString());
        activity.findViewById(R.id.news_comment_back_news).performClick();
        assertTrue(Screens.waitFor(() -> !Screens.texts(screen).contains("折得真好")));

        sharesToWeChat(activity, activity.findViewById(R.id.share), "一分钟学会折纸飞机");
    }

    /** The share button's sheet sends the video's title and the video share link to WeChat. */
    private static void sharesToWeChat(MainActivity activity, View share, String title) throws Exception {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(WECHAT);
        share.performClick();
        assertTrue("no share overlay", Screens.waitFor(() -> activity.findViewById(R.id.overlay_news_share_wx) != null));
        activity.findViewById(R.id.overlay_news_share_wx).performClick();
        Intent[] shared = new Intent[1];
        assertTrue("no share", Screens.waitFor(() -> (shared[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(WECHAT, shared[0].getComponent());
        String text = shared[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(title + "\n") && text.contains("ch=videoshare_wechat&userId=" + App.userId()));
    }

    @Test
    public void miniVideosWatchedOneAfterAnotherEarnTheSmallVideoRewardPastTheListAndDetailAds() throws Exception {
        miniVideoMedia();
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(1).select();
        // The stand-in's list ad (through the Baidu stand-in) takes the grid's third cell.
        assertTrue("no list ad", Screens.waitFor(() -> Screens.texts(screen).containsAll(Arrays.asList("小猫第一次见到雪", "百度推广 mv-grid-9201"))));
        View ad = itemShowing(screen, "百度推广 mv-grid-9201");
        assertEquals(2, ((RecyclerView) ad.getParent()).getChildAdapterPosition(ad));
        int gold = StandInServer.gold(App.userId());

        itemShowing(screen, "小猫第一次见到雪").performClick();
        assertTrue("no detail", Screens.waitFor(() -> pager(screen) != null && Screens.texts(pager(screen)).contains("小猫第一次见到雪")));
        RecyclerView pager = pager(screen);
        // Watched to their ends, page after page; the stand-in's detail ad (a Toutiao draw ad) is passed on the way.
        int videos = 0;
        boolean adShown = false;
        for (View page = currentPage(pager); StandInServer.gold(App.userId()) == gold && videos < 6; page = nextPage(pager)) {
            if (page.findViewById(R.id.mini_video_detail_player) == null) {
                adShown |= Screens.texts(page).contains("mv-draw-9202");
                continue;
            }
            watch(pager);
            // 小猫 and 街头乐手 (15 + 20 s) are short of the 50 s SmallVideoTimer asks (conf smallVideo times, 15 read today).
            if (++videos == 2) assertEquals(gold, StandInServer.gold(App.userId()));
        }
        assertTrue("no reward", StandInServer.gold(App.userId()) > gold);
        assertTrue("no detail ad", adShown);
    }

    @Test
    public void aMiniVideoPagedToTheNextShowsItItsUpvoteReachesTheStandInAndItsShareGoesToWeChat() throws Exception {
        miniVideoMedia();
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(1).select();
        assertTrue("no mini videos", Screens.waitFor(() -> Screens.texts(screen).containsAll(Arrays.asList("小猫第一次见到雪", "街头乐手的即兴演奏"))));
        itemShowing(screen, "小猫第一次见到雪").performClick();
        assertTrue("no detail", Screens.waitFor(() -> pager(screen) != null && Screens.texts(pager(screen)).contains("小猫第一次见到雪")));
        RecyclerView pager = pager(screen);

        // Swiped on while the first plays: the next video plays, past a detail ad page where one stands between.
        playing(pager);
        View page = nextPage(pager);
        if (page.findViewById(R.id.mini_video_detail_player) == null) page = nextPage(pager);
        playing(pager);
        assertTrue(Screens.texts(page).contains("街头乐手的即兴演奏"));
        assertFalse(Screens.texts(pager).contains("小猫第一次见到雪"));
        TextView thumbUp = page.findViewById(R.id.mini_video_detail_thumb_up);
        int upvotes = StandInServer.hits("api/upvote");
        thumbUp.performClick();
        assertTrue("no upvote", Screens.waitFor(() -> StandInServer.hits("api/upvote") == upvotes + 1 && thumbUp.isEnabled()));
        assertTrue(StandInServer.upvoted(App.userId(), "mv3002"));
        assertEquals("1", thumbUp.getText().toString());

        // A second tap takes it back; no upvotes show blank.
        thumbUp.performClick();
        assertTrue("no cancel", Screens.waitFor(() -> !StandInServer.upvoted(App.userId(), "mv3002") && thumbUp.isEnabled()));
        assertEquals("", thumbUp.getText().toString());

        // Its share goes to WeChat with its title.
        sharesToWeChat(activity, page.findViewById(R.id.mini_video_detail_share), "街头乐手的即兴演奏");
    }

    private ActivityController<MainActivity> launched;

    /**
     * Closes the app as a user leaves it and lets its background loads finish, so no player, timer
     * or half-done load of this test reaches into the next test class in the same JVM.
     */
    @After
    public void leave() throws Exception {
        if (launched != null) launched.pause().stop().destroy();
        Screens.waitFor(() -> false);
    }

    private MainActivity home() throws Exception {
        launched = Screens.launch();
        MainActivity activity = launched.get();
        Screens.skipGuide(activity);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.home_feed_tab) != null));
        return activity;
    }

    /**
     * Opens the video feed tab and the first video's player, as a user taps it. Only that video's
     * media is known to the player: playing at all means it plays that url.
     */
    private static StandardVideoView openVideo(MainActivity activity) throws Exception {
        String url = StandInServer.start() + "media/v2001.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 200));
        View screen = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.home_feed_tab);
        assertTrue(Screens.waitFor(() -> tabs.getTabAt(HomeFeeds.videoTabIndex) != null));
        tabs.getTabAt(HomeFeeds.videoTabIndex).select();
        assertTrue("no videos", Screens.waitFor(() -> Screens.texts(screen).containsAll(Arrays.asList("一分钟学会折纸飞机", "山间清晨的云海"))));
        itemShowing(screen, "一分钟学会折纸飞机").performClick();
        assertTrue("no player", Screens.waitFor(() -> activity.findViewById(R.id.video_player) != null));
        return activity.findViewById(R.id.video_player);
    }

    /** Makes the seed's mini videos playable, each as long as the seed says. */
    private static void miniVideoMedia() throws Exception {
        String base = StandInServer.start();
        int[] seconds = {15, 20, 12, 10, 14, 11, 16, 18};
        for (int i = 0; i < seconds.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/mv300" + (i + 1) + ".mp4"), new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 200));
        }
    }

    /** Waits until the video of the mini video page on screen plays, and returns its player. */
    private static MiniVideoView playing(RecyclerView pager) throws Exception {
        MiniVideoView[] player = new MiniVideoView[1];
        assertTrue("not playing", Screens.waitFor(() -> (player[0] = currentPage(pager).findViewById(R.id.mini_video_detail_player)).isPlaying()));
        return player[0];
    }

    /** Watches the video of the mini video page on screen from its start to its end. */
    private static void watch(RecyclerView pager) throws Exception {
        MiniVideoView player = playing(pager);
        assertTrue("not ended", Screens.waitFor(() -> !player.isPlaying()));
    }

    /** The mini video detail's page on screen. */
    private static View currentPage(RecyclerView pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTop() == 0) return pager.getChildAt(i);
        }
        return null;
    }

    /** Swipes the mini video detail on to its next page and returns the page it settles on (it skips an ad that has none). */
    private static View nextPage(RecyclerView pager) throws Exception {
        int shown = pager.getChildAdapterPosition(currentPage(pager));
        pager.smoothScrollToPosition(shown + 1);
        assertTrue("not paged", Screens.waitFor(() -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && currentPage(pager) != null && pager.getChildAdapterPosition(currentPage(pager)) > shown));
        return currentPage(pager);
    }

    /** The shown list item (a RecyclerView's child) with the text. */
    private static View itemShowing(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            View item = v;
            while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            if (v.isShown() && item.getParent() instanceof RecyclerView) return item;
        }
        throw new AssertionError("not shown: " + text);
    }

    /** The mini video detail's vertical pager. */
    private static RecyclerView pager(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof ViewPagerLayoutManager) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = pager(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The controls' play button: the clickable image laid over the video. */
    private static View playButton(ViewGroup controller) {
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) return child;
        }
        throw new AssertionError("no play button");
    }
}
