/*
 * Fetches one URL with an HTTP GET on a background thread and hands the whole response body to a
 * callback. The constructor reads the "url" entry of the shared map into a UrlWrapper, and if that
 * fails it clears the map so run() returns at once. run() opens the connection with a short
 * connect timeout and a long read timeout. On 200 or 206 it copies the body into memory and passes
 * the status, bytes, size, URL path and "userData" entry to the "listener" entry. Caught I/O
 * errors are only logged, and streams and connection are released in the finally block.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

public class DownloadThread extends Thread {

    public static final String TAG = "DownloadThread";
    /**
     * Timeout for making initial connection to URL.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Timeout for reading data by URL
     */
    private static final int READ_TIMEOUT    = 60000;
    private static final int RESPONSE_ENETUNREACH            = 6;
    private static final int RESPONSE_TOO_MANY_DIRECTIONS    = 5;
    /**
     * Holds the "url", "listener" and "userData" entries as filled by Downloader; null marks a
     * failed setup.
     */
    private Map            infoMap = null;
    private UrlWrapper     url = null;

    public DownloadThread(Map infoMap) {
        this.infoMap = infoMap;
        NMPLog.d(TAG, "Enter urlString = " + this.infoMap.get("url"));
        try {
            url = new UrlWrapper((String)this.infoMap.get("url"));
        } catch (MalformedURLException e) {
            NMPLog.e(TAG, "MalformedURLException: " + e.getMessage());
            // Clearing the map is the only failure signal; doDownloadingAndNotify checks it before
            // touching url, which stays null here.
            this.infoMap = null;
        }
        NMPLog.d(TAG, "Leave");
    }

    @Override
    public void run() {
        doDownloadingAndNotify();
    }
    
    private void doDownloadingAndNotify() {
        NMPLog.d(TAG, "Enter");
        if (infoMap == null) {
            NMPLog.e(TAG, "infoMap==null");
            return;
        }
        HttpURLConnection conn   = null;
        InputStream is           = null;
        ByteArrayOutputStream os = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // The request is actually sent here, so unreachable hosts and connect timeouts surface
            // as exceptions caught below.
            int resultCode = conn.getResponseCode();
            NMPLog.d(TAG, "getResponseCode..."+ resultCode);
            if ( (resultCode == HttpURLConnection.HTTP_OK)
              || (resultCode == HttpURLConnection.HTTP_PARTIAL) ) {//206
                NMPLog.d(TAG, "conn.getURL().toString()"+ conn.getURL().toString());
                NMPLog.d(TAG, "url" + url .toString());    
                // After redirects conn.getURL() can differ; the final address is written back into
                // the shared map, but the path given to the listener still comes from the original
                // url.
                if (!url.equals(conn.getURL())) {
                    infoMap.put("url", conn.getURL().toString());
                }
                is = conn.getInputStream();
                byte[] buf = new byte[1024];
                os = new ByteArrayOutputStream();
                int len = 0;
                // Copies at most 1024 bytes per read until the stream reports its end.
                while ((len = is.read(buf, 0, buf.length)) > 0) {
                    os.write(buf, 0, len);
                }
                int size = os.size();
                // An empty body skips the callback, so the listener only sees size greater than 0;
                // non-200/206 codes never reach it either.
                if ((os!=null)&&(size>0)) {
                    OnDownLoadCompleteListener listener = (OnDownLoadCompleteListener)infoMap.get("listener");
                    // The listener runs on this download thread, not on the thread that called
                    // Downloader.start.
                    listener.onDownLoadComplete(resultCode, os.toByteArray(), size, url.getPath(), infoMap.get("userData"));
                    NMPLog.i(TAG, "size: "+size);
                }
            }
        } catch (ProtocolException e) {
            NMPLog.e(TAG, "getMessage: "+ e.getMessage());
            if (e.getMessage().contains("Too many redirects")) {
            }
        } catch (SocketTimeoutException e) { 
            NMPLog.e(TAG, "SocketTimeoutException: "+ e.getMessage());
        } catch (FileNotFoundException e) { 
            NMPLog.e(TAG, "FileNotFoundException: "+ e.getMessage());
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: "+ e.getMessage());
            e.getMessage();

        } finally {
            // Streams are closed before the connection is disconnected; a close failure is logged
            // and does not skip the disconnect.
            try {
                if (is!=null) is.close();
                if (os!=null) os.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: "+ e.getMessage());
            }
            if (conn!=null) conn.disconnect();
            NMPLog.d(TAG, "Leave");
        }
    }
}
