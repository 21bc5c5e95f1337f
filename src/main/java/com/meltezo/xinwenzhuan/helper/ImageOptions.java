/*
 * Subclasses Glide's RequestOptions only to narrow return types. Every override calls the
 * inherited method and casts the result to ImageOptions, so a chain such as
 * placeholder(...).centerCrop() keeps the subclass type throughout.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Declared final with final overrides, so the casts below only ever face this one type.
 */
public final class ImageOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public final ImageOptions clone() {
        // The cast succeeds because a clone keeps the runtime class of the original.
        return (ImageOptions) super.clone();
    }

    /**
     * Glide expects a value in 0..1; 0.5 loads the image at half its target width and height.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions placeholder(@DrawableRes int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    /**
     * Fixes the decoded size in pixels, for example override(200, 100), instead of taking it from
     * the target view.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    /**
     * Picks the video frame at the given offset in microseconds; 1000000 takes the frame at one
     * second.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    /**
     * Copies the options that were explicitly set on the argument over this object's own.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (ImageOptions) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> ImageOptions set(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return (ImageOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions useAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    /**
     * Applies the transformations in order, each acting on the previous output, for example a crop
     * followed by rounded corners.
     */
    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final ImageOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transforms(transformations);
    }

    /**
     * Drawn when the load model is null, whereas error is drawn when a real load fails.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions fallback(@DrawableRes int resourceId) {
        return (ImageOptions) super.fallback(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (ImageOptions) super.signature(signature);
    }

    /**
     * Sets the resource class the request decodes into.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions decode(@NonNull Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions skipMemoryCache(boolean skip) {
        return (ImageOptions) super.skipMemoryCache(skip);
    }

    /**
     * Shown when the load fails, and also for a null model when no fallback is set.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions error(@DrawableRes int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    /**
     * The optional variants skip resource types that the transformation cannot handle, instead of
     * failing the load.
     */
    @Override
    @CheckResult
    @NonNull
    public final ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    /**
     * After locking, Glide rejects further changes with IllegalStateException unless autoClone is
     * also set.
     */
    @Override
    @NonNull
    public final ImageOptions lock() {
        return (ImageOptions) super.lock();
    }

    /**
     * With auto-clone on, each later change is made on a copy, which is why callers must keep the
     * returned object.
     */
    @Override
    @NonNull
    public final ImageOptions autoClone() {
        return (ImageOptions) super.autoClone();
    }
}
