/*
 * Extends the base handler with a per-track state map for segmented streams, keyed by TrackKey.
 * The map is filled from stored track infos at preparation and from segment download task states
 * afterwards. A key missing from the map means not downloaded, so NOT_DOWNLOADED is stored by
 * removing the key. getOptions turns the prepared period-0 track groups into video, audio and text
 * entries carrying those states, and splitTrackKeys turns selections back into keys to download or
 * remove.
 */
package com.bitmovin.player.offline.progress;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineOptionEntries;
import com.bitmovin.player.offline.action.OfflineDownloadAction;
import com.bitmovin.player.offline.data.MediaKey;
import com.bitmovin.player.offline.track.TrackInfo;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryFactory;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SegmentDownloadHandler extends BaseDownloadHandler {

    private static Logger logger2 = LoggerFactory.getLogger(SegmentDownloadHandler.class);

    /**
     * A missing key means NOT_DOWNLOADED. The map is created in initialize because the base
     * constructor calls that before queuing preparation, whose callback fills the map.
     * ConcurrentHashMap takes no null keys, hence the null checks on keys before put.
     */
    private Map<TrackKey, OfflineOptionEntryState> trackStates;

    public SegmentDownloadHandler(OfflineContent offlineContent, String userAgent, Context context) {
        super(offlineContent, userAgent, context);
    }

    @Override
    protected void initialize() {
        trackStates = new ConcurrentHashMap<>();
    }

    /**
     * The base release runs first, detaching from the manager so no further task states arrive,
     * and then the track states are cleared.
     */
    @Override
    public void release() {
        super.release();
        this.trackStates.clear();
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        return super.getDownloadActions(options);
    }

    protected abstract List<TrackKey> getSegmentTrackKeys(SegmentDownloadAction action);

    /**
     * The base handling runs first so progress tracking sees every task. Segment actions then
     * update per-track states, OfflineDownloadAction updates the single thumbnail state, and other
     * action types change no state.
     */
    @Override
    protected void handleTaskState(DownloadManager.TaskState taskState) {

        super.handleTaskState(taskState);

        boolean perform;

        if (taskState.action instanceof SegmentDownloadAction) {
            perform = updateTrackStates(taskState);
        } else if (taskState.action instanceof OfflineDownloadAction) {
            perform = updateCurrentState(taskState);
        } else {
            return;
        }

        // Only state changes that are not completions trigger onOptionsChanged.
        if (perform && taskState.state != DownloadManager.TaskState.STATE_COMPLETED) {
            notifyChanged();
        }

    }

    /**
     * Returns whether any tracked state changed. Because of the short-circuit OR, once a change is
     * found later comparisons are skipped, but the map is still written for every key.
     */
    private boolean updateTrackStates(DownloadManager.TaskState taskState) {
        List<TrackKey> taskKeys = getSegmentTrackKeys((SegmentDownloadAction) taskState.action);
        OfflineOptionEntryState parsedState = mapState(taskState.state, taskState.action.isRemoveAction);

        boolean changed = false;

        // An empty key list means the action covers the whole content, not particular tracks.
        if (taskKeys.isEmpty()) {
            if (taskState.action.isRemoveAction) {
                // A finished whole-content removal wipes all track states and resets the thumbnail
                // state. The loop below then has nothing left to update.
                if (parsedState == OfflineOptionEntryState.NOT_DOWNLOADED) {
                    trackStates.clear();
                    currentState = OfflineOptionEntryState.NOT_DOWNLOADED;
                    changed = true;
                }
                // For an unfinished removal, every tracked key takes the new state. Example: a
                // started removal gives each key DELETING.
                for (Map.Entry<TrackKey, OfflineOptionEntryState> kv : trackStates.entrySet()) {
                    changed = changed || kv.getValue() != parsedState;
                    kv.setValue(parsedState);
                }
            } else {
                // A whole-content download applies to every entry in the current options.
                // getOptions throws IllegalStateException if the handler is not prepared yet.
                // Entries without a track key are skipped.
                taskKeys = new ArrayList<>();
                for (OfflineOptionEntry item : OfflineOptionEntries.getEntries(getOptions())) {
                    TrackKey itemKey = toTrackKey(item);
                    if (itemKey != null) {
                        taskKeys.add(itemKey);
                    }
                }
            }
        }

        for (TrackKey taskKey : taskKeys) {
            changed = changed || trackStates.get(taskKey) != parsedState;
            // A parsed NOT_DOWNLOADED drops the key, so the map only ever holds states that are
            // not NOT_DOWNLOADED.
            if (parsedState != OfflineOptionEntryState.NOT_DOWNLOADED) {
                trackStates.put(taskKey, parsedState);
            } else {
                trackStates.remove(taskKey);
            }
        }

        return changed;
    }

    /**
     * Thumbnail infos update only the thumbnail state. Infos whose media key maps to no TrackKey
     * are ignored, and the others follow the same store-or-remove rule as live task states.
     */
    @Override
    protected void applyTrackInfos(TrackInfo[] trackInfos) {
        for (TrackInfo trackInfo : trackInfos) {

            if (applyThumbnailInfo(trackInfo)) {
                continue;
            }

            OfflineOptionEntryState parsedState = mapState(trackInfo.getState(), trackInfo.isRemoveAction());
            TrackKey trackKey = getTrackKey(trackInfo.getMediaKey());
            if (trackKey != null) {
                if (parsedState != OfflineOptionEntryState.NOT_DOWNLOADED) {
                    trackStates.put(trackKey, parsedState);
                } else {
                    trackStates.remove(trackKey);
                }
            }
        }
    }

    private OfflineOptionEntryState getTrackState(TrackKey trackKey) {
        OfflineOptionEntryState state = trackStates.get(trackKey);
        if (state == null) {
            return OfflineOptionEntryState.NOT_DOWNLOADED;
        }
        return state;
    }

    @Nullable
    public TrackKey toTrackKey(OfflineOptionEntry offlineOptionEntry) {
        return OfflineOptionEntryFactory.toTrackKey(offlineOptionEntry);
    }

    @Nullable
    protected abstract TrackKey getTrackKey(MediaKey mediaKey);

    /**
     * Throws IllegalStateException before preparation. Only period 0 is read.
     */
    @Override
    public OfflineContentOptions getOptions() {
        if (!isPrepared()) {
            throw new IllegalStateException("DownloadHandler not prepared");
        }

        List<VideoOfflineOptionEntry> videoOptions = new ArrayList<>();
        List<AudioOfflineOptionEntry> audioOptions = new ArrayList<>();
        List<TextOfflineOptionEntry> textOptions = new ArrayList<>();

        ThumbnailOfflineOptionEntry thumbnailOfflineOptionEntry = getThumbnailOption();

        TrackGroupArray trackGroups = downloadHelper.getTrackGroups(0);

        // When the helper reports no track groups, a single placeholder video entry is returned,
        // whose state comes from TrackKey(0, 0, 0).
        if (trackGroups == TrackGroupArray.EMPTY) {
            return createDefaultOptions(this.getTrackState(new TrackKey(0, 0, 0)), thumbnailOfflineOptionEntry);
        }

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                // The key is period 0, group index, track index. Example: the third format of the
                // second group gives TrackKey(0, 1, 2), matching the keys stored in trackStates.
                TrackKey trackKey = new TrackKey(0, i, j);
                OfflineOptionEntryState state = getTrackState(trackKey);

                int trackType = toTrackType(format);
                // Formats of any other track type, including unknown, get no entry.
                switch (trackType) {
                    case C.TRACK_TYPE_VIDEO:
                        videoOptions.add(OfflineOptionEntryFactory.createVideoOption(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language, format.width,
                                format.height,
                                format.frameRate,
                                trackKey,
                                state
                        ));
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        audioOptions.add(OfflineOptionEntryFactory.createAudioOption(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                format.channelCount,
                                format.sampleRate,
                                trackKey,
                                state
                        ));
                        break;
                    case C.TRACK_TYPE_TEXT:
                        textOptions.add(OfflineOptionEntryFactory.createTextOption(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                trackKey,
                                state
                        ));
                        break;
                }
            }
        }
        return OfflineOptionEntryFactory.createOptions(videoOptions, audioOptions, textOptions, thumbnailOfflineOptionEntry);
    }

    /**
     * Without a sample MIME type, a format with both width and height set counts as video and any
     * other counts as unknown. Otherwise the type comes from the MIME type.
     */
    private static int toTrackType(Format format) {
        if (format.sampleMimeType == null) {
            if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                return C.TRACK_TYPE_VIDEO;
            } else {
                return C.TRACK_TYPE_UNKNOWN;
            }
        } else {
            return MimeTypes.getTrackType(format.sampleMimeType);
        }
    }

    /**
     * Returns the download keys first and the remove keys second. Entries with a null action, with
     * an action other than DOWNLOAD or DELETE, or without a track key are left out.
     */
    protected Pair<List<TrackKey>, List<TrackKey>> splitTrackKeys(OfflineContentOptions selections) {

        List<TrackKey> downloadKeys = new ArrayList<>();
        List<TrackKey> removeKeys = new ArrayList<>();

        for (OfflineOptionEntry item : OfflineOptionEntries.getEntries(selections)) {

            if (item.getAction() == null) {
                continue;
            }

            switch (item.getAction()) {
                case DELETE:
                    TrackKey trackKey = toTrackKey(item);
                    if (trackKey == null) {
                        continue;
                    }
                    removeKeys.add(trackKey);
                    break;
                case DOWNLOAD:
                    trackKey = toTrackKey(item);
                    if (trackKey == null) {
                        continue;
                    }
                    downloadKeys.add(trackKey);
                    break;
            }
        }
        return Pair.create(downloadKeys, removeKeys);
    }
}
