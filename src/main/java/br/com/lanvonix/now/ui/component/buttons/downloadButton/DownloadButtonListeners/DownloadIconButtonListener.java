/*
 * A single callback that reports a download button's new state along with a string identifier.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners;

import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonStateType;

public interface DownloadIconButtonListener {
    void OnStateChanged(DownloadButtonStateType downloadButtonStateType, String identifier);
}
