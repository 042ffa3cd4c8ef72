// Stands in for the player SDK's SourceItem (com.bitmovin.player.config.media): the streams of
// one title (DASH, HLS, Smooth Streaming, progressive files) and its thumbnail track.
package com.bitmovin.player.config.media;

import android.support.annotation.Nullable;

import com.bitmovin.player.config.track.ThumbnailTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a title's stream sources and thumbnail track, whereas the SDK's SourceItem also
 * carries settings such as a title, DRM configuration and subtitle tracks, which this stub leaves
 * out.
 */
public class SourceItem {

    private MediaSource dashSource;
    private MediaSource hlsSource;
    private MediaSource smoothSource;
    private List<ProgressiveSource> progressiveSources = new ArrayList<>();
    private ThumbnailTrack thumbnailTrack;

    public SourceItem(@Nullable MediaSource dashSource, @Nullable MediaSource hlsSource,
                      @Nullable MediaSource smoothSource, List<ProgressiveSource> progressiveSources,
                      @Nullable ThumbnailTrack thumbnailTrack) {
        this.dashSource = dashSource;
        this.hlsSource = hlsSource;
        this.smoothSource = smoothSource;
        this.progressiveSources = progressiveSources;
        this.thumbnailTrack = thumbnailTrack;
    }

    @Nullable
    public MediaSource getDashSource() {
        return dashSource;
    }

    @Nullable
    public MediaSource getHlsSource() {
        return hlsSource;
    }

    @Nullable
    public MediaSource getSmoothSource() {
        return smoothSource;
    }

    public List<ProgressiveSource> getProgressiveSources() {
        return progressiveSources;
    }

    @Nullable
    public ThumbnailTrack getThumbnailTrack() {
        return thumbnailTrack;
    }
}
