package com.meltezo.xinwenzhuan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.jsbridge.BridgeUtil;
import com.android.jsbridge.BridgeWebView;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.BrowserMiniProgram;
import com.meltezo.xinwenzhuan.controller.BrowserStock;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.BrowserTask;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.JumpActivity;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDandanzhuan;
import com.meltezo.xinwenzhuan.controller.ad.BrowserMiniProgramAD;
import com.meltezo.xinwenzhuan.controller.ad.BrowserXianwan;
import com.meltezo.xinwenzhuan.controller.ad.turntable.BrowserTurntable;
import com.meltezo.xinwenzhuan.controller.setting.SetPasswordOrBindPhone;
import com.meltezo.xinwenzhuan.helper.jsbridge.YiqiniuBridge;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.xubai.taojinhao.R;

import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The two doors web pages drive the app through, from the pages Home shows: ne:// links that
 * UrlRouter turns into screens and tab switches, and bridge messages that
 * WebViewJavascriptBridge.js queues, which JsBridgeData runs and answers. Robolectric's WebView
 * runs no script, so each test plays the page's part: it navigates to the URLs the script
 * navigates to and reads the javascript: calls that Java makes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RouterBridgeJobTest {
    private ActivityController<MainActivity> started;
    private MainActivity activity;

    // ---------------------------------------------------------------- ne:// links

    @Test
    public void taskHallLinksOpenTheirScreens() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);

        assertTrue(hall.go("ne://open-settings"));
        assertTrue("settings did not open", Screens.waitFor(() -> top() instanceof Settings));
        back();

        assertTrue(hall.go("ne://bind-phone"));
        assertTrue("bind phone did not open", Screens.waitFor(() -> top() instanceof SetPasswordOrBindPhone));
        back();

        assertTrue(hall.go(turntableLink()));
        assertTrue("turntable did not open", Screens.waitFor(() -> top() instanceof BrowserTurntable));
        assertTrue(StandInServer.hits("ad/dial/getAdInfoV2") > 0);
    }

    @Test
    public void tabLinksSwitchHomesTabsAndCloseAPageOnTop() throws Exception {
        Page stock = openTab(MainTab.STOCK, BrowserStock.class);
        assertTrue(stock.go("ne://open-task-hall"));
        assertTrue("task hall tab not selected", Screens.waitFor(() -> selectedTab() == MainTab.TASK));
        assertTrue(top() instanceof Home);

        Page hall = page(BrowserTask.class);
        assertTrue(hall.go(turntableLink()));
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserTurntable));
        Page turntable = page(BrowserTurntable.class);
        assertTrue(turntable.go("ne://tab-news"));
        assertTrue("news tab not selected", Screens.waitFor(() -> selectedTab() == MainTab.NEWS));
        assertTrue("the turntable page stayed open", Screens.waitFor(() -> top() instanceof Home));
    }

    @Test
    public void anUnknownLinkOpensNothingAndOnlyMakesTheBridgeFetchThePagesQueue() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        ControllerState before = top();
        assertTrue(hall.go("ne://no-such-screen?taskId=3"));
        assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, hall.loaded());
        settle();
        assertSame(before, top());
        assertEquals(MainTab.TASK, selectedTab());
    }

    @Test
    public void linksOutOfTheAppStartTheSystemBrowserOrWechat() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        String outside = StandInServer.start() + "h5/outside.html";
        assertTrue(hall.go("ne://jump-browser?url=" + outside));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(outside, view.getDataString());
        assertEquals("any browser chooses", null, view.getComponent());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        assertTrue(hall.go("ne://jump-browser?url=" + outside));
        assertEquals("com.android.browser.BrowserActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        assertTrue(hall.go("weixin://"));
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), wechat.getComponent());
        assertTrue(top() instanceof Home);
    }

    // ---------------------------------------------------------------- bridge messages

    @Test
    public void deviceAndUserInfoAnswersReachThePagesCallbacks() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);

        hall.send("{\"func\":\"getUserDeviceInfo\"}", "cb_1_1700000000000");
        JSONObject device = hall.answer("cb_1_1700000000000");
        assertEquals("getUserDeviceInfo", device.getString("func"));
        assertEquals(App.userId(), device.getJSONObject("params").getString("uid"));
        assertEquals("com.xubai.taojinhao", device.getJSONObject("params").getString("bundle"));

        hall.send("{\"func\":\"nativeUserInfo\"}", "cb_2_1700000000001");
        JSONObject user = hall.answer("cb_2_1700000000001");
        assertEquals(App.userId(), user.getString("userId"));
        assertEquals(App.ownerInfo().getTicket(), user.getString("ticket"));
        assertEquals("1", user.getString("anomy"));
    }

    @Test
    public void turntableGoldAnswerCarriesTheUsersGoldFromTheServer() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        assertTrue(hall.go(turntableLink()));
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserTurntable));
        Page turntable = page(BrowserTurntable.class);

        int walletReads = StandInServer.hits("credit/page");
        turntable.send("{\"func\":\"getGoldNum\"}", "cb_1_1700000000002");
        assertTrue("no answer", Screens.waitFor(() -> turntable.loaded().contains("cb_1_1700000000002")));
        JSONObject gold = turntable.answer("cb_1_1700000000002");
        assertEquals("getGoldNum", gold.getString("func"));
        assertEquals(StandInServer.gold(App.userId()), gold.getJSONObject("params").getInt("gold"));
        assertTrue(StandInServer.hits("credit/page") > walletReads);
    }

    @Test
    public void copyCodePutsTheInviteCodeOnTheClipboardAndAnswersNothing() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        hall.send("{\"func\":\"copyCode\"}", null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(App.userId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制我的邀请码", Screens.toast());
        assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, hall.loaded());
    }

    @Test
    public void anUnknownFunctionIsDroppedAndItsCallbackGetsNoAnswer() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        ControllerState before = top();
        hall.send("{\"func\":\"noSuchFunction\",\"params\":{\"x\":1}}", "cb_1_1700000000003");
        settle();
        assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, hall.loaded());
        assertSame(before, top());
    }

    @Test
    public void aFinishedPageIsToldThroughTheBridgeWhetherTheLockScreenAppIsInstalled() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        JSONObject message = hall.lastMessage();
        assertFalse(message.has("responseId"));
        JSONObject data = new JSONObject(message.getString("data"));
        assertEquals("isInstallMeltezoClient", data.getString("func"));
        assertFalse(data.getJSONObject("params").getBoolean("isInstall"));
    }

    @Test
    public void thePagesMelteZoObjectTellsWhichAppsAreInstalled() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        YiqiniuBridge meltezo = (YiqiniuBridge) shadowOf(hall.system).getJavascriptInterface("$MelteZo");
        assertTrue(meltezo.isPackageInstalled("com.tencent.mm"));
        assertFalse(meltezo.isPackageInstalled("com.coohuaclient"));
    }

    // ---------------------------------------------------------------- web containers and page objects

    @Test
    public void aLinkOnTheTaskHallOpensAPageWithABridgeOfItsOwnThatCanCloseIt() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        assertTrue(hall.go(StandInServer.start() + "h5/activity.html"));
        assertTrue("no page", Screens.waitFor(() -> top().getClass() == BrowserTXW.class));
        Page linked = topPage();
        assertEquals(StandInServer.start() + "h5/activity.html", linked.loaded());
        linked.finishLoading();
        assertTrue(shadowOf(linked.system).getJavascriptInterface("$MelteZo") instanceof YiqiniuBridge);
        linked.send("{\"func\":\"closeCurPage\"}", null);
        assertTrue("the page stayed open", Screens.waitFor(() -> top() instanceof Home));
    }

    @Test
    public void aShopLinkGoesThroughTheJumpPageWhenWechatIsThereAndStaysOnThePageOtherwise() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        assertTrue(hall.go(StandInServer.start() + "h5/shop.html"));
        assertTrue(Screens.waitFor(() -> top().getClass() == BrowserTXW.class));
        Page shop = topPage();
        shop.finishLoading();
        String buy = "{\"func\":\"pBuyForSign\",\"params\":{\"mobile_short_url\":\"pinduoduo://goods?id=1\","
                + "\"we_app_web_view_short_url\":\"" + StandInServer.start() + "h5/wx_goods.html\",\"short_url\":\"" + StandInServer.start() + "h5/goods.html\"}}";
        shop.send(buy, null);
        assertEquals(StandInServer.start() + "h5/goods.html", shop.loaded());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        shop.send(buy, null);
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
        JumpActivity page = Robolectric.buildActivity(JumpActivity.class, jump).setup().get();
        android.webkit.WebView system = (android.webkit.WebView) ((BridgeWebView) page.findViewById(R.id.browser_js_web)).getView();
        assertEquals(StandInServer.start() + "h5/wx_goods.html", shadowOf(system).getLastLoadedUrl());
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "weixin://dl/business/?t=abc"));
        Intent toWechat = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWechat.getAction());
        assertEquals("weixin://dl/business/?t=abc", toWechat.getDataString());
    }

    @Test
    public void theXianwanPageAsksTheAppWhetherAGameIsInstalled() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        String games = StandInServer.start() + "h5/xianwan.html?ptype=2";
        assertTrue(hall.go("ne://xianwan?url=" + URLEncoder.encode(games, "UTF-8")));
        assertTrue("no game page", Screens.waitFor(() -> top() instanceof BrowserXianwan));
        Page page = topPage();
        assertEquals(games, page.loaded());
        BrowserXianwan android = (BrowserXianwan) shadowOf(page.system).getJavascriptInterface("android");
        assertSame(top(), android);
        android.CheckInstall("com.example.game");
        settle();
        assertEquals("javascript:CheckInstall_Return(0)", page.loaded());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        android.CheckInstall("com.example.game");
        settle();
        assertEquals("javascript:CheckInstall_Return(1)", page.loaded());
    }

    @Test
    public void aMiniProgramPageGetsItsIdsAndOpensOnlyWebAddressesItsScriptAsksFor() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        String address = StandInServer.start() + "h5/mini.html";
        assertTrue(hall.go("ne://mini-program-web?url=" + address + "&mid=m7&key=k7"));
        assertTrue("no mini program page", Screens.waitFor(() -> top() instanceof BrowserMiniProgram));
        Page page = topPage();
        assertTrue(page.loaded(), page.loaded().startsWith(address + "?mid=m7&key=k7&userId=" + App.userId() + "&os=android&imei="));
        Object cjs = shadowOf(page.system).getJavascriptInterface("CJSInterface");
        java.lang.reflect.Method getData = cjs.getClass().getMethod("getData", String.class);
        getData.setAccessible(true);
        getData.invoke(cjs, "{\"action\":\"open_innerweb\",\"url\":\"" + StandInServer.start() + "h5/next.html\"}");
        assertEquals(StandInServer.start() + "h5/next.html", page.loaded());
        getData.invoke(cjs, "{\"action\":\"open_outerweb\",\"url\":\"ftp://files.example/x\"}");
        getData.invoke(cjs, "{\"action\":\"no_such_action\"}");
        getData.invoke(cjs, "{\"url\":\"" + StandInServer.start() + "h5/other.html\"}");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(StandInServer.start() + "h5/next.html", page.loaded());
        getData.invoke(cjs, "{\"action\":\"open_outerweb\",\"url\":\"" + StandInServer.start() + "h5/outside.html\"}");
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(StandInServer.start() + "h5/outside.html", outside.getDataString());
    }

    @Test
    public void theEggGamesPageLoadsOnceItsPermissionsAreGrantedAndItsScriptDrivesTheDownloadButton() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        String games = StandInServer.start() + "h5/weal_hall_egg.html";
        assertTrue(hall.go(games));
        assertTrue("no egg games page", Screens.waitFor(() -> top() instanceof BrowserDandanzhuan));
        View screen = ((Fragment) top()).getView();
        android.webkit.WebView page = (android.webkit.WebView) screen.findViewById(R.id.webview);
        assertEquals("loaded before the permissions", null, shadowOf(page).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(games, shadowOf(page).getLastLoadedUrl());

        BrowserDandanzhuan android = (BrowserDandanzhuan) shadowOf(page).getJavascriptInterface("android");
        android.popout("今日已签到");
        assertEquals("今日已签到", Screens.toast());
        TextView download = (TextView) screen.findViewById(R.id.tv_start_download);
        android.initPceggsData("1", "88", "下载领88金币", StandInServer.start() + "files/egg.apk");
        assertTrue(download.isShown());
        assertEquals("下载领88金币", download.getText().toString());
        android.initPceggsData("0", "0", "", "");
        assertFalse(download.isShown());
        // the page goes on to another host: its script drives nothing
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://other.example/x.html", null);
        shadowOf(activity).clearNextStartedActivities();
        android.openBrowser("https://other.example/app");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        android.initPceggsData("1", "88", "下载领88金币", "https://other.example/x.apk");
        assertFalse(download.isShown());
    }

    @Test
    public void anInterruptedPermissionRequestOnTheEggGamesPageCountsAsDenied() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        assertTrue(hall.go(StandInServer.start() + "h5/weal_hall_egg.html"));
        assertTrue("no egg games page", Screens.waitFor(() -> top() instanceof BrowserDandanzhuan));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        android.app.Dialog denied = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(denied != null && denied.isShowing());
        assertEquals("已禁用权限，请手动授予", ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aMiniProgramAdPagePaysAfterItsDelayUnlessTheUserComesBackFirst() throws Exception {
        Page hall = openTab(MainTab.TASK, BrowserTask.class);
        hall.send("{\"func\":\"openNewWebView\",\"params\":{\"url\":\"" + StandInServer.start() + "h5/mini_ad.html\"}}", null);
        assertTrue("no ad page", Screens.waitFor(() -> top() instanceof BrowserMiniProgramAD));
        Page ad = topPage();
        assertEquals(StandInServer.start() + "h5/mini_ad.html", ad.loaded());
        ad.finishLoading();
        int claims = StandInServer.hits("activity/trial/addGold");
        int gold = StandInServer.gold(App.userId());
        String open = "{\"func\":\"openMiniProgram\",\"params\":{\"adId\":\"7301\",\"appId\":\"wx0\",\"miniId\":\"gh_0\",\"path\":\"pages/index\"}}";

        // Back in the app before the delay: no reward asked.
        ad.send(open, null);
        started.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertEquals(claims, StandInServer.hits("activity/trial/addGold"));

        ad.send(open, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue("no reward", Screens.waitFor(() -> StandInServer.gold(App.userId()) > gold));
        assertEquals(claims + 1, StandInServer.hits("activity/trial/addGold"));
        assertTrue(Screens.waitFor(() -> "奖励添加成功".equals(Screens.toast())));
        assertEquals(1, shadowOf(ad.system).getReloadInvocations());
    }

    // ---------------------------------------------------------------- the app and its pages

    /** Launches the app, skips the login guide, taps Home's tab and lets its page finish loading. */
    private Page openTab(MainTab tab, Class<? extends BaseFragment> host) throws Exception {
        started = Screens.launch();
        activity = started.get();
        // The guest's sign-up answered too: pages read its id.
        Screens.waitForGuideAndGuest(activity);
        Screens.skipGuide(activity);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
        Screens.selectTab(activity, tab);
        return page(host);
    }

    /** The page of the shown fragment of class host, once it has loaded its address. */
    private Page page(Class<? extends BaseFragment> host) throws Exception {
        assertTrue(host.getSimpleName() + " page not loading", Screens.waitFor(() -> webViewOf(host) != null
                && new Page(webViewOf(host)).loaded() != null));
        Page page = new Page(webViewOf(host));
        page.finishLoading();
        return page;
    }

    private BridgeWebView webViewOf(Class<? extends BaseFragment> host) {
        Fragment fragment = Screens.shownFragment(activity, host);
        return fragment == null ? null : Screens.bridgeWebView(fragment.getView());
    }

    /** The turntable link as the server's pages write it, with the page's address. */
    private static String turntableLink() throws Exception {
        return "ne://turntable?url=" + StandInServer.start() + "h5/turntable.html";
    }

    /** Lets a second of app time pass, for what should not happen to have had its chance. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The page of the screen on top, as loaded so far. */
    private Page topPage() {
        BridgeWebView view = Screens.bridgeWebView(((Fragment) top()).getView());
        assertTrue("no bridge page on top", view != null);
        return new Page(view);
    }

    private ControllerState top() {
        return activity.getNavigator().findCurrentFragment();
    }

    /** Presses back until Home is on top again: a popup Home showed meanwhile takes the first press. */
    private void back() throws Exception {
        for (int i = 0; i < 3 && !(top() instanceof Home); i++) {
            activity.onBackPressed();
            settle();
        }
        assertTrue("back did not return to Home", top() instanceof Home);
    }

    private MainTab selectedTab() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.home_tab);
        return (MainTab) tabs.getTabAt(tabs.getSelectedTabPosition()).getTag();
    }

    /**
     * The page's side of a bridge web view, as WebViewJavascriptBridge.js plays it: navigations go
     * through the client that the X5 view gave its system WebView, the WebView's own door.
     */
    private static final class Page {
        private static final String MESSAGE_PREFIX = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

        final android.webkit.WebView system;

        Page(BridgeWebView view) {
            system = (android.webkit.WebView) view.getView();
        }

        String loaded() {
            return shadowOf(system).getLastLoadedUrl();
        }

        /** What the WebView tells its client once the page has loaded. */
        void finishLoading() {
            shadowOf(system).getWebViewClient().onPageStarted(system, loaded(), null);
            shadowOf(system).getWebViewClient().onPageFinished(system, loaded());
        }

        /** The page navigates to url (a link tapped, or the script's hidden frame). */
        boolean go(String url) {
            return shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, url);
        }

        /**
         * WebViewJavascriptBridge.send(data, callback): the script queues the message and signals
         * it, Java asks for the queue, the script returns it encodeURIComponent-ed.
         */
        void send(String data, String callbackId) throws Exception {
            Screens.sendFromPage(system, data, callbackId);
        }

        /** The message of the last javascript: call Java made, as the page's script parses it. */
        JSONObject lastMessage() throws Exception {
            String js = loaded();
            assertTrue("no message in " + js, js.startsWith(MESSAGE_PREFIX) && js.endsWith("');"));
            return new JSONObject(unescapeJs(js.substring(MESSAGE_PREFIX.length(), js.length() - 3)));
        }

        /** The data Java answered the page's callback with. */
        JSONObject answer(String callbackId) throws Exception {
            JSONObject message = lastMessage();
            assertEquals(callbackId, message.getString("responseId"));
            return new JSONObject(message.getString("responseData"));
        }

        /** What the page's JS engine makes of a single-quoted string literal. */
        private static String unescapeJs(String s) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(++i);
                if (e == 'n') {
                    out.append('\n');
                } else if (e == 'r') {
                    out.append('\r');
                } else if (e == 'x') {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (e == 'u') {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(e);
                }
            }
            return out.toString();
        }
    }
}
