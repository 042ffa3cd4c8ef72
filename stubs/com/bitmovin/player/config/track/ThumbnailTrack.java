// Stands in for the player SDK's ThumbnailTrack (com.bitmovin.player.config.track): the id and URL
// of a title's thumbnail track.
package com.bitmovin.player.config.track;

public class ThumbnailTrack {

    private String id;
    private String url;

    public ThumbnailTrack(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
