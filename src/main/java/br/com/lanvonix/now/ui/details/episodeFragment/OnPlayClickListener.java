package br.com.lanvonix.now.ui.details.episodeFragment;

import android.view.View;

import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;

/**
 * Callbacks for a play tap, each passing the tapped view and the movie or episode to play.
 */
public interface OnPlayClickListener {
    void onMoviePlayClick(View clickedView, Movie playbackMovie);
    void onEpisodePlayClick(View clickedView, Episode playbackEpisode);
}
