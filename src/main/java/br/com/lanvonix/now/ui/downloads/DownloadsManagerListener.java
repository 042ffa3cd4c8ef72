/*
 * Callback that reports licenses were set for one DownloadInfo.
 */
package br.com.lanvonix.now.ui.downloads;

import br.com.lanvonix.now.dorsafen.download.DownloadInfo;

public interface DownloadsManagerListener {
    void onLicensesSet(DownloadInfo downloadInfo);
}
