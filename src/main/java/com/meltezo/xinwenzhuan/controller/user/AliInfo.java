/*
 * Fragment screen for binding an Alipay account: it shows the linked account, runs Alipay
 * authorization, and submits a real name and ID card number. initView starts two independent
 * remote loads. One fills the avatar, nickname and inputs through showAliInfo; the other sets
 * alipayBound, which decides whether tapping the container starts authorization or only shows a
 * configured tip. Authorization fetches signed parameters, runs AuthTask on a new thread and hands
 * the result map to AuthHandler. PayResult parses that map, and a matching auth code is sent to
 * getAliUserInfo, whose answer goes back through showAliInfo.
 */
package com.meltezo.xinwenzhuan.controller.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResult;
import com.meltezo.xinwenzhuan.remote.model.user.VmAliAuthInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmAliInfo;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;
import java.util.Map;

@Instrumented
public class AliInfo extends BaseFragment implements View.OnClickListener {

  /**
   * Set only through newInstance; even when it skips isInputValid, bindAlipay still rejects an
   * empty field with a toast.
   */
  private boolean simpleMode; // 为 true 时直接提交，不先校验输入

  private ImageView avatarView;
  private TextView nicknameView;
  private TextView changeView;

  private EditText nameInput;
  private EditText idCardInput;

  /**
   * Read once at the end of initView to show or hide the name/ID container.
   */
  private boolean nameIdHidden; // 真实姓名和身份证号是否隐藏

  /**
   * Filled asynchronously by loadBindStatus and false until that response arrives, so a tap on the
   * container before then shows the tip overlay instead of starting authorization.
   */
  private boolean alipayBound;

  public static AliInfo newInstance(boolean simpleMode, boolean nameIdHidden) {
    AliInfo aliInfo = new AliInfo();
    aliInfo.simpleMode = simpleMode;
    aliInfo.nameIdHidden = nameIdHidden;
    return aliInfo;
  }

  @Override public int getLayoutId() {
    return R.layout.aliinfo;
  }

  /**
   * The two remote loads started here may finish in either order; loadAliInfo only writes views
   * and loadBindStatus only writes alipayBound, so neither depends on the other.
   */
  @Override public void initView() {
    getTitleBar().setTitle(R.string.title_aliinfo);
    avatarView = (ImageView) findView(R.id.avatar);
    nicknameView = (TextView) findView(R.id.nickname);
    changeView = (TextView) findView(R.id.change);
    nameInput = (EditText) findView(R.id.name);
    nameInput.setOnClickListener(this);
    idCardInput = (EditText) findView(R.id.id_card);
    idCardInput.setOnClickListener(this);

    TextView submit = (TextView) findView(R.id.submit);
    findView(com.fifthera.ecmall.R.id.container).setOnClickListener(this);
    submit.setOnClickListener(this);

    ((ImageView) findView(R.id.real_name_authentication)).setOnClickListener(this);

    EditTextUtils.setStyledHint(nameInput, "请输入真实姓名", 16);
    EditTextUtils.setStyledHint(idCardInput, "将加密处理", 16);

    loadAliInfo();

    ((TextView) findView(R.id.tip)).setText(SpanBuilder.create(
        "温馨提示：\n"
            + " 1、因支付宝要求，使用支付宝提现需要您已注册支付宝并实名认证；\n"
            + " 2、为转账成功，真实姓名需与支付宝实名保持一致；\n"
            + " 3、为保证顺利提现，7天内不能更换支付宝账号；\n"
            + " 4、我们承诺不会向任何人透露您的个人信息；\n"
            + " 5、若您在提现中遇到其他问题，可在”我的页面“帮助与反馈中进行咨询；"
    )
        .setForegroundColor(Colors.COLOR_CORAL, 33, 37)
        .setForegroundColor(Colors.COLOR_CORAL, 48, 52)
        .setForegroundColor(Colors.COLOR_CORAL, 76, 79)
        .build());

    loadBindStatus();

    View rnc = findView(R.id.name_id_container);

    if (nameIdHidden) {
      ViewUtils.hide(rnc);
    } else {
      ViewUtils.show(rnc);
    }
  }

  @Override public void onLazyLoad() {

  }

  @Override public void refresh() {

  }

  /**
   * Overrides no error callback, so failures get ResponseSubscriber's default handling; the
   * subscription is bound to this fragment's lifecycle.
   */
  private void loadAliInfo() {
    UserRemote.getInstance().getAliAccount().subscribe(new ResponseSubscriber(lifecycle) {

      @Override public void onSuccess(Object data) {
        handleInfo((VmAliInfo) data);
      }

      public void handleInfo(VmAliInfo info) {
        showAliInfo(info);
      }
    });
  }

  // 提交
  private void bindAlipay(String realname, String idCard) {
    // The name is checked before the ID card, so when both are empty only the name toast appears.
    // On success the submitted ID is written back, a toast is shown and the page closes; API
    // errors toast the server's message.
    if (StringUtil.isEmpty(realname)) {
      ToastUtils.showShort("请填写真实姓名");
    } else if (StringUtil.isEmpty(idCard)) {
      ToastUtils.showShort("请填写身份证号");
    } else {
      UserRemote.getInstance().saveIdCard(realname, idCard)
          .subscribe(new ResponseSubscriber(lifecycle) {

            @Override
            public void onSuccess(Object data) {
              handleResult((VmResult) data);
            }

            public void handleResult(VmResult result) {
              idCardInput.setText(idCard);
              ToastUtils.showShort("支付宝账号设置成功");
              close();
            }

            @Override public void onApiError(ApiError error) {
              ToastUtils.showShort(error.getErrorMessage());
            }
          });
    }
  }

  /**
   * Shared renderer for both the stored account and the result of a fresh authorization.
   */
  private void showAliInfo(VmAliInfo info) {
    nameInput.setText(info.realName);
    idCardInput.setText(info.idCard);

    // 显示头像
    if (StringUtil.isNotEmpty(info.aliImage)) {
      ImageLoader.requestAvatarForFragment(this, info.aliImage)
          .apply(new RequestOptions().transform(new CircleTransform(360)))
          .into(avatarView);
    } else {
      avatarView.setImageResource(R.mipmap.alipay);
    }

    // 显示其他信息
    if (StringUtil.isNotEmpty(info.aliImage) || StringUtil.isNotEmpty(info.aliNickname)) {
      changeView.setText("更换");
      if (StringUtil.isEmpty(info.aliNickname)) {
        nicknameView.setText("已授权成功");
      } else {
        nicknameView.setText(info.aliNickname);
      }
      nicknameView.setTextColor(Colors.COLOR_DARK_GRAY);
    } else {
      changeView.setText("去绑定");
      nicknameView.setText("未绑定支付宝");
      nicknameView.setTextColor(Colors.COLOR_GRAY);
    }
  }

  /**
   * Every case ends in break, so the CrashTrail enter call is always paired with the end call
   * unless a branch throws.
   */
  @Override public void onClick(View v) {
    CrashTrail.getInstance().onClickEventEnter(v, AliInfo.class);
    switch (v.getId()) {
      case com.fifthera.ecmall.R.id.container:
        if (alipayBound) {
          startAlipayAuth();
        } else {
          Overlay.withMessage(ConfigHolder.getConf().tipAli)
              .singleButton().show(getHostActivity());
        }
        break;
      case R.id.submit:
        if (simpleMode) {
          bindAlipay(nameInput.getEditableText().toString(),
              idCardInput.getEditableText().toString());
        } else {
          if (isInputValid()) {
            bindAlipay(nameInput.getEditableText().toString(),
                idCardInput.getEditableText().toString());
          } else {
            close();
          }
        }
        break;
      case R.id.real_name_authentication:
        open(
            BrowserTXW.ofUrlWithTitle("https://cshall.alipay.com/lab/help_detail.htm?help_id=561418",
                " "));
        break;
    }
    CrashTrail.getInstance().onClickEventEnd(v, AliInfo.class);
  }

  /**
   * Used only when simpleMode is false.
   */
  private boolean isInputValid() {
    String name = nameInput.getEditableText().toString();
    String id = idCardInput.getEditableText().toString();
    return !StringUtil.isEmpty(name)
        && !StringUtil.isEmpty(id);
  }

  /**
   * Static class holding a weak reference, so a queued auth result does not keep a closed fragment
   * alive. It is created with the no-argument Handler constructor in startAlipayAuth, which runs
   * from a click, so messages are handled on that thread's looper.
   */
  private static class AuthHandler extends Handler {
    WeakReference<AliInfo> infoRef;

    AuthHandler(AliInfo info) {
      infoRef = new WeakReference<>(info);
    }

    @Override public void handleMessage(Message msg) {
      AliInfo info = infoRef.get();
      // The fragment has been collected, so the result is dropped.
      if (null == info) return;
      switch (msg.what) {
        case 1: {
          @SuppressWarnings("unchecked")
          PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);
          // 支付宝返回此次授权结果
          String resultStatus = payResult.getResultStatus();
          // Only this exact pair of literal values counts as success, and only then is the auth
          // code used. Otherwise an empty auth code is reported as cancelled, and any other code
          // is shown in the failure toast.
          if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(payResult.getResultCode(),
              "200")) {
            info.loadAliInfoByAccount(payResult.getAuthCode());
          } else {
            if (TextUtils.isEmpty(payResult.getAuthCode())) {
              ToastUtils.showShort("授权取消");
            } else {
              ToastUtils.showShort(String.format("授权失败_authCode:%s", payResult.getAuthCode()));
            }
          }
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * The handler is created once and reused on later taps, so every background thread posts to the
   * same handler.
   */
  private void startAlipayAuth() {
    if (null == authHandler) {
      authHandler = new AuthHandler(this);
    }
    UserRemote.getInstance().getAliAuthParam().subscribe(new ResponseSubscriber(lifecycle) {
      @Override public void onSuccess(Object data) {
        handleAuthInfo((VmAliAuthInfo) data);
      }

      // authV2 waits for the user's answer and returns the result map, which is why it runs on a
      // separate thread rather than the thread that received the response.
      public void handleAuthInfo(final VmAliAuthInfo authInfo) {
        Runnable authRunnable = new Runnable() {
          @Override
          public void run() {
            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask(getHostActivity());
            // 调用授权接口，获取授权结果
            Map<String, String> result =
                authTask.authV2(authInfo.infoAndSign, true);

            // what = 1 is the only value AuthHandler acts on; it carries the raw result map as
            // obj.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            authHandler.sendMessage(msg);
          }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
      }
    });
  }

  /**
   * Takes the auth code from a successful authorization and renders the returned account through
   * showAliInfo, so the page updates without reloading.
   */
  private void loadAliInfoByAccount(String accout) {
    UserRemote.getInstance().getAliUserInfo(accout).subscribe(new ResponseSubscriber(lifecycle) {

      @Override public void onSuccess(Object data) {
        handleInfo((VmAliInfo) data);
      }

      public void handleInfo(VmAliInfo info) {
        showAliInfo(info);
      }

      @Override public void onApiError(ApiError error) {
        ToastUtils.showShort(error.getErrorMessage());
      }
    });
  }

  /**
   * Only the boolean result is kept; with no error override, a failure leaves alipayBound false.
   */
  private void loadBindStatus() {
    UserRemote.getInstance().checkOrderAccount(4).subscribe(new ResponseSubscriber(lifecycle) {
      public void handleResult(VmResult result) {
        alipayBound = result.result;
      }

      @Override public void onSuccess(Object data) {
        handleResult((VmResult) data);
      }
    });
  }

  private AuthHandler authHandler;

  /**
   * Two-level parse: top-level keys fill resultStatus, result and memo, then the result string is
   * split into '&'-separated pairs from which the open id, auth code and result code are taken.
   */
  public static class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    private String alipayOpenId;
    private String authCode;
    private String resultCode;

    public PayResult(Map<String, String> rawResult, boolean forceUnquote) {
      if (rawResult == null) {
        return;
      }

      // Keys other than the three known ones are ignored; a missing key leaves its field null.
      for (String key : rawResult.keySet()) {
        if (TextUtils.equals(key, "resultStatus")) {
          resultStatus = rawResult.get(key);
        } else if (TextUtils.equals(key, "result")) {
          result = rawResult.get(key);
        } else if (TextUtils.equals(key, "memo")) {
          memo = rawResult.get(key);
        }
      }

      String[] grantResult = result.split("&");

      for (String keyValue : grantResult) {
        // Matching uses startsWith on the bare name, then stripPrefix drops the name plus '='. For
        // example, auth_code="abc" becomes "abc" (with its quotes), and unquote then yields abc.
        if (keyValue.startsWith("alipay_open_id")) {
          alipayOpenId = unquote(stripPrefix("alipay_open_id=", keyValue), forceUnquote);
        } else if (keyValue.startsWith("auth_code")) {
          authCode = unquote(stripPrefix("auth_code=", keyValue), forceUnquote);
        } else if (keyValue.startsWith("result_code")) {
          resultCode = unquote(stripPrefix("result_code=", keyValue), forceUnquote);
        }
      }
    }

    /**
     * For example "abc" becomes abc" after replaceFirst, then abc after the trailing quote is cut.
     * A lone quote becomes an empty string, and an empty or null value is returned unchanged.
     */
    private String unquote(String value, boolean forceUnquote) {
      if (forceUnquote && !TextUtils.isEmpty(value)) {
        if (value.startsWith("\"")) {
          value = value.replaceFirst("\"", "");
        }
        if (value.endsWith("\"")) {
          value = value.substring(0, value.length() - 1);
        }
      }
      return value;
    }

    @Override public String toString() {
      return "resultStatus={" + resultStatus + "};memo={" + memo
          + "};result={" + result + "}";
    }

    /**
     * Cuts off the first prefix.length() characters without checking that they equal the prefix;
     * callers guarantee this through the startsWith test.
     */
    private String stripPrefix(String prefix, String keyValue) {
      return keyValue.substring(prefix.length(), keyValue.length());
    }

    public String getResultStatus() {
      return resultStatus;
    }

    public String getResultCode() {
      return resultCode;
    }

    public String getAuthCode() {
      return authCode;
    }
  }
}
