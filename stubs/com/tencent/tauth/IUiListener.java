// Stand-in for QQ Connect's com.tencent.tauth.IUiListener (not served): the result callbacks of a QQ share or login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
