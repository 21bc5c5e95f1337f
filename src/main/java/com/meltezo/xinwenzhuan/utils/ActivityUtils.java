package com.meltezo.xinwenzhuan.utils;

import android.app.Activity;
import android.os.Build;

import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;

/**
 * State checks made before a page or overlay is touched from a callback that may arrive late.
 */
public class ActivityUtils {

    /**
     * True when the fragment is null, not added, or its activity is gone or finishing.
     */
    public static boolean isInvalid(BaseFragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return true;
        }
        Activity activity = fragment.getActivity();
        return activity == null || activity.isFinishing();
    }

    /**
     * True when the overlay is null or no longer added.
     */
    public static boolean isInvalid(Overlay overlay) {
        return overlay == null || !overlay.isAdded();
    }

    public static boolean isAlive(BaseFragment fragment) {
        return !isInvalid(fragment);
    }

    /**
     * True when the fragment or its activity is gone, or the activity is finishing.
     */
    public static boolean isFinished(BaseFragment fragment) {
        return fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }

    /**
     * True when the fragment's view or activity has been destroyed.
     */
    public static boolean isDestroyed(BaseFragment fragment) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed();
    }

    /**
     * True while the fragment is added, not hidden and its view is shown.
     */
    public static boolean isVisible(BaseFragment fragment) {
        return fragment != null && fragment.isVisible();
    }
}
