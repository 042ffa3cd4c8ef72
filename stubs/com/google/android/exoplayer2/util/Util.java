// Stands in for ExoPlayer's Util (com.google.android.exoplayer2.util): quiet closing, and reading
// a whole resource through a DataSource.
package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public final class Util {

    private Util() {
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignored: the stream is dropped either way.
        }
    }

    public static byte[] readFully(DataSource dataSource, Uri uri) throws IOException {
        try {
            dataSource.open(uri);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        } finally {
            dataSource.close();
        }
    }
}
