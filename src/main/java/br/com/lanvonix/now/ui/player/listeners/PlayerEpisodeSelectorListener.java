/*
 * Callback fired when the player's episode selector closes, carrying a boolean status.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface PlayerEpisodeSelectorListener {
    public void onEpisodeSelectorClosed(boolean status);

}
