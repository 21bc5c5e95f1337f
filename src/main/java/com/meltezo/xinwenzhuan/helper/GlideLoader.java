package com.meltezo.xinwenzhuan.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.e_2;

/**
 * Each cast throws ClassCastException if the returned manager is not an ImageRequestManager.
 */
public final class GlideLoader {

    @NonNull
    public static ImageRequestManager with(@NonNull Context context) {
        return (ImageRequestManager)e_2.b(context);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Activity activity) {
        return (ImageRequestManager)e_2.a(activity);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Fragment fragment) {
        return (ImageRequestManager)e_2.a(fragment);
    }
}
