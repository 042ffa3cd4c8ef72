// Stands in for the player SDK's TrackInfo (com.bitmovin.player.offline.track): the last known task
// state (a DownloadManager.TaskState state) of one media key, and whether it was a removal.
package com.bitmovin.player.offline.track;

import com.bitmovin.player.offline.data.MediaKey;

public class TrackInfo {

    private final MediaKey mediaKey;
    private final int state;
    private final boolean removeAction;

    public TrackInfo(MediaKey mediaKey, int state, boolean removeAction) {
        this.mediaKey = mediaKey;
        this.state = state;
        this.removeAction = removeAction;
    }

    public MediaKey getMediaKey() {
        return mediaKey;
    }

    public int getState() {
        return state;
    }

    public boolean isRemoveAction() {
        return removeAction;
    }
}
