// Stands in for the player SDK's VideoOfflineOptionEntry (com.bitmovin.player.offline.options): a
// downloadable video track.
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

public class VideoOfflineOptionEntry extends OfflineOptionEntry {

    private final int bitrate;
    private final String mimeType;
    private final String codecs;
    private final String language;
    private final int width;
    private final int height;
    private final float frameRate;

    VideoOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language, int width,
                            int height, float frameRate, TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, trackKey, state);
        this.bitrate = bitrate;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.language = language;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
