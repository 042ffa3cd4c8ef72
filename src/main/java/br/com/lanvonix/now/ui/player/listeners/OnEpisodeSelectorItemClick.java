/*
 * Callback that receives the Content of the episode selector item that was clicked.
 */
package br.com.lanvonix.now.ui.player.listeners;

import br.com.lanvonix.now.data.api.model.Content;

public interface OnEpisodeSelectorItemClick {
    void onEpisodeSelectorItemClick(Content content);
}
