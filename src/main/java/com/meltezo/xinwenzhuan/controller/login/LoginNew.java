/*
 * Runs a login screen where the user signs in with a phone number plus either an SMS code or a
 * password, or through WeChat authorization. initView binds the views and builds a 60-second
 * resend timer, and onClick routes every tap. The two phone modes share the useValidCodeLogin and
 * inviteCode state, which submitLogin and doLogin read when calling UserRemote. WeChat login is
 * asynchronous: loginWithWechat only starts the request, and the answer arrives in onResp because
 * initView registers this fragment with WXEntryActivity and onDestroyView unregisters it. Both
 * success paths update App.ownerInfo, make MainActivity reload its config, save the user and close
 * the screen.
 */
package com.meltezo.xinwenzhuan.controller.login;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Browser;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.RegisterProblem;
import com.meltezo.xinwenzhuan.controller.setting.SetPasswordOrBindPhone;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.MiniVideoCache;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ApiErrorHandler;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.VmWebInviteCode;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.view.ClearableEditText;
import com.android.lib_http.ApiError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

/**
 * Login fragment that also acts as the WeChat event handler, so one object owns the form state,
 * the SMS timer and the auth callback.
 */
@Instrumented
public class LoginNew extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, IWXAPIEventHandler {

    /**
     * When true, the swipe-back gesture is enabled and no Home screen is opened after a successful
     * login; when false, swipe-back is disabled and Home is opened after closing.
     */
    private boolean goHomeAfterLogin;

    private TextView titleText;
    private TextView loginButton;
    private TextView wechatLoginButton;
    private TextView loginWayButton;

    // 验证码登录显式控件
    private View loginContainer;
    private View validCodeContainer;
    private TextView sendSmsButton;
    private ClearableEditText validMobileInput;
    private ClearableEditText validCodeInput;

    // 密码登录显式控件
    private View passwordContainer;
    private ClearableEditText mobileInput;
    private EditText passwordInput;

    /**
     * Invite-code label; setupInviteCodeView can rebind it, and it is restyled once a code is
     * known.
     */
    private TextView inviteCodeView;
    private TextView registerProblemView;

    /**
     * Disables the send-SMS button for 60 seconds after each request; built in initView and
     * cancelled in onDestroyView.
     */
    private CountDownTimer smsCountDownTimer;
    /**
     * Starts true, so the screen opens in SMS-code mode; the login_way button flips it, and
     * doLogin and trackLoginEvent read it at call time.
     */
    private boolean useValidCodeLogin = true;
    /**
     * Invite code sent with both phone and WeChat login. The clipboard and the server lookup fill
     * it only while it is still empty, but the overlay's done button overwrites it with any
     * non-empty input.
     */
    private String inviteCode;
    /**
     * Kept in a field so onBackPressed can dismiss the overlay before leaving the screen.
     */
    Overlay inviteCodeOverlay;

    /**
     * Sets the flag straight on the new instance, so it must be chosen here before initView reads
     * it.
     */
    public static BaseFragment newInstance(boolean goHomeAfterLogin) {
        LoginNew fragment = new LoginNew();
        fragment.goHomeAfterLogin = goHomeAfterLogin;

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login2;
    }

    @Override
    public void initView() {
        // Swipe-back follows goHomeAfterLogin: enabled when true, disabled when false.
        if (goHomeAfterLogin) {
            getSwipeBackLayout().setEnableGesture(true);
        } else {
            getSwipeBackLayout().setEnableGesture(false);
        }

        // receive WeChat auth responses in onResp
        WXEntryActivity.addEventHandler(this);

        ((ImageView) findView(R.id.close)).setOnClickListener(this);
        titleText = (TextView) findView(android.support.v4.R.id.title);
        loginWayButton = (TextView) findView(R.id.login_way);
        loginWayButton.setOnClickListener(this);
        loginButton = (TextView) findView(R.id.login);
        loginButton.setOnClickListener(this);
        wechatLoginButton = (TextView) findView(R.id.login_wx);
        wechatLoginButton.setOnClickListener(this);
        registerProblemView = (TextView) findView(R.id.register_problem);
        registerProblemView.setOnClickListener(this);
        findView(R.id.register_agreement).setOnClickListener(this);
        setupInviteCodeView(R.id.input_code);

        //containers
        loginContainer = findView(R.id.login2);
        validCodeContainer = findView(R.id.login_valid_code_container);
        passwordContainer = findView(R.id.login_password_container);

        //短信验证码登录
        sendSmsButton = (TextView) findView(R.id.register_send_sms);
        sendSmsButton.setOnClickListener(this);
        mobileInput = (ClearableEditText) findView(R.id.login_mobile);
        // Both phone fields are prefilled with the number stored by the last successful phone
        // login, or left empty when none is stored.
        mobileInput.setText(Pref.getString("LAST_LOGIN_MOBILE", ""));
        passwordInput = (EditText) findView(R.id.login_passwd);
        validMobileInput = (ClearableEditText) findView(R.id.valid_mobile);
        validMobileInput.setText(Pref.getString("LAST_LOGIN_MOBILE", ""));
        validCodeInput = (ClearableEditText) findView(R.id.login_valid_code);

        mobileInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        validMobileInput.setOnFocusChangeListener(this);
        validCodeInput.setOnFocusChangeListener(this);

        View validLoginPhoneContainer = findView(R.id.valid_login_phone_container);
        View registerValidCodeContainer = findView(R.id.register_valid_code_container);
        View passPhoneContainer = findView(R.id.pass_login_phone_container);
        View loginVerifyContainer = findView(R.id.login_verify_container);
        // Tapping anywhere in an input row forwards focus to that row's field, as handled in
        // onClick.
        validLoginPhoneContainer.setOnClickListener(this);
        registerValidCodeContainer.setOnClickListener(this);
        passPhoneContainer.setOnClickListener(this);
        loginVerifyContainer.setOnClickListener(this);
        ((ImageView) findView(R.id.login_eye)).setOnClickListener(this);
        ((TextView) findView(R.id.login_forget_pass)).setOnClickListener(this);
        loginContainer.setOnClickListener(this);

        // Counts 60 000 ms in 1 000 ms steps. Each tick shows the remaining whole seconds, e.g. 42
        // 500 ms shows "42s", and from 10 seconds down the register-problem link becomes visible
        // and stays visible.
        smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setSmsButtonState(true, millisUntilFinished);

                if ((millisUntilFinished / 1000) <= 10) {
                    registerProblemView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                setSmsButtonState(false, 0);
                smsCountDownTimer.cancel();
            }
        };

        // Runs last because restoreInviteCode writes into inviteCodeView, which
        // setupInviteCodeView must have bound first.
        restoreInviteCode();
    }

    /**
     * The second argument is in milliseconds and is divided by 1000 for display. While counting,
     * the button cannot be clicked; the reset branch restores its colour and label and makes it
     * clickable again.
     */
    private void setSmsButtonState(boolean isCounting, long countdownSeconds) {
        if (isCounting) {
            sendSmsButton.setClickable(false);
            sendSmsButton.setTextColor(color(R.color.text_sx));
            sendSmsButton.setText((countdownSeconds / 1000) + "s");
        } else {
            sendSmsButton.setTextColor(Color.parseColor("#323232"));
            sendSmsButton.setText("获取验证码");
            sendSmsButton.setClickable(true);
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        // Each click is wrapped in CrashTrail enter and end calls so the handling of that tap is
        // recorded.
        CrashTrail.getInstance().onClickEventEnter(v, LoginNew.class);
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                hideSoftInput();
                break;
            case R.id.login_way:
                // Flipping the mode swaps which input container is visible and relabels the title
                // and the toggle button. The toggle always offers the other mode.
                useValidCodeLogin = !useValidCodeLogin;
                if (useValidCodeLogin) {
                    ViewUtils.show(validCodeContainer);
                    ViewUtils.hide(passwordContainer);
                    titleText.setText("验证码登录");
                    loginWayButton.setText("密码登录");
                    loginWayButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.login_pwd, 0, 0);
                    // Rebinding the same view re-applies the underline styling that filling in a
                    // code removes.
                    setupInviteCodeView(R.id.input_code);
                    EventLogger.logClick("密码登录页", "账号密码登录");
                } else {
                    ViewUtils.hide(validCodeContainer);
                    ViewUtils.show(passwordContainer);
                    titleText.setText("密码登录");
                    loginWayButton.setText("短信登录");
                    loginWayButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.login_phone, 0, 0);
                    EventLogger.logClick("密码登录页", "验证码登录");
                }
                hideSoftInput();
                break;
            case R.id.login:
                hideSoftInput();
                submitLogin();
                break;
            case R.id.login_wx:
                loginWithWechat();
                break;
            case R.id.register_send_sms:
                sendValidCode();
                break;
            case R.id.valid_login_phone_container:
                validMobileInput.requestFocus();
                break;
            case R.id.register_valid_code_container:
                validCodeInput.requestFocus();
                break;
            case R.id.pass_login_phone_container:
                mobileInput.requestFocus();
                break;
            case R.id.login_verify_container:
                passwordInput.requestFocus();
                break;
            case R.id.login_eye:
                // The eye icon's selected state is the single source for password visibility, so
                // it is flipped first and then read back.
                v.setSelected(!v.isSelected());
                EditTextUtils.setTextVisible(passwordInput, v.isSelected());
                break;
            case R.id.login_forget_pass:
                // Opens the reset flow prefilled with the password-mode phone number. On success,
                // the account returned as result data is cast to String and written back into that
                // field.
                BaseFragment fragment = SetPasswordOrBindPhone.newInstance(true,
                        EditTextUtils.getText(mobileInput));
                open(fragment.setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder result) {
                        if (result.isSuccess()) {
                            String account = (String) result.getData();
                            mobileInput.setText(account);
                        }
                    }
                }));
                trackLoginEvent("忘记密码", true, 0);
                break;
            case R.id.register_agreement:
                open(Browser.newInstance(getString(R.string.register_agreement_url)));
                break;
            case R.id.register_problem:
                hideSoftInput();
                open(RegisterProblem.newInstance());
                EventLogger.logClick("密码登录页", "注册遇到问题");
                break;
            case R.id.input_code:
                showInviteCodeOverlay();
                EventLogger.logClick("验证码登录页", "输入邀请码");
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, LoginNew.class);
    }

    private void setupInviteCodeView(int viewId) {
        inviteCodeView = (TextView) findView(viewId);
        inviteCodeView.setOnClickListener(this);
        inviteCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        inviteCodeView.getPaint().setAntiAlias(true);
    }

    private void loginWithWechat() {
        // Without WeChat installed, the failure is logged with error code -1. Otherwise the
        // loading view stays up until onResp hides it.
        if (AppUtils.isWeChatInstalled()) {
            getLoadingView().show();
            MiniProgramLauncher.getInstance().requestLogin();
        } else {
            ToastUtils.showShort("未安装微信");
            trackLoginEvent("微信登录", false, -1);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is logged, and only for the two SMS-mode fields. Password-mode fields
        // share this listener but match no case.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.valid_mobile:
                    EventLogger.logClick("验证码登录页", "输入手机号");
                    break;
                case R.id.login_valid_code:
                    EventLogger.logClick("验证码登录页", "输入验证码");
                    break;
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        // An open invite-code overlay takes priority: the first back press closes it and is
        // consumed.
        if (inviteCodeOverlay != null && inviteCodeOverlay.isAdded()) {
            inviteCodeOverlay.dismiss();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so its ticks no longer touch views. Removing the handler pairs with the
        // addEventHandler call in initView.
        smsCountDownTimer.cancel();
        WXEntryActivity.removeEventHandler(this);
    }

    /**
     * Returns true only when the number is non-empty and passes StringUtil.isMobile. Each failure
     * shows its own toast and returns false.
     */
    private boolean validatePhone(String phone) {
        if (StringUtil.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
        } else if (!StringUtil.isMobile(phone)) {
            ToastUtils.showShort("手机号码格式不正确");
        } else {
            return true;
        }
        return false;
    }

    private void submitLogin() {
        String mobile = "";
        String password = "";
        String validCode = "";

        // Reads the fields of the active mode only. The inputs of the hidden mode are ignored even
        // if filled.
        if (useValidCodeLogin) {
            mobile = validMobileInput.getEditableText().toString();
            validCode = validCodeInput.getEditableText().toString();
            if (!validatePhone(mobile)) return;
            if (StringUtil.isEmpty(validCode)) {
                ToastUtils.showShort("请输入验证码");
                return;
            }
        } else {
            mobile = mobileInput.getEditableText().toString();
            password = passwordInput.getEditableText().toString();
            if (!validatePhone(mobile)) return;
            // Only emptiness and a minimum of 6 characters are checked here; e.g. "abc12" has 5
            // characters and is rejected.
            if (StringUtil.isEmpty(password) || password.length() < 6) {
                ToastUtils.showShort("请输入6-22位数字或字母密码");
                return;
            }
        }

        //此处提醒用户登录后7天内不能登录原账号
        if ((StringUtil.isNotEmpty(App.mobile()) && !StringUtil.isEqual(mobile, App.mobile()))
                || (StringUtil.isNotEmpty(App.ownerInfo().getOpenId())) && StringUtil.isEmpty(App.mobile())) {
            // Copies into new locals because the anonymous callback can only capture variables
            // that are not reassigned, and these three are.
            String finalMobile = mobile;
            String finalPassword = password;
            String finalValidCode = validCode;
            // The dialog cannot be dismissed by cancelling. Only the positive answer calls
            // doLogin; the negative one just closes it.
            Overlay.withMessage("你好，您正在更换另一个账号进行登陆，登陆后你将会有7天时间不能登录原账号，请确认是否登录？")
                    .setCancelable(false)
                    .setNegativeText("否")
                    .setPositiveText("是")
                    .onPositive(new ActionCallback() {
                        @Override
                        public void call() {
                            doLogin(finalMobile, finalPassword, finalValidCode);
                        }
                    }).show(getHostActivity());
        } else {
            doLogin(mobile, password, validCode);
        }
    }

    private void doLogin(String mobile, String password, String validCode) {
        // The same API call serves both modes: the second value is the SMS code in code mode and
        // the password otherwise, and the mode flag tells the server which one it is.
        String userCredential = (useValidCodeLogin ? validCode : password);
        UserRemote.getInstance()
                .loginByMobile(useValidCodeLogin, mobile, userCredential, inviteCode)
                .subscribe(new ResponseSubscriber<VmUser>(lifecycle) {
                    @Override
                    public void onStart() {
                        getLoadingView().show();
                    }

                    @Override
                    public void onSuccess(VmUser vmUser) {
                        loginSucceeded(vmUser);
                    }

                    // Unlike the WeChat path, this path clears the mini-video cache, sets the
                    // region restriction and stores the invite code along with the profile before
                    // reloading config.
                    public void loginSucceeded(VmUser vmUser) {
                        getLoadingView().hide();
                        MiniVideoCache.getInstance().clear();
                        App.setIsRestrict(vmUser.filterRegion);
                        App.ownerInfo()
                                .updateWithInviteCode(vmUser.userId, vmUser.ticket, vmUser.mobile, vmUser.openId,
                                        vmUser.avatarUrl, vmUser.nickName, vmUser.createTime,
                                        vmUser.filterRegion, vmUser.anonymous, inviteCode, vmUser.firstLogin);
                        ((MainActivity) getHostActivity()).loadConfig();
                        ((MainActivity) getHostActivity()).loadActivityConfig();
                        ((MainActivity) getHostActivity()).reportLocation();

                        trackLoginEvent("登录", true, 0);

                        vmUser.save();
                        // The result is delivered and this fragment closed before Home is opened
                        // when goHomeAfterLogin is false.
                        setResult(true).close();
                        if (!goHomeAfterLogin) {
                            open(Home.create());
                        }
                        // Saved only on phone login success; initView uses it to prefill both
                        // phone fields next time.
                        Pref.edit().putString("LAST_LOGIN_MOBILE", vmUser.mobile).apply();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // When ApiErrorHandler does not handle the error, the raw code is shown
                        // and logged. Either way the loading view is hidden and the failure is
                        // tracked with that code.
                        if (!ApiErrorHandler.handleError(error)) {
                            ToastUtils.showShort("ErrorCode: " + error.getCode());
                            logError(error);
                        }
                        getLoadingView().hide();

                        trackLoginEvent("登录", false, error.getCode());
                    }
                });
    }


    /**
     * Takes a code from the clipboard only if one is found and no code is set yet. setFlags
     * replaces the whole flag set, so the underline is dropped and only anti-aliasing remains.
     */
    private void restoreInviteCode() {
        String inviteCode = ClipboardHelper.extractInviteCode();
        if (StringUtil.isNotEmpty(inviteCode) && StringUtil.isEmpty(this.inviteCode)) {
            this.inviteCode = inviteCode;
            inviteCodeView.setText("已填邀请码 " + inviteCode);
            inviteCodeView.setTextColor(Color.parseColor("#8E8E8E"));
            inviteCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }


    /**
     * Looks up a server-side invite code for the number. A positive value fills the code only when
     * none is set yet, and errors are ignored on purpose so this lookup never blocks sending the
     * SMS.
     */
    private void fetchInviteCode(String mobile) {
        UserRemote.getInstance().findInviteCode(mobile).subscribe(new ResponseSubscriber<VmWebInviteCode>(lifecycle) {
            @Override
            public void onSuccess(VmWebInviteCode vmWebInviteCode) {
                onInviteCodeLoaded(vmWebInviteCode);
            }

            public void onInviteCodeLoaded(VmWebInviteCode vmWebInviteCode) {
                if (vmWebInviteCode.userInvite > 0 && StringUtil.isEmpty(LoginNew.this.inviteCode)) {
                    LoginNew.this.inviteCode = vmWebInviteCode.userInvite + "";
                    inviteCodeView.setText("已填邀请码 " + inviteCode);
                    inviteCodeView.setTextColor(Color.parseColor("#8E8E8E"));
                    inviteCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                }
            }

            @Override
            public void onApiError(ApiError error) {
            }
        });
    }

    /**
     * The timer starts before the request, so the button is locked at once and taps cannot repeat.
     * The invite-code lookup runs alongside the SMS request.
     */
    private void sendValidCode() {
        smsCountDownTimer.start();
        String phoneNum = validMobileInput.getEditableText().toString();
        fetchInviteCode(phoneNum);

        UserRemote.getInstance()
                .sendSmsCode(phoneNum)
                .subscribe(new ResponseSubscriber<VmSms>(lifecycle) {
                    @Override
                    public void onSuccess(VmSms vmSms) {
                        onSmsSent(vmSms);
                    }

                    public void onSmsSent(VmSms vmSms) {
                        // A null response or a plain SMS both get the standard "sent" toast. Only
                        // the voice-SMS flag changes the message.
                        if (vmSms != null && vmSms.isUseVoiceSms) {
                            ToastUtils.showShort("hi~淘金号邀您进行语音验证");
                        } else {
                            ToastUtils.showShort("验证码已发送，请注意查收");
                        }
                        trackLoginEvent("发送验证码", true, 0);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // Runs the default error handling, then stops the countdown and unlocks
                        // the button so the user can retry at once.
                        super.onApiError(error);
                        smsCountDownTimer.cancel();
                        setSmsButtonState(false, 0);
                        trackLoginEvent("发送验证码", false, error.getCode());
                    }
                });
    }

    /**
     * Tags each event with the current mode's page label and a success or failure label. The error
     * code is sent as text: 0 on success, -1 without WeChat, -2 for other WeChat failures, or the
     * SDK or API code.
     */
    private void trackLoginEvent(String eventName, boolean success, int errorCode) {
        EventLogger.logClickResult(useValidCodeLogin ? "验证码登录页" : "密码登录页",
                eventName, success ? "成功" : "失败", String.valueOf(errorCode));
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only SendAuth responses are handled; any other WeChat response type is ignored.
        if (baseResp != null && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    getLoadingView().hide();
                    ToastUtils.showShort("取消登录");
                    trackLoginEvent("微信登录", false, BaseResp.ErrCode.ERR_USER_CANCEL);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Only a success whose state matches this screen's login state string is
                    // exchanged for a session; any other state is ignored.
                    if ("com.meltezo.newseran.wechat.login".equals(resp.state)) {
                        UserRemote.getInstance()
                                .loginByAuthCode(resp.code, inviteCode)
                                .subscribe(new ResponseSubscriber<VmUser>(lifecycle) {
                                    @Override
                                    public void onSuccess(VmUser vmUser) {
                                        loginSucceeded(vmUser);
                                    }

                                    // Updates the profile through applyLogin without an invite
                                    // code and saves the user before reloading config. It does not
                                    // store the last login mobile.
                                    public void loginSucceeded(VmUser vmUser) {
                                        getLoadingView().hide();
                                        hideSoftInput();
                                        App.ownerInfo()
                                                .applyLogin(vmUser.userId, vmUser.ticket, vmUser.mobile, vmUser.openId,
                                                        vmUser.avatarUrl, vmUser.nickName, vmUser.createTime,
                                                        vmUser.filterRegion, vmUser.anonymous, vmUser.firstLogin);
                                        vmUser.save();
                                        ((MainActivity) getHostActivity()).loadConfig();
                                        ((MainActivity) getHostActivity()).loadActivityConfig();
                                        ((MainActivity) getHostActivity()).reportLocation();
                                        trackLoginEvent("微信登录", true, 0);
                                        setResult(true).close();

                                        if (!goHomeAfterLogin) {
                                            open(Home.create());
                                        }
                                    }

                                    @Override
                                    public void onApiError(ApiError error) {
                                        if (!ApiErrorHandler.handleError(error)) {
                                            ToastUtils.showShort("ErrorCode: " + error.getCode());
                                            logError(error);
                                        }
                                        getLoadingView().hide();
                                        hideSoftInput();
                                        trackLoginEvent("微信登录", false, error.getCode());
                                    }
                                });
                    }
                    break;
                // Any other WeChat result code hides the loading view and is tracked as -2.
                default:
                    getLoadingView().hide();
                    ToastUtils.showShort("登录失败");
                    trackLoginEvent("微信登录", false, -2);
                    break;
            }
        }
    }

    private void showInviteCodeOverlay() {
        // A new overlay is built on each tap and stored in inviteCodeOverlay, replacing the
        // previous reference.
        inviteCodeOverlay = Overlay.create(R.layout.overlay_input_code)
                .setOnOverlayClick(new Overlay.OnOverlayClick() {
                    @Override
                    public void onClick(Overlay overlay, View view) {
                        EditText inviteCodeEdit = (EditText) view.findViewById(R.id.invite_code);
                        inviteCodeEdit.clearFocus();
                        overlay.dismiss();
                        ViewUtils.hideKeyboard(getHostActivity());
                    }
                })
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        final EditText inviteCodeEdit = (EditText) view.findViewById(R.id.invite_code);
                        // Prefills the field with the current code only when the field is still
                        // empty.
                        if (StringUtil.isNotEmpty(LoginNew.this.inviteCode)
                                && StringUtil.isEmpty(inviteCodeEdit.getText().toString())) {
                            inviteCodeEdit.setText(LoginNew.this.inviteCode);
                        }

                        ImageView btnDone = (ImageView) view.findViewById(R.id.input_done);
                        btnDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, LoginNew.class);
                                String inviteCode = inviteCodeEdit.getText().toString();
                                // An empty entry keeps the earlier code. A non-empty one replaces
                                // it and restyles the label the same way restoreInviteCode does.
                                if (StringUtil.isNotEmpty(inviteCode)) {
                                    LoginNew.this.inviteCode = inviteCode;
                                    inviteCodeView.setText("已填邀请码 " + inviteCode);
                                    inviteCodeView.setTextColor(Color.parseColor("#8E8E8E"));
                                    inviteCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                                }
                                overlay.dismiss();
                                ViewUtils.hideKeyboard(getHostActivity());
                                CrashTrail.getInstance().onClickEventEnd(v, LoginNew.class);
                            }
                        });

                        // Focuses the field and opens the keyboard so the user can type at once.
                        inviteCodeEdit.requestFocus();
                        ViewUtils.showKeyboard();
                    }
                });
        inviteCodeOverlay.show(getHostActivity());
    }
}
