/*
 * Builds a shared ExoPlayer disk cache with an OkHttp upstream once per process, and exposes it
 * both as a caching DataSource.Factory for ProgressiveMediaSource and as a Toro Config. initCache
 * starts the build on a background scheduler, and the getters block the caller to build it
 * themselves while their field is still null. A lock on the class plus a null check make
 * concurrent builds run the body only once. createDefaultMediaSource does not use the cache.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.scheduler.SchedulerUtils;

import im.ene.toro.exoplayer.Config;
import im.ene.toro.exoplayer.MediaSourceBuilder;

import io.reactivex.Completable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ToroExoPlayerCacheHelper {
    /**
     * Assigned together with config inside the synchronized build and read by the getters without
     * locking.
     */
    private static DataSource.Factory dataSourceFactory;
    private static Config config;

    /**
     * Reads through the cache via getDataSourceFactory.
     */
    public static MediaSource createMediaSource2(Uri videoUri) {
        return new ProgressiveMediaSource.Factory(getDataSourceFactory())
            .createMediaSource(MediaItem.fromUri(videoUri));
    }

    /**
     * DefaultDataSource reads file, asset, content and network URIs directly, with no disk cache
     * in between.
     */
    public static MediaSource createDefaultMediaSource(Context context, Uri videoUri) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context)
            .setTransferListener(null);
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(videoUri));
    }

    /**
     * Builds the cache on the calling thread if init has not finished yet.
     */
    public static DataSource.Factory getDataSourceFactory() {
        if (dataSourceFactory == null) {
            // blockingAwait runs the build on the calling thread, so a main-thread caller does
            // disk work there; if another build holds the lock, this waits and then returns at the
            // null check.
            buildCache().blockingAwait();
        }
        return dataSourceFactory;
    }

    public static Config getConfig() {
        // Same lazy build as getDataSourceFactory, keyed on config instead.
        if (config == null) {
            buildCache().blockingAwait();
        }
        return config;
    }

    /**
     * The cache is built at most once, since SimpleCache permits only one instance per folder
     * and throws otherwise.
     */
    public static void initCache() {
        // The subscribe has no error handler, so a build failure goes to RxJava's global error
        // handler, and a later getter call retries the build because the fields stay null.
        buildCache().subscribeOn(SchedulerUtils.backgroundScheduler()).subscribe();
    }

    private static Completable buildCache() {
        return Completable.fromAction(() -> {
            synchronized (ToroExoPlayerCacheHelper.class) {
            // The check sits inside the lock, so a caller that waited on another build sees its
            // result and returns.
            if (dataSourceFactory != null) return;
            final TwineApplication context = TwineApplication.instance;
            File cacheDir = new File(TwineUtils.getCacheDirPath(context), "exocache");
            StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
            // LRU eviction caps the cache at 50 * 1024 * 1024 = 52,428,800 bytes by removing the
            // least recently used data first.
            SimpleCache simpleCache = new SimpleCache(cacheDir,
                new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024),
                databaseProvider);
            // Read and connect timeouts of 60 seconds are set on the builder before
            // RetrofitHelper.configureClientBuilder receives it.
            OkHttpClient okHttpClient = RetrofitHelper.configureClientBuilder(new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS))
                .build();
            DataSource.Factory httpSourceFactory = new OkHttpDataSource.Factory(okHttpClient)
                .setUserAgent(Util.getUserAgent(context, "dutchcupid"))
                .setTransferListener(null)
                .setCacheControl(null);
            // Reads are served from simpleCache first and go to the OkHttp source on a miss.
            dataSourceFactory = new CacheDataSource.Factory()
                .setCache(simpleCache)
                .setUpstreamDataSourceFactory(httpSourceFactory);
            // The Toro Config gets the same cache instance and the plain HTTP factory, so both
            // paths share one on-disk cache.
            config = new Config.Builder(context)
                .setCache(simpleCache)
                .setMediaSourceBuilder(MediaSourceBuilder.DEFAULT)
                .setDataSourceFactory(httpSourceFactory)
                .build();
            }
        });
    }
}
