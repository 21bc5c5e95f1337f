package com.meltezo.xinwenzhuan.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.e.a.g;
import com.bumptech.glide.e.e;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.i;
import com.bumptech.glide.load.m;
import com.meltezo.xinwenzhuan.image.BitmapLoadObservable;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.xubai.taojinhao.R;

/**
 * The fragment loaders return silently when the fragment is null, detached or has no activity, so
 * callers need no checks of their own.
 */
public class ImageLoader {

    public static k<Drawable> requestForFragment(Fragment fragment, String url) {
        return applyDefaultBackground(GlideLoader.with(fragment).b(url));
    }

    public static void loadFragmentImage(Fragment fragment, String url, ImageView imageView, boolean dontAnimate) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        k<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            if (!dontAnimate) {
                request.a(new e().h()).a(imageView);
            } else {
                request.a(imageView);
            }
        }
    }

    public static void loadBlurredFragmentImage(Fragment fragment, String url, ImageView imageView, boolean dontAnimate) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        // The default_bg option set is applied first, then the default_avatar set, then
        // CircleTransform(20). requestAvatarBitmap uses 360 instead.
        k<Drawable> request = requestAvatarForFragment(fragment, url).a(new e().a(new CircleTransform(20)));
        if (request != null) {
            if (!dontAnimate) {
                request.a(new e().h()).a(imageView);
            } else {
                request.a(imageView);
            }
        }
    }

    public static void loadFragmentImageWithPlaceholder(Fragment fragment, String url, ImageView imageView, boolean dontAnimate, int placeholder, int error) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        k<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            e options = new e();
            if (!dontAnimate) {
                options = options.h();
            }
            // placeholder and error are applied after the default_bg options that
            // requestForFragment already added.
            request.a(options.a(placeholder).c(error)).a(imageView);
        }
    }

    public static void loadFragmentImageWithTransform(Fragment fragment, String url, ImageView imageView, m... transformations) {
        // This forwards with dontAnimate fixed at false.
        loadFragmentImageWithTransforms(fragment, url, imageView, false, transformations);
    }

    public static void loadFragmentImageWithTransforms(Fragment fragment, String url, ImageView imageView, boolean dontAnimate, m<Bitmap>... transformations) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        k<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            e options = new e();
            if (!dontAnimate) {
                options = options.h();
            }
            request.a(options.e().a(transformations)).a(imageView);
        }
    }

    public static k<Drawable> requestForActivity(Activity activity, String url) {
        // Activity.isDestroyed exists only from API 17, so API 16 and below fall back to
        // isFinishing. The method returns null when the activity is null or gone, and callers must
        // check for that.
        if (activity != null && (Build.VERSION.SDK_INT > 16 && !activity.isDestroyed() || (Build.VERSION.SDK_INT <= 16 && !activity.isFinishing()))) {
            return applyDefaultBackground(GlideLoader.with(activity).b(url));
        }
        return null;
    }

    public static void loadActivityImage(Activity activity, String url, ImageView imageView) {
        loadActivityImageWithOptions(activity, url, imageView, false);
    }

    public static void loadActivityImageWithOptions(Activity activity, String url, ImageView imageView, boolean dontAnimate) {
        k<Drawable> request = requestForActivity(activity, url);
        if (request != null) {
            if (!dontAnimate) {
                request.a(new e().h()).a(imageView);
            } else {
                request.a(imageView);
            }
        }
    }

    public static k<Drawable> requestAvatarForFragment(Fragment fragment, String url) {
        return applyDefaultAvatar(requestForFragment(fragment, url));
    }

    //////////////// Bitmap request

    public static BitmapLoadObservable<Bitmap> requestBitmap(Context context, String url) {
        // Unlike the fragment and activity paths, this applies no default_bg options and does no
        // null check on context.
        return new BitmapLoadObservable<>(GlideLoader.with(context).j().b(url));
    }

    public static BitmapLoadObservable<Bitmap> requestAvatarBitmap(Context context, String url) {
        return new BitmapLoadObservable<>(GlideLoader.with(context).j()
            .b(url)
            .a(R.mipmap.default_avatar)
            .b(R.mipmap.default_avatar)
            .b(new e().a(new CircleTransform(360))));
    }

    public static void loadBitmap(Context context, String url, g<Bitmap> target) {
        GlideLoader.with(context).j().b(url).a(target);
    }

    public static void loadBitmapForFragment(Fragment fragment, String url, g<Bitmap> target) {
        // This checks only for null and a missing activity, not isDetached. loadBitmapIfAttached
        // adds that check.
        if (fragment != null && fragment.getActivity() != null) {
            GlideLoader.with(fragment).j().b(url).a(target);
        }
    }

    //////////////// utils

    private static k<Drawable> applyDefaultBackground(k<Drawable> requestBuilder) {
        return requestBuilder.a(new e()
            .a(R.mipmap.default_bg)
            .c(R.mipmap.default_bg)
            .b(i.a));
    }

    private static k<Drawable> applyDefaultAvatar(k<Drawable> requestBuilder) {
        return requestBuilder.a(new e()
            .a(R.mipmap.default_avatar)
            .c(R.mipmap.default_avatar));
    }

    // load bitmap if fragment attached
    public static void loadBitmapIfAttached(Fragment fragment, String url, g<Bitmap> target) {
        // fragment must not be null, because isDetached is called before loadBitmapForFragment
        // gets to its null check.
        if (!fragment.isDetached() && fragment.getActivity() != null) {
            loadBitmapForFragment(fragment, url, target);
        }
    }

    // load bitmap if context is not null
    public static void loadBitmapIfContext(Context context, String url, g<Bitmap> target) {
        if (context != null) {
            loadBitmap(context, url, target);
        }
    }

    // capture current view
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        // Returns null for a null view or one with zero width or height, since Bitmap.createBitmap
        // rejects sizes of zero.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // ARGB_4444 stores 2 bytes per pixel, so a 1080x1920 view takes 1080*1920*2 =
            // 4,147,200 bytes, about 4 MB.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // This sets the view's bounds to start at 0,0 at its current size, so drawing lands at
            // the canvas origin.
            view.layout(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
        }
        return bitmap;
    }
}
