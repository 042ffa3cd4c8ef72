// Stands in for ExoPlayer's CacheDataSourceFactory (com.google.android.exoplayer2.upstream.cache):
// data sources that read a resource from the cache when it is there, and otherwise read it from
// upstream while storing a complete copy in the cache.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheDataSourceFactory implements DataSource.Factory {

    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource();
    }

    private class CacheDataSource implements DataSource {

        private InputStream cached;
        private DataSource upstream;
        private OutputStream copy;
        private File file;
        private File partFile;
        private boolean ended;

        @Override
        public long open(Uri uri) throws IOException {
            // Each URI maps to one whole file that is always read from its start. ExoPlayer's
            // cache instead stores and serves byte ranges of a resource, and keeps the part of a
            // resource that was only partly read.
            file = cache.getFile(uri.toString());
            ended = false;
            if (file.exists()) {
                cached = new FileInputStream(file);
                return file.length();
            }
            upstream = upstreamFactory.createDataSource();
            long length = upstream.open(uri);
            file.getParentFile().mkdirs();
            partFile = new File(file.getPath() + ".part");
            copy = new FileOutputStream(partFile);
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (cached != null) {
                return cached.read(buffer, offset, length);
            }
            int read = upstream.read(buffer, offset, length);
            if (read == -1) {
                ended = true;
            } else {
                copy.write(buffer, offset, read);
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            Util.closeQuietly(cached);
            cached = null;
            if (upstream != null) {
                upstream.close();
                upstream = null;
                copy.close();
                // Only a copy read to its end enters the cache.
                if (!ended || !partFile.renameTo(file)) {
                    partFile.delete();
                }
            }
        }
    }
}
