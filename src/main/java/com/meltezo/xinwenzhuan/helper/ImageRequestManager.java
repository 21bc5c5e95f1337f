/*
 * Subclasses Glide's RequestManager so the request builders it returns are ImageRequestBuilder
 * instances and the options it stores are ImageOptions. The generic as(Class) override creates
 * builders through asType; asBitmap, asGif, asDrawable and the load overloads call the superclass
 * and cast what it returns. Options given to setRequestOptions are converted to ImageOptions
 * before the superclass stores them.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager
{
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
    public RequestBuilder as(@NonNull Class resourceClass)
    {
        // Changing asType changes the object type that every cast in this class receives, whenever
        // the superclass builds through as.
        return asType(resourceClass);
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
    public ImageRequestBuilder<Drawable> load(@Nullable String model)
    {
        return loadString(model);
    }

    @NonNull
    @Override
    public ImageRequestManager applyDefaultRequestOptions(@NonNull RequestOptions options)
    {
        // The cast holds as long as the superclass returns this manager.
        return (ImageRequestManager)super.applyDefaultRequestOptions(options);
    }

    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode, @NonNull Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass)
    {
        // Raw constructor call: the Class argument fixes the transcode type, e.g.
        // asType(Bitmap.class) yields an ImageRequestBuilder<Bitmap>; glide and context are fields
        // inherited from RequestManager.
        return new ImageRequestBuilder(this.glide, this, resourceClass, this.context);
    }


    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap()
    {
        // The cast succeeds only if super.asBitmap creates its builder through the overridden as,
        // which returns an ImageRequestBuilder; asGif, asDrawable and the load methods below
        // depend on the same path.
        return (ImageRequestBuilder)super.asBitmap();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<GifDrawable> asGif()
    {
        return (ImageRequestBuilder)super.asGif();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable()
    {
        return (ImageRequestBuilder)super.asDrawable();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadBitmap(@Nullable Bitmap bitmap)
    {
        return (ImageRequestBuilder<Drawable>)super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadString(@Nullable String model)
    {
        return (ImageRequestBuilder<Drawable>)super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
    {
        return (ImageRequestBuilder<Drawable>)super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options)
    {
        // Options that are already ImageOptions are stored as given; anything else is copied onto
        // a fresh ImageOptions through apply, so both branches store an ImageOptions.
        if (options instanceof ImageOptions)
        {
            super.setRequestOptions(options);
        } else
            super.setRequestOptions(new ImageOptions().apply(options));
    }
}
