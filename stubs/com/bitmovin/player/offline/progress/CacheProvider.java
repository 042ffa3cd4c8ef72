// Stands in for the player SDK's CacheProvider (com.bitmovin.player.offline.progress): one cache
// per cache folder for the whole process.
package com.bitmovin.player.offline.progress;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheProvider {

    private static final CacheProvider INSTANCE = new CacheProvider();

    private final Map<File, SimpleCache> caches = new HashMap<>();

    public static CacheProvider getInstance() {
        return INSTANCE;
    }

    public synchronized SimpleCache getCache(File folder) {
        File key = folder.getAbsoluteFile();
        SimpleCache cache = caches.get(key);
        if (cache == null) {
            cache = new SimpleCache(key);
            caches.put(key, cache);
        }
        return cache;
    }
}
