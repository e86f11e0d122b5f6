/*
 * A lazily created process-wide singleton turns a URI and optional headers into a progressive
 * MediaSource. Each call builds a new chain: an HTTP factory carrying the headers, wrapped by
 * DefaultDataSource so file and content URIs also work, and, when asked, by a disk cache that all
 * calls share. The cache is built on its first use and then reused.
 */
package com.renlalia.wanyoucloud.renlalia.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds ExoPlayer sources for a URL or a local path. Remote requests carry the given headers; the
 * pseudo header "allowCrossProtocolRedirects" is not sent but switches on redirects between http
 * and https. A local path (no scheme) is read from the file system.
 */
public class ExoMediaSourceHelper {

    private static final String ALLOW_CROSS_PROTOCOL_REDIRECTS = "allowCrossProtocolRedirects";
    private static final long CACHE_SIZE = 512L * 1024 * 1024;

    /**
     * volatile makes a thread that sees a non-null instance also see it fully built, which the
     * double-checked lock in getInstance relies on.
     */
    private static volatile ExoMediaSourceHelper instance;

    private final Context context;
    private SimpleCache cache;

    private ExoMediaSourceHelper(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ExoMediaSourceHelper.class) {
                if (instance == null) {
                    instance = new ExoMediaSourceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param isCache keep what is read in an on-disk cache (512 MB, least recently used evicted)
     */
    public MediaSource getMediaSource(String uri, Map<String, String> headers, boolean isCache) {
        // Working on a copy leaves the caller's map untouched when the pseudo header is removed
        // below.
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing key (null) or
        // any other value leaves redirects off.
        String allowRedirects = requestHeaders.remove(ALLOW_CROSS_PROTOCOL_REDIRECTS);
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(Boolean.parseBoolean(allowRedirects))
                .setDefaultRequestProperties(requestHeaders);
        DataSource.Factory factory = new DefaultDataSource.Factory(context, httpFactory);
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the source skip the cache and
        // read upstream for the rest of that request.
        if (isCache) {
            factory = new CacheDataSource.Factory()
                    .setCache(getCache())
                    .setUpstreamDataSourceFactory(factory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * synchronized so concurrent first calls create just one SimpleCache, because SimpleCache
     * allows only one instance per folder.
     */
    private synchronized SimpleCache getCache() {
        if (cache == null) {
            cache = new SimpleCache(new File(context.getCacheDir(), "exo-cache"),
                    new LeastRecentlyUsedCacheEvictor(CACHE_SIZE), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }
}
