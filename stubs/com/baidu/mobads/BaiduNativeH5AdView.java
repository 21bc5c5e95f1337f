// Stand-in for Baidu's com.baidu.mobads.BaiduNativeH5AdView (a view holding an H5 template ad; blank here).
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaiduNativeH5AdView extends RelativeLayout {
    public BaiduNativeH5AdView(Context context) {
        super(context);
    }
}
