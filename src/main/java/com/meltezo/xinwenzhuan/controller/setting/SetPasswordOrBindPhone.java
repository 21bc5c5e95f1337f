/*
 * One screen serves two modes chosen by setPasswordMode: setting a password (mobile, SMS code and
 * new password sent to resetPassword) or binding a phone (mobile and code sent to bindMobile).
 * newInstance stores the mode and the preset mobile both in fields and in the arguments Bundle,
 * and initView reads them back to pick the title and show the mode's views. Sending a code runs a
 * 60-second CountDownTimer that an API error cancels. reportResult logs every outcome under the
 * title, and a successful bind also updates App.ownerInfo, saves the user and asks MainActivity to
 * reload before closing.
 */
package com.meltezo.xinwenzhuan.controller.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.view.ClearableEditText;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * 设置密码绑定手机页
 */
@Instrumented
public class SetPasswordOrBindPhone extends BaseFragment implements View.OnClickListener {

    private ClearableEditText mobileInput;
    private ClearableEditText validCodeInput;
    private TextView sendSmsButton;
    private TextView submitButton;
    private EditText passwordInput;

    /**
     * Assigned in initView from the mode, and used as the page name in every reportResult log.
     */
    private String title;
    /** 设置密码 or 绑定手机 */
    private boolean setPasswordMode;
    /** 手机号初始值 */
    private String presetMobile;
    /**
     * Created in initView, started by sendSmsCode, cancelled on a send error, on a successful bind
     * and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * 新建一个绑定手机实例
     *
     * @param setPasswordMode 设置密码 or 绑定手机 模式
     */
    public static SetPasswordOrBindPhone newInstance(boolean setPasswordMode) {
        // Without a preset, the mobile input starts empty.
        return newInstance(setPasswordMode, "");
    }

    /**
     * 新建一个绑定手机实例
     *
     * @param setPasswordMode 设置密码 or 绑定手机 模式
     * @param presetMobile    预设的手机号
     */
    public static SetPasswordOrBindPhone newInstance(boolean setPasswordMode, String presetMobile) {
        // Mode and preset are kept in the arguments so they survive recreation; initView reads
        // them back before the view is built.
        SetPasswordOrBindPhone fragment = new SetPasswordOrBindPhone();
        fragment.setPasswordMode = setPasswordMode;
        fragment.presetMobile = presetMobile;
        Bundle args = new Bundle();
        args.putBoolean("setPasswordMode", setPasswordMode);
        args.putString("presetMobile", presetMobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_password_bind_phone;
    }

    @Override
    public void initView() {
        Bundle args = getArguments();
        if (args != null) {
            // Each current field value is passed as the default, so a missing key keeps whatever
            // the field already holds.
            setPasswordMode = args.getBoolean("setPasswordMode", setPasswordMode);
            presetMobile = args.getString("presetMobile", presetMobile);
        }
        title = getString(setPasswordMode ? R.string.title_set_password : R.string.title_bind_phone);
        ((TextView) findView(android.support.v4.R.id.title)).setText(title);

        View close = findView(R.id.close);
        close.setOnClickListener(this);

        submitButton = (TextView) findView(R.id.submit);
        submitButton.setOnClickListener(this);

        // Password mode reveals the password container. Bind mode instead shows the binding tip
        // and relabels submit as "确认绑定".
        if (setPasswordMode) {
            ViewUtils.show(findView(R.id.set_pass_container));
        } else {
            ViewUtils.show(findView(R.id.bind_phone_tip));
            submitButton.setText("确认绑定");
        }

        mobileInput = (ClearableEditText) findView(R.id.valid_mobile);
        // The preset is written first. In password mode a non-empty account mobile replaces it and
        // locks the input (disabled, clear button off), and if that mobile is empty the preset
        // stays editable.
        mobileInput.setText(presetMobile);
        if (setPasswordMode) {
            String mobile = App.ownerInfo().getMobile();
            if (StringUtil.isNotEmpty(mobile)) {
                mobileInput.setText(mobile);
                mobileInput.setEnabled(false);
                mobileInput.setClearDisabled(true);
            }
        }
        passwordInput = (EditText) findView(R.id.set_passwd);
        validCodeInput = (ClearableEditText) findView(R.id.set_valid_code);

        sendSmsButton = (TextView) findView(R.id.bind_send_sms);
        sendSmsButton.setOnClickListener(this);

        ImageView passEye = (ImageView) findView(R.id.set_pass_eye);
        passEye.setOnClickListener(this);

        // Same 60 s / 1 s countdown as the send-code flow uses. Ticks show the seconds left, for
        // example 30 400 ms shows "30s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateSendSmsButton(true, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateSendSmsButton(false, 0);
                countDownTimer.cancel();
            }
        };
    }

    private void updateSendSmsButton(boolean isShow, long millisUntilFinished) {
        // Updates run only while the fragment is not detached, because timer and network callbacks
        // may fire late.
        if (!isDetached()) {
            if (isShow) {
                sendSmsButton.setClickable(false);
                sendSmsButton.setTextColor(color(R.color.text_sx));
                sendSmsButton.setText(millisUntilFinished / 1000 + "s");
            } else {
                sendSmsButton.setTextColor(Color.parseColor("#323232"));
                sendSmsButton.setText("获取验证码");
                sendSmsButton.setClickable(true);
            }
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, SetPasswordOrBindPhone.class);
        switch (view.getId()) {
            case R.id.close:
                close();
                break;
            case R.id.submit:
                hideSoftInput();
                // A single submit button routes by mode.
                if (setPasswordMode) {
                    submitPassword();
                } else {
                    bindPhone();
                }
                break;
            case R.id.bind_send_sms:
                sendSmsCode();
                break;
            case R.id.set_pass_eye:
                // The eye's selected state drives password visibility. The first tap sets selected
                // to true and shows the text, and the next tap hides it again.
                view.setSelected(!view.isSelected());
                EditTextUtils.setTextVisible(passwordInput, view.isSelected());
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, SetPasswordOrBindPhone.class);
    }

    private void submitPassword() {
        // All three values are sent as typed, with no trimming or emptiness checks here. A
        // rejection comes back through onApiError and is reported with its code.
        final String mobile = mobileInput.getEditableText().toString();
        final String password = passwordInput.getEditableText().toString();
        final String sms = validCodeInput.getEditableText().toString();
        UserRemote.getInstance().resetPassword(mobile, password, sms)
                .subscribe(new ResponseSubscriber<String>(lifecycle) {
                    @Override
                    public void onSuccess(String s) {
                        ToastUtils.showShort("密码设置成功");
                        // setResult hands the mobile back to whoever opened this page, then the
                        // page closes, and success is reported last.
                        setResult(mobile).close();
                        reportResult("设置密码", true, 0);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        reportResult("设置密码", false, error.getCode());
                    }
                });
    }

    private void bindPhone() {
        String mobile = mobileInput.getEditableText().toString();
        String validCode = validCodeInput.getEditableText().toString();
        String openId = "";
        UserRemote.getInstance().bindMobile(mobile, validCode, openId)
                .subscribe(new ResponseSubscriber<VmUser>(lifecycle) {
                    @Override
                    public void onStart() {
                        // The loading view is shown on start and hidden in both onSuccess and
                        // onApiError.
                        getLoadingView().show();
                    }

                    @Override
                    public void onSuccess(VmUser vmUser) {
                        getLoadingView().hide();
                        // The countdown is stopped once binding succeeds.
                        countDownTimer.cancel();
                        // The bound account's fields replace the owner info, and vmUser.save()
                        // then persists the same user.
                        App.ownerInfo().updateAccount(
                                vmUser.userId,
                                vmUser.ticket,
                                vmUser.mobile,
                                vmUser.openId,
                                vmUser.avatarUrl,
                                vmUser.nickName,
                                vmUser.createTime,
                                vmUser.filterRegion,
                                vmUser.anonymous
                        );

                        // The following lines cast the host to MainActivity to reload config,
                        // reload activity config and report location. The casts need this fragment
                        // to be hosted by MainActivity, or they throw ClassCastException.
                        vmUser.save();

                        ((MainActivity) getHostActivity()).loadConfig();
                        ((MainActivity) getHostActivity()).loadActivityConfig();
                        ((MainActivity) getHostActivity()).reportLocation();

                        ToastUtils.showShort("绑定成功");

                        // The page closes before the bind success is reported.
                        close();
                        reportResult("绑定", true, 0);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        getLoadingView().hide();
                        reportResult("绑定", false, error.getCode());
                    }
                });

    }

    private void sendSmsCode() {
        // The countdown locks the button before the request, as in the other send-code flow.
        countDownTimer.start();
        final String mobile = mobileInput.getEditableText().toString();
        UserRemote.getInstance().sendSmsCode(mobile)
                .subscribe(new ResponseSubscriber<VmSms>(lifecycle) {
                    @Override
                    public void onSuccess(VmSms vm) {
                        // The response may be null, and the toast depends on whether the code
                        // comes by voice call or by text.
                        if (vm != null && vm.isUseVoiceSms) {
                            ToastUtils.showShort("hi~星阅邀您进行语音验证");
                        } else {
                            ToastUtils.showShort("验证码已发送，请注意查收");
                        }
                        reportResult("发送验证码", true, 0);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        // A failed send cancels the countdown and unlocks the button at once, then
                        // reports the error code.
                        countDownTimer.cancel();
                        updateSendSmsButton(false, 0);
                        reportResult("发送验证码", false, error.getCode());
                    }
                });
    }

    /**
     * Logs the page title, the action and 成功 or 失败, with the code as text. Successes pass 0, so a
     * failed bind with code 1001 logs "失败" and "1001".
     */
    private void reportResult(String actionName, boolean success, int errorCode) {
        EventLogger.logClickResult(title, actionName,
                success ? "成功" : "失败", String.valueOf(errorCode));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards against repeated destroy calls, and nulling the field drops the
        // timer's reference.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
