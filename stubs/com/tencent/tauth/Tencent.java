// Stand-in for QQ Connect's com.tencent.tauth.Tencent (not served): answers as on a device without QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {

    /** Request codes QQ Connect starts its login (11101..11105) and share (10100..10104) activities with. */
    private static boolean isQqRequest(int requestCode) {
        return (requestCode >= 10100 && requestCode <= 10104) || (requestCode >= 11101 && requestCode <= 11105);
    }

    /**
     * Hands the result of a QQ activity to the listener: a cancelled result is a cancel; any other
     * result cannot have come from QQ, which is not installed, so it is an error. Returns whether
     * the request code was a QQ one.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (!isQqRequest(requestCode)) return false;
        if (listener != null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel();
            } else {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
        }
        return true;
    }
}
