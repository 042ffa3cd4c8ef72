// Stands in for the player SDK's PlayerUpstreamFactory (com.bitmovin.player.exo.upstream): data
// sources that read a URL over HTTP(S) (or any URL scheme Java opens, e.g. file:) with the
// player's user agent and optional extra request headers.
package com.bitmovin.player.exo.upstream;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class PlayerUpstreamFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 15000;

    private final String userAgent;
    @Nullable private final Map<String, String> requestHeaders;

    public PlayerUpstreamFactory(String userAgent, @Nullable Map<String, String> requestHeaders) {
        this.userAgent = userAgent;
        this.requestHeaders = requestHeaders;
    }

    @Override
    public DataSource createDataSource() {
        return new UrlDataSource();
    }

    private class UrlDataSource implements DataSource {

        private URLConnection connection;
        private InputStream input;

        @Override
        public long open(Uri uri) throws IOException {
            connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            if (requestHeaders != null) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    close();
                    throw new IOException("HTTP " + code + " for " + uri);
                }
            }
            input = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return input.read(buffer, offset, length);
        }

        @Override
        public void close() {
            Util.closeQuietly(input);
            input = null;
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            connection = null;
        }
    }
}
