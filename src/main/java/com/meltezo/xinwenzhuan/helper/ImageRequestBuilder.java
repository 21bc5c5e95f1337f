/*
 * Wraps Glide's RequestBuilder so that chained calls keep returning ImageRequestBuilder instead of
 * the base type. Each overridden Glide method forwards to a named method of the same purpose, and
 * that method calls the superclass version and casts the result back to this subclass. Code
 * outside this package gets these builders from ImageRequestManager.asType, which passes the Glide
 * instance, the manager and the context down to the superclass.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.BaseRequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Bitmap bitmap)
    {
        // Forwards to loadBitmap, whose super.load call reaches Glide's implementation; calling
        // load here instead of super.load inside loadBitmap would recurse into this override
        // without end.
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder listener(@Nullable RequestListener requestListener)
    {
        return setRequestListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options)
    {
        return applyOptions(options);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder transition(@NonNull TransitionOptions transition)
    {
        return applyTransition(transition);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId)
    {
        return loadResource(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Object model)
    {
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> load(@Nullable String model)
    {
        return loadString(model);
    }

    @CheckResult
    @Override
    public ImageRequestBuilder<TranscodeType> clone()
    {
        // Delegates to copy, so clone and copy return the same kind of object.
        return copy();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder addListener(@Nullable RequestListener requestListener)
    {
        return addRequestListener(requestListener);
    }

    ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
    {
        // Package-private, so code in other packages cannot construct builders directly,
        // subclasses included.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId)
    {
        // The cast requires the superclass call to return an ImageRequestBuilder; any other
        // builder type throws ClassCastException here, and the same rule holds for every cast in
        // this class.
        return (ImageRequestBuilder<TranscodeType>)super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId)
    {
        return (ImageRequestBuilder<TranscodeType>)super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> options)
    {
        return (ImageRequestBuilder<TranscodeType>)super.apply(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyTransition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transition)
    {
        // The bound accepts transitions for TranscodeType or a supertype, e.g. a Drawable
        // transition on a builder of a Drawable subclass; the raw transition override above passes
        // its argument on without that compile-time check.
        return (ImageRequestBuilder<TranscodeType>)super.transition(transition);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> setRequestListener(@Nullable RequestListener<TranscodeType> requestListener)
    {
        return (ImageRequestBuilder<TranscodeType>)super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> addRequestListener(@Nullable RequestListener<TranscodeType> requestListener)
    {
        // Reaches Glide's addListener, which adds to any listeners already set, whereas
        // setRequestListener goes to listener, which replaces them.
        return (ImageRequestBuilder<TranscodeType>)super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model)
    {
        return (ImageRequestBuilder<TranscodeType>)super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadBitmap(@Nullable Bitmap bitmap)
    {
        return (ImageRequestBuilder<TranscodeType>)super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String model)
    {
        return (ImageRequestBuilder<TranscodeType>)super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
    {
        return (ImageRequestBuilder<TranscodeType>)super.load(resourceId);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy()
    {
        // super.clone yields a new builder object, so one configured builder can be copied and
        // each copy changed or started on its own.
        return (ImageRequestBuilder<TranscodeType>)super.clone();
    }
}
