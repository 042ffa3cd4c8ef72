/*
 * Events the player overlay reports to its host: video start and end, generic and DRM errors, seek
 * completion, button clicks, overlay show and hide, and subtitle bitmaps to show or hide.
 */
package br.com.lanvonix.now.ui.player.listeners;

import android.graphics.Bitmap;

import br.com.lanvonix.now.data.api.model.Content;

public interface PlayerOverlayListener {
    void onVideoStart();

    void onVideoComplete();

    void onGenericError(String resson, String message);

    void onDRMError(String message);

    void onPlayNextContentClick(Content content);

    void onSeekComplete();

    void onStartOverClick(String value);

    void onGoToLiveButtonClick(String value);

    void onEpisodeSelectorClick(Content content);

    void onAudioAndSubtitleClick(Content content);

    void onShowListener();

    void onHideListener();

    void onSubtitleShow(Bitmap subtitle);

    void onSubtitleHide();
}
