/*
 * Web page fragment that passes the user's identity to a page and lets that page's script open
 * mini programs or other web pages. create stores the URL, mid and key. initView appends a query
 * string built by initRefresh and registers the CJSInterface bridge, and onShown loads the
 * resulting URL. The page then calls getData with a JSON command whose action picks the branch
 * taken.
 */
package com.meltezo.xinwenzhuan.controller;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserMiniProgram extends BrowserTXW {
    private String mid;
    private String key;

    public static BrowserMiniProgram create(String url,String mid,String key){
        BrowserMiniProgram browser=new BrowserMiniProgram();
        browser.url=url;
        browser.mid=mid;
        browser.key=key;
        browser.initArguments();
        return browser;
    }

    @Override
    public void initView() {
        // The query is added on each initView call, so a second call would append it a second
        // time.
        url=url+initRefresh();
        super.initView();
        // Page scripts reach getData through window.CJSInterface.
        webView.addJavascriptInterface(new CJSInterface(), "CJSInterface");
    }

    @Override
    public void onShown() {
        super.onShown();
        // Loads the URL on every show, not only the first.
        webView.loadUrl(url);
    }



    private class CJSInterface {
        @JavascriptInterface
        public void getData(String data) {
            try{
                // Text that is not a JSON object throws JSONException, which is logged and
                // ignored, as is a missing key in any branch.
                JSONObject json = new JSONObject(data);
                if(json != null) {
                    String action = json.getString("action");
                    if(StringUtil.isEqual(action, "open_mini_program")) {
                        String appId = json.getString("appId");
                        String mid = json.getString("miniid");
                        String path = json.getString("path");
                        // appId, miniid and path must all be present, or the exception fires
                        // before anything launches.
                        MiniProgramLauncher.getInstance().launch(appId,mid,path,0);
                    } else if(StringUtil.isEqual(action, "open_innerweb")) {
                        final String target = json.getString("url");
                        // Only targets accepted by UrlRouter.isHttpUrl are opened; anything else
                        // is dropped without notice. The bridge calls on its own thread, and the
                        // web view takes calls on the main thread only.
                        if (UrlRouter.isHttpUrl(target)) {
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(target);
                                }
                            });
                        }
                    } else if(StringUtil.isEqual(action, "open_outerweb")) {
                        // This URL is opened outside the app instead of in this web view.
                        String target = json.getString("url");
                        if (UrlRouter.isHttpUrl(target)) {
                            UrlRouter.openInBrowser(Uri.parse(target));
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds "?mid=…&key=…&userId=…&os=android&imei=…" from the fields; values are appended
     * without encoding, and a null mid becomes the text "null".
     */
    private String initRefresh() {
        StringBuffer query = new StringBuffer();
        query.append("?");
        query.append("mid=" + mid);
        query.append("&key=" + key);
        query.append("&userId=" + App.userId());
        query.append("&os=android");
        query.append("&imei=" + ChannelConstants.imei);
        return query.toString();
    }

}
