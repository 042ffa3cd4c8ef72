/*
 * A single callback that receives the chosen media quality as an int.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

public interface MediaQualitySelectorBottomSheetListener {
    void onQualitySelected(int quality);
}
