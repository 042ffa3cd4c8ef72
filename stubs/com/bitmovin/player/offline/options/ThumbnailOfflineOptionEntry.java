// Stands in for the player SDK's ThumbnailOfflineOptionEntry (com.bitmovin.player.offline.options):
// the downloadable thumbnail track; it is not a media track, so it has no track key.
package com.bitmovin.player.offline.options;

public class ThumbnailOfflineOptionEntry extends OfflineOptionEntry {

    ThumbnailOfflineOptionEntry(String id, OfflineOptionEntryState state) {
        super(id, null, state);
    }
}
