package com.meltezo.xinwenzhuan.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.android.jsbridge.BridgeMessage;
import com.android.jsbridge.BridgeUtil;
import com.android.jsbridge.DefaultHandler;
import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;
import com.android.lib_http.ApiConfig;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import org.greenrobot.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class BaiChuanProxyActivity extends AppCompatActivity implements
    View.OnClickListener {

  private WebView webView;
  Map<String, JsBridgeResponder> responseHandlers = new HashMap<>();
  Map<String, JsBridgeHandler> nativeHandlers = new HashMap<>();
  JsBridgeHandler defaultHandler = new DefaultHandler();

  private List<BridgeMessage> messageQueue = new ArrayList<>();
  private long lastCallTime = 0;

  protected String funcName;

  private BridgeWebViewClient webViewClient = new BridgeWebViewClient();
  private BridgeChromeClient chromeClient = new BridgeChromeClient();

  private TextView upButton;
  private TextView closeButton;
  private TextView titleView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    ActivityInfo.startTraceActivity(getClass().getName());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_baichuanproxy);

    this.webView = (WebView) this.findViewById(R.id.activity_baichuanproxy_webview);
    this.upButton = (TextView) this.findViewById(R.id.xlxl_actionbar_up);
    this.closeButton= (TextView) this.findViewById(R.id.xlxl_actionbar_close);
    this.titleView = (TextView) this.findViewById(R.id.xlxl_actionbar_title);
    upButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    initWebView();
    ActivityInfo.endTraceActivity(getClass().getName());
  }

  public static void start(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, BaiChuanProxyActivity.class);
    context.startActivity(intent);
  }

  private void initWebView() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
    }

    WebViewInstrumentation.setsetWebViewClient(webView, webViewClient);
    webView.setWebChromeClient(chromeClient);


    //WebView实例初始化
    WebSettings settings = webView.getSettings();
    settings.setDatabaseEnabled(true);

    // 设置与Js交互的权限
    settings.setJavaScriptEnabled(true);
    // 设置允许JS弹窗
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    // 设置允许android访问file协议的文件
    settings.setAllowFileAccess(true);
    // content:// providers
    settings.setAllowContentAccess(true);

    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // 设置支持缩放
    settings.setSupportZoom(true);
    // 设置出现缩放工具
    settings.setBuiltInZoomControls(true);
    // 不显示缩放按钮
    settings.setDisplayZoomControls(false);
    // 设置网页自适应屏幕
    settings.setUseWideViewPort(true);
    // 缩放至屏幕的大小
    settings.setLoadWithOverviewMode(true);
    settings.setAppCacheEnabled(false);
    // enable HTML5 DOM storage
    settings.setDomStorageEnabled(true);
    settings.setGeolocationEnabled(true);
    settings.setAppCacheMaxSize(Long.MAX_VALUE);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      settings.setSavePassword(true);
    }
    settings.setSaveFormData(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    String databasePath = this.getDir("database", Context.MODE_PRIVATE).getPath();

    settings.setGeolocationEnabled(true);
    settings.setGeolocationDatabasePath(databasePath);

    this.setupJsBridge();

    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

    AlibcTrade.show(this, webView, webViewClient, chromeClient ,new AlibcPage(ApiConfig.getTaobaoOauthUrl()), alibcShowParams, null, null, new
        AlibcTradeCallback() {
          @Override public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {

          }

          @Override public void onFailure(int i, String s) {

          }
        });

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (webView != null)
      try {
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  protected void setupJsBridge() {
    this.registerHandler(new JsBridgeHandler() {
      @Override public void handle(
          String message, JsBridgeResponder jsBridgeResponder) {
        JsBridgeData data = JsBridgeData.parse(message);
        funcName = data.func;
        switch (data.func) {

          case "baichuanAuthoResult":
            Map<String, String> param = (Map<String, String>) data.getParam("data");

            if (param != null) {
              String token = (String)param.get("tb_uid");
              if(!TextUtils.isEmpty(token)) {
                EventBus.getDefault().post("NOTIFY_TBID,"+token);
              }
              else {
                String msg = (String)data.getParam("msg");
                if (msg != null && !TextUtils.isEmpty(msg)) {
                  ToastUtils.showShortOnce(msg);
                }
              }

              BaiChuanProxyActivity.this.finish();
            }
            break;

        }
      }
    });
  }

  void dispatchResponse(String wvjbScheme) {
    String responseId = BridgeUtil.getFunctionFromReturnUrl(wvjbScheme);
    JsBridgeResponder responder = responseHandlers.get(responseId);
    String responseData = BridgeUtil.getDataFromReturnUrl(wvjbScheme);
    if (responder != null) {
      responder.respond(responseData);
      responseHandlers.remove(responseId);
    }
  }

  private void queueMessage(BridgeMessage message) {
    if (messageQueue != null) {
      messageQueue.add(message);
    } else {
      dispatchMessage(message);
    }
  }

  void dispatchMessage(BridgeMessage message) {
    String messageJSON = message.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
    messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
    String javascriptCommand =
        String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');",
            messageJSON);
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      webView.loadUrl(javascriptCommand);
    }
  }

  void fetchMessageQueue() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      String js = "javascript:WebViewJavascriptBridge._fetchQueue();";
      loadUrlWithCallback(js, new JsBridgeResponder() {

        @Override public void respond(String responseData) {
          List<BridgeMessage> messages = null;
          try {
            messages = BridgeMessage.parseList(responseData);
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
          if (messages == null || messages.size() == 0) {
            return;
          }

          for (int i = 0; i < messages.size(); i++) {
            BridgeMessage message = messages.get(i);

            String responseId = message.getResponseId();
            if (!TextUtils.isEmpty(responseId)) {
              responseHandlers.get(responseId).respond(message.getResponseData());
              responseHandlers.remove(responseId);
            } else {
              JsBridgeResponder responder;
              final String callbackId = message.getCallbackId();
              if (!TextUtils.isEmpty(callbackId)) {
                responder = new JsBridgeResponder() {
                  @Override public void respond(String responseData) {
                    BridgeMessage message = new BridgeMessage();
                    message.setResponseId(callbackId);
                    message.setResponseData(responseData);
                    queueMessage(message);
                  }
                };
              } else {
                responder = new JsBridgeResponder() {
                  @Override public void respond(String responseData) {
                  }
                };
              }

              JsBridgeHandler handler;
              if (TextUtils.isEmpty(message.getHandlerName())) {
                handler = defaultHandler;
              } else {
                handler = nativeHandlers.get(message.getHandlerName());
              }
              if (handler != null) {
                handler.handle(message.getData(), responder);
              }
            }
          }
        }
      });
    }
  }

  public void loadUrlWithCallback(String jsUrl, JsBridgeResponder responder) {
    webView.loadUrl(jsUrl);
    responseHandlers.put(BridgeUtil.parseFunctionName(jsUrl), responder);
  }

  public void registerHandler(JsBridgeHandler handler) {
    if (handler != null) {
      nativeHandlers.put("NEH5CallNative", handler);
    }
  }

  @Override public void onClick(View v) {
    CrashTrail.getInstance().onClickEventEnter(v, this);
    switch (v.getId()){
      case R.id.xlxl_actionbar_up:
      case R.id.xlxl_actionbar_close:
        this.finish();
        break;
    }
    CrashTrail.getInstance().onClickEventEnd(v, this);
  }

  @Instrumented
  private class BridgeChromeClient extends WebChromeClient {
    @Override public void onReceivedTitle(WebView view, String s) {
      if (titleView != null) {
        titleView.setText(s);
      }

      super.onReceivedTitle(view, s);
    }

    @Override public void onProgressChanged(WebView webView, int newProgress) {
      WebViewInstrumentation.setProgressChanged(webView, newProgress);
      super.onProgressChanged(webView, newProgress);
    }
  }

  @Instrumented
  private class BridgeWebViewClient extends WebViewClient {

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean res = false;
      try {
        url = URLDecoder.decode(url, "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (url.startsWith("ne://return/")) { // 如果是返回数据
        dispatchResponse(url);
        res = true;
      } else if (url.startsWith("ne://")) {
        fetchMessageQueue();
        res = true;
      } else {
        res = super.shouldOverrideUrlLoading(view, url);
      }

      return res;
    }

    @Override public void onPageFinished(WebView view, String url) {
      WebViewInstrumentation.webViewPageFinished(view,url);
      String filePath = "WebViewJavascriptBridge.js";

      if (filePath != null) {
        view.loadUrl("javascript:" + BridgeUtil.readAssetFile(view.getContext(), filePath));
      }
      if (messageQueue != null) {
        for (BridgeMessage m : messageQueue) {
          dispatchMessage(m);
        }
        messageQueue = null;
      }
      super.onPageFinished(view, url);
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      WebViewInstrumentation.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
      WebViewInstrumentation.onReceivedError(view, request, error);
    }

    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request,
        WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      WebViewInstrumentation.onReceivedHttpError(view, request, errorResponse);
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
        SslError error) {
      super.onReceivedSslError(view, handler, error);
      WebViewInstrumentation.onReceivedSslError(view, handler, error);
    }
  }

  @Override
  public void finish() {
    super.finish();
    ActivityInfo.finishActivity(getClass().getName());
  }

  @Override
  public void onPause() {
    ActivityInfo.pauseActivity(getClass().getName());
    super.onPause();
    ActivityInfo.endPauseActivity(getClass().getName());
  }

  @Override
  public void onRestart() {
    ActivityInfo.onReStartTrace(getClass().getName());
    super.onRestart();
  }

  @Override
  public void onResume(){
    ActivityInfo.resumeActivity(getClass().getName());
    super.onResume();
    ActivityInfo.endResumeTrace(getClass().getName());

  }

  @Override
  public void onStart(){
    ActivityInfo.onStartTrace(getClass().getName());
    super.onStart();
    ActivityInfo.endStartTrace(getClass().getName());
  }

  @Override
  public void onStop(){
    super.onStop();
    ActivityInfo.stopActivity();
  }

}
