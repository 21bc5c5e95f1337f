/*
 * Developer page, opened by touching two views in quick succession, that shows account and channel
 * details and switches the server environment. refreshInfo selects the button for the current
 * environment name. Choosing production, staging or test logs out, stores the choice under
 * "apiEnv", finishes the host activity and kills the process. Dev instead stores "dev" and opens
 * ConfigureDev, whose confirm button does the restart. The page also opens typed URLs in two
 * browser pages, launches a mini program from three fields, and copies the owner signature to the
 * clipboard.
 */
package com.meltezo.xinwenzhuan.controller.env;

import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserNative;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.view.TouchCallbackListener;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

@Instrumented
public class EasterAgg extends BaseFragment implements View.OnClickListener {

  // Opens this page when the second view is touched within 3 seconds after the first one.
  public static void bindTouchListeners(final BaseFragment fragment, final View touchTriggerView,
      final View touchDestView) {
    touchTriggerView.setOnTouchListener(new TouchCallbackListener(
        new TouchCallbackListener.TouchAction() {
          @Override
          public void onTriggered() {
            // The trigger view only records the time. The field is static and shared by every
            // binding, so the latest trigger touch from any bound fragment counts.
            lastTouchTime = System.currentTimeMillis();
          }
        }));
    touchDestView.setOnTouchListener(new TouchCallbackListener(
        new TouchCallbackListener.TouchAction() {
          @Override
          public void onTriggered() {
            // Example: a trigger touch at 10000 ms and a destination touch at 12500 ms give 2500 <
            // 3000, so the page opens. At 13000 ms the gap is 3000, which is not below the limit,
            // so nothing happens. Before any trigger touch lastTouchTime is 0, so the gap is far
            // above the limit.
            if (System.currentTimeMillis() - lastTouchTime < 3000 && fragment != null) {
              fragment.open(EasterAgg.newInstance());
            }
          }
        }));
  }

  TextView production;
  TextView staging;
  TextView test;
  TextView dev;
  TextView phone;
  TextView market;
  TextView baseKey;
  TextView urlSearchButton;
  TextView urlSearchButton2;
  TextView miniprogramJumpButton;
  EditText urlInput;
  EditText urlInput2;
  EditText wxAppId;
  EditText miniprogramId;
  EditText miniprogramPath;
  LinearLayout baseKeyLayout;
  /**
   * Time in milliseconds of the latest trigger touch. Only the listeners set up in
   * bindTouchListeners write or read it.
   */
  private static long lastTouchTime;

  public static EasterAgg newInstance() {
    return new EasterAgg();
  }

  @Override
  public int getLayoutId() {
    return R.layout.easter_agg;
  }

  @Override
  public void initView() {
    production = (TextView) findView(R.id.easter_agg_production);
    staging = (TextView) findView(R.id.easter_agg_staging);
    test = (TextView) findView(R.id.easter_agg_test);
    dev = (TextView) findView(R.id.easter_agg_dev);
    phone = (TextView) findView(R.id.easter_agg_phone);
    market = (TextView) findView(R.id.easter_agg_market);
    baseKeyLayout = (LinearLayout) findView(R.id.easter_agg_base_key_p);
    baseKey = (TextView) findView(R.id.easter_agg_base_key);
    urlInput = (EditText) findView(R.id.easter_agg_url);
    urlSearchButton = (TextView) findView(R.id.easter_agg_url_search);
    urlInput2 = (EditText) findView(R.id.easter_agg_url2);
    urlSearchButton2 = (TextView) findView(R.id.easter_agg_url_search2);
    miniprogramId = (EditText) findView(R.id.easter_agg_miniporgram_id);
    wxAppId = (EditText) findView(R.id.easter_agg_wxappid);
    miniprogramPath = (EditText) findView(R.id.easter_agg_miniporgram_path);
    miniprogramJumpButton = (TextView) findView(R.id.easter_agg_miniporgram_jump);

    production.setOnClickListener(this);
    staging.setOnClickListener(this);
    test.setOnClickListener(this);
    dev.setOnClickListener(this);
    miniprogramJumpButton.setOnClickListener(this);
    urlSearchButton.setOnClickListener(this);
    urlSearchButton2.setOnClickListener(this);

    // Copies the same signature that baseKey shows, computed again at click time rather than read
    // from the view.
    baseKeyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, EasterAgg.class);
        ClipboardHelper.copyToClipboard(RequestSigner.buildOwnerSign());
        ToastUtils.showShort("复制成功");
        CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
      }
    });
    refreshInfo();
  }

  @Override
  public void onLazyLoad() {
  }

  @Override
  public void refresh() {
  }

  private void refreshInfo() {
    // App.ownerInfo() is dereferenced directly, so an owner object must exist when this page
    // opens.
    phone.setText("手机号： " + App.ownerInfo().getMobile());
    market.setText("渠道号： " + ChannelConstants.channel);
    baseKey.setText(RequestSigner.buildOwnerSign());
    // Exactly one environment button ends up selected. Any name other than dev, staging or test
    // selects production.
    switch (ServerUrls.getEnvName()) {
      case "dev":
        dev.setSelected(true);
        break;
      case "staging":
        staging.setSelected(true);
        break;
      case "test":
        test.setSelected(true);
        break;
      default:
        production.setSelected(true);
        break;
    }
  }

  @Override
  public void onClick(View view) {
    CrashTrail.getInstance().onClickEventEnter(view, EasterAgg.class);
    String pref;
    switch (view.getId()) {
      case R.id.easter_agg_production:
        pref = "production";
        break;
      case R.id.easter_agg_staging:
        pref = "staging";
        break;
      case R.id.easter_agg_test:
        pref = "_test";
        break;
      case R.id.easter_agg_dev:
        // Dev does not restart the process here. It records "dev" and hands off to ConfigureDev,
        // which saves the addresses and then logs out and kills the process.
        open(ConfigureDev.newInstance());
        Pref.edit().putString("apiEnv", "dev").commit();
        CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
        return;
      case R.id.easter_agg_url_search: {
        // Empty input opens nothing. The two URL buttons differ only in which browser page
        // receives the text.
        String url = EditTextUtils.getText(urlInput);
        if (StringUtil.isNotEmpty(url)) {
          open(BrowserTXW.ofUrl(url));
        }
        CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
        return;
      }
      case R.id.easter_agg_url_search2: {
        String url = EditTextUtils.getText(urlInput2);
        if (StringUtil.isNotEmpty(url)) {
          open(BrowserNative.newInstance(url));
        }
        CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
        return;
      }
      case R.id.easter_agg_miniporgram_jump:
        // All three fields are trimmed. Only the mini program id and the app id are required; the
        // path may be empty.
        String userName = miniprogramId.getEditableText().toString().trim();
        String appId = wxAppId.getEditableText().toString().trim();
        String path = miniprogramPath.getEditableText().toString().trim();
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(appId)) {
          ToastUtils.showShort("小程序ID 或 小程序关联微信ID 不能为空");
          CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
        } else {
          MiniProgramLauncher.getInstance().launch(appId, userName, path);
          CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
        }
        return;
      default:
        // Any other id leaves pref null and falls through to the restart below.
        pref = null;
        break;
    }

    // Switching the environment logs out and kills the process.
    App.logout();
    // The choice is committed after logout and before the activity finishes and the process is
    // killed.
    Pref.edit().putString("apiEnv", pref).commit();
    getHostActivity().finish();
    Process.killProcess(Process.myPid());
    CrashTrail.getInstance().onClickEventEnd(view, EasterAgg.class);
  }
}
