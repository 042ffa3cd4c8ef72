/*
 * Callbacks carrying the next Content on counter end or play-next click, plus hiding.
 */
package br.com.lanvonix.now.ui.player;

import br.com.lanvonix.now.data.api.model.Content;

public interface NextContentListener {
    void onCounterEnd(Content next);
    void onHidded();
    void onPlayNextContentClick(Content next);
}
