/*
 * Shows a web mall page in an ECWebView, opening it through a signed redirect URL built from the
 * current user id and a timestamp in seconds. initView attaches a JSApi to the view and registers
 * a callback on it. That callback's handlers reload the signed URL, go back, call the view's b(),
 * or open a BrowserTask page. loadUrl runs at the end of setup and again each time the callback
 * reports state 1, and onBackPressed walks the web history before closing the fragment.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.fifthera.ecmall.ECBaseWebView;
import com.fifthera.ecmall.ECWebView;
import com.fifthera.ecmall.JSApi;
import com.fifthera.ecmall.d;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class BrowserWelfareMall extends BaseFragment {
    private ECWebView webView;

    public static BrowserWelfareMall newInstance() {
        return new BrowserWelfareMall();
    }

    @Override
    public int getLayoutId() {
        return R.layout.welfare_mall_fragment;
    }

    @Override
    public void initView() {
        webView = findView(R.id.welfare_mall_webview);
        JSApi jsApi = new JSApi(getContext());
        ((ECBaseWebView) webView).a(jsApi);
        jsApi.a(new d() {
            @Override
            public void a(int state) {
                // Only state 1 triggers a reload and every other value is ignored; because loadUrl
                // rebuilds the URL, each reload carries a fresh timestamp and sign.
                if (state == 1) {
                    // The reload and the back handling below are posted to the UI thread, so the
                    // web view and the fragment are changed on the main thread whichever thread
                    // invokes the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl();
                        }
                    });
                }
            }

            @Override
            public void a() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void b() {
                webView.b();
            }

            @Override
            public void c() {
                open(BrowserTask.create(0));
            }
        });

        loadUrl();
    }

    private void loadUrl() {
        String uid = App.userId();
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        String type = "page.taolijin";
        // Whole seconds, truncated: 1234567 ms gives 1234.
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = buildSign(clientId, clientSecret, timestamp, uid);

        StringBuilder builder = new StringBuilder();

        // Any environment code other than "p" selects the test host.
        if (!ServerUrls.getEnvCode().equals("p")) {
            builder.append("https://ec-api-test.thefifthera.com");
        } else {
            builder.append("https://ec-api.thefifthera.com");
        }
        // The query sends client_id, sign, timestamp, uid and type; every one of these except sign
        // is also an input to the hash in buildSign.
        builder.append("/h5/v1/auth/redirect?")
                .append("client_id")
                .append("=")
                .append(clientId)
                .append("&")
                .append("sign")
                .append("=")
                .append(sign)
                .append("&")
                .append("timestamp")
                .append("=")
                .append(timestamp)
                .append("&")
                .append("uid")
                .append("=")
                .append(uid)
                .append("&")
                .append("type")
                .append("=")
                .append(type);
        String url = builder.toString();
        webView.loadUrl(url);
    }

    // secret + parameters + secret, hashed and hex-encoded in upper case
    private String buildSign(String clientId, String clientSecret,
                             long timestamp, String uid) {
        // Keys and values are joined with no separators, in alphabetical key order, with the
        // secret on both ends. The type literal repeats the one in loadUrl and must stay equal to
        // it for the sign to match the query. MD5 gives 16 bytes, so the result is always 32
        // uppercase hex characters.
        StringBuilder builder = new StringBuilder();
        builder.append(clientSecret)
                .append("client_id").append(clientId)
                .append("timestamp").append(timestamp)
                .append("type").append("page.taolijin")
                .append("uid").append(uid)
                .append(clientSecret);
        return new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(
                builder.toString()))).toUpperCase();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back press is consumed here whether it steps back in the web
        // history or closes the fragment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
        return true;
    }

    @Override
    public void refresh() {

    }
}
