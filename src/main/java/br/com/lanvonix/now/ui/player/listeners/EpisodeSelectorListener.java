/*
 * Callback for a retry click in an episode list, carrying the clicked position and the Watching
 * list.
 */
package br.com.lanvonix.now.ui.player.listeners;

import br.com.lanvonix.now.data.api.model.Watching;

import java.util.ArrayList;

public interface EpisodeSelectorListener {
    public void onRetryButtonClick(int position, ArrayList<Watching> episodeList);
}
