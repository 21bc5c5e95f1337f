package com.meltezo.xinwenzhuan.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.StringUtil;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 2, 3 and 5: the login guide, phone and WeChat login, the phone number and password, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares only AppStartTest's sandbox: the app's statics (ApiClient, WXEntryActivity's handlers) outlive a test
public class LoginJobTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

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
        click(R.id.guide_register);
        assertTrue("no login screen", Screens.waitFor(() -> activity.findViewById(R.id.valid_mobile) != null));
        type(R.id.valid_mobile, "13800001234");
        click(R.id.register_send_sms);
        assertTrue("no code sent", Screens.waitFor(() -> StandInServer.smsCode("13800001234") != null));
        type(R.id.login_valid_code, StandInServer.smsCode("13800001234"));
        click(R.id.login);
        assertTrue("not logged in", Screens.waitFor(() -> "13800001234".equals(App.mobile())));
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
        started = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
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

    /** Home through the guide's skip; returns the guest id. */
    private String skipToHome() throws Exception {
        String guest = openGuide();
        click(R.id.guide_skip);
        assertTrue("no Home", Screens.waitFor(() -> activity.findViewById(R.id.home_tab) != null));
        // The feed's first page in, so no feed load is still under way when the screens change.
        assertTrue("no feed", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("城市绿道全线贯通，市民周末骑行好去处")));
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
        started = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
        activity = started.get();
        assertTrue("the login guide never showed", Screens.waitFor(() -> activity.findViewById(R.id.guide_skip) != null
                && StringUtil.isNotEmpty(App.userId())));
        return App.userId();
    }

    /** The text of the last toast (ToastUtils shows its text in a view of its own). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The shown view with this id that was added last (the screen or overlay on top), or null. */
    private View shown(int id) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), id, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void find(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, found);
        }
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
