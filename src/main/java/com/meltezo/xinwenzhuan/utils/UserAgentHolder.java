package com.meltezo.xinwenzhuan.utils;

import a.a.f_2;
import a.a.a.b.a_2;
import a.a.d.d;

import android.webkit.WebView;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.galriria.base.StringUtil;

public class UserAgentHolder {

    private static String userAgent;

    public static String getUserAgent() {
        if (StringUtil.isEmpty(userAgent)) {
            // Cached after the first read. Only main-thread callers build the WebView inline;
            // other threads return the current cached value, which may still be empty.
            if (AppUtils.isMainThread()) {
                userAgent = new WebView(App.instance()).getSettings().getUserAgentString();
            } else {
                f_2.a(Integer.valueOf(1)).a(a_2.a()).c(new d<Integer>() {
                    @Override
                    public void a(Integer integer) throws Exception {
                        userAgent = new WebView(App.instance()).getSettings().getUserAgentString();
                    }
                });
            }
        }

        return userAgent;
    }
}
