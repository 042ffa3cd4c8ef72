/*
 * Callback contract with two notifications: a download completed, and a download was removed.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

public interface DownloadButtonListener {
    void onDownloadCompleted();
    void onDownloadRemoved();
}
