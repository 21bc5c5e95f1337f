package com.meltezo.xinwenzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbridge.BridgeUtil;
import com.android.jsbridge.BridgeWebView;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.xubai.taojinhao.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** What a user sees, and waiting for it while the app's timers and the stand-in's answers come in. */
public final class Screens {
    /** The seed's first article, the feed's first row (stubs/server/standin/seed.json). */
    public static final String FIRST_ARTICLE = "城市绿道全线贯通，市民周末骑行好去处";

    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private Screens() {
    }

    /**
     * Runs the main looper in 100 ms steps of app time until the condition holds: 20 s of app time at most,
     * and at least 12 s of real time, so that a loaded machine still sees the stand-in's answers.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        for (int i = 0; i < 200 || System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(15);
        }
        return false;
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- the start, the guide and signing in

    /** Starts the app as the launcher does (the manifest's launcher activity, set up). */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
    }

    /** Waits for the login guide and taps its skip. */
    public static void skipGuide(MainActivity activity) throws Exception {
        assertTrue("the login guide never showed", waitFor(() -> activity.findViewById(R.id.guide_skip) != null));
        activity.findViewById(R.id.guide_skip).performClick();
    }

    /** Waits until the login guide shows and the start's guest sign-up is answered (the guest has an id). */
    public static void waitForGuideAndGuest(MainActivity activity) throws Exception {
        assertTrue("the login guide never showed", waitFor(() -> activity.findViewById(R.id.guide_skip) != null
                && StringUtil.isNotEmpty(App.userId())));
    }

    /** Launches the app and skips the login guide; Home shows. */
    public static ActivityController<MainActivity> launchToHome() throws Exception {
        ActivityController<MainActivity> started = launch();
        skipGuide(started.get());
        assertTrue("no Home", waitFor(() -> started.get().findViewById(R.id.home_tab) != null));
        return started;
    }

    /** Waits until the feed's first page shows (its first article). */
    public static void waitForFeed(Activity activity) throws Exception {
        assertTrue("no feed", waitFor(() -> texts(activity.getWindow().getDecorView()).contains(FIRST_ARTICLE)));
    }

    /** On the login screen: the number, the code the stand-in sent, log in; the user is signed in with the number. */
    public static void signInFromTheLoginScreen(MainActivity activity, String phone) throws Exception {
        assertTrue("no login screen", waitFor(() -> activity.findViewById(R.id.valid_mobile) != null));
        ((TextView) activity.findViewById(R.id.valid_mobile)).setText(phone);
        assertTrue(activity.findViewById(R.id.register_send_sms).performClick());
        assertTrue("no code sent", waitFor(() -> StandInServer.smsCode(phone) != null));
        ((TextView) activity.findViewById(R.id.login_valid_code)).setText(StandInServer.smsCode(phone));
        assertTrue(activity.findViewById(R.id.login).performClick());
        assertTrue("not signed in", waitFor(() -> !App.isAnonymous() && phone.equals(App.mobile())));
    }

    /** From the login guide, once the guest's sign-up is answered: its phone login, signed in with the number. */
    public static void signInFromTheGuide(MainActivity activity, String phone) throws Exception {
        assertTrue("the login guide never showed", waitFor(() -> activity.findViewById(R.id.guide_register) != null
                && StringUtil.isNotEmpty(App.userId())));
        assertTrue(activity.findViewById(R.id.guide_register).performClick());
        signInFromTheLoginScreen(activity, phone);
    }

    /** Launches the app and signs in by phone from the login guide; Home shows. */
    public static ActivityController<MainActivity> signInByPhone(String phone) throws Exception {
        ActivityController<MainActivity> started = launch();
        MainActivity activity = started.get();
        signInFromTheGuide(activity, phone);
        assertTrue("no Home", waitFor(() -> activity.getNavigator().findCurrentFragment() instanceof Home
                && activity.findViewById(R.id.home_tab) != null));
        return started;
    }

    // ---------------------------------------------------------------- screens, views and fragments

    /** Selects Home's bottom tab of this kind. */
    public static void selectTab(MainActivity activity, MainTab tab) {
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == tab) {
                tabs.getTabAt(i).select();
            }
        }
    }

    /** Presses back and waits for the screen on top to change. */
    public static void pressBack(MainActivity activity) throws Exception {
        ControllerState was = activity.getNavigator().findCurrentFragment();
        activity.onBackPressed();
        assertTrue(waitFor(() -> activity.getNavigator().findCurrentFragment() != was));
    }

    /** Taps the last shown text view in the window with this text (a sheet item, a list item). */
    public static void tapText(Activity activity, String label) throws Exception {
        View[] hit = new View[1];
        assertTrue("no " + label, waitFor(() -> {
            hit[0] = null;
            for (View v : shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
                if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                    hit[0] = v;
                }
            }
            return hit[0] != null;
        }));
        assertTrue(hit[0].performClick());
        waitFor(() -> true);
    }

    /** The shown views under v, each before its children, added to out; returns out. */
    public static List<View> shownViews(View v, List<View> out) {
        if (v.isShown()) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                shownViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The shown view with this id under root that was added last (the screen or overlay on top), or null. */
    public static View lastShownView(View root, int id) {
        View last = null;
        for (View v : shownViews(root, new ArrayList<>())) {
            if (v.getId() == id) {
                last = v;
            }
        }
        return last;
    }

    /** The first shown text view under root with this text, or null. */
    public static TextView shownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = shownText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) that a view is in. */
    public static View listRow(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first system WebView under root (an X5 view's own is its child), or null. */
    public static android.webkit.WebView webView(View root) {
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) root).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The first shown bridge web view under root, or null. */
    public static BridgeWebView bridgeWebView(View root) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof BridgeWebView) {
            return (BridgeWebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            BridgeWebView w = bridgeWebView(((ViewGroup) root).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The activity's fragments and, under each added one, its children, in that order. */
    public static List<Fragment> fragments(FragmentActivity activity) {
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

    /** The first added fragment of this type, or null. */
    public static <F extends Fragment> F addedFragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first visible fragment of this type, or null. */
    public static <F extends Fragment> F shownFragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the close button of each overlay that has one (the guest's red bag of a first start). */
    public static void closeOverlays(FragmentActivity activity) throws Exception {
        for (Fragment f : fragments(activity)) {
            if (f instanceof com.galriria.base.view.Overlay && f.getView() != null && f.getView().findViewById(R.id.close) != null) {
                f.getView().findViewById(R.id.close).performClick();
            }
        }
        waitFor(() -> true);
    }

    /** The text of the latest toast, or null (ToastUtils shows its text in a view of its own). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return ((TextView) v).getText().toString();
    }

    // ---------------------------------------------------------------- web pages and the stand-in

    /**
     * WebViewJavascriptBridge.send(data, callback) from the page, as the script does it: it queues the message
     * and signals it, Java asks for the queue, the script returns it encodeURIComponent-ed (callbackId may be null).
     */
    public static void sendFromPage(android.webkit.WebView page, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("data", data);
        if (callbackId != null) {
            message.put("callbackId", callbackId);
        }
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ne://__QUEUE_MESSAGE__/"));
        assertEquals(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, shadowOf(page).getLastLoadedUrl());
        String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8").replace("+", "%20");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ne://return/_fetchQueue/" + queue));
    }

    /** A form post to the stand-in from another phone, signed in as account (userId, ticket) when given; its JSON reply, a success. */
    public static JsonObject postToStandIn(String route, String form, JsonObject account) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(StandInServer.start() + route).openConnection();
        http.setDoOutput(true);
        if (account != null) {
            http.setRequestProperty("base-key", Base64.getUrlEncoder().encodeToString(("1^" + account.get("userId").getAsString()
                    + "^" + account.get("ticket").getAsString()).getBytes(StandardCharsets.UTF_8)));
        }
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply;
        }
    }
}
