// Stands in for the player SDK's OfflineOptionEntryFactory (com.bitmovin.player.offline.options):
// builds option entries and options, and gives an entry's track key back.
package com.bitmovin.player.offline.options;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.TrackKey;

import java.util.List;

public final class OfflineOptionEntryFactory {

    private OfflineOptionEntryFactory() {
    }

    public static VideoOfflineOptionEntry createVideoOption(String id, int bitrate, String mimeType, String codecs,
                                                            String language, int width, int height, float frameRate,
                                                            TrackKey trackKey, OfflineOptionEntryState state) {
        return new VideoOfflineOptionEntry(id, bitrate, mimeType, codecs, language, width, height, frameRate, trackKey, state);
    }

    public static AudioOfflineOptionEntry createAudioOption(String id, int bitrate, String mimeType, String codecs,
                                                            String language, int channelCount, int sampleRate,
                                                            TrackKey trackKey, OfflineOptionEntryState state) {
        return new AudioOfflineOptionEntry(id, bitrate, mimeType, codecs, language, channelCount, sampleRate, trackKey, state);
    }

    public static TextOfflineOptionEntry createTextOption(String id, int bitrate, String mimeType, String codecs,
                                                          String language, TrackKey trackKey, OfflineOptionEntryState state) {
        return new TextOfflineOptionEntry(id, bitrate, mimeType, codecs, language, trackKey, state);
    }

    public static ThumbnailOfflineOptionEntry createThumbnailOption(String id, OfflineOptionEntryState state) {
        return new ThumbnailOfflineOptionEntry(id, state);
    }

    public static OfflineContentOptions createOptions(List<VideoOfflineOptionEntry> videoOptions,
                                                      List<AudioOfflineOptionEntry> audioOptions,
                                                      List<TextOfflineOptionEntry> textOptions,
                                                      @Nullable ThumbnailOfflineOptionEntry thumbnailOption) {
        return new OfflineContentOptions(videoOptions, audioOptions, textOptions, thumbnailOption);
    }

    @Nullable
    public static TrackKey toTrackKey(OfflineOptionEntry entry) {
        return entry.trackKey;
    }
}
