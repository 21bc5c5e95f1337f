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
public final class ImageOptions extends com.bumptech.glide.e.e implements Cloneable {

    @Override
    @CheckResult
    public final ImageOptions a() {
        return (ImageOptions) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@FloatRange(from = 0.0, to = 1.0) float f) {
        return (ImageOptions) super.a(f);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@DrawableRes int i) {
        return (ImageOptions) super.a(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(int i, int i1) {
        return (ImageOptions) super.a(i, i1);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@IntRange(from = 0L) long l) {
        return (ImageOptions) super.a(l);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@NonNull com.bumptech.glide.e.e e1) {
        return (ImageOptions) super.a(e1);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@NonNull com.bumptech.glide.i i) {
        return (ImageOptions) super.a(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@NonNull com.bumptech.glide.load.d.a.j j1) {
        return (ImageOptions) super.a(j1);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> ImageOptions a(@NonNull com.bumptech.glide.load.i<T> i, @NonNull T o) {
        return (ImageOptions) super.a(i, o);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(@NonNull com.bumptech.glide.load.m<Bitmap> m) {
        return (ImageOptions) super.a(m);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions a(boolean z) {
        return (ImageOptions) super.a(z);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final ImageOptions a(@NonNull com.bumptech.glide.load.m<Bitmap>... ms) {
        return (ImageOptions) super.a(ms);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions b(@DrawableRes int i) {
        return (ImageOptions) super.b(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions b(@NonNull com.bumptech.glide.load.b.i i) {
        return (ImageOptions) super.b(i);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions b(@NonNull com.bumptech.glide.load.g g) {
        return (ImageOptions) super.b(g);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions b(@NonNull Class<?> c) {
        return (ImageOptions) super.b(c);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions b(boolean z) {
        return (ImageOptions) super.b(z);
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions c(@DrawableRes int i) {
        return (ImageOptions) super.c(i);
    }

    /**
     * Routed through a(), so CloneNotSupportedException is never thrown from here.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions d() {
        return (ImageOptions) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions e() {
        return (ImageOptions) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions f() {
        return (ImageOptions) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions g() {
        return (ImageOptions) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public final ImageOptions h() {
        return (ImageOptions) super.h();
    }

    @Override
    @NonNull
    public final ImageOptions i() {
        return (ImageOptions) super.i();
    }

    @Override
    @NonNull
    public final ImageOptions j() {
        return (ImageOptions) super.j();
    }
}
