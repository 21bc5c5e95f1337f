/*
 * Loads URLs through GlideLoader request builders into image views, bitmap targets or
 * BitmapLoadObservable wrappers, tied to a Fragment, Activity or Context. Drawable requests go
 * through requestForFragment or requestForActivity, which add the default background placeholder,
 * the error image and full disk caching; avatar variants stack the default avatar images on top.
 * The fragment loaders skip work when the fragment is null, detached or has no activity.
 * requestForActivity returns null for a destroyed or finishing activity, so its callers check for
 * null. captureView separately renders a laid-out view into a new bitmap.
 */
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

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.meltezo.xinwenzhuan.image.BitmapLoadObservable;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.xubai.taojinhao.R;

public class ImageLoader {

    /**
     * Makes no lifecycle check itself, so the fragment must be attached; the load methods below
     * check that first.
     */
    public static RequestBuilder<Drawable> requestForFragment(Fragment fragment, String url) {
        return applyDefaultBackground(GlideLoader.with(fragment).load(url));
    }

    public static void loadFragmentImage(Fragment fragment, String url, ImageView imageView, boolean dontAnimate) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        RequestBuilder<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            if (dontAnimate) {
                // dontAnimate is applied on top of the default options, so the placeholder and
                // error images stay while the transition animation is turned off.
                request.apply(new RequestOptions().dontAnimate()).into(imageView);
            } else {
                request.into(imageView);
            }
        }
    }

    public static void loadBlurredFragmentImage(Fragment fragment, String url, ImageView imageView, boolean dontAnimate) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        // Starts from the avatar request, so the avatar placeholder and error image replace the
        // background ones, then adds CircleTransform with 20 as its argument.
        RequestBuilder<Drawable> request = requestAvatarForFragment(fragment, url).apply(new RequestOptions().transform(new CircleTransform(20)));
        if (request != null) {
            if (dontAnimate) {
                request.apply(new RequestOptions().dontAnimate()).into(imageView);
            } else {
                request.into(imageView);
            }
        }
    }

    public static void loadFragmentImageWithPlaceholder(Fragment fragment, String url, ImageView imageView, boolean dontAnimate, int placeholder, int error) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        RequestBuilder<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            RequestOptions options = new RequestOptions();
            if (dontAnimate) {
                options = options.dontAnimate();
            }
            // placeholder and error are resource ids set after the defaults, so they replace the
            // default background images for this load only.
            request.apply(options.placeholder(placeholder).error(error)).into(imageView);
        }
    }

    public static void loadFragmentImageWithTransform(Fragment fragment, String url, ImageView imageView, Transformation... transformations) {
        loadFragmentImageWithTransforms(fragment, url, imageView, false, transformations);
    }

    public static void loadFragmentImageWithTransforms(Fragment fragment, String url, ImageView imageView, boolean dontAnimate, Transformation<Bitmap>... transformations) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        RequestBuilder<Drawable> request = requestForFragment(fragment, url);
        if (request != null) {
            RequestOptions options = new RequestOptions();
            if (dontAnimate) {
                options = options.dontAnimate();
            }
            @SuppressWarnings("unchecked")
            Transformation<Bitmap>[] all = new Transformation[transformations.length + 1];
            all[0] = new CenterCrop();
            System.arraycopy(transformations, 0, all, 1, transformations.length);
            request.apply(options.centerCrop().transforms(all)).into(imageView);
        }
    }

    public static RequestBuilder<Drawable> requestForActivity(Activity activity, String url) {
        // isDestroyed exists only above API 16, so older devices fall back to isFinishing; a null,
        // destroyed or finishing activity yields null and no load starts.
        if (activity != null && (Build.VERSION.SDK_INT > 16 && !activity.isDestroyed() || (Build.VERSION.SDK_INT <= 16 && !activity.isFinishing()))) {
            return applyDefaultBackground(GlideLoader.with(activity).load(url));
        }
        return null;
    }

    public static void loadActivityImage(Activity activity, String url, ImageView imageView) {
        loadActivityImageWithOptions(activity, url, imageView, false);
    }

    public static void loadActivityImageWithOptions(Activity activity, String url, ImageView imageView, boolean dontAnimate) {
        // A null request means the activity check failed, and the load is skipped without notice.
        RequestBuilder<Drawable> request = requestForActivity(activity, url);
        if (request != null) {
            if (dontAnimate) {
                request.apply(new RequestOptions().dontAnimate()).into(imageView);
            } else {
                request.into(imageView);
            }
        }
    }

    public static RequestBuilder<Drawable> requestAvatarForFragment(Fragment fragment, String url) {
        return applyDefaultAvatar(requestForFragment(fragment, url));
    }

    //////////////// Bitmap request

    public static BitmapLoadObservable<Bitmap> requestBitmap(Context context, String url) {
        // The bitmap request gets none of the default placeholder, error image or disk cache
        // options that the drawable loaders add.
        return new BitmapLoadObservable<>(GlideLoader.with(context).asBitmap().load(url));
    }

    public static BitmapLoadObservable<Bitmap> requestAvatarBitmap(Context context, String url) {
        // Uses the default avatar as both the placeholder and the error image, then applies
        // CircleTransform with 360 as its argument.
        return new BitmapLoadObservable<>(GlideLoader.with(context).asBitmap()
            .load(url)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .apply(new RequestOptions().transform(new CircleTransform(360))));
    }

    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        GlideLoader.with(context).asBitmap().load(url).into(target);
    }

    public static void loadBitmapForFragment(Fragment fragment, String url, SimpleTarget<Bitmap> target) {
        // Unlike the drawable loaders, this does not check isDetached; loadBitmapIfAttached adds
        // that check.
        if (fragment != null && fragment.getActivity() != null) {
            GlideLoader.with(fragment).asBitmap().load(url).into(target);
        }
    }

    //////////////// utils

    private static RequestBuilder<Drawable> applyDefaultBackground(RequestBuilder<Drawable> requestBuilder) {
        // DiskCacheStrategy.ALL keeps both the source data and the decoded resource in Glide's
        // disk cache.
        return requestBuilder.apply(new RequestOptions()
            .placeholder(R.mipmap.default_bg)
            .error(R.mipmap.default_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL));
    }

    private static RequestBuilder<Drawable> applyDefaultAvatar(RequestBuilder<Drawable> requestBuilder) {
        return requestBuilder.apply(new RequestOptions()
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar));
    }

    // load bitmap if fragment attached
    public static void loadBitmapIfAttached(Fragment fragment, String url, SimpleTarget<Bitmap> target) {
        // The fragment must be non-null, since isDetached is called before any null check;
        // loadBitmapForFragment then repeats the activity check.
        if (!fragment.isDetached() && fragment.getActivity() != null) {
            loadBitmapForFragment(fragment, url, target);
        }
    }

    // load bitmap if context is not null
    public static void loadBitmapIfContext(Context context, String url, SimpleTarget<Bitmap> target) {
        if (context != null) {
            loadBitmap(context, url, target);
        }
    }

    // capture current view
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        // A null view, or one with zero width or height, returns null instead of an empty bitmap.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // ARGB_4444 uses two bytes per pixel, so a 1080 by 1920 view takes about 4.1 MB at
            // reduced colour depth.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // This keeps the view's bounds where they are; View.draw paints in the view's own
            // coordinates, so drawing lands at the canvas origin.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }
        return bitmap;
    }
}
