/*
 * Holds a single process-wide keyguard lock that is created lazily from the system KeyguardManager
 * on the first disable call and reused afterwards, so a later reenable acts on the same lock that
 * disabled the keyguard.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static void disableKeyguard(Context context) {
        try {
            // The lock is created once; later calls only disable again through the stored lock.
            if (keyguardLock == null) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock =
                        keyguardManager.newKeyguardLock("IN");
            }
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reenableKeyguard() {
        // Before any disable call there is no lock, so this does nothing.
        if (keyguardLock != null) {
            try {
                keyguardLock.reenableKeyguard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
