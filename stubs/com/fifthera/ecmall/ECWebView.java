// Stand-in for the Fifthera e-mall SDK's com.fifthera.ecmall.ECWebView (not served): the mall's web view.
package com.fifthera.ecmall;

import android.content.Context;
import android.util.AttributeSet;

public class ECWebView extends ECBaseWebView {

    public ECWebView(Context context) {
        super(context);
    }

    public ECWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reloads the page, on the view's thread (the bridge calls it from its own). */
    public void b() {
        post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }
}
