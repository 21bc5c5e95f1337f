package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.galriria.base.StringUtil;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.xubai.taojinhao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start, as README's start command runs it: the manifest's launcher on the server stand-in,
 * printing what a user sees and saving a screenshot of Home to target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherShowsWelcomeThenHomeWithItsTabsAndTheFeed() throws Exception {
        MainActivity activity = Screens.launch().get();
        View screen = activity.getWindow().getDecorView();
        skipGuide(activity);
        Screens.waitForFeed(activity);
        List<String> home = Screens.texts(screen);
        System.out.println("Home: " + home);
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.home_tab)).getTabCount());
        assertTrue(home.containsAll(Arrays.asList("新闻", "小视频", "分红", "任务大厅", "我的钱包")));
        saveScreenshot(screen, new File("target/start-home.png"));
    }

    @Test
    public void aSecondLaunchSkipsTheGuestSignUp() throws Exception {
        int signUps = StandInServer.hits("user/registerAn");
        Screens.launch();
        assertTrue(Screens.waitFor(() -> StringUtil.isNotEmpty(App.userId())));
        String guest = App.userId();

        MainActivity again = Screens.launch().get();
        assertTrue(Screens.waitFor(() -> again.findViewById(R.id.guide_skip) != null));
        assertEquals(signUps + 1, StandInServer.hits("user/registerAn"));
        assertEquals(guest, App.userId());
    }

    private static void skipGuide(MainActivity activity) throws Exception {
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        System.out.println("Welcome, then the login guide: " + Screens.texts(activity.getWindow().getDecorView()));
        activity.findViewById(R.id.guide_skip).performClick();
    }

    private static void saveScreenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
