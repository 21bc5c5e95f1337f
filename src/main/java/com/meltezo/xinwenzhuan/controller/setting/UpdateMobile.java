/*
 * Runs the change-phone-number screen, where the user must prove they own the current number
 * before ResetMobile opens. Two buttons open overlays: one for an SMS code and one for a password.
 * Every button, on the page and inside both overlays, goes to the single onClick switch. Each
 * submit path sends App.mobile() and the typed secret to loginByMobile, stores the returned
 * account and opens ResetMobile. In the SMS overlay, a successful send starts a 61-tick countdown
 * that locks the send button. Dismissing that overlay disposes the countdown.
 */
package com.meltezo.xinwenzhuan.controller.setting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ApiErrorHandler;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.concurrent.TimeUnit;

@Instrumented
public class UpdateMobile extends BaseFragment implements View.OnClickListener {

    @Override public int getLayoutId() {
        return R.layout.update_mobile;
    }

    @Override public void initView() {
        getTitleBar().setTitle("更换手机号");
        // The prefix 你的手机号： is six characters long, so the spans from index 6 to text.length()
        // style only the number from App.mobile(). Changing the prefix means changing both 6s.
        String text = "你的手机号：" + App.mobile();
        ((TextView) findView(R.id.phone)).setText(SpanBuilder.create(text)
                .setForegroundColor(Color.parseColor("#323232"), 6, text.length())
                .setAbsoluteSize(24, 6, text.length())
                .build());
        // Both entry buttons go to onClick, which logs the click and then opens the matching
        // overlay.
        findView(R.id.code_identify).setOnClickListener(this);
        findView(R.id.pwd_identify).setOnClickListener(this);

        EventLogger.logPageView("更换手机号页");
    }

    @Override public void onLazyLoad() {

    }

    @Override public void refresh() {

    }

    /**
     * Assigned in the code overlay's onCreated and null before that. submitMobileByCode and
     * startResendCountdown use them unchecked, because only buttons inside that overlay reach
     * them.
     */
    Overlay codeOverlay;
    TextView sendSmsButton;
    EditText codeInput;

    private void showCodeOverlay() {
        codeOverlay = Overlay.create(R.layout.overlay_code_identify)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        view.findViewById(R.id.close).setOnClickListener(UpdateMobile.this);
                        view.findViewById(R.id.cancel).setOnClickListener(UpdateMobile.this);
                        view.findViewById(R.id.submit).setOnClickListener(UpdateMobile.this);

                        sendSmsButton = ((TextView) view.findViewById(R.id.register_send_sms));
                        sendSmsButton.setOnClickListener(UpdateMobile.this);
                        codeInput = (EditText) view.findViewById(R.id.login_valid_code);
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // Stops the countdown so ticks no longer touch sendSmsButton. The null
                        // check covers a dismiss before any SMS was sent. Disposing also means
                        // onComplete does not run.
                        if (countdownDisposable != null) {
                            countdownDisposable.dispose();
                        }
                    }
                })
                .show(getHostActivity());
    }

    /**
     * pwdInput is assigned only in the password overlay's onCreated, so submitMobileByPwd depends
     * on that overlay having been shown.
     */
    Overlay pwdOverlay;
    EditText pwdInput;

    private void showPwdOverlay() {
        pwdOverlay = Overlay.create(R.layout.overlay_pwd_identify)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        view.findViewById(R.id.forget_pwd).setOnClickListener(UpdateMobile.this);
                        view.findViewById(R.id.pwd_close).setOnClickListener(UpdateMobile.this);
                        view.findViewById(R.id.pwd_cancel).setOnClickListener(UpdateMobile.this);
                        view.findViewById(R.id.pwd_submit).setOnClickListener(UpdateMobile.this);
                        pwdInput = (EditText) view.findViewById(R.id.login_valid_pwd);
                    }
                })
                .show(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        // The enter and end calls bracket every click, including ids that fall to the default
        // branch.
        CrashTrail.getInstance().onClickEventEnter(v, UpdateMobile.class);
        switch (v.getId()) {
            case R.id.forget_pwd:
                // The isAdded guard skips dismissing an overlay that was never shown or is already
                // gone. The password screen is then opened either way.
                if (pwdOverlay != null && pwdOverlay.isAdded()) {
                    pwdOverlay.dismiss();
                }
                open(SetPasswordOrBindPhone.newInstance(true));
                break;
            case R.id.pwd_close:
            case R.id.pwd_cancel:
                if (pwdOverlay != null && pwdOverlay.isAdded()) {
                    pwdOverlay.dismiss();
                }
                break;
            case R.id.pwd_submit:
                submitMobileByPwd();
                break;
            case R.id.close:
            case R.id.cancel:
                if (codeOverlay != null && codeOverlay.isAdded()) {
                    codeOverlay.dismiss();
                }
                break;
            case R.id.submit:
                submitMobileByCode();
                break;
            case R.id.register_send_sms:
                sendSmsCode();
                break;
            case R.id.code_identify:
                EventLogger.logClick("更换手机号页", "短信校验");
                showCodeOverlay();
                break;
            case R.id.pwd_identify:
                EventLogger.logClick("更换手机号页", "密码校验");
                showPwdOverlay();
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, UpdateMobile.class);
    }


    private void submitMobileByCode() {
        // The input is trimmed, so whitespace-only input counts as empty and is rejected before
        // any request.
        String code = codeInput.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            ToastUtils.showShort("请输入验证码");
            return;
        }
        // The first argument is true here with the SMS code, and false in submitMobileByPwd with
        // the password. Both calls pass the current number and an empty last argument.
        UserRemote.getInstance().loginByMobile(true, App.mobile(), code, "").subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object t) {
                VmUser user = (VmUser) t;
                if (codeOverlay != null) {
                    codeOverlay.dismiss();
                }
                // The stored account fields are replaced with the response before ResetMobile
                // opens.
                App.ownerInfo().updateAccount(user.userId, user.ticket, user.mobile, user.openId, user.avatarUrl, user.nickName,
                        user.createTime, user.filterRegion, user.anonymous);
                UpdateMobile.this.open(new ResetMobile());
            }

            @Override
            public void onApiError(ApiError err) {
                // If handleError returns true, the error is treated as handled. Otherwise the raw
                // error code is toasted and the error is logged.
                if (ApiErrorHandler.handleError(err)) return;
                ToastUtils.showShort("ErrorCode: " + err.getCode());
                logError(err);
            }
        });
    }


    private void submitMobileByPwd() {
        // Same flow as submitMobileByCode, but it reads the password field and dismisses the
        // password overlay on success.
        String pwdText = pwdInput.getText().toString().trim();
        if (StringUtil.isEmpty(pwdText)) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        UserRemote.getInstance().loginByMobile(false, App.mobile(), pwdText, "").subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object t) {
                VmUser user = (VmUser) t;
                if (pwdOverlay != null) {
                    pwdOverlay.dismiss();
                }
                App.ownerInfo().updateAccount(user.userId, user.ticket, user.mobile, user.openId, user.avatarUrl, user.nickName, user.createTime, user.filterRegion, user.anonymous);
                UpdateMobile.this.open(new ResetMobile());
            }

            @Override
            public void onApiError(ApiError err) {
                if (ApiErrorHandler.handleError(err)) return;
                ToastUtils.showShort("ErrorCode: " + err.getCode());
                logError(err);
            }
        });
    }


    /**
     * Only a successful send shows the toast and starts the countdown. The send button stays
     * usable until that response arrives.
     */
    private void sendSmsCode() {
        UserRemote
                .getInstance()
                .sendSmsCode(App.mobile())
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object t) {
                        VmSms vs = (VmSms) t;
                        ToastUtils.showShort("验证码已发送，请注意查收");
                        startResendCountdown();
                    }
                });
    }

    /**
     * Holds the running countdown so the code overlay's dismiss callback can stop it. It is
     * overwritten each time a new countdown subscribes.
     */
    Disposable countdownDisposable;

    // Counts down from 60 to 0 once per second, keeping the send button locked meanwhile
    private void startResendCountdown() {
        // interval emits 0, 1, 2… starting one second after subscribe. take(61) keeps 0..60 and
        // map turns that into 60..0. So the label reads 60s after the first second and 0s after 61
        // seconds, then onComplete fires.
        Observable
                .interval(1L, TimeUnit.SECONDS)
                .take(61L)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        countdownDisposable = disposable;
                        // The button is locked and greyed when the countdown begins, and unlocked
                        // only in onComplete().
                        sendSmsButton.setClickable(false);
                        sendSmsButton.setTextColor(color(R.color.text_sx));
                    }
                })
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        sendSmsButton.setText(aLong + "s");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Restores the normal colour, the label and clickability, so a new code
                        // can be requested.
                        sendSmsButton.setTextColor(Color.parseColor("#323232"));
                        sendSmsButton.setText("发送验证码");
                        sendSmsButton.setClickable(true);
                    }
                });
    }

}
