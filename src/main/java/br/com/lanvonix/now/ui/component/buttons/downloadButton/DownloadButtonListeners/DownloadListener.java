/*
 * Callbacks that receive a DownloadInfo when a download is added and the Content when one is
 * removed.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;

public interface DownloadListener {
    void onDownloadAdded(DownloadInfo downloadInfo);
    void onDownloadRemoved(Content content);
}
