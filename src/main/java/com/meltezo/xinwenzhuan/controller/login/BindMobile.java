/*
 * Binds a mobile number to the current account using an SMS code and an optional invite code.
 * sendSmsCode starts a 60-second countdown on the send button and requests a code. At the same
 * time it looks up an invite code for the number. submitBind sends the number, code and invite
 * code, then updates the stored account and refreshes the host MainActivity. The invite code can
 * come from the clipboard, that lookup or the overlay, and the shared inviteCode field keeps
 * whichever filled it. Closing, skipping or pressing back leaves the page and, unless returnHome
 * is set, opens Home.
 */
package com.meltezo.xinwenzhuan.controller.login;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.RegisterProblem;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.VmWebInviteCode;
import com.meltezo.xinwenzhuan.remote.model.user.VmSms;
import com.meltezo.xinwenzhuan.view.ClearableEditText;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

@Instrumented
public class BindMobile extends BaseFragment implements View.OnClickListener {

  /**
   * When returnHome is true, leaving this page only closes it; when false, Home is opened after
   * closing. hideOptional hides both the skip button and the invite-code link.
   */
  public static BindMobile newInstance(boolean returnHome, boolean hideOptional) {
    BindMobile fragment = new BindMobile();
    fragment.returnHome = returnHome;
    fragment.hideOptional = hideOptional;
    return fragment;
  }

  boolean returnHome;
  boolean hideOptional;

  /**
   * Created on the first send and reused afterwards. Each later start() restarts it from the full
   * 60 seconds.
   */
  private CountDownTimer countDownTimer;
  /**
   * Stays null until a source fills it and is sent with the bind request as is, so the request may
   * carry null.
   */
  private String inviteCode;
  private ClearableEditText mobileInput;
  private ClearableEditText validCodeInput;
  private TextView inputCodeView;
  private TextView sendSmsView;
  private TextView problemView;
  private Overlay inviteOverlay;

  @Override
  public int getLayoutId() {
    return R.layout.bind_mobile;
  }

  @Override
  public void initView() {
    ((ImageView) findView(R.id.close)).setOnClickListener(this);
    mobileInput = (ClearableEditText) findView(R.id.valid_mobile);
    validCodeInput = (ClearableEditText) findView(R.id.login_valid_code);
    inputCodeView = (TextView) findView(R.id.input_code);
    inputCodeView.setOnClickListener(this);
    // Underlines the invite link. Once a code is filled, the flags are replaced with anti-alias
    // only, which removes the underline.
    inputCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    inputCodeView.getPaint().setAntiAlias(true);
    sendSmsView = (TextView) findView(R.id.register_send_sms);
    sendSmsView.setOnClickListener(this);
    problemView = (TextView) findView(R.id.register_problem);
    problemView.setOnClickListener(this);
    TextView dontBind = (TextView) findView(R.id.dont_bind);
    dontBind.setOnClickListener(this);
    findView(R.id.login).setOnClickListener(this);

    // Runs before hideOptional is checked, so a clipboard code is still picked up and sent even
    // when the link is hidden.
    loadClipboardInvite();
    if (hideOptional) {
      ViewUtils.hide(dontBind);
      ViewUtils.hide(inputCodeView);
    }
  }

  @Override
  public void onLazyLoad() {

  }

  @Override
  public void refresh() {

  }

  /**
   * Seconds are shown by integer division, so 59500 ms remaining displays 59s and 999 ms displays
   * 0s. While waiting, the button is not clickable, which blocks a second send.
   */
  private void updateSendButton(boolean wait, long millisUntilFinished) {
    if (wait) {
      sendSmsView.setClickable(false);
      sendSmsView.setTextColor(color(R.color.text_sx));
      sendSmsView.setText(millisUntilFinished / 1000 + "s");
    } else {
      sendSmsView.setTextColor(Color.parseColor("#323232"));
      sendSmsView.setText("获取验证码");
      sendSmsView.setClickable(true);
    }
  }

  private void loadClipboardInvite() {
    String inviteCode = ClipboardHelper.extractInviteCode();
    // The clipboard code is used only if nothing has filled inviteCode yet.
    if (StringUtil.isNotEmpty(inviteCode) && StringUtil.isEmpty(this.inviteCode)) {
      this.inviteCode = inviteCode;
      inputCodeView.setText("已填邀请码");
      inputCodeView.setTextColor(Color.parseColor("#8E8E8E"));
      inputCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
    }
  }

  private void fetchInviteCode(String mobile) {
    // Errors are dropped: onApiError does not call super, so a failed lookup shows nothing and
    // leaves inviteCode untouched.
    UserRemote.getInstance().findInviteCode(mobile).subscribe(new ResponseSubscriber(lifecycle) {
      @Override
      public void onApiError(ApiError apiError) {
      }

      @Override
      public void onSuccess(Object data) {
        handleInviteCode((VmWebInviteCode) data);
      }

      public void handleInviteCode(VmWebInviteCode webInviteCode) {
        // A server value is used only when it is positive and no code is set yet, so a code that
        // is already set wins over the lookup. The number is stored as its decimal text, so 123
        // becomes "123".
        if (webInviteCode.userInvite > 0 && StringUtil.isEmpty(inviteCode)) {
          inviteCode = webInviteCode.userInvite + "";
          inputCodeView.setText("已填邀请码");
          inputCodeView.setTextColor(Color.parseColor("#8E8E8E"));
          inputCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    CrashTrail.getInstance().onClickEventEnter(v, BindMobile.class);
    switch (v.getId()) {
      case R.id.close:
      case R.id.dont_bind:
        // Closes first, then opens Home only when returnHome is false. The back handler repeats
        // the same path.
        close();
        EventLogger.logClick("手机号绑定页", "暂不绑定");
        if (!returnHome) {
          open(Home.create());
        }
        break;
      case R.id.register_send_sms:
        sendSmsCode();
        EventLogger.logClick("手机号绑定页", "发送验证码");
        break;
      case R.id.register_problem:
        hideSoftInput();
        open(RegisterProblem.newInstance());
        EventLogger.logClick("密码登录页", "注册遇到问题");
        break;
      case R.id.input_code:
        showInviteOverlay();
        EventLogger.logClick("验证码登录页", "输入邀请码");
        break;
      case R.id.login:
        hideSoftInput();
        submitBind();
        EventLogger.logClick("手机号绑定页", "确认绑定");
        break;
    }
    CrashTrail.getInstance().onClickEventEnd(v, BindMobile.class);
  }

  private void submitBind() {
    String mobile = mobileInput.getText().toString();
    String code = validCodeInput.getText().toString();
    // Only emptiness is checked here. The mobile is checked before the code, so at most one toast
    // appears.
    if (StringUtil.isEmpty(mobile)) {
      ToastUtils.showShort("请输入手机号");
    } else if (StringUtil.isEmpty(code)) {
      ToastUtils.showShort("请输入验证码");
    } else {
      UserRemote.getInstance().bindMobile(mobile, code, inviteCode)
          .subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onApiError(ApiError apiError) {
              // super.onApiError runs first, then the loading view shown in onStart is hidden.
              super.onApiError(apiError);
              getLoadingView().hide();
              hideSoftInput();
            }

            @Override
            public void onStart() {
              getLoadingView().show();
            }

            @Override
            public void onSuccess(Object data) {
              handleBindSuccess((VmUser) data);
            }

            public void handleBindSuccess(VmUser vmUser) {
              getLoadingView().hide();
              // Account fields are copied into the owner info and the model is saved before the
              // host refresh calls. Those calls cast the host to MainActivity, so any other host
              // activity would throw ClassCastException here.
              App.ownerInfo()
                  .updateAccount(vmUser.userId, vmUser.ticket, vmUser.mobile, vmUser.openId, vmUser.avatarUrl,
                      vmUser.nickName, vmUser.createTime, vmUser.filterRegion, vmUser.anonymous);
              vmUser.save();
              ((MainActivity) getHostActivity()).refreshUserInfo();
              ((MainActivity) getHostActivity()).refreshTabs();
              ((MainActivity) getHostActivity()).refreshHome();
              ToastUtils.showShort("绑定成功");
              close();
              if (!returnHome) {
                open(Home.create());
              }
            }
          });
    }
  }

  private void sendSmsCode() {
    // Built lazily, so repeated sends share one timer.
    if (countDownTimer == null) {
      countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
          updateSendButton(true, millisUntilFinished);
          // The problem link appears once 10 or fewer whole seconds remain: at 10999 ms (10 s) it
          // shows, at 11000 ms (11 s) it does not. Nothing hides it again afterwards.
          if ((millisUntilFinished / 1000) <= 10) {
            problemView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onFinish() {
          updateSendButton(false, 0);
          countDownTimer.cancel();
        }
      };
    }
    // The countdown starts before the request result arrives. An error stops and resets it in
    // onApiError below.
    countDownTimer.start();
    String mobile = mobileInput.getEditableText().toString();
    // The invite lookup runs alongside the SMS request, and its result does not depend on whether
    // the SMS succeeds.
    fetchInviteCode(mobile);
    UserRemote.getInstance().sendSmsCode(mobile).subscribe(new ResponseSubscriber(lifecycle) {
      @Override
      public void onApiError(ApiError apiError) {
        super.onApiError(apiError);
        // Stops the countdown and restores the send button so the user can try again at once.
        countDownTimer.cancel();
        updateSendButton(false, 0);
      }

      @Override
      public void onSuccess(Object data) {
        handleSmsSent((VmSms) data);
      }

      public void handleSmsSent(VmSms vmSms) {
        // A null result falls through to the second toast; only a non-null result with
        // isUseVoiceSms true shows the first message.
        if (vmSms != null && vmSms.isUseVoiceSms) {
          ToastUtils.showShort("hi~淘金号邀您进行语音验证");
        } else {
          ToastUtils.showShort("验证码已发送，请注意查收");
        }
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    boolean onBackPressed;
    // An open invite overlay consumes the back press by dismissing itself. Only when no overlay is
    // open does the page close and the base handler decide the return value.
    if (inviteOverlay != null && inviteOverlay.isAdded()) {
      inviteOverlay.dismiss();
      onBackPressed = true;
    } else {
      close();
      if (!returnHome) {
        open(Home.create());
      }
      onBackPressed = super.onBackPressed();
    }
    return onBackPressed;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null when no code was ever sent. Cancelling stops onTick from touching the views of a
    // destroyed fragment.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  private void showInviteOverlay() {
    // A new overlay is built on every tap and kept in inviteOverlay so the back handler can
    // dismiss it.
    inviteOverlay = Overlay.create(R.layout.overlay_input_code).setOnOverlayClick(
        new Overlay.OnOverlayClick() {
          // This overlay click handler dismisses without saving whatever was typed.
          @Override
          public void onClick(Overlay overlay, View target) {
            ((EditText) target.findViewById(R.id.invite_code)).clearFocus();
            overlay.dismiss();
            ViewUtils.hideKeyboard(getHostActivity());
          }
        }).setOnCreated(new Overlay.OnOverlayCreated() {
      @Override
      public void onCreated(final Overlay overlay, View target) {
        final EditText inviteCodeInput = (EditText) target.findViewById(R.id.invite_code);
        // Prefills the current code only when the field is still empty.
        if (StringUtil.isNotEmpty(inviteCode) && StringUtil.isEmpty(inviteCodeInput.getText().toString())) {
          inviteCodeInput.setText(inviteCode);
        }
        ((ImageView) target.findViewById(R.id.input_done)).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, BindMobile.class);

            String inviteCodeText = inviteCodeInput.getText().toString();
            // Unlike the clipboard and lookup paths, a non-empty typed code replaces any existing
            // one. Empty input keeps the previous code.
            if (StringUtil.isNotEmpty(inviteCodeText)) {
              inviteCode = inviteCodeText;
              inputCodeView.setText("已填邀请码");
              inputCodeView.setTextColor(Color.parseColor("#8E8E8E"));
              inputCodeView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            }

            overlay.dismiss();
            ViewUtils.hideKeyboard(getHostActivity());

            CrashTrail.getInstance().onClickEventEnd(v, BindMobile.class);
          }
        });
        // Focus and keyboard are requested once the overlay view exists and its listeners are set.
        inviteCodeInput.requestFocus();
        ViewUtils.showKeyboard();
      }
    }).show(getHostActivity());
  }
}
