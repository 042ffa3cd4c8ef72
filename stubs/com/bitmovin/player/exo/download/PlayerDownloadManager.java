// Stands in for the player SDK's PlayerDownloadManager (com.bitmovin.player.exo.download): a
// download manager that records every task state of its content in the content's track state
// file, and that queues the actions restored from its action file only once a download handler
// has taken its initialization step (handleInitialized), so that the handler sees those tasks.
package com.bitmovin.player.exo.download;

import com.bitmovin.player.offline.OfflineContentUtils;
import com.bitmovin.player.offline.OfflineDefaults;
import com.bitmovin.player.offline.action.OfflineDownloadAction;
import com.bitmovin.player.offline.data.MediaKey;
import com.bitmovin.player.offline.track.ThumbnailMediaKey;
import com.bitmovin.player.offline.track.TrackInfo;
import com.bitmovin.player.offline.track.TrackStateStore;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerDownloadManager extends DownloadManager {

    private final TrackStateStore trackStateStore;
    private Map<MediaKey, TrackInfo> trackInfos;
    // Not initialized here: the loaded actions can arrive before this subclass's initializers run.
    private List<DownloadAction> restoredActions;

    public PlayerDownloadManager(DownloaderConstructorHelper helper, File actionFile,
                                 DownloadAction.Deserializer... deserializers) {
        super(helper, actionFile, deserializers);
        this.trackStateStore = new TrackStateStore(OfflineContentUtils.getTrackStateFileOfActionFile(actionFile));
    }

    @Override
    protected synchronized void onActionsLoaded(List<DownloadAction> actions) {
        if (restoredActions == null) {
            restoredActions = new ArrayList<>();
        }
        restoredActions.addAll(actions);
    }

    /** Queues the restored actions; later calls find none left. */
    public void handleInitialized() {
        List<DownloadAction> actions;
        synchronized (this) {
            actions = restoredActions;
            restoredActions = null;
        }
        if (actions != null) {
            for (DownloadAction action : actions) {
                handleAction(action);
            }
        }
    }

    @Override
    protected synchronized void onTaskStateChanged(TaskState taskState) {
        if (trackInfos == null) {
            trackInfos = new LinkedHashMap<>();
            try {
                for (TrackInfo trackInfo : trackStateStore.load(OfflineDefaults.TRACK_STATE_DESERIALIZERS)) {
                    trackInfos.put(trackInfo.getMediaKey(), trackInfo);
                }
            } catch (IOException e) {
                // Unreadable states are replaced by the ones recorded from now on.
            }
        }
        DownloadAction action = taskState.action;
        List<MediaKey> keys = new ArrayList<>();
        if (action instanceof OfflineDownloadAction) {
            keys.add(new ThumbnailMediaKey());
        } else if (action instanceof ProgressiveDownloadAction) {
            keys.add(new StreamKey(0, 0, 0));
        } else if (action instanceof SegmentDownloadAction) {
            keys.addAll(((SegmentDownloadAction) action).getKeys());
            if (keys.isEmpty() && action.isRemoveAction) {
                // Removing the whole content concerns every recorded track.
                for (Iterator<MediaKey> it = trackInfos.keySet().iterator(); it.hasNext(); ) {
                    MediaKey key = it.next();
                    if (!(key instanceof ThumbnailMediaKey)) {
                        keys.add(key);
                    }
                }
            }
        }
        for (MediaKey key : keys) {
            trackInfos.put(key, new TrackInfo(key, taskState.state, action.isRemoveAction));
        }
        try {
            trackStateStore.save(trackInfos.values().toArray(new TrackInfo[0]));
        } catch (IOException e) {
            // The states are recorded again with the next change.
        }
    }
}
