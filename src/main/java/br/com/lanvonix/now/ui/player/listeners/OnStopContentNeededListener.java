/*
 * Asks the implementer to stop the current content and report the outcome through the given
 * response listener.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface OnStopContentNeededListener {
    void onStopContentRequested(OnStopContentResponseListener listener);
}
