/*
 * Lets page JavaScript check whether an app package is installed and launch it, in both cases
 * passing the package name straight to PackageHelper.
 */
package com.meltezo.xinwenzhuan.helper.jsbridge;

import android.webkit.JavascriptInterface;

import com.meltezo.xinwenzhuan.helper.PackageHelper;

public class YiqiniuBridge extends JsBridgeBase {

    /**
     * 判断包是否安装
     */
    @JavascriptInterface
    public boolean isPackageInstalled(String pname) {
        return PackageHelper.isPackageInstalled(pname);
    }

    /**
     * 启动包
     */
    @JavascriptInterface
    public void startPackage(String pname) {
        PackageHelper.launchPackage(pname);
    }
}
