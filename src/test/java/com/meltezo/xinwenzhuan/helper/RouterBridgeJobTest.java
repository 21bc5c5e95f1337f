package com.meltezo.xinwenzhuan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbridge.BridgeUtil;
import com.android.jsbridge.BridgeWebView;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.BrowserStock;
import com.meltezo.xinwenzhuan.controller.BrowserTask;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.controller.ad.turntable.BrowserTurntable;
import com.meltezo.xinwenzhuan.controller.setting.SetPasswordOrBindPhone;
import com.meltezo.xinwenzhuan.helper.jsbridge.YiqiniuBridge;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.xubai.taojinhao.R;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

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
        assertEquals("已复制我的邀请码", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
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

    // ---------------------------------------------------------------- the app and its pages

    /** Launches the app, skips the login guide, taps Home's tab and lets its page finish loading. */
    private Page openTab(MainTab tab, Class<? extends BaseFragment> host) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        assertTrue("no login guide", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == tab) {
                tabs.getTabAt(i).select();
            }
        }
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
        Fragment fragment = find(activity.getSupportFragmentManager().getFragments(), host);
        return fragment == null ? null : find(fragment.getView());
    }

    private static Fragment find(List<Fragment> fragments, Class<?> host) {
        for (Fragment f : fragments) {
            if (host.isInstance(f) && f.isVisible()) {
                return f;
            }
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), host) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static BridgeWebView find(View v) {
        if (v instanceof BridgeWebView) {
            return (BridgeWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BridgeWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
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
            JSONObject message = new JSONObject().put("data", data);
            if (callbackId != null) {
                message.put("callbackId", callbackId);
            }
            assertTrue(go("ne://__QUEUE_MESSAGE__/"));
            assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, loaded());
            String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8").replace("+", "%20");
            assertTrue(go("ne://return/_fetchQueue/" + queue));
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
