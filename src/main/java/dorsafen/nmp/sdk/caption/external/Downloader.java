/*
 * Checks a subtitle URL and starts an asynchronous download of it. It returns false without
 * starting anything when url or listener is null or java.net.URL rejects the string. Otherwise it
 * packs url, listener and userData into the map DownloadThread reads, starts the thread and
 * returns true at once; the result arrives later through the listener.
 */
package dorsafen.nmp.sdk.caption.external;

import java.net.URL;
import java.util.HashMap;

import dorsafen.nmp.sdk.NMPLog;

public class Downloader {
    public static final String TAG = "Downloader";
    public static boolean start(String url, OnDownLoadCompleteListener listener, Object userData) {
        NMPLog.d(TAG, "Enter with url = " + url);
        if((url==null)||(listener==null)){
            NMPLog.e(TAG, "url or Listener is null");
            return false;
        }
        try {
            URL tempUrl = new URL(url);
            NMPLog.i(TAG, "url fomat is correct "+tempUrl.toString());
        } catch (Exception e) {
            NMPLog.e(TAG, "url format illegal");
            return false;
        }
        // These three keys are the ones DownloadThread looks up; userData may be null and is only
        // handed back to the listener.
        HashMap hashMap = new HashMap();
        hashMap.put("url", url);
        hashMap.put("listener", listener);
        hashMap.put("userData", userData);
        DownloadThread t = new DownloadThread(hashMap);
        // The random suffix gives concurrent downloads distinct thread names.
        t.setName("SubtitleDownloadThread"+ Math.random());
        t.start();
        NMPLog.d(TAG, "Leave");
        return true;
    }
}
