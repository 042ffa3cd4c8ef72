// Stands in for the player SDK's TextOfflineOptionEntry (com.bitmovin.player.offline.options): a
// downloadable text (subtitle) track.
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

public class TextOfflineOptionEntry extends OfflineOptionEntry {

    private final int bitrate;
    private final String mimeType;
    private final String codecs;
    private final String language;

    TextOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language,
                           TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, trackKey, state);
        this.bitrate = bitrate;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.language = language;
    }
}
