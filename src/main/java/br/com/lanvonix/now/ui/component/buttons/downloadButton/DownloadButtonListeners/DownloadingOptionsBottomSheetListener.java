/*
 * Callbacks for three options in a downloading-item sheet: open offline contents, pause and stop.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

public interface DownloadingOptionsBottomSheetListener {
    void onOpenOfflineContentsSelected();
    void onPauseSelected();
    void onStopSelected();
}
