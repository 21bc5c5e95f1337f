package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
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
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void aVideoTappedInTheFeedPlaysItsUrlEarnsItsRewardAndGoesOnToTheNext() throws Exception {
        // Only the tapped video's media is known to the player: playing at all means it plays that url.
        String url = StandInServer.start() + "media/v2001.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 200));
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.home_feed_tab)).getTabAt(HomeFeeds.videoTabIndex).select();
        assertTrue("no videos", Screens.waitFor(() -> Screens.texts(screen).containsAll(Arrays.asList("一分钟学会折纸飞机", "山间清晨的云海"))));
        int gold = StandInServer.gold(App.userId());
        int reports = StandInServer.hits("api/video/report");

        itemShowing(screen, "一分钟学会折纸飞机").performClick();
        assertTrue("no player", Screens.waitFor(() -> activity.findViewById(R.id.video_player) != null));
        StandardVideoView player = activity.findViewById(R.id.video_player);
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
    public void aMiniVideoPagedToTheNextShowsItAndItsUpvoteReachesTheStandIn() throws Exception {
        MainActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(1).select();
        assertTrue("no mini videos", Screens.waitFor(() -> Screens.texts(screen).containsAll(Arrays.asList("小猫第一次见到雪", "街头乐手的即兴演奏"))));
        itemShowing(screen, "小猫第一次见到雪").performClick();
        assertTrue("no detail", Screens.waitFor(() -> pager(screen) != null && Screens.texts(pager(screen)).contains("小猫第一次见到雪")));
        RecyclerView pager = pager(screen);

        pager.smoothScrollToPosition(1);
        assertTrue("not paged", Screens.waitFor(() -> Screens.texts(pager).contains("街头乐手的即兴演奏")));
        assertFalse(Screens.texts(pager).contains("小猫第一次见到雪"));
        TextView thumbUp = pageShowing(pager, "街头乐手的即兴演奏").findViewById(R.id.mini_video_detail_thumb_up);
        int upvotes = StandInServer.hits("api/upvote");
        thumbUp.performClick();
        assertTrue("no upvote", Screens.waitFor(() -> StandInServer.hits("api/upvote") == upvotes + 1 && thumbUp.isEnabled()));
        assertTrue(StandInServer.upvoted(App.userId(), "mv3002"));
        assertEquals("1", thumbUp.getText().toString());

        // A second tap takes it back; no upvotes show blank.
        thumbUp.performClick();
        assertTrue("no cancel", Screens.waitFor(() -> !StandInServer.upvoted(App.userId(), "mv3002") && thumbUp.isEnabled()));
        assertEquals("", thumbUp.getText().toString());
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
        launched = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
        MainActivity activity = launched.get();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.home_feed_tab) != null));
        return activity;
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

    private static View pageShowing(RecyclerView pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Screens.texts(pager.getChildAt(i)).contains(text)) return pager.getChildAt(i);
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
