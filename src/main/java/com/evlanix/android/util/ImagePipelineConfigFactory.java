/*
 * Builds the Fresco image pipeline configuration once per process. It fetches images over a given
 * OkHttp client, caches bitmaps in memory with a limit sized from the device's memory class, and
 * keeps a size-capped disk cache in the app's cache directory. getImagePipelineConfig runs the
 * cache, logging-listener and options steps on one builder and stores the built result in a static
 * field. Later calls return that same object. The memory limit is worked out by FrescoCacheParams
 * whenever the pipeline asks its supplier.
 */
package com.evlanix.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import okhttp3.OkHttpClient;

import java.util.HashSet;
import java.util.Set;

public class ImagePipelineConfigFactory {
    /**
     * Set by the first getImagePipelineConfig call and returned unchanged afterwards, even when
     * later calls pass another context or client.
     */
    private static ImagePipelineConfig imagePipelineConfig;
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the VM's maximum heap: a 268435456-byte (256 MB) heap gives 67108864.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    /**
     * The disk cache may hold 200 MB normally, shrinking to 20 MB on low disk space and 5 MB on
     * very low, as passed in configureCache.
     */
    public static final int MAX_DISK_CACHE_SIZE = 200 * 1024 * 1024;
    public static final int MAX_DISK_LOW_DISK_CACHE_SIZE = 20 * 1024 * 1024;
    public static final int MAX_DISK_VERY_LOW_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

    private void clearMemoryPipeline() {
    }

    /**
     * The configure steps must all run before build(), because the built config takes the
     * builder's settings at that point.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context, OkHttpClient okHttpClient) {
        if (imagePipelineConfig == null) {
            ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient);
            configureCache(configBuilder, context);
            configureLoggingListeners(configBuilder);
            configureOptions(configBuilder);
            imagePipelineConfig = configBuilder.build();
        }
        return imagePipelineConfig;
    }

    private static void configureCache(final ImagePipelineConfig.Builder configBuilder, final Context context) {
        // "activity" is the value of Context.ACTIVITY_SERVICE, so the cast to ActivityManager
        // holds.
        final ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        configBuilder.setBitmapMemoryCacheParamsSupplier(new FrescoCacheParams(activityManager));
        // Files go under the app cache directory in "imagepipeline_cache", the same text as
        // IMAGE_PIPELINE_CACHE_DIR.
        final DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getApplicationContext().getCacheDir()).setBaseDirectoryName("imagepipeline_cache").setMaxCacheSize(MAX_DISK_CACHE_SIZE).setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_VERY_LOW_DISK_CACHE_SIZE).setMaxCacheSizeOnLowDiskSpace(MAX_DISK_LOW_DISK_CACHE_SIZE).build();
        configBuilder.setMainDiskCacheConfig(mainDiskCacheConfig);
    }

    private static void configureOptions(final ImagePipelineConfig.Builder configBuilder) {
        configBuilder.setDownsampleEnabled(true);
        // Level 2 equals android.util.Log.VERBOSE, so Fresco's log output is not filtered.
        com.facebook.common.logging.FLog.setMinimumLoggingLevel(2);
    }

    private static void configureLoggingListeners(final ImagePipelineConfig.Builder configBuilder) {
        final Set<com.facebook.imagepipeline.listener.RequestListener> requestListeners = new HashSet<com.facebook.imagepipeline.listener.RequestListener>();
        // Every image request reports to this listener set, and RequestLoggingListener writes its
        // progress through FLog, so the level set in configureOptions decides what shows.
        requestListeners.add(new RequestLoggingListener());
        configBuilder.setRequestListeners(requestListeners);
    }

    /**
     * Hands the pipeline its bitmap memory-cache limits, working the size out on each get() from
     * the memory class of the ActivityManager it holds.
     */
    private static class FrescoCacheParams implements Supplier<MemoryCacheParams> {
        private ActivityManager activityManager;

        public FrescoCacheParams(final ActivityManager am) {
            activityManager = am;
        }

        @Override
        public MemoryCacheParams get() {
            MemoryCacheParams params;
            // All versions allow 256 entries and Integer.MAX_VALUE for the remaining limits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only this branch logs the computed size; the parameters built match the else
                // branch.
                int money_size = getMaxCacheSize();
                Log.d("####","fresco cache size = "+money_size);
                params = new MemoryCacheParams(money_size, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            }else {
                params = new MemoryCacheParams(getMaxCacheSize(), 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
            return params;
        }

        private int getMaxCacheSize() {
            // getMemoryClass is the per-app heap in megabytes, and multiplying by 1048576 gives
            // bytes, so a class of 192 yields 201326592.
            final int maxMemory = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
            // Heaps under 32 MB get a 4 MB cache and heaps under 64 MB get 6 MB. For example, a
            // class of 48 gives 50331648 bytes, which lands in the 6291456 case.
            if (maxMemory < 33554432) {
                return 4194304;
            }
            if (maxMemory < 67108864) {
                return 6291456;
            }
            // API levels up to Gingerbread with at least 64 MB get a fixed 8 MB.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                return 8388608;
            }
            // Any other heap gets a sixth: 201326592 / 6 = 33554432, i.e. 32 MB.
            return maxMemory / 6;
        }
    }
}
