/* Stand-in for the player SDK's download Downloader (dorsafen.nmp.sdk.download): fetches a URL
 * (or a byte range of it) over HTTP, on its own thread with start, or on the caller's with
 * startSync, and hands back the status, the body and the final URL after redirects. */
package dorsafen.nmp.sdk.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import dorsafen.nmp.sdk.NMPLog;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;
    /** Status reported when the redirects never end. */
    private static final int RESPONSE_TOO_MANY_REDIRECTS = 5;
    /** Status reported when the host cannot be reached or the transfer breaks off. */
    private static final int RESPONSE_ENETUNREACH = 6;

    public interface OnDownLoadCompleteListener {
        void onDownLoadComplete(int xResponseCode, byte[] xData, int xSize, String xUrl, Object xTag);
    }

    public static class DownloadResponse {
        private final int mCode;
        private final byte[] mData;
        private final String mUrl;

        DownloadResponse(int code, byte[] data, String url) {
            mCode = code;
            mData = data;
            mUrl = url;
        }

        public byte[] getData() {
            return mData;
        }

        public int getSize() {
            return mData == null ? 0 : mData.length;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public boolean start(String xUrl, OnDownLoadCompleteListener xListener, Object xTag) {
        return start(xUrl, xListener, xTag, -1, -1);
    }

    /**
     * Fetches xLength bytes from xOffset (the whole body when xOffset is negative) on a new thread
     * and calls the listener from it. False when the URL or listener is unusable.
     */
    public boolean start(final String xUrl, final OnDownLoadCompleteListener xListener, final Object xTag,
                         final long xOffset, final long xLength) {
        if (xUrl == null || xListener == null) {
            NMPLog.e(TAG, "url or listener is null");
            return false;
        }
        try {
            new URL(xUrl);
        } catch (IOException e) {
            NMPLog.e(TAG, "url format illegal: " + xUrl);
            return false;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                DownloadResponse response = fetch(xUrl, xOffset, xLength);
                xListener.onDownLoadComplete(response.mCode, response.mData, response.getSize(), response.mUrl, xTag);
            }
        }, "DownloaderThread");
        t.start();
        return true;
    }

    public DownloadResponse startSync(String xUrl) {
        return fetch(xUrl, -1, -1);
    }

    private DownloadResponse fetch(String xUrl, long xOffset, long xLength) {
        NMPLog.d(TAG, "fetch " + xUrl + (xOffset >= 0 ? " bytes " + xOffset + "+" + xLength : ""));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(xUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (xOffset >= 0) {
                conn.setRequestProperty("Range", "bytes=" + xOffset + "-" + (xOffset + xLength - 1));
            }
            int code = conn.getResponseCode();
            String finalUrl = conn.getURL().toString();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return new DownloadResponse(code, null, finalUrl);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int len;
            // A server that ignores the range sends the whole body: only the range is kept.
            long skip = (xOffset >= 0 && code == HttpURLConnection.HTTP_OK) ? xOffset : 0;
            long left = xOffset >= 0 ? xLength : Long.MAX_VALUE;
            try {
                while (left > 0 && (len = is.read(buf)) > 0) {
                    int from = (int) Math.min(skip, len);
                    skip -= from;
                    int n = (int) Math.min(len - from, left);
                    os.write(buf, from, n);
                    left -= n;
                }
            } finally {
                is.close();
            }
            return new DownloadResponse(code, os.toByteArray(), finalUrl);
        } catch (ProtocolException e) {
            NMPLog.e(TAG, "ProtocolException: " + e.getMessage());
            return new DownloadResponse(RESPONSE_TOO_MANY_REDIRECTS, null, xUrl);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            return new DownloadResponse(RESPONSE_ENETUNREACH, null, xUrl);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
