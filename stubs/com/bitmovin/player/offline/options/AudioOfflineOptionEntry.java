// Stands in for the player SDK's AudioOfflineOptionEntry (com.bitmovin.player.offline.options): a
// downloadable audio track.
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

public class AudioOfflineOptionEntry extends OfflineOptionEntry {

    private final int bitrate;
    private final String mimeType;
    private final String codecs;
    private final String language;
    private final int channelCount;
    private final int sampleRate;

    AudioOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language,
                            int channelCount, int sampleRate, TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, trackKey, state);
        this.bitrate = bitrate;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.language = language;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }
}
