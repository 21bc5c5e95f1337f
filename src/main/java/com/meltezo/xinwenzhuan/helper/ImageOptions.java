package com.meltezo.xinwenzhuan.helper;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * The overrides only narrow the return type, so chained calls keep ImageOptions. Each cast holds
 * only while the superclass returns an ImageOptions.
 */
public final class ImageOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public final ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        return (ImageOptions) super.sizeMultiplier(f);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions placeholder(@DrawableRes int i) {
        return (ImageOptions) super.placeholder(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions override(int i, int i1) {
        return (ImageOptions) super.override(i, i1);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions frame(@IntRange(from = 0L) long l) {
        return (ImageOptions) super.frame(l);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> e1) {
        return (ImageOptions) super.apply(e1);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions priority(@NonNull com.bumptech.glide.Priority i) {
        return (ImageOptions) super.priority(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy j1) {
        return (ImageOptions) super.downsample(j1);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> ImageOptions set(@NonNull com.bumptech.glide.load.Option<T> i, @NonNull T o) {
        return (ImageOptions) super.set(i, o);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> m) {
        return (ImageOptions) super.transform(m);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions useAnimationPool(boolean z) {
        return (ImageOptions) super.useAnimationPool(z);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final ImageOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... ms) {
        return (ImageOptions) super.transforms(ms);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions fallback(@DrawableRes int i) {
        return (ImageOptions) super.fallback(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy i) {
        return (ImageOptions) super.diskCacheStrategy(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions signature(@NonNull com.bumptech.glide.load.Key g) {
        return (ImageOptions) super.signature(g);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions decode(@NonNull Class<?> c) {
        return (ImageOptions) super.decode(c);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions skipMemoryCache(boolean z) {
        return (ImageOptions) super.skipMemoryCache(z);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions error(@DrawableRes int i) {
        return (ImageOptions) super.error(i);
    }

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

    @Override
    @NonNull
    public final ImageOptions lock() {
        return (ImageOptions) super.lock();
    }

    @Override
    @NonNull
    public final ImageOptions autoClone() {
        return (ImageOptions) super.autoClone();
    }
}
