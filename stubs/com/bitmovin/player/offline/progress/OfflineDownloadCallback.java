// Stands in for the player SDK's OfflineDownloadCallback (com.bitmovin.player.offline.progress):
// what a download handler tells about one content.
package com.bitmovin.player.offline.progress;

public interface OfflineDownloadCallback {

    void onCompleted();

    void onError(int code, String... reason);

    void onOptionsChanged();

    void onProgress(float progress);

    void onResumed();

    void onSuspended();
}
