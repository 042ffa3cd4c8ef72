// Stands in for the player SDK's ThumbnailMediaKey (com.bitmovin.player.offline.track): the media
// key of a content's thumbnail track.
package com.bitmovin.player.offline.track;

import com.bitmovin.player.offline.data.MediaKey;

public final class ThumbnailMediaKey implements MediaKey {

    @Override
    public boolean equals(Object o) {
        return o instanceof ThumbnailMediaKey;
    }

    @Override
    public int hashCode() {
        return ThumbnailMediaKey.class.hashCode();
    }
}
