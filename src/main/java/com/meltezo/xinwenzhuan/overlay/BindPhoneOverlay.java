/*
 * Shows a modal for binding a phone number to the current account, and on success can send the
 * user on to an order page. The send-code button starts a shared 60-second CountDownTimer before
 * the SMS request goes out, and the timer drives the button's label and clickability through
 * updateCountdown. The register button checks the inputs and calls bindPhone, which updates the
 * app-wide account state and reloads the host MainActivity's configuration. Dismissing the overlay
 * cancels the timer.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.view.ClearableEditText;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

public class BindPhoneOverlay {

    /**
     * The overlay is assigned in initOverlay and is dismissed from both the close button and a
     * successful bind.
     */
    Overlay overlay;
    BaseFragment fragment;
    /**
     * Goes into the "id" parameter of the order page that opens after a successful bind.
     */
    String orderId;
    String source;
    String tag;
    String extra;
    /**
     * When true, a successful bind leaves the overlay open and does not open the order page.
     */
    boolean skipOrderPage;
    String extraId;
    /**
     * Set in the overlay's onCreated callback, so updateCountdown only works after the layout has
     * been inflated.
     */
    TextView sendSmsView;

    /**
     * One timer is shared by every send-code attempt, so it restarts rather than stacking when
     * start is called again.
     */
    CountDownTimer countDownTimer;

    public BindPhoneOverlay(String tag,String orderId,String extra,String source,boolean skipOrderPage,String extraId,BaseFragment fragment) {
        this.fragment = fragment;
        this.orderId = orderId;
        this.source = source;
        this.tag = tag;
        this.extra = extra;
        this.skipOrderPage = skipOrderPage;
        this.extraId=extraId;
        // Sixty seconds with a tick each second; after each tick the label shows the whole seconds
        // left.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 59400 ms left shows "59s后重新发送", because integer division by 1000
                // drops the remainder.
                updateCountdown(true, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Puts the button back to its clickable "获取验证码" state once the minute is over.
                updateCountdown(false, 0);
                countDownTimer.cancel();
            }
        };

        initOverlay();
    }

    private void initOverlay() {
        // Builds, wires up and shows the overlay right away, so the fragment's host activity must
        // exist when this class is constructed.
        overlay = Overlay.create(R.layout.overlay__sms_code)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        sendSmsView = (TextView) view.findViewById(R.id.send_sms);
                        final ClearableEditText mobile = (ClearableEditText) view.findViewById(R.id.mobile);
                        final EditText smsCode = (EditText) view.findViewById(R.id.sms_code);
                        TextView register = (TextView) view.findViewById(R.id.register);
                        // The send-code handler only checks the mobile format, so an empty field
                        // also gets the format toast.
                        sendSmsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BindPhoneOverlay.class);
                                String value = mobile.getText().toString().trim();
                                if (!StringUtil.isMobile(value)) {
                                    ToastUtils.showShort("手机号码格式不正确");
                                } else {
                                    sendSmsCode(value);
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, BindPhoneOverlay.class);
                            }
                        });
                        // Checks run in order: empty mobile, then mobile format, then empty code.
                        // Only the first failure is reported.
                        register.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BindPhoneOverlay.class);
                                String mobileValue = mobile.getText().toString().trim();
                                String smsCodeValue = smsCode.getText().toString().trim();
                                if (StringUtil.isEmpty(mobileValue)) {
                                    ToastUtils.showShort("请输入手机号");
                                } else if (!StringUtil.isMobile(mobileValue)) {
                                    ToastUtils.showShort("手机号码格式不正确");
                                } else if (StringUtil.isEmpty(smsCodeValue)) {
                                    ToastUtils.showShort("请输入验证码");
                                } else {
                                    bindPhone(mobileValue, smsCodeValue);
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, BindPhoneOverlay.class);
                            }
                        });
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, BindPhoneOverlay.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, BindPhoneOverlay.class);
                            }
                        });
                    }
                }).show(fragment.getHostActivity()).setOnDismiss(new ActionCallback() {
                    // Stops the timer when the overlay closes, so its ticks no longer change the
                    // button.
                    @Override
                    public void call() {
                        countDownTimer.cancel();
                    }
                });
    }


    /**
     * Shows the fragment's loading view, which both the success path and the API-error path hide
     * again.
     */
    private void bindPhone(final String mobile, String code) {
        fragment.getLoadingView().show();
        // Spaces are removed from the mobile number before sending. The third argument is always
        // an empty string here.
        UserRemote
                .getInstance().bindMobile(mobile.replace(" ", ""), code, "")
                .subscribe(new ResponseSubscriber<VmUser>(null) {

                    @Override
                    public void onSuccess(VmUser data) {
                        bindSuccess(data);
                    }

                    // Copies the returned user into App's account state, then uses it to reload
                    // config, activity config and location.
                    public void bindSuccess(VmUser data) {
                        fragment.getLoadingView().hide();
                        App.setIsRestrict(data.filterRegion);
                        // The following casts assume the fragment's host activity is a
                        // MainActivity.
                        App
                                .ownerInfo()
                                .updateAccount(data.userId,
                                        data.ticket,
                                        data.mobile,
                                        data.openId,
                                        data.avatarUrl,
                                        data.nickName,
                                        data.createTime,
                                        data.filterRegion, data.anonymous);
                        ((MainActivity) fragment.getHostActivity()).loadConfig();
                        ((MainActivity) fragment.getHostActivity()).loadActivityConfig();
                        ((MainActivity) fragment.getHostActivity()).reportLocation();

                        // Saves the returned user after the in-memory account has been updated.
                        data.save();
                        // Only in this branch is the overlay dismissed; the order page opens and
                        // the current fragment then closes.
                        if (!skipOrderPage) {
                            overlay.dismiss();

                            fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMallApiUrl()
                                    + "static/createOrder.html")
                                    .appendParam("id", orderId)
                                    .appendCommonParams().getUrl()));
                            fragment.close();
                        }
                        // Logs a success result with code "0"; the error path logs the API error
                        // code instead.
                        EventLogger.logClickResult("绑定手机号弹窗","绑定","成功","0");
                    }


                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        // Hides the loading view after the base subscriber has handled the error.
                        fragment.getLoadingView().hide();

                        EventLogger.logClickResult("绑定手机号弹窗","绑定","失败",String.valueOf(e.getCode()));
                    }
                });
    }

    private void sendSmsCode(String mobile) {
        // The countdown starts before the request, so the button is locked while the request is
        // still in flight.
        countDownTimer.start();
        UserRemote
                .getInstance().sendSmsCode(mobile.replace(" ", ""))
                .subscribe(new ResponseSubscriber<VmSms>(null) {

                    @Override
                    public void onSuccess(VmSms data) {
                        smsSent(data);
                    }

                    public void smsSent(VmSms data) {
                        // A null response falls through to the normal "code sent" toast.
                        if (data != null && data.isUseVoiceSms) {
                            ToastUtils.showShort("hi~淘金号邀您进行语音验证");
                        } else {
                            ToastUtils.showShort("验证码已发送，请注意查收");
                        }

                        EventLogger.logClickResult("绑定手机号弹窗","发送验证码","成功","0");

                    }


                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        // On failure the countdown is stopped and the button is reset at once, so
                        // the user can ask again without waiting out the minute.
                        countDownTimer.cancel();
                        updateCountdown(false, 0);

                        EventLogger.logClickResult("绑定手机号弹窗","发送验证码","失败",String.valueOf(e.getCode()));
                    }
                });
    }

    /**
     * true locks the button and shows the seconds left; false unlocks it and restores the default
     * label.
     */
    private void updateCountdown(boolean isTimeCountdown, long millisUntilFinished) {
        if (isTimeCountdown) {
            sendSmsView.setClickable(false);
            sendSmsView.setText((millisUntilFinished / 1000) + "s后重新发送");
        } else {
            sendSmsView.setText("获取验证码");
            sendSmsView.setClickable(true);
        }
    }
}
