package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meltezo.xinwenzhuan.callback.CompletionCallback;
import com.galriria.base.ActionCallback;
import com.galriria.base.view.Overlay;

import java.lang.ref.WeakReference;

/**
 * Intents the app sends to system screens.
 */
public class IntentUtils {

    /**
     * Whether some activity on the device answers the intent, e.g. a vendor's power manager.
     */
    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Asks the user to put the app on the system's background whitelist. "去设置" opens the
     * auto-start settings (PermissionHelper.findAutoStartIntent) when the device has them; either
     * way the callback, if it is still alive, hears onComplete once the user confirms.
     */
    public static void showWhitelistGuide(final FragmentActivity activity, final WeakReference<CompletionCallback> callback) {
        if (activity == null) {
            return;
        }
        Overlay.withMessage("为保证奖励及时到账，请允许淘金号在后台运行")
                .setPositiveText("去设置")
                .setNegativeText("取消")
                .onPositive(new ActionCallback() {
                    @Override
                    public void call() {
                        Intent intent = PermissionHelper.findAutoStartIntent();
                        if (intent != null && canResolve(activity, intent)) {
                            activity.startActivity(intent);
                        }
                        CompletionCallback completion = callback.get();
                        if (completion != null) {
                            completion.onComplete();
                        }
                    }
                })
                .show(activity);
    }
}
