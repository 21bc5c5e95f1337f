package com.meltezo.xinwenzhuan.platform;

import android.app.Activity;
import android.content.Intent;

import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.galriria.base.helper.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Shares to QQ and QQ zone for shares whose type is "appid". The title and link go as text to
 * QQ's share activity; QQ does not report back through it, so the listener hears only the error
 * of a device without QQ.
 */
public class SharePlatform {

    private static final SharePlatform INSTANCE = new SharePlatform();

    private SharePlatform() {
    }

    public static SharePlatform getInstance() {
        return INSTANCE;
    }

    public void shareToQq(Activity activity, ShareInfo shareInfo, IUiListener listener) {
        sendToQq(activity, shareInfo, listener);
    }

    /**
     * QQ zone shares go through the same QQ share activity, where the user picks the zone.
     */
    public void shareToQzone(Activity activity, ShareInfo shareInfo, IUiListener listener) {
        sendToQq(activity, shareInfo, listener);
    }

    private void sendToQq(Activity activity, ShareInfo shareInfo, IUiListener listener) {
        if (activity == null) {
            return;
        }
        if (!AppUtils.isQqInstalled()) {
            ToastUtils.showShort("未安装QQ");
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ShareHelper.buildShareContent(shareInfo));
        intent.setComponent(ShareHelper.qqJumpComponent());
        activity.startActivity(intent);
    }
}
