/*
 * Adapts the shared segment download handling to HLS content. It reads the HLS playlist URL from
 * the source item, builds an HLS download helper over the supplied caching data source factory,
 * and converts stored actions and stream keys to track keys through that helper instance.
 * getDownloadActions appends to the base class's list one action for the selected video and audio
 * tracks and one for text tracks, skipping either when its group is empty, with the offline
 * content serialized to JSON bytes as the media id.
 */
package com.bitmovin.player.offline.hls;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.exoplayer.source.hls.offline.HlsDownloadHelper;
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
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * @hide
 *
 * Download handler for hls offline contents.
 */
public class HlsDownloadHandler extends SegmentDownloadHandler {

    public HlsDownloadHandler(OfflineContent offlineContent, String trackSelectorStateFilename, Context context) {
        super(offlineContent, trackSelectorStateFilename, context);
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        return Uri.parse(sourceItem.getHlsSource().getUrl());
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory mediaCachingDataSourceFactory) {
        return new HlsDownloadHelper(getContentUri(), mediaCachingDataSourceFactory);
    }

    @Override
    protected List<TrackKey> getSegmentTrackKeys(SegmentDownloadAction segmentDownloadAction) {
        // Only HLS actions carry keys this helper can read.
        if (!(segmentDownloadAction instanceof HlsDownloadAction)) {
            // this action is invalid
            return Collections.emptyList();
        }

        // Conversion goes through the helper instance, so downloadHelper must already have been
        // created by createDownloadHelper before stored actions are examined.
        return ((HlsDownloadHelper)downloadHelper).toTrackKeys(segmentDownloadAction.getKeys());
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        // The pair holds the video and audio keys first and the text keys second.
        Pair<List<TrackKey>, List<TrackKey>> trackKeys = splitTrackKeys(options);
        List<TrackKey> videoAudioTrackKeys = trackKeys.first;
        List<TrackKey> textTrackKeys = trackKeys.second;

        List<DownloadAction> downloadActions = super.getDownloadActions(options);
        byte[] mediaId = JsonConverter.getInstance().toJson(offlineContent).getBytes();
        // For example, with two audio tracks and no subtitles selected, only one combined
        // video/audio action is added.
        if (videoAudioTrackKeys.size() != 0) {
            downloadActions.add(downloadHelper.getDownloadAction(mediaId, videoAudioTrackKeys));
        }
        if (textTrackKeys.size() != 0) {
            // This cast relies on createDownloadHelper having built an HlsDownloadHelper.
            downloadActions.add(((HlsDownloadHelper)downloadHelper).getTextDownloadAction(mediaId, textTrackKeys));
        }

        return downloadActions;
    }

    @Override
    @Nullable
    protected TrackKey getTrackKey(MediaKey mediaKey) {
        // Non-stream keys return null; stream keys also need the helper instance to exist.
        if (mediaKey instanceof StreamKey) {
            return ((HlsDownloadHelper)downloadHelper).toTrackKey((StreamKey) mediaKey);
        }
        return null;
    }
}
