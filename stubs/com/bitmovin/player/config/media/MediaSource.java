// Stands in for the player SDK's media source configuration (com.bitmovin.player.config.media):
// the URL of one stream of a source item.
package com.bitmovin.player.config.media;

public class MediaSource {

    private String url;

    public MediaSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
