/*
 * Callbacks for three options in a downloaded-item sheet: play, open offline contents and remove.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

public interface DownloadedOptionsBottomSheetListener {
    void onPlaySelected();
    void onOpenOfflineContentsSelected();
    void onRemoveSelected();
}
