/*
 * Sets Glide's caching: an LRU in-memory resource cache of 20 MB and a disk cache of 100 MB under
 * newsapp/image_cache, created through ExternalCacheFactory.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import java.io.File;

public class GlideConfiguration extends com.bumptech.glide.module.AppGlideModule {

	public static final String CACHE_DIR = "newsapp" + File.separator + "image_cache";
	private static final long CACHE_SIZE = 100 * 1024 * 1024L;//100m
	private static final long MEMORY_CACHE_SIZE = 20 * 1024 * 1024L;//20m

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(MEMORY_CACHE_SIZE));
		builder.setDiskCache(new ExternalCacheFactory(context, CACHE_DIR, CACHE_SIZE));
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// False keeps Glide from reading modules declared in the manifest, so only this annotated
		// module applies.
		return false;
	}
}
