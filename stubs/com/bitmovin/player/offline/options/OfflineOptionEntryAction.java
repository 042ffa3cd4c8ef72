// Stands in for the player SDK's OfflineOptionEntryAction (com.bitmovin.player.offline.options):
// what the user asks for an option entry.
package com.bitmovin.player.offline.options;

public enum OfflineOptionEntryAction {
    DOWNLOAD,
    DELETE
}
