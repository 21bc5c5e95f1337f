/*
 * Cancels a CountDownTimer, doing nothing when the timer is null.
 */
package com.meltezo.xinwenzhuan.helper;

import android.os.CountDownTimer;

public class CountDownHelper {

    public static void cancelTimer(CountDownTimer timer){
        if(timer != null){
            timer.cancel();
        }
    }
}
