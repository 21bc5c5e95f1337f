package com.meltezo.player.base.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.base.util.TimeStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BaseVideoViewTest {

    @Test
    public void playsPausesKeepsThePositionAndCompletes() {
        String url = "http://127.0.0.1/video/1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        BaseVideoView view = new BaseVideoView(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<>();
        view.addPlayerListener(new PlayerListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                states.add(playState);
            }
        });
        view.setUrl(url);

        view.start();
        idle(0);
        assertEquals(Arrays.asList(1, 2, 3), states);

        // Paused at 4 s: the position is kept for the url, and a new prepare goes on from it.
        idle(4000);
        view.pause();
        assertEquals(4000, TimeStore.get(url));
        view.stop();
        view.start();
        idle(0);
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, 1, 2, 3), states);
        assertEquals(4000, view.getCurrentPosition());

        // Played to the end: completed, and the kept position is back to the start.
        idle(6000);
        assertEquals(Integer.valueOf(5), states.get(states.size() - 1));
        assertEquals(0, TimeStore.get(url));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
