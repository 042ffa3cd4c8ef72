/*
 * Callbacks from the player's live list: a pin status update and the list closing.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface PlayerLiveListListener {
    void updatePinStatusActivity(boolean status);
    void onLiveListClosed ();
}
