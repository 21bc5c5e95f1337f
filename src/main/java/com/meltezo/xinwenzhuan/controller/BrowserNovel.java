/*
 * Browser that opens a third-party novel portal with the user's id as token. initView replaces the
 * base setup: it turns off the swipe-back gesture and loads the page without binding an action
 * bar. On detach it clears the fragment's child manager through reflection.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.xubai.taojinhao.R;

import java.lang.reflect.Field;

public class BrowserNovel extends BrowserNative{
    public static BrowserNovel create() {
        BrowserNovel fragment = new BrowserNovel();
        // The timestamp is taken at creation, not when the page loads.
        fragment.url = "https://txw.tpdsw.com/asg/portal/h5/login/third.do?token="+ App.userId()+"&timestamp="+System.currentTimeMillis()+"&key=NOVEL_PARTNER_KEY";
        fragment.initArguments();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_novel;
    }

    @Override
    public void initView() {
        getSwipeBackLayout().setEnableGesture(false);
        webView = (NewsWebView) findView(R.id.browser_native_web);
        progressBar = (ProgressBar) findView(R.id.browser_native_progress);
        setupWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null; any failure, such
            // as the field not existing, is silently ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
        }

    }
}
