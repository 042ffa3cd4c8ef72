/*
 * Callback contract for a download's lifecycle: it reports when the download is added, when its
 * button state and progress change, and when it is removed.
 */
package br.com.lanvonix.now.dorsafen.download;

import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonStateType;

public interface DownloadHelperListener {

    void onDownloadAdded(DownloadInfo download);

    void onDownloadStateChanged(DownloadButtonStateType state, int progress, String progressText);

    void onDownloadRemoved();

}
