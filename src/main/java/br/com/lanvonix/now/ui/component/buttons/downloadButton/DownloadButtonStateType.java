package br.com.lanvonix.now.ui.component.buttons.downloadButton;

/**
 * Shared by DownloadButton and DownloadIconButton. Each switches over these values, and a value
 * with no case in that view is ignored there.
 */
public enum DownloadButtonStateType {
    AVAILABLE_TO_DOWNLOAD,  // The content is not downloaded and is ready to be downloaded.
    PREPARING,              // The content is not being able to downloaded and it does not have a progress yet.
    DOWNLOADING,            // The content is being downloaded and has a progress to be showed.
    IN_QUEUE,               // The content is in queue to be downloaded and has a progress.
    FAILED,                 // The content download failed, it must be re-downloaded.
    PAUSED,                 // The content download was paused.
    DOWNLOADED,             // The content was downloaded successfully and can be played offline.
    DOWNLOADED_EXPIRED      // The content downloaded has expired and it is not possible to play it offline anymore, so it can only be removed or re-downloaded, if was rented.
}
