// Stands in for the player SDK's PlayerDataSourceFactory (com.bitmovin.player.exo.upstream): data
// sources for the player's own reads; content: and android.resource: URIs are read through the
// app's content resolver, every other URI through PlayerUpstreamFactory.
package com.bitmovin.player.exo.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PlayerDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final PlayerUpstreamFactory upstreamFactory;

    public PlayerDataSourceFactory(Context context, String userAgent, @Nullable Map<String, String> requestHeaders) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.upstreamFactory = new PlayerUpstreamFactory(userAgent, requestHeaders);
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource upstream;
            private InputStream input;

            @Override
            public long open(Uri uri) throws IOException {
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                    input = context.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new IOException("Can't open " + uri);
                    }
                    return -1;
                }
                upstream = upstreamFactory.createDataSource();
                return upstream.open(uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return input != null ? input.read(buffer, offset, length) : upstream.read(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                Util.closeQuietly(input);
                input = null;
                if (upstream != null) {
                    upstream.close();
                    upstream = null;
                }
            }
        };
    }
}
