// Stands in for ExoPlayer's DataSource (com.google.android.exoplayer2.upstream): a readable
// resource addressed by URI, and the factory that makes one.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the resource; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to length bytes; returns -1 at the end of the resource. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
