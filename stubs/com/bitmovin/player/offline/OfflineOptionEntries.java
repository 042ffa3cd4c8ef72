// Stands in for the player SDK's OfflineOptionEntries (com.bitmovin.player.offline): the track
// entries (video, audio, text) of a content's options; the thumbnail entry is not a track.
package com.bitmovin.player.offline;

import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;

import java.util.ArrayList;
import java.util.List;

public final class OfflineOptionEntries {

    private OfflineOptionEntries() {
    }

    public static List<OfflineOptionEntry> getEntries(OfflineContentOptions options) {
        List<OfflineOptionEntry> entries = new ArrayList<>();
        entries.addAll(options.getVideoOptions());
        entries.addAll(options.getAudioOptions());
        entries.addAll(options.getTextOptions());
        return entries;
    }
}
