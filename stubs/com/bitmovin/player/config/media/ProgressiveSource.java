// Stands in for the player SDK's ProgressiveSource (com.bitmovin.player.config.media): a single
// media file of a source item.
package com.bitmovin.player.config.media;

public class ProgressiveSource extends MediaSource {

    public ProgressiveSource(String url) {
        super(url);
    }
}
