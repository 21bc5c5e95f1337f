package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.env.EasterAgg;
import com.meltezo.xinwenzhuan.controller.setting.PushSettings;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.galriria.base.helper.Pref;
import com.xubai.taojinhao.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/** Job 37: Settings from the wallet gear and the pages it reaches; report and dislike; the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsJobTest {
    private static final String ARTICLE = "城市绿道全线贯通，市民周末骑行好去处";

    private MainActivity activity;

    @Test
    public void aTextSizeChosenInSettingsIsStoredAndSentToTheArticlePage() throws Exception {
        openSettings();
        assertEquals(Settings.TEXT_SIZE_MEDIUM, App.textSize());
        clickText("字体大小");
        SeekBar seekBar = shown(R.id.seek_bar);
        seekBar.setProgress(90);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(100, seekBar.getProgress());
        click(R.id.font_confirm);
        assertEquals(Settings.TEXT_SIZE_LARGE, App.textSize());
        assertEquals(3, App.textSizeParams());

        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.settings_font) == null));
        selectTab("新闻");
        assertTrue("no feed", Screens.waitFor(() -> find(screen(), ARTICLE) != null));
        clickText(ARTICLE);
        assertTrue("the article page never loaded", Screens.waitFor(() -> articleUrl() != null));
        assertTrue(articleUrl(), articleUrl().contains("textSize=3"));
    }

    @Test
    public void aPictureModePickedIsKeptWhenLeavingThePage() throws Exception {
        openSettings();
        clickText("图片模式");
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.picture_mode_always_has) != null));
        assertTrue(((RadioButton) shown(R.id.picture_mode_always_has)).isChecked());
        shown(R.id.picture_mode_always_no).performClick();
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.picture_mode_radiogroup) == null));
        assertEquals(2, App.picMode());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pictureModeKey", 0));

        clickText("图片模式");
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.picture_mode_always_no) != null));
        assertTrue(((RadioButton) shown(R.id.picture_mode_always_no)).isChecked());
    }

    @Test
    public void pushSwitchesSavedReachTheServerAndShowOnReturn() throws Exception {
        openSettings();
        clickText("推送设置");
        assertTrue(Screens.waitFor(() -> shown(R.id.push_weather_toggle).isSelected()));
        int gets = StandInServer.hits("userconf/get");
        click(R.id.push_weather_toggle);
        clickText("狠心关闭");
        assertTrue(Screens.waitFor(() -> !shown(R.id.push_weather_toggle).isSelected()));

        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.push_weather_toggle) == null));
        clickText("推送设置");
        assertTrue(Screens.waitFor(() -> StandInServer.hits("userconf/get") == gets + 1));
        Screens.waitFor(() -> shown(R.id.push_article_toggle).isSelected());
        assertFalse(shown(R.id.push_weather_toggle).isSelected());
        assertTrue(shown(R.id.push_article_toggle).isSelected());

        click(R.id.push_article_toggle);
        clickText("狠心关闭");
        assertTrue(Screens.waitFor(() -> !shown(R.id.push_article_toggle).isSelected()));
        click(R.id.push_weather_toggle);
        assertTrue(Screens.waitFor(() -> shown(R.id.push_weather_toggle).isSelected()));
        activity.onBackPressed();
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.push_article_toggle) == null));
        clickText("推送设置");
        assertTrue(Screens.waitFor(() -> shown(R.id.push_weather_toggle).isSelected()));
        assertFalse(shown(R.id.push_article_toggle).isSelected());
    }

    @Test
    public void turningAPushOffNeedsTheConfirmation() throws Exception {
        openSettings();
        clickText("推送设置");
        assertTrue(Screens.waitFor(() -> shown(R.id.push_article_toggle).isSelected()));
        int saves = StandInServer.hits("userconf/pushArticle");
        click(R.id.push_article_toggle);
        clickText("暂不");
        Screens.waitFor(() -> StandInServer.hits("userconf/pushArticle") > saves);
        assertEquals(saves, StandInServer.hits("userconf/pushArticle"));
        assertTrue(shown(R.id.push_article_toggle).isSelected());
    }

    @Test
    public void aReportWithNoReasonIsRefusedAndOneWithAReasonIsSent() throws Exception {
        openHome();
        clickText(ARTICLE);
        assertTrue("the article page never loaded", Screens.waitFor(() -> articleUrl() != null));
        click(R.id.more);
        clickText("举报");
        assertTrue("no report page", Screens.waitFor(() -> activity.findViewById(R.id.report_reasons) != null));
        int reports = StandInServer.hits("api/report");

        click(R.id.submit);
        assertEquals("请选择举报原因", Screens.toast());
        Screens.waitFor(() -> StandInServer.hits("api/report") > reports);
        assertEquals(reports, StandInServer.hits("api/report"));

        String reason = activity.getResources().getStringArray(R.array.report_reasons)[0];
        clickText(reason);
        click(R.id.submit);
        assertTrue(Screens.waitFor(() -> StandInServer.hits("api/report") == reports + 1));
        assertTrue("no confirmation", Screens.waitFor(() -> activity.findViewById(R.id.ok) != null));
    }

    @Test
    public void touchingTheLogoThenTheVersionOpensTheDeveloperPage() throws Exception {
        openSettings();
        touch(R.id.version);
        Screens.waitFor(() -> activity.findViewById(R.id.easter_agg_dev) != null);
        assertEquals(null, activity.findViewById(R.id.easter_agg_dev));
        touch(R.id.logo);
        touch(R.id.version);
        assertTrue("no developer page", Screens.waitFor(() -> activity.findViewById(R.id.easter_agg_dev) != null));
        click(R.id.easter_agg_dev);
        assertTrue("no host page", Screens.waitFor(() -> activity.findViewById(R.id.api_dev) != null));
        assertEquals(StandInServer.start(), ((TextView) shown(R.id.api_dev)).getText().toString());

        // a host typed and confirmed is kept, the user is logged out and the process ends
        ((TextView) shown(R.id.api_comment)).setText(StandInServer.start() + "comment/");
        click(R.id.confirm);
        assertEquals(StandInServer.start() + "comment/", Pref.getString("api_comment"));
        assertEquals(StandInServer.start(), Pref.getString("api_dev"));
        assertTrue(Pref.getBoolean("hasLogout", false));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theShoppingMallOpensASignedPageForTheUserAndItsLoginReloadsIt() throws Exception {
        activity = Screens.signInByPhone("13900008000").get();
        int pages = StandInServer.hits("credit/page");
        selectTab("我的钱包");
        assertTrue("no wallet", Screens.waitFor(() -> StandInServer.hits("credit/page") > pages
                && !((android.support.v4.widget.SwipeRefreshLayout) shown(R.id.home_my_wallet_swipe)).isRefreshing()));
        click(R.id.home_my_wallet_gold_wrapper);
        assertTrue("no income page", Screens.waitFor(() -> activity.findViewById(R.id.act2) != null));
        click(R.id.act2);
        assertTrue("no mall", Screens.waitFor(() -> activity.findViewById(R.id.welfare_mall_webview) != null));
        WebView mall = activity.findViewById(R.id.welfare_mall_webview);
        String url = shadowOf(mall).getLastLoadedUrl();
        assertTrue(url, url.matches(".*/h5/v1/auth/redirect\\?client_id=.*&sign=[0-9A-F]{32}&timestamp=\\d+&uid=" + App.userId() + "&type=page.taolijin"));

        // the page's login state 1 loads the signed address again; other states do nothing
        com.fifthera.ecmall.JSApi page = (com.fifthera.ecmall.JSApi) shadowOf(mall).getJavascriptInterface("ecmall");
        mall.loadUrl("about:blank");
        page.loginState(2);
        assertEquals("about:blank", shadowOf(mall).getLastLoadedUrl());
        page.loginState(1);
        assertTrue(shadowOf(mall).getLastLoadedUrl().contains("&uid=" + App.userId() + "&"));
    }

    @Test
    public void theHealthChannelsServiceRowOpensThePartnersPageForTheTappedService() throws Exception {
        openHome();
        TabLayout channels = activity.findViewById(R.id.home_feed_tab);
        assertTrue("no channels", Screens.waitFor(() -> channels.getTabCount() > 5));
        channels.getTabAt(5).select(); // 健康: its list starts with the services row
        clickText("疾病查询");
        assertTrue("no partner page", Screens.waitFor(() -> articleUrl() != null));
        assertTrue(articleUrl(), articleUrl().matches("https://passport\\.xywy\\.com/partner/partner_login_sp\\?enkey=[^&]*&pname=taoxinwen&sname=jib"));
    }

    @Test
    public void aNovelChannelAddedInTheEditorOpensTheNovelPageForTheUser() throws Exception {
        openHome();
        click(R.id.home_feed_categories_edit);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.channels_existing) != null
                && Screens.texts(activity.findViewById(R.id.channels_existing)).contains("小说")));
        android.support.v7.widget.RecyclerView grid = shown(R.id.channels_existing);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channels_edit_action).performClick();
        Screens.waitFor(() -> Screens.texts(grid).contains("完成"));
        assertEquals("小说", Screens.texts(grid.findViewHolderForAdapterPosition(10).itemView).get(0));
        grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.channels_edit_more_text).performClick();
        activity.onBackPressed();
        TabLayout channels = activity.findViewById(R.id.home_feed_tab);
        assertTrue("no novel tab", Screens.waitFor(() -> channels.getTabCount() == 7));
        channels.getTabAt(6).select();
        // the conf's useMeltezoNovel picks the app's own novel page (meltezoNovelUrl) with the user's parameters
        assertTrue("no novel page", Screens.waitFor(() -> articleUrl() != null && articleUrl().contains("novel")));
        assertTrue(articleUrl(), articleUrl().startsWith(StandInServer.start() + "h5/novel.html?userId=" + App.userId() + "&ticket="));
    }

    @Test
    public void theNoCodeLinkLeadsToTheFeedbackPageOnTheHelpAddress() throws Exception {
        activity = Screens.launch().get();
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_register) != null && App.userId() != null));
        click(R.id.guide_register);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.register_problem) != null));
        click(R.id.register_problem);
        assertTrue("no help page", Screens.waitFor(() -> activity.findViewById(R.id.feedback) != null));
        click(R.id.feedback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());

        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, started).setup().get();
        String url = shadowOf((WebView) feedback.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerUrls.getXiaonengHelpUrl()) && url.contains("userId=" + App.userId()));
        assertTrue(feedback.findViewById(R.id.feedback_actionbar_back).performClick());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aDislikeWithAReasonTakesTheArticleOutOfTheFeedAndReachesTheServer() throws Exception {
        openHome();
        int dislikes = StandInServer.hits("api/comment/dislike");
        View dislike = findDislike(screen());
        View item = dislike;
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        String title = Screens.texts(item).get(0);
        int shown = Collections.frequency(Screens.texts(screen()), title);
        assertTrue(dislike.performClick());
        clickText("不感兴趣");
        clickText("看过这篇文章");
        assertTrue(Screens.waitFor(() -> StandInServer.hits("api/comment/dislike") == dislikes + 1));
        assertTrue(title, Screens.waitFor(() -> Collections.frequency(Screens.texts(screen()), title) == shown - 1));
    }

    @Test
    public void aForcedUpdateKeepsItsTip() throws Exception {
        StandInServer.release("30600", "修复了已知问题", 1);
        try {
            openHome();
            assertTrue("no update tip", Screens.waitFor(() -> find(screen(), "修复了已知问题") != null));
            assertFalse(find(screen(), "修复了已知问题").getRootView().findViewById(R.id.negative).isShown());
            activity.onBackPressed();
            Screens.waitFor(() -> find(screen(), "修复了已知问题") == null);
            assertNotNull(find(screen(), "修复了已知问题"));
        } finally {
            StandInServer.release("30555", "", -1);
        }
    }

    // ------------------------------------------------------------------ as a user

    private void openHome() throws Exception {
        int checks = StandInServer.hits("version/updateAn");
        activity = Screens.launch().get();
        // the user skips the guide after the start's update check was answered, as the splash gives it time
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null
                && StandInServer.hits("version/updateAn") > checks));
        Screens.waitFor(() -> activity.version != null);
        Screens.waitForGuideAndGuest(activity);
        click(R.id.guide_skip);
        assertTrue("no feed", Screens.waitFor(() -> find(screen(), ARTICLE) != null));
        // a first start shows the guest the red bag over the feed
        assertTrue("no red bag", Screens.waitFor(() -> find(screen(), "领取红包") != null));
        View redbag = find(screen(), "领取红包");
        while (redbag.findViewById(R.id.close) == null) {
            redbag = (View) redbag.getParent();
        }
        assertTrue(redbag.findViewById(R.id.close).performClick());
        assertTrue(Screens.waitFor(() -> find(screen(), "领取红包") == null));
    }

    private void openSettings() throws Exception {
        openHome();
        selectTab("我的钱包");
        assertTrue("no wallet", Screens.waitFor(() -> activity.findViewById(R.id.home_my_wallet_settings) != null));
        click(R.id.home_my_wallet_settings);
        assertTrue("no settings", Screens.waitFor(() -> activity.findViewById(R.id.settings_font) != null));
    }

    private void selectTab(String text) {
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            if (custom != null && find(custom, text) != null || text.contentEquals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + text);
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private <T extends View> T shown(int id) {
        T view = activity.findViewById(id);
        assertNotNull("not shown: " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    private void click(int id) throws Exception {
        assertTrue(shown(id).performClick());
        Screens.waitFor(() -> true);
    }

    private void clickText(String text) throws Exception {
        assertTrue("not shown: " + text + " in " + Screens.texts(screen()), Screens.waitFor(() -> find(screen(), text) != null));
        View v = find(screen(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        Screens.waitFor(() -> true);
    }

    private void touch(int id) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        shown(id).dispatchTouchEvent(down);
        down.recycle();
    }

    private String articleUrl() {
        WebView web = Screens.webView(screen());
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        return url == null || url.startsWith("javascript:") ? null : url;
    }

    private static View findDislike(View v) {
        if (v.isShown() && v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).endsWith("dont_like")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View d = findDislike(((ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    private static TextView find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
