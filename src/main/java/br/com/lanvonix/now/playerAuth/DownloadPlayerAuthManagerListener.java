/*
 * Callbacks through which DownloadPlayerAuthManager reports whether downloaded content may be
 * played.
 */
package br.com.lanvonix.now.playerAuth;

import br.com.lanvonix.now.data.avsApi.model.CDNResult;

public interface DownloadPlayerAuthManagerListener {

    void canPlay(final CDNResult cdnResult, int currentPosition);

    void canPlayPinChecked(CDNResult cdnResult, int currentPosition);

    void onError();
}
