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
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Bitmap bitmap)
    {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable RequestListener requestListener)
    {
        return errorRequest(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder apply(@NonNull RequestOptions options)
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
    public RequestBuilder load(@Nullable String model)
    {
        return loadString(model);
    }

    @CheckResult
    @Override
    public RequestBuilder b()
    {
        return copy();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder b(@Nullable RequestListener requestListener)
    {
        return thumbnailRequest(requestListener);
    }

    @CheckResult
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }

    ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId)
    {
        if (a() instanceof ImageOptions)
        {
            b = ((ImageOptions)a()).placeholder(resourceId);
        } else
            b = new ImageOptions().apply(b).placeholder(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId)
    {
        if (a() instanceof ImageOptions)
        {
            b = ((ImageOptions)a()).fallback(resourceId);
        } else
            b = new ImageOptions().apply(b).fallback(resourceId);

        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull RequestOptions options)
    {
        return (ImageRequestBuilder<TranscodeType>)super.apply(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyTransition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transition)
    {
        return (ImageRequestBuilder<TranscodeType>)super.transition(transition);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> errorRequest(@Nullable RequestListener<TranscodeType> requestListener)
    {
        return (ImageRequestBuilder<TranscodeType>)super.a(requestListener);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> thumbnailRequest(@Nullable RequestListener<TranscodeType> requestListener)
    {
        return (ImageRequestBuilder<TranscodeType>)super.b(requestListener);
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
        return (ImageRequestBuilder<TranscodeType>)super.b();
    }
}
