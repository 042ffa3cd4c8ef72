// Stands in for the player SDK's OfflineOptionEntryState (com.bitmovin.player.offline.options):
// the download state of one option entry.
package com.bitmovin.player.offline.options;

public enum OfflineOptionEntryState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
    SUSPENDED,
    DELETING
}
