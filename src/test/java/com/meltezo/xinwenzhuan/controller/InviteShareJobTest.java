package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galriria.base.helper.FileStorage;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.helper.ShareActions;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.xubai.taojinhao.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Inviting and sharing (jobs 21, 22, 32): the master page's box share to WeChat, whose share
 * config asks for the invite-code poster, drawn into a bitmap and handed to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteShareJobTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void theBoxShareToWeChatSendsThePosterWithTheUsersInviteCodeFromTheShareConfig() throws Exception {
        MainActivity activity = openHome();
        Home home = find(activity, Home.class);
        ShareActions share = new ShareActions(home);

        share.shareToWeChat("boxshare_wechat", "ne_daliymoment");
        assertEquals("未安装微信", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(0, StandInServer.hits("share/shareConfigV190123"));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        share.shareToWeChat("boxshare_wechat", "ne_daliymoment");
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(1, StandInServer.hits("share/shareConfigV190123"));
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), startedShare.getComponent());
        assertNotNull(startedShare.getParcelableExtra(Intent.EXTRA_STREAM));

        // the poster: the config's 720x1280 background, its QR code at (250, 800) and the code line below it
        File file = new File(FileStorage.get(App.instance()).getRootDir(), "sharePic/share_0.png");
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap poster = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(720, poster.getWidth());
        assertEquals(1280, poster.getHeight());
        int background = poster.getPixel(5, 5);
        int dark = 0;
        for (int x = 250; x < 250 + 220; x++) {
            for (int y = 800; y < 800 + 220; y++) {
                dark += dark(poster.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue("no QR code: " + dark, dark > 220 * 220 / 5 && !dark(poster.getPixel(245, 795)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(26 * ShareHelper.screenDensity);
        String code = "我的邀请码" + App.userId();
        Rect bounds = new Rect();
        paint.getTextBounds(code, 0, code.length(), bounds);
        int left = 720 / 2 - bounds.width() / 2, baseline = 800 + 220 + bounds.height() + 100;
        int first = -1, last = -1;
        for (int x = 0; x < 720; x++) {
            for (int y = baseline + bounds.top; y <= baseline + bounds.bottom; y++) {
                if (differs(poster.getPixel(x, y), background)) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
        }
        assertTrue("no invite code line: " + first, first >= 0);
        assertEquals(left + bounds.left, first, 4);
        assertEquals(left + bounds.right, last, 4);
    }

    private Intent startedShare;

    private Intent wechatShare(FragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
            startedShare = next;
        }
        return startedShare;
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static boolean differs(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 60;
    }

    /** Launches the app, skips the login guide and closes the guest red bag, as a new user does. */
    private static MainActivity openHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no home", Screens.waitFor(() -> find(activity, Home.class) != null && find(activity, Home.class).getView() != null));
        for (Fragment f : fragments(activity)) {
            if (f instanceof com.galriria.base.view.Overlay && f.getView() != null && f.getView().findViewById(R.id.close) != null) {
                f.getView().findViewById(R.id.close).performClick();
            }
        }
        Screens.waitFor(() -> true);
        return activity;
    }

    private static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> out = new ArrayList<>();
        collect(activity.getSupportFragmentManager().getFragments(), out);
        return out;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> out) {
        for (Fragment f : fragments) {
            out.add(f);
            if (f.isAdded()) {
                collect(f.getChildFragmentManager().getFragments(), out);
            }
        }
    }
}
