package br.com.lanvonix.now.ui.player.listeners;

/**
 * Reports whether a requested content stop succeeded or failed, in answer to
 * OnStopContentNeededListener.
 */
public interface OnStopContentResponseListener {
    void OnStopContentSuccess();
    void OnStopContentFail();
}
