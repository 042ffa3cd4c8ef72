/*
 * A single callback signalling that DRM setup has finished and playback can use it.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface OnDRMInitializedListener {
    public void drmReady();
}
