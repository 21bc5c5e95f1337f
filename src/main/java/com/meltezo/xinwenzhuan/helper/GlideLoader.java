/*
 * Static entry points that return Glide's request manager for a Context, Activity or support
 * Fragment, typed as ImageRequestManager. Each cast succeeds only when Glide's returned object
 * really is an ImageRequestManager at runtime; otherwise it throws ClassCastException.
 */
package com.meltezo.xinwenzhuan.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideLoader {

    @NonNull
    public static ImageRequestManager with(@NonNull Context context) {
        return (ImageRequestManager)Glide.with(context);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Activity activity) {
        return (ImageRequestManager)Glide.with(activity);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Fragment fragment) {
        return (ImageRequestManager)Glide.with(fragment);
    }
}
