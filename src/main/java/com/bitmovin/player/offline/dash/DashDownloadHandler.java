/*
 * Adapts the shared segment download handling to DASH content. It reads the DASH manifest URL from
 * the source item, builds a DASH download helper over the supplied caching data source factory,
 * and maps stored actions and stream keys to track keys through static helper conversions.
 * getDownloadActions appends up to two actions to the base class's list, one for the selected
 * video and audio tracks and one for text tracks, each tagged with the offline content serialized
 * to JSON bytes as its media id.
 */
package com.bitmovin.player.offline.dash;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.exoplayer.source.dash.offline.DashDownloadHelper;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.data.MediaKey;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.progress.SegmentDownloadHandler;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * @hide
 *
 * Download handler for dash offline contents.
 */
public class DashDownloadHandler extends SegmentDownloadHandler {

    public DashDownloadHandler(OfflineContent offlineContent, String trackSelectorStateFilename, Context context) {
        super(offlineContent, trackSelectorStateFilename, context);
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        return Uri.parse(sourceItem.getDashSource().getUrl());
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory mediaCachingDataSourceFactory) {
        return new DashDownloadHelper(getContentUri(), mediaCachingDataSourceFactory);
    }

    @Override
    protected List<TrackKey> getSegmentTrackKeys(SegmentDownloadAction segmentDownloadAction) {
        // Actions of another streaming type yield no track keys instead of failing on a cast.
        if (!(segmentDownloadAction instanceof DashDownloadAction)) {
            return Collections.emptyList();
        }

        return DashDownloadHelper.toTrackKeys(segmentDownloadAction.getKeys());
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        // The pair holds the video and audio keys first and the text keys second.
        Pair<List<TrackKey>, List<TrackKey>> trackKeys = splitTrackKeys(options);
        List<TrackKey> videoAudioTrackKeys = trackKeys.first;
        List<TrackKey> textTrackKeys = trackKeys.second;

        // New actions go after whatever the base class returns, and that returned list is added to
        // in place.
        List<DownloadAction> actions = super.getDownloadActions(options);

        byte[] mediaId = JsonConverter.getInstance().toJson(offlineContent).getBytes();
        // An empty group adds no action, so selecting only one subtitle track yields the base
        // actions plus a single text action.
        if (videoAudioTrackKeys.size() != 0) {
            actions.add(downloadHelper.getDownloadAction(mediaId, videoAudioTrackKeys));
        }
        if (textTrackKeys.size() != 0) {
            // This cast relies on createDownloadHelper having built a DashDownloadHelper.
            actions.add(((DashDownloadHelper)downloadHelper).getTextDownloadAction(mediaId, textTrackKeys));
        }
        return actions;
    }

    @Override
    @Nullable
    protected TrackKey getTrackKey(MediaKey mediaKey) {
        // Only stream keys can be converted; any other media key gives null, as the nullable
        // contract allows.
        if (mediaKey instanceof StreamKey) {
            return DashDownloadHelper.toTrackKey((StreamKey) mediaKey);
        }
        return null;
    }
}
