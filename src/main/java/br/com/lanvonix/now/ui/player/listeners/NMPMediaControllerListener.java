/*
 * Callbacks from a media controller for hide, pause and play, and for whether the loading
 * indicator shows.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface NMPMediaControllerListener {
    void onHideListener();

    void onPauseListener();

    void onPlayListener();

    void setPlayerLoadingVisibility(boolean visible);
}
