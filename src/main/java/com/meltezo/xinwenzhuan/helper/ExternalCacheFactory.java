/*
 * Supplies Glide with a disk LRU cache placed on external storage instead of in app-private space.
 * The directory getter runs when Glide builds the cache, not when this factory is constructed.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

@SuppressWarnings({"ResultOfMethodCallIgnored", "CheckResult"})
public class ExternalCacheFactory extends com.bumptech.glide.load.engine.cache.DiskLruCacheFactory {

    public ExternalCacheFactory(final Context context, final String diskCacheName, long diskCacheSize) {
        super(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // Returns a null directory when storage is unavailable; a non-null name selects a
                // subfolder of the storage root, and a null name uses the root itself.
                File externalCacheDir = Environment.getExternalStorageDirectory();
                if (externalCacheDir == null) {
                    return null;
                }

                if (diskCacheName != null) {
                    return new File(externalCacheDir, diskCacheName);
                }

                return externalCacheDir;
            }
        }, diskCacheSize);
    }
}
