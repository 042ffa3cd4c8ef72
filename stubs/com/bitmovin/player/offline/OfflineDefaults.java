// Stands in for the player SDK's OfflineDefaults (com.bitmovin.player.offline): the action types
// an action file may hold and the media key types a track state file may hold.
package com.bitmovin.player.offline;

import com.bitmovin.player.offline.action.OfflineDownloadAction;
import com.bitmovin.player.offline.data.MediaKey;
import com.bitmovin.player.offline.track.ThumbnailMediaKey;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;

import java.util.Arrays;
import java.util.List;

public final class OfflineDefaults {

    public static final DownloadAction.Deserializer[] DOWNLOAD_ACTION_DESERIALIZERS = {
            DashDownloadAction.DESERIALIZER,
            HlsDownloadAction.DESERIALIZER,
            SsDownloadAction.DESERIALIZER,
            ProgressiveDownloadAction.DESERIALIZER,
            OfflineDownloadAction.DESERIALIZER
    };

    public static final List<Class<? extends MediaKey>> TRACK_STATE_DESERIALIZERS =
            Arrays.<Class<? extends MediaKey>>asList(StreamKey.class, ThumbnailMediaKey.class);

    private OfflineDefaults() {
    }
}
