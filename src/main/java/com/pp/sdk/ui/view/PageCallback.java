package com.pp.sdk.ui.view;

import android.os.Bundle;
import android.view.View;

import com.pp.sdk.bean.PPBaseBean;

/**
 * What a page's views call back: clicks with their Bundle, the names for statistics and the text
 * of an error view.
 */
public interface PageCallback {
    void dispatchClick(View view, Bundle bundle);

    boolean dispatchLongClick(View view, Bundle bundle);

    String getBeanPageName(PPBaseBean bean);

    CharSequence getModuleName();

    void showErrorText(View view, int errorCode);
}
