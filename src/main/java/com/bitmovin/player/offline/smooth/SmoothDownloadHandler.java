/*
 * Adapts the shared segment download handling to Smooth Streaming content. It reads the manifest
 * URL from the source item's smooth source, builds a Smooth download helper over the supplied
 * caching data source factory, and maps stored actions and stream keys to track keys through
 * static helper conversions. getDownloadActions extends the base class's list with one action for
 * selected video and audio tracks and one for text tracks, each added only when its group is
 * non-empty and tagged with the offline content serialized to JSON bytes.
 */
package com.bitmovin.player.offline.smooth;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.exoplayer.source.smooth.offline.SmoothDownloadHelper;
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
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * @hide
 * 
 * Download handler for smooth streaming offline contents.
 */
public class SmoothDownloadHandler extends SegmentDownloadHandler {

    public SmoothDownloadHandler(OfflineContent offlineContent, String trackSelectorStateFilename, Context context) {
        super(offlineContent, trackSelectorStateFilename, context);
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        return Uri.parse(sourceItem.getSmoothSource().getUrl());
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory mediaCachingDataSourceFactory) {
        return new SmoothDownloadHelper(getContentUri(), mediaCachingDataSourceFactory);
    }

    @Override
    protected List<TrackKey> getSegmentTrackKeys(SegmentDownloadAction segmentDownloadAction) {
        // Actions of another streaming type yield no track keys instead of failing on a cast.
        if (!(segmentDownloadAction instanceof SsDownloadAction)) {
            return Collections.emptyList();
        }

        return SmoothDownloadHelper.toTrackKeys(segmentDownloadAction.getKeys());
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        // The pair holds the video and audio keys first and the text keys second.
        Pair<List<TrackKey>, List<TrackKey>> trackKeys = splitTrackKeys(options);
        List<TrackKey> videoAudioTrackKeys = trackKeys.first;
        List<TrackKey> textTrackKeys = trackKeys.second;

        // New actions are appended to the list the base class returns.
        List<DownloadAction> actions = super.getDownloadActions(options);

        byte[] mediaId = JsonConverter.getInstance().toJson(offlineContent).getBytes();
        // An empty group adds no action, e.g. choosing one video and one audio track but no text
        // gives one extra action.
        if (videoAudioTrackKeys.size() != 0) {
            actions.add(downloadHelper.getDownloadAction(mediaId, videoAudioTrackKeys));
        }
        if (textTrackKeys.size() != 0) {
            // This cast relies on createDownloadHelper having built a SmoothDownloadHelper.
            actions.add(((SmoothDownloadHelper)downloadHelper).getTextDownloadAction(mediaId, textTrackKeys));
        }
        return actions;
    }

    @Override
    @Nullable
    protected TrackKey getTrackKey(MediaKey mediaKey) {
        // Only stream keys can be converted; any other media key gives null.
        if (mediaKey instanceof StreamKey) {
            return SmoothDownloadHelper.toTrackKey((StreamKey) mediaKey);
        }
        return null;
    }
}
