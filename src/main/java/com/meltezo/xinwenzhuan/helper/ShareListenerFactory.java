/*
 * Builds a listener for share callbacks that does nothing on success and shows a short toast on
 * error or on cancel; each call returns a new anonymous instance.
 */
package com.meltezo.xinwenzhuan.helper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.galriria.base.helper.ToastUtils;

public class ShareListenerFactory {

    public static IUiListener createShareListener() {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("分享失败");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("分享取消");
            }
        };
    }
}
