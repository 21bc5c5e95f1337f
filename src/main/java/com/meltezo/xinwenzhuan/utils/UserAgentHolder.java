/*
 * Caches the default user-agent string of an Android WebView in a static field. A WebView must be
 * created on the main thread, so a call from any other thread posts the creation there and returns
 * the current value at once. That value may still be empty on the first call; later calls see the
 * filled field, and volatile makes the write visible across threads.
 */
package com.meltezo.xinwenzhuan.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.webkit.WebView;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.galriria.base.StringUtil;

public class UserAgentHolder {

    private static volatile String userAgent;

    public static String getUserAgent() {
        if (StringUtil.isEmpty(userAgent)) {
            if (AppUtils.isMainThread()) {
                userAgent = new WebView(App.instance()).getSettings().getUserAgentString();
            } else {
                Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        userAgent = new WebView(App.instance()).getSettings().getUserAgentString();
                    }
                });
            }
        }

        return userAgent;
    }
}
