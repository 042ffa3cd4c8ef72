// Stands in for ExoPlayer's DownloaderConstructorHelper (com.google.android.exoplayer2.offline):
// the cache and upstream that a download manager's tasks read and write.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class DownloaderConstructorHelper {

    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    /**
     * ExoPlayer's helper takes any Cache here, while this stub accepts only a SimpleCache.
     */
    public DownloaderConstructorHelper(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    public SimpleCache getCache() {
        return cache;
    }

    public DataSource createUpstreamDataSource() {
        return upstreamFactory.createDataSource();
    }

    public DataSource createCacheDataSource() {
        return new CacheDataSourceFactory(cache, upstreamFactory).createDataSource();
    }
}
