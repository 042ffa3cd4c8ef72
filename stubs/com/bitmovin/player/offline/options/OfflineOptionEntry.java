// Stands in for the player SDK's OfflineOptionEntry (com.bitmovin.player.offline.options): one
// downloadable part of a content, its state and the action asked for it.
package com.bitmovin.player.offline.options;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.TrackKey;

public abstract class OfflineOptionEntry {

    private final String id;
    private final OfflineOptionEntryState state;
    @Nullable final transient TrackKey trackKey;
    @Nullable private OfflineOptionEntryAction action;

    OfflineOptionEntry(String id, @Nullable TrackKey trackKey, OfflineOptionEntryState state) {
        this.id = id;
        this.trackKey = trackKey;
        this.state = state;
    }

    @Nullable
    public OfflineOptionEntryAction getAction() {
        return action;
    }

    public void setAction(@Nullable OfflineOptionEntryAction action) {
        this.action = action;
    }
}
