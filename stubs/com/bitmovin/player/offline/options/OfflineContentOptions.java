// Stands in for the player SDK's OfflineContentOptions (com.bitmovin.player.offline.options): the
// option entries of one content.
package com.bitmovin.player.offline.options;

import android.support.annotation.Nullable;

import java.util.List;

public class OfflineContentOptions {

    private final List<VideoOfflineOptionEntry> videoOptions;
    private final List<AudioOfflineOptionEntry> audioOptions;
    private final List<TextOfflineOptionEntry> textOptions;
    @Nullable private final ThumbnailOfflineOptionEntry thumbnailOption;

    OfflineContentOptions(List<VideoOfflineOptionEntry> videoOptions, List<AudioOfflineOptionEntry> audioOptions,
                          List<TextOfflineOptionEntry> textOptions, @Nullable ThumbnailOfflineOptionEntry thumbnailOption) {
        this.videoOptions = videoOptions;
        this.audioOptions = audioOptions;
        this.textOptions = textOptions;
        this.thumbnailOption = thumbnailOption;
    }

    public List<VideoOfflineOptionEntry> getVideoOptions() {
        return videoOptions;
    }

    public List<AudioOfflineOptionEntry> getAudioOptions() {
        return audioOptions;
    }

    public List<TextOfflineOptionEntry> getTextOptions() {
        return textOptions;
    }

    @Nullable
    public ThumbnailOfflineOptionEntry getThumbnailOption() {
        return thumbnailOption;
    }
}
