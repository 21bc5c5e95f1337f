/*
 * Changes the account's bound mobile number using an SMS code. initView wires the submit and
 * send-code buttons and builds a 60-second CountDownTimer. sendSmsCode starts that timer before
 * requesting a code, and an API error cancels it and restores the button. submitNewMobile checks
 * that both inputs are non-empty, calls resetMobile, and on success records the change time and
 * the new number in Pref. It then shows a one-button dialog that logs out and restarts at Guide1.
 * onDestroy cancels the timer.
 */
package com.meltezo.xinwenzhuan.controller.setting;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.Helpers;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.view.ClearableEditText;
import com.galriria.base.Action;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

@Instrumented
public class ResetMobile extends BaseFragment implements View.OnClickListener {

    private ClearableEditText mobileInput;
    private ClearableEditText validCodeInput;
    private TextView sendSmsButton;
    private TextView submitButton;

    /**
     * Copied into the mobile input when initView runs.
     */
    private String initialMobile;
    /**
     * This timer is shared by initView, which creates it, sendSmsCode and its error callback,
     * which start and cancel it, and onDestroy, which cancels it and drops it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.set_password_bind_phone;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("绑定手机号");
        submitButton = (TextView) findView(R.id.submit);
        submitButton.setOnClickListener(this);
        submitButton.setText("提交");

        mobileInput = (ClearableEditText) findView(R.id.valid_mobile);
        mobileInput.setText(initialMobile);
        validCodeInput = (ClearableEditText) findView(R.id.set_valid_code);

        sendSmsButton = (TextView) findView(R.id.bind_send_sms);
        sendSmsButton.setOnClickListener(this);

        ImageView passEye = (ImageView) findView(R.id.set_pass_eye);
        passEye.setOnClickListener(this);

        // Counts down 60 000 ms in 1 000 ms ticks. Each tick locks the send button and shows the
        // remaining seconds, and onFinish unlocks it again.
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

        EventLogger.logPageView("绑定手机号页");
    }

    /**
     * true disables the button and shows the countdown, and false restores the "获取验证码" label and
     * re-enables clicks. The isAdded guard skips updates while the fragment is not attached,
     * because timer ticks and network callbacks can arrive then.
     */
    private void updateSendSmsButton(boolean isShow, long millisUntilFinished) {
        if (isAdded()) {
            if (isShow) {
                sendSmsButton.setClickable(false);
                sendSmsButton.setTextColor(color(R.color.text_sx));
                // Integer division truncates, so 45 300 ms left shows "45s" and 999 ms left shows
                // "0s".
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
        CrashTrail.getInstance().onClickEventEnter(view, ResetMobile.class);
        switch (view.getId()) {
            case R.id.submit:
                // The keyboard is hidden before the request starts.
                hideSoftInput();
                submitNewMobile();
                EventLogger.logClick("绑定手机号页", "提交");
                break;
            case R.id.bind_send_sms:
                sendSmsCode();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ResetMobile.class);
    }

    private void submitNewMobile() {
        // Only the mobile is trimmed. The checks run mobile first, then code, so only the first
        // missing field is toasted and no request is sent.
        final String mobile = mobileInput.getEditableText().toString().trim();
        String code = validCodeInput.getEditableText().toString();
        if (StringUtil.isEmpty(mobile)) {
            ToastUtils.showShort("请输入手机号");
        } else if (StringUtil.isEmpty(code)) {
            ToastUtils.showShort("请输验证码");
        } else {
            UserRemote.getInstance().resetMobile(mobile, code)
                    .subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            EventLogger.logPageView("更换号码成功页");
                            // On success the change time is stored under the key from
                            // Helpers.PrefKeys, and the new number is stored as the last login
                            // mobile.
                            Pref.edit().putLong(Helpers.PrefKeys.resetMobileTimeKey(),
                                    System.currentTimeMillis()).apply();
                            // 更新最后一次登录手机号
                            Pref.edit().putString("LAST_LOGIN_MOBILE", mobile).apply();
                            // The dialog's only action logs out, clears the navigator's stack and
                            // opens Guide1, in that order.
                            OverlayHelper.showOneButtonDialog(ResetMobile.this,
                                    "手机号更换成功", "知道了",
                                    new Action() {
                                        @Override
                                        public void onAction() {
                                            App.logout();
                                            getNavigator().clearAll();
                                            open(Guide1.newInstance(false));
                                        }
                                    });
                        }
                    });
        }
    }

    private void sendSmsCode() {
        // The countdown starts before the request so the button locks at once. onApiError below
        // undoes this if the server rejects the request.
        countDownTimer.start();
        String mobile = mobileInput.getEditableText().toString();
        UserRemote.getInstance().sendResetMobileSms(mobile)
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
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        // Cancelling and resetting right away lets the user request a code again
                        // without waiting out the 60 seconds.
                        countDownTimer.cancel();
                        updateSendSmsButton(false, 0);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards against repeated destroy calls, and nulling the field drops the
        // timer's reference to this fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
