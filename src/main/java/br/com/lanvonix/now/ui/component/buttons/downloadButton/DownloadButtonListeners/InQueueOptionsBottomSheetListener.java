/*
 * Callbacks for three options in a queued-item sheet: open offline contents, start and stop.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

public interface InQueueOptionsBottomSheetListener {
    void onOpenOfflineContentsSelected();
    void onStartSelected();
    void onStopSelected();
}
