/* Stand-in for the player SDK's IDownloadListener (dorsafen.nmp.sdk.download): what the download
 * manager reports to the app. */
package dorsafen.nmp.sdk.download;

public interface IDownloadListener {
    void onDownloadStateChange(Download download);

    void onDownloadAdded(Download download);

    void onDownloadRemoved(String uuid);

    void onDownloadProgress(Download download);
}
