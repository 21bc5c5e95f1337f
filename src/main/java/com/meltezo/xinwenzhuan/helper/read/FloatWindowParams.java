/*
 * Keeps one shared set of WindowManager layout parameters for a floating panel, built lazily by
 * getInstance. The defaults are a translucent, non-focusable window sized to its content, placed
 * at the right screen edge and 160 dp above the bottom. Callers that change the returned object
 * move every window using it. reset drops both the instance and its params, so the next
 * getInstance call builds fresh defaults.
 */
package com.meltezo.xinwenzhuan.helper.read;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.galriria.base.helper.ViewUtils;

public class FloatWindowParams {

    private static FloatWindowParams instance;
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    public static FloatWindowParams getInstance() {
        if (instance == null) {
            synchronized (FloatWindowParams.class) {
                if (instance == null) {
                    instance = new FloatWindowParams();
                }
            }
        }
        return instance;
    }

    public void reset() {
        instance = null;
        params = null;
    }

    private FloatWindowParams() {
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // NOT_TOUCH_MODAL with NOT_FOCUSABLE lets touches outside the window, and key input, go to
        // the activity underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int x = ViewUtils.getScreenWidth();
        params.x = x;
        int y = ViewUtils.getScreenHeight();
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner; e.g. a
        // 1920-pixel-high screen at density 3 gives y = 1920 - 480 = 1440.
        params.y = y - ViewUtils.dpToPx(160);
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public int getY() {
        return params.y;
    }
}
