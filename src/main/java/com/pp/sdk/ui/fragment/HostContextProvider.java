package com.pp.sdk.ui.fragment;

import android.content.Context;

import com.pp.sdk.ui.view.PageCallback;

/**
 * What a page gives its views: the hosting context and the page's callback.
 */
public interface HostContextProvider {
    Context getHostContext();

    PageCallback getCallback();
}
