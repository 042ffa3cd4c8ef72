/*
 * Handles a single-file progressive source as one video entry plus an optional thumbnail entry.
 * The video entry's state lives in entryState: initialize resets it to not downloaded,
 * applyTrackInfos sets it from stored track infos, and handleTaskState updates it from live
 * download manager task states and notifies listeners when it changes. getOptions requires a
 * prepared helper and builds the options from that state and the thumbnail entry, while
 * getDownloadActions turns the chosen video action into one remove or download action for the
 * whole file.
 */
package com.bitmovin.player.offline.progressive;

import android.content.Context;
import android.net.Uri;

import com.bitmovin.player.config.media.ProgressiveSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.action.OfflineDownloadAction;
import com.bitmovin.player.offline.track.TrackInfo;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.offline.progress.BaseDownloadHandler;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.offline.ProgressiveDownloadHelper;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * @hide
 *
 * Download handler for progressive offline contents.
 */
public class ProgressiveDownloadHandler extends BaseDownloadHandler {
    /**
     * State of the single video entry reported in the options.
     */
    private OfflineOptionEntryState entryState;

    public ProgressiveDownloadHandler(OfflineContent offlineContent, String trackSelectorStateFilename, Context context) {
        super(offlineContent, trackSelectorStateFilename, context);
    }

    @Override
    protected void initialize() {
        entryState = OfflineOptionEntryState.NOT_DOWNLOADED;
    }

    @Override
    protected void applyTrackInfos(TrackInfo[] trackInfos) {
        // Infos that applyThumbnailInfo consumes are skipped, and each remaining info overwrites
        // entryState, so the last non-thumbnail info decides the state.
        for (TrackInfo trackInfo : trackInfos) {
            if (applyThumbnailInfo(trackInfo)) {
                continue;
            }

            entryState = mapState(trackInfo.getState(), trackInfo.isRemoveAction());
        }
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        List<ProgressiveSource> progressiveSources = sourceItem.getProgressiveSources();
        // Only the first progressive source is used; an empty list makes get(0) throw.
        return Uri.parse(progressiveSources.get(0).getUrl());
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory mediaCachingDataSourceFactory) {
        // The caching data source factory is not passed to this helper.
        return new ProgressiveDownloadHelper(getContentUri());
    }

    @Override
    protected void handleTaskState(DownloadManager.TaskState taskState) {
        super.handleTaskState(taskState);

        boolean shouldNotify = false;

        // Progressive actions drive the video entry; other offline actions go to
        // updateCurrentState, whose result decides whether to notify.
        if (taskState.action instanceof ProgressiveDownloadAction) {
            OfflineOptionEntryState entryState = mapState(taskState.state, taskState.action.isRemoveAction);
            // The comparison runs before the field is overwritten, so a repeated state such as two
            // consecutive started reports triggers no notification.
            shouldNotify = entryState != this.entryState;
            this.currentState = OfflineOptionEntryState.NOT_DOWNLOADED;
            this.entryState = entryState;
        } else if (taskState.action instanceof OfflineDownloadAction) {
            shouldNotify = updateCurrentState(taskState);
        }

        if (shouldNotify) {
            // A change caused by a completed task is not notified from here.
            if (taskState.state != DownloadManager.TaskState.STATE_COMPLETED) {
                notifyChanged();
            }
        }
    }

    @Override
    public OfflineContentOptions getOptions() {
        if (!isPrepared()) {
            throw new IllegalStateException("DownloadHandler not prepared");
        }

        // The check compares against the shared EMPTY instance, so any other track group array for
        // period 0 is rejected.
        if (downloadHelper.getTrackGroups(0) != TrackGroupArray.EMPTY) {
            throw new IllegalStateException("Multiple tracks for progressive source are not supported");
        }

        ThumbnailOfflineOptionEntry thumbnailEntry = getThumbnailOption();

        return createDefaultOptions(entryState, thumbnailEntry);
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        List<DownloadAction> actions = super.getDownloadActions(options);
        byte[] mediaId = JsonConverter.getInstance().toJson(offlineContent).getBytes();
        OfflineOptionEntryAction videoAction = getVideoAction(options);
        // Without a chosen video action, only the base class's actions are returned.
        if (videoAction == null) {
            return actions;
        }

        switch (videoAction) {
            case DELETE:
                // Deleting removes the whole file identified by the serialized content.
                actions.add(downloadHelper.getRemoveAction(mediaId));
                break;
            case DOWNLOAD:
                // An empty key list because a progressive file has no separate tracks to pick. Any
                // other action value adds nothing.
                actions.add(downloadHelper.getDownloadAction(mediaId, Collections.emptyList()));
                break;
        }

        return actions;
    }
}
