package com.meltezo.xinwenzhuan.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.meltezo.xinwenzhuan.Screens.toast;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.jsbridge.BridgeWebView;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Jobs 2, 3 and 5: the login guide, phone and WeChat login, the phone number and password, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares only AppStartTest's sandbox: the app's statics (ApiClient, WXEntryActivity's handlers) outlive a test
public class LoginJobTest {
    private ActivityController<MainActivity> started;
    private MainActivity activity;

    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /** A crash on one of the app's background threads fails the test (the analytics SDK's handler would end the JVM). */
    @Before
    public void catchCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
    }

    /** Closes the app, so its screens stop taking WeChat's answers (WXEntryActivity's handlers outlive a test). */
    @After
    public void closeApp() throws Exception {
        if (started != null) started.pause().stop().destroy();
        started = null;
        Screens.waitFor(() -> true);
        assertEquals("crashed: " + crashes, 0, crashes.size());
    }

    @Test
    public void phoneLoginFromTheGuideSignsTheGuestUpAndShowsHome() throws Exception {
        String guest = openGuide();
        Screens.signInFromTheGuide(activity, "13800001234");
        assertFalse(App.isAnonymous());
        assertEquals(guest, App.userId());
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    @Test
    public void anEmptyOrMalformedPhoneIsRefusedOnTheScreenBeforeAnyRequest() throws Exception {
        openGuide();
        click(R.id.guide_register);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.valid_mobile) != null));
        int logins = StandInServer.hits("user/registerLogin");
        type(R.id.valid_mobile, "");
        type(R.id.login_valid_code, "1234");
        click(R.id.login);
        Screens.waitFor(() -> true);
        assertEquals("请输入手机号", toast());
        type(R.id.valid_mobile, "2380000123");
        click(R.id.login);
        Screens.waitFor(() -> true);
        assertEquals("手机号码格式不正确", toast());
        type(R.id.valid_mobile, "13800001235");
        type(R.id.login_valid_code, "");
        click(R.id.login);
        Screens.waitFor(() -> true);
        assertEquals("请输入验证码", toast());
        assertEquals(logins, StandInServer.hits("user/registerLogin"));
        assertTrue(App.isAnonymous());
    }

    @Test
    public void wechatLoginFromTheGuideAsksWechatAndLogsInWithItsAuthCode() throws Exception {
        String guest = openGuide();
        int wxLogins = StandInServer.hits("user/wxAuthNewAn");
        shadowOf(App.instance().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        click(R.id.wechat_login);
        Intent toWechat = shadowOf(App.instance()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWechat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code-1";
        resp.state = req.state;
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWechat(resp)).setup();
        assertTrue("not logged in", Screens.waitFor(() -> StringUtil.isNotEmpty(App.ownerInfo().getOpenId())));
        // At least: login guides that other test classes left open are registered with WXEntryActivity too.
        assertTrue(StandInServer.hits("user/wxAuthNewAn") > wxLogins);
        assertEquals(guest, App.userId());
        assertFalse(App.isAnonymous());
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    @Test
    public void aCancelledWechatLoginStaysOnTheGuideWithoutARequest() throws Exception {
        openGuide();
        int wxLogins = StandInServer.hits("user/wxAuthNewAn");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.state = "com.meltezo.newseran.wechat.login";
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWechat(resp)).setup();
        Screens.waitFor(() -> true);
        assertEquals("取消登录", toast());
        assertEquals(wxLogins, StandInServer.hits("user/wxAuthNewAn"));
        assertTrue(App.isAnonymous());
        assertTrue(activity.findViewById(R.id.guide_skip).isShown());
    }

    @Test
    public void aGuestBindsAPhoneThenSetsAPasswordAndProvesItToChangeTheNumber() throws Exception {
        String guest = skipToHome();
        bindPhone("13900002222");
        assertEquals(guest, App.userId());
        assertFalse(App.isAnonymous());

        MainActivity.postTarget("ne://open-settings");
        waitAndClick(R.id.settings_mobile);
        waitAndClick(R.id.pwd_identify);
        waitAndClick(R.id.forget_pwd);
        assertTrue(Screens.waitFor(() -> shown(R.id.set_passwd) != null));
        assertEquals("13900002222", ((TextView) shown(R.id.valid_mobile)).getText().toString());
        click(R.id.bind_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900002222") != null));
        type(R.id.set_valid_code, StandInServer.smsCode("13900002222"));
        type(R.id.set_passwd, "abc123");
        click(R.id.submit);
        assertTrue("no password set", Screens.waitFor(() -> "密码设置成功".equals(toast())));

        int logins = StandInServer.hits("user/registerLogin");
        waitAndClick(R.id.pwd_identify);
        assertTrue(Screens.waitFor(() -> shown(R.id.login_valid_pwd) != null));
        type(R.id.login_valid_pwd, "abc124");
        click(R.id.pwd_submit);
        assertTrue(Screens.waitFor(() -> StandInServer.hits("user/registerLogin") == logins + 1));
        Screens.waitFor(() -> true);
        assertEquals("the wrong password passed", null, shown(R.id.bind_send_sms));
        type(R.id.login_valid_pwd, "abc123");
        click(R.id.pwd_submit);
        assertTrue("the password did not open the number change", Screens.waitFor(() -> shown(R.id.bind_send_sms) != null));
    }

    @Test
    public void changingTheNumberLogsOutAndTheNextStartShowsTheGuideWithoutSkip() throws Exception {
        skipToHome();
        bindPhone("13900003333");
        MainActivity.postTarget("ne://open-settings");
        waitAndClick(R.id.settings_mobile);
        waitAndClick(R.id.code_identify);
        waitAndClick(R.id.register_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900003333") != null));
        type(R.id.login_valid_code, StandInServer.smsCode("13900003333"));
        click(R.id.submit);
        assertTrue("no number change screen", Screens.waitFor(() -> shown(R.id.bind_send_sms) != null));
        type(R.id.valid_mobile, "13900004444");
        click(R.id.bind_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900004444") != null));
        type(R.id.set_valid_code, StandInServer.smsCode("13900004444"));
        click(R.id.submit);
        waitAndClick(R.id.btn);
        assertTrue("no guide after the logout", Screens.waitFor(() -> activity.findViewById(R.id.guide_register) != null));
        assertTrue(StringUtil.isEmpty(App.userId()));
        assertFalse(activity.findViewById(R.id.guide_skip).isShown());

        started.pause().stop().destroy();
        started = Screens.launch();
        activity = started.get();
        assertTrue("the next start skipped the guide", Screens.waitFor(() -> activity.findViewById(R.id.guide_register) != null));
        assertFalse(activity.findViewById(R.id.guide_skip).isShown());
        click(R.id.guide_register);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.valid_mobile) != null));
        assertEquals("13900004444", ((TextView) shown(R.id.valid_mobile)).getText().toString());
    }

    @Test
    public void theProfileAsksAnAccountWithoutPhoneToBindOneFirst() throws Exception {
        String guest = skipToHome();
        MainActivity.postTarget("ne://user-info");
        waitAndClick(R.id.account);
        waitAndClick(R.id.wxinfo_container);
        assertTrue("no bind alert", Screens.waitFor(() -> shown(R.id.base_overlay_positive) != null));
        assertEquals("立即绑定", ((TextView) shown(R.id.base_overlay_positive)).getText().toString());
        click(R.id.base_overlay_positive);
        assertTrue("no bind screen", Screens.waitFor(() -> shown(R.id.register_send_sms) != null));
        int binds = StandInServer.hits("user/bindMobile");
        type(R.id.valid_mobile, "13900005555");
        click(R.id.register_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900005555") != null));
        type(R.id.login_valid_code, "0000");
        click(R.id.login);
        assertTrue(Screens.waitFor(() -> StandInServer.hits("user/bindMobile") == binds + 1));
        Screens.waitFor(() -> true);
        assertTrue("a wrong code bound the number", StringUtil.isEmpty(App.mobile()));
        type(R.id.login_valid_code, StandInServer.smsCode("13900005555"));
        click(R.id.login);
        assertTrue("not bound", Screens.waitFor(() -> "13900005555".equals(App.mobile())));
        assertEquals(guest, App.userId());
        assertTrue(Screens.waitFor(() -> shown(R.id.register_send_sms) == null));
    }

    @Test
    public void anInviteCodeTypedOnTheLoginScreenNamesTheInviterAndIsFoundAgainForTheNumber() throws Exception {
        String inviter = anotherUser();
        click(R.id.guide_register);
        enterInviteCode(inviter);
        assertEquals("已填邀请码 " + inviter, ((TextView) shown(R.id.input_code)).getText().toString());
        signInByCode("13800006666");
        assertEquals(inviter, StandInServer.invitedBy(App.userId()));

        // Signed out, the number signs in again: sending the code looks its inviter up (invite/relFind).
        relaunchAfterLogout();
        click(R.id.guide_register);
        assertTrue(Screens.waitFor(() -> shown(R.id.input_code) != null));
        assertFalse(((TextView) shown(R.id.input_code)).getText().toString().contains(inviter));
        int lookUps = StandInServer.hits("invite/relFind");
        click(R.id.register_send_sms);
        assertTrue("no inviter found", Screens.waitFor(() -> ("已填邀请码 " + inviter).equals(((TextView) shown(R.id.input_code)).getText().toString())));
        assertEquals(lookUps + 1, StandInServer.hits("invite/relFind"));
    }

    @Test
    public void theLoginScreensWechatButtonSendsItsInviteCodeAndAWrongCodeIsRefused() throws Exception {
        String inviter = anotherUser();
        click(R.id.guide_register);
        shadowOf(App.instance().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        enterInviteCode("99999999");
        int wxLogins = StandInServer.hits("user/wxAuthNewAn");
        wechatAnswersTheLoginButton("wx-auth-code-7");
        assertTrue(Screens.waitFor(() -> "邀请码错误，请输入正确的邀请码".equals(toast())));
        assertTrue(StandInServer.hits("user/wxAuthNewAn") > wxLogins);
        assertTrue(StringUtil.isEmpty(App.ownerInfo().getOpenId()));
        assertTrue(shown(R.id.login_wx) != null);

        enterInviteCode(inviter);
        wechatAnswersTheLoginButton("wx-auth-code-7");
        assertTrue("not logged in", Screens.waitFor(() -> StringUtil.isNotEmpty(App.ownerInfo().getOpenId())));
        assertEquals(inviter, StandInServer.invitedBy(App.userId()));
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    @Test
    public void aPasswordSetFromTheLoginScreenSignsInAndAShortOrWrongOneDoesNot() throws Exception {
        openGuide();
        click(R.id.guide_register);
        signInByCode("13800007777");
        String account = App.userId();
        relaunchAfterLogout();
        click(R.id.guide_register);
        assertTrue(Screens.waitFor(() -> shown(R.id.login_way) != null));
        click(R.id.login_way);
        assertEquals("13800007777", ((TextView) shown(R.id.login_mobile)).getText().toString());
        click(R.id.login_forget_pass);
        assertTrue(Screens.waitFor(() -> shown(R.id.set_passwd) != null));
        click(R.id.bind_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13800007777") != null));
        type(R.id.set_valid_code, StandInServer.smsCode("13800007777"));
        type(R.id.set_passwd, "pass123");
        click(R.id.submit);
        assertTrue("no password set", Screens.waitFor(() -> shown(R.id.set_passwd) == null && shown(R.id.login_passwd) != null));

        int logins = StandInServer.hits("user/registerLogin");
        type(R.id.login_passwd, "pass1");
        click(R.id.login);
        Screens.waitFor(() -> true);
        assertEquals("请输入6-22位数字或字母密码", toast());
        assertEquals(logins, StandInServer.hits("user/registerLogin"));
        type(R.id.login_passwd, "pass124");
        click(R.id.login);
        assertTrue(Screens.waitFor(() -> "密码不正确".equals(toast())));
        assertFalse(account.equals(App.userId()));
        type(R.id.login_passwd, "pass123");
        click(R.id.login);
        assertTrue("not logged in", Screens.waitFor(() -> account.equals(App.userId())));
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    @Test
    public void theGuidesAgreementLinkOpensTheAgreementPage() throws Exception {
        openGuide();
        click(R.id.limit);
        assertTrue("no agreement page", Screens.waitFor(() -> shown(R.id.browser_x5_web) != null));
        View x5 = shown(R.id.browser_x5_web); // the X5 view's system WebView carries its id
        android.webkit.WebView page = (android.webkit.WebView) (x5 instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) x5).getView() : x5);
        assertEquals(activity.getString(R.string.register_agreement_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aShopPageAsksForThePhoneInItsOverlayAndGoesOnToTheOrder() throws Exception {
        String guest = skipToHome();
        android.webkit.WebView shop = openWebPageFromTheTaskHall();
        Screens.sendFromPage(shop, "{\"func\":\"showInputSMSCodeOverlay\",\"params\":{\"productId\":\"p17\",\"mobile\":\"\","
                + "\"productType\":\"1\",\"shopUrl\":\"\",\"realName\":\"\",\"isWechat\":false}}", null);
        assertTrue("no overlay", Screens.waitFor(() -> shown(R.id.send_sms) != null));
        int binds = StandInServer.hits("user/bindMobile");
        type(R.id.mobile, "1390000666");
        click(R.id.send_sms);
        Screens.waitFor(() -> true);
        assertEquals("手机号码格式不正确", toast());
        type(R.id.mobile, "13900006666");
        click(R.id.register);
        Screens.waitFor(() -> true);
        assertEquals("请输入验证码", toast());
        assertEquals(binds, StandInServer.hits("user/bindMobile"));
        click(R.id.send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900006666") != null));
        type(R.id.sms_code, StandInServer.smsCode("13900006666"));
        click(R.id.register);
        assertTrue("not bound", Screens.waitFor(() -> "13900006666".equals(App.mobile())));
        assertEquals(guest, App.userId());
        assertTrue("no order page", Screens.waitFor(() -> shown(R.id.send_sms) == null && webPage() != null
                && webPage() != shop && String.valueOf(shadowOf(webPage()).getLastLoadedUrl()).contains("static/createOrder.html?id=p17")));
    }

    @Test
    public void aPageAskingTheUserToBindAPhoneOpensTheBindScreenAndReloadsAfter() throws Exception {
        String guest = skipToHome();
        android.webkit.WebView page = openWebPageFromTheTaskHall();
        Screens.sendFromPage(page, "{\"func\":\"wxUserBindMobile\"}", null);
        assertTrue("no bind screen", Screens.waitFor(() -> shown(R.id.bind_send_sms) != null));
        assertEquals(0, shadowOf(page).getReloadInvocations());
        type(R.id.valid_mobile, "13900007777");
        click(R.id.bind_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode("13900007777") != null));
        type(R.id.set_valid_code, StandInServer.smsCode("13900007777"));
        click(R.id.submit);
        assertTrue("not bound", Screens.waitFor(() -> "13900007777".equals(App.mobile())));
        assertEquals(guest, App.userId());
        assertTrue("the page was not reloaded", Screens.waitFor(() -> webPage() == page && shadowOf(page).getReloadInvocations() == 1));
    }

    @Test
    public void aPagesBindPhoneCallPutsTheBindScreenInThePagesPlace() throws Exception {
        skipToHome();
        android.webkit.WebView page = openWebPageFromTheTaskHall();
        Screens.sendFromPage(page, "{\"func\":\"bindPhone\"}", null);
        assertTrue("no bind screen", Screens.waitFor(() -> shown(R.id.bind_send_sms) != null));
        // Back until the bind screen goes (a popup Home showed meanwhile takes a press first).
        for (int i = 0; i < 3 && shown(R.id.bind_send_sms) != null; i++) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("the page was still there", shown(R.id.bind_send_sms) == null && top() instanceof Home);
    }

    /** A user other than the one the test signs in: the guest of a first start, logged out; the guide shows again. */
    private String anotherUser() throws Exception {
        String other = openGuide();
        relaunchAfterLogout();
        return other;
    }

    private void relaunchAfterLogout() throws Exception {
        App.logout();
        started.pause().stop().destroy();
        started = Screens.launch();
        activity = started.get();
        assertTrue("no guide", Screens.waitFor(() -> activity.findViewById(R.id.guide_register) != null));
    }

    /** On the login screen: the invite code link, its box, done. */
    private void enterInviteCode(String code) throws Exception {
        waitAndClick(R.id.input_code);
        assertTrue("no invite code box", Screens.waitFor(() -> shown(R.id.invite_code) != null));
        type(R.id.invite_code, code);
        click(R.id.input_done);
        assertTrue(Screens.waitFor(() -> shown(R.id.invite_code) == null));
    }

    /** On the login screen: number, code from the stand-in, log in; Home shows. */
    private void signInByCode(String mobile) throws Exception {
        Screens.signInFromTheLoginScreen(activity, mobile);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
    }

    /** The login screen's WeChat button, and WeChat's consent answered with authCode. */
    private void wechatAnswersTheLoginButton(String authCode) throws Exception {
        click(R.id.login_wx);
        Intent toWechat = shadowOf(App.instance()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWechat.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = authCode;
        resp.state = req.state;
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWechat(resp)).setup();
    }

    /** Home's task hall page, a link on it tapped: the page that opens for it (BrowserTXW). */
    private android.webkit.WebView openWebPageFromTheTaskHall() throws Exception {
        Screens.selectTab(activity, MainTab.TASK);
        assertTrue("no task hall", Screens.waitFor(() -> Screens.bridgeWebView(activity.getWindow().getDecorView()) != null));
        android.webkit.WebView hall = (android.webkit.WebView) Screens.bridgeWebView(activity.getWindow().getDecorView()).getView();
        shadowOf(hall).getWebViewClient().shouldOverrideUrlLoading(hall, StandInServer.start() + "h5/shop.html");
        assertTrue("no web page", Screens.waitFor(() -> top().getClass() == BrowserTXW.class && webPage() != null
                && shadowOf(webPage()).getLastLoadedUrl() != null));
        android.webkit.WebView page = webPage();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private ControllerState top() {
        return activity.getNavigator().findCurrentFragment();
    }

    /** The system WebView of the bridge page the screen on top shows, or null. */
    private android.webkit.WebView webPage() {
        ControllerState top = top();
        BridgeWebView view = top instanceof Fragment ? Screens.bridgeWebView(((Fragment) top).getView()) : null;
        return view == null ? null : (android.webkit.WebView) view.getView();
    }

    /** Home through the guide's skip; returns the guest id. */
    private String skipToHome() throws Exception {
        String guest = openGuide();
        Screens.skipGuide(activity);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
        // The feed's first page in, so no feed load is still under way when the screens change.
        Screens.waitForFeed(activity);
        return guest;
    }

    /** ne://bind-phone, as the web pages' bindPhone opens it: number, code from the stand-in, submit. */
    private void bindPhone(String mobile) throws Exception {
        int binds = StandInServer.hits("user/bindMobile");
        MainActivity.postTarget("ne://bind-phone");
        assertTrue("no bind screen", Screens.waitFor(() -> shown(R.id.bind_send_sms) != null));
        type(R.id.valid_mobile, mobile);
        click(R.id.bind_send_sms);
        assertTrue(Screens.waitFor(() -> StandInServer.smsCode(mobile) != null));
        type(R.id.set_valid_code, StandInServer.smsCode(mobile));
        click(R.id.submit);
        assertTrue("not bound", Screens.waitFor(() -> mobile.equals(App.mobile())));
        assertEquals(binds + 1, StandInServer.hits("user/bindMobile"));
        assertTrue(Screens.waitFor(() -> shown(R.id.bind_send_sms) == null));
    }

    /** The intent WeChat starts WXEntryActivity with: the answer's bundle, signed the way the SDK checks it. */
    private static Intent answerFromWechat(SendAuth.Resp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        int sdkVersion = 638058496;
        return new Intent(App.instance(), WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://sendresp")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    private String openGuide() throws Exception {
        started = Screens.launch();
        activity = started.get();
        Screens.waitForGuideAndGuest(activity);
        return App.userId();
    }

    /** The shown view with this id that was added last (the screen or overlay on top), or null. */
    private View shown(int id) {
        return Screens.lastShownView(activity.getWindow().getDecorView(), id);
    }

    private void waitAndClick(int id) throws Exception {
        assertTrue("never shown: " + activity.getResources().getResourceEntryName(id), Screens.waitFor(() -> shown(id) != null));
        click(id);
    }

    private void click(int id) {
        assertTrue(shown(id).performClick());
    }

    private void type(int id, String text) {
        ((TextView) shown(id)).setText(text);
    }
}
