package com.meltezo.xinwenzhuan.helper;

import android.content.Intent;
import android.net.Uri;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.ToastUtils;

/**
 * Opens addresses outside the app.
 */
public class UriHelper {

    /**
     * Hands the address to the device's browser; a device without one gets a toast.
     */
    public static void openInBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(App.instance().getPackageManager()) != null) {
            App.instance().startActivity(intent);
        } else {
            ToastUtils.showShort("未找到浏览器");
        }
    }
}
