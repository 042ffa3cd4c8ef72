package br.com.lanvonix.now.ui.details.episodeFragment;

import android.view.View;

/**
 * Callback asking the listener to scroll to the given selected view.
 */
public interface OnEpisodeScrollRequestListener {

    void onEpisodeScrollRequest(View selectedView);
}
