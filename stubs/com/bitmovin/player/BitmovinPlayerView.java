/*
 * Stand-in for the Bitmovin player SDK's view (com.bitmovin.player.BitmovinPlayerView): the
 * surface the stand-in player would render to, holding that player.
 */
package com.bitmovin.player;

import android.content.Context;
import android.widget.FrameLayout;

public class BitmovinPlayerView extends FrameLayout {

    private final BitmovinPlayer player = new BitmovinPlayer();

    public BitmovinPlayerView(Context context) {
        super(context);
    }

    public BitmovinPlayer getPlayer() {
        return player;
    }
}
