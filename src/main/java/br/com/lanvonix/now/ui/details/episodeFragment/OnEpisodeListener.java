package br.com.lanvonix.now.ui.details.episodeFragment;

import br.com.lanvonix.now.data.api.model.Episode;

/**
 * Callbacks from an episode row: a click reported with its episode and list position, and a
 * request to set refresh flags.
 */
public interface  OnEpisodeListener {
    void onEpisodeClick(EpisodeItemView episodeItemView, Episode episode, int position);
    void setRefreshFlag();
}
