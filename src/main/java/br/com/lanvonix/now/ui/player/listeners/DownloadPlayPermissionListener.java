/*
 * Adds a download success callback that carries the CDN result and the saved bookmark, which is 0
 * when progress could not be fetched.
 */
package br.com.lanvonix.now.ui.player.listeners;

import br.com.lanvonix.now.data.avsApi.model.CDNResult;

public interface DownloadPlayPermissionListener extends PlayPermissionListener{
    void onSuccess(CDNResult cdnResultNetResponse, int getBookmark);
}
