/*
 * Receives a PlayerAuthManager check's result: play, play after parental PIN approval, or failure
 * without detail.
 */
package br.com.lanvonix.now.playerAuth;

import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

public interface PlayerAuthManagerListener {
    void canPlay(CDNResult cdnResult, ContentProduct cp);
    void canPlayPinChecked(CDNResult cdnResult, ContentProduct cp);
    void onError();
}
