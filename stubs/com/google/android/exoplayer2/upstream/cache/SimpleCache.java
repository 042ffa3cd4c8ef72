// Stands in for ExoPlayer's SimpleCache (com.google.android.exoplayer2.upstream.cache): a folder
// holding one file per cache key (the resource's URI).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

public class SimpleCache {

    private final File cacheDir;

    public SimpleCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /** The file that holds the resource of the given key, whether or not it is cached yet. */
    public File getFile(String key) {
        return new File(cacheDir, UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))) + ".bin");
    }

    public boolean isCached(String key) {
        return getFile(key).exists();
    }

    public void remove(String key) {
        getFile(key).delete();
    }

    public void removeAll() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
