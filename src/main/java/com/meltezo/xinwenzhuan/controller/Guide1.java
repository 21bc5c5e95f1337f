/*
 * Login guide screen offering skip, phone login, WeChat login and the agreement link, with a
 * layout chosen by channel. WeChat login starts through MiniProgramLauncher, and its result
 * returns through onResp while this fragment is registered with WXEntryActivity. A matching auth
 * code goes to loginByAuthCode. On success, the login is stored, the host activity reloads its
 * config, and the home screen opens. fromMain decides whether skip and back close this screen or
 * replace it with home.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.login.LoginNew;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ApiErrorHandler;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

import java.util.Arrays;

@Instrumented
public class Guide1 extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * True when opened from the main flow. Then skip only closes this screen, and back falls
     * through to the default handling.
     */
    private boolean fromMain;

    public static Guide1 newInstance(boolean fromMain) {
        Guide1 g = new Guide1();
        g.fromMain = fromMain;
        return g;
    }

    @Override
    public int getLayoutId() {
        // Channels listed in meltezo_channels keep this layout, and all others use new_guide. If
        // the lookup throws, the channel layout stays.
        int layoutId = R.layout.new_guide_meltezo_channel;
        String[] meltezoChannels = getResources().getStringArray(R.array.meltezo_channels);
        String channel = ChannelConstants.channel;
        try {
            if (!Arrays.asList(meltezoChannels).contains(channel)) {
                layoutId = R.layout.new_guide;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutId;
    }

    @Override
    public void initView() {
        // Also registered again in onResume, so the handler returns after another screen has
        // removed it.
        WXEntryActivity.addEventHandler(this);
        // Swipe-back is turned off, so this screen is left only through its buttons or the back
        // key.
        getSwipeBackLayout().setEnableGesture(false);
        TextView skipView = (TextView) findView(R.id.guide_skip);
        skipView.setOnClickListener(this);
        // Once the hasLogout flag is set, skip is hidden and this screen cannot be skipped.
        if (Pref.getBoolean("hasLogout", new boolean[0]))
            ViewUtils.hide(skipView);

        findView(R.id.guide_register).setOnClickListener(this);
        findView(R.id.wechat_login).setOnClickListener(this);
        TextView limitView = (TextView) findView(R.id.limit);
        limitView.setOnClickListener(this);
        // Colors from index 5 to the end: the five characters 登录即同意 stay plain, and 《淘金号协议》 is
        // highlighted.
        limitView.setText(SpanBuilder.create("登录即同意《淘金号协议》")
                .setForegroundColor(color(R.color.meltezo_color), 5, "登录即同意《淘金号协议》".length())
                .build());
        EventLogger.logPageView("引导页");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onBackPressed() {
        // Three cases. A first install with no earlier logout goes straight to home. Otherwise,
        // outside the main flow, the press goes to the activity's double-back exit. From the main
        // flow, default handling applies.
        if (App.isFirstInstall() && !Pref.getBoolean("hasLogout", new boolean[0])) {
            open(Home.create()).close();
            return true;
        } else if (!fromMain) {
            ((MainActivity) getHostActivity()).exitOnDoubleBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WXEntryActivity.addEventHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXEntryActivity.removeEventHandler(this);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, Guide1.class);
        switch (v.getId()) {
            case R.id.guide_skip:
                if (fromMain) {
                    close();
                } else {
                    // Outside the main flow, opens home and closes this screen in one chain.
                    open(Home.create()).close();
                }
                EventLogger.logClick("登录注册页", "先逛逛");
                break;
            case R.id.guide_register:
                loginByPhone();
                EventLogger.logClick("登录注册页", "手机号登录");
                break;
            case R.id.wechat_login:
                loginByWechat();
                EventLogger.logClick("登录注册页", "微信一键登录");
                break;
            case R.id.limit:
                open(Browser.newInstance(getString(R.string.register_agreement_url)));
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, Guide1.class);
    }

    private void loginByPhone() {
        // The WeChat handler is removed while phone login is shown. It is added back only if that
        // screen ends without success, and a success closes this guide too.
        WXEntryActivity.removeEventHandler(this);
        open(LoginNew.newInstance(fromMain)
                .setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder resultHolder) {
                        if (resultHolder.isSuccess()) {
                            close();
                        } else {
                           WXEntryActivity.addEventHandler(Guide1.this);
                        }
                    }
                }));
    }

    private void loginByWechat() {
        if (AppUtils.isWeChatInstalled()) {
            // The loading view is hidden later by onResp or by the server response.
            getLoadingView().show();
            MiniProgramLauncher.getInstance().requestLogin();
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only SendAuth responses are handled; other responses reaching this handler are ignored.
        if (baseResp != null && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // An OK result is used only when state equals this fixed string.
                    if ("com.meltezo.newseran.wechat.login".equals(resp.state))
                        loginByWechatCode(resp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    getLoadingView().hide();
                    ToastUtils.showShort("取消登录");
                    trackLogin("微信登录", false, BaseResp.ErrCode.ERR_USER_CANCEL);
                    break;
                default:
                    getLoadingView().hide();
                    ToastUtils.showShort("登录失败");
                    trackLogin("微信登录", false, BaseResp.ErrCode.ERR_USER_CANCEL);
                    break;
            }
        }
    }

    private void loginByWechatCode(String code) {
        UserRemote.getInstance().loginByAuthCode(code, (String) null)
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object o) {
                        handleLogin((VmUser) o);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // ApiErrorHandler gets the error first, and only when it returns false is
                        // the code shown in a toast and logged. Either way, the loading view is
                        // hidden and a failed login is tracked.
                        if (!ApiErrorHandler.handleError(error)) {
                            ToastUtils.showShort("ErrorCode: " + error.getCode());
                            logError(error);
                        }
                        getLoadingView().hide();
                        hideSoftInput();
                        trackLogin("微信登录", false, error.getCode());
                    }

                    public void handleLogin(VmUser vm) {
                        getLoadingView().hide();
                        hideSoftInput();
                        // The account fields go to the owner info, and the response is saved. Both
                        // happen before the host activity reloads its configs and reports
                        // location.
                        App.ownerInfo().applyLogin(vm.userId,
                                vm.ticket,
                                vm.mobile,
                                vm.openId,
                                vm.avatarUrl,
                                vm.nickName,
                                vm.createTime,
                                vm.filterRegion,
                                vm.anonymous,
                                vm.firstLogin);
                        vm.save();
                        ((MainActivity) getHostActivity()).loadConfig();
                        ((MainActivity) getHostActivity()).loadActivityConfig();
                        ((MainActivity) getHostActivity()).reportLocation();
                        trackLogin("微信登录", true, 0);
                        open(Home.create());
                        // An exception from close is only printed, and the home screen opened
                        // above stays.
                        try {
                            close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Every result is logged under the same page name and the given action. Success is recorded as
     * 成功 or 失败, and the error code is recorded as text.
     */
    private void trackLogin(String action, boolean success, int errCode) {
        EventLogger.logClickResult("验证码登录页", action, success ? "成功" : "失败", String.valueOf(errCode));
    }
}
