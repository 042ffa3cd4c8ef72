/* Stand-in for the player SDK's DownloadManager (dorsafen.nmp.sdk.download): the public download
 * API; DownloadManagerImp does the work. */
package dorsafen.nmp.sdk.download;

import android.content.Context;

public class DownloadManager {
    private final DownloadManagerImp mImp;

    public DownloadManager(Context xContext) {
        mImp = new DownloadManagerImp(xContext);
    }

    public boolean registerDownloadStateListener(IDownloadListener xListener) {
        return mImp.registerDownloadStateListener(xListener);
    }

    public boolean unregisterDownloadStateListener(IDownloadListener xListener) {
        return mImp.unregisterDownloadStateListener(xListener);
    }

    public boolean setStorage(String xPath) {
        return mImp.setStorage(xPath);
    }

    public String registerDownload(String xUrl) {
        return mImp.registerDownload(xUrl);
    }

    public Download[] getDownloads() {
        return mImp.getDownloads();
    }

    public Download getDownloadByUUID(String xUUID) {
        return mImp.getDownloadByUUID(xUUID);
    }

    public boolean startDownload(String xUUID, int xBitrate) {
        return mImp.startDownload(xUUID, xBitrate);
    }

    public boolean pauseDownload(String xUUID) {
        return mImp.pauseDownload(xUUID);
    }

    public boolean resumeDownload(String xUUID) {
        return mImp.resumeDownload(xUUID);
    }

    public boolean removeDownload(String xUUID) {
        return mImp.removeDownload(xUUID);
    }

    public void setPrivateMetadata(String xUUID, String xMetadata) {
        mImp.setPrivateMetadata(xUUID, xMetadata);
    }

    public String getPrivateMetadata(String xUUID) {
        return mImp.getPrivateMetadata(xUUID);
    }
}
