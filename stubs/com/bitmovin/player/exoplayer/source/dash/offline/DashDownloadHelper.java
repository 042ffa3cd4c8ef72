// Stands in for the player SDK's DashDownloadHelper
// (com.bitmovin.player.exoplayer.source.dash.offline): reads a DASH manifest, offers one track
// group per adaptation set of the first period, and builds DASH download actions; track keys and
// stream keys name the same (period, adaptation set, representation).
package com.bitmovin.player.exoplayer.source.dash.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DashDownloadHelper extends DownloadHelper {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    public DashDownloadHelper(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        // Each track's Format here gets only id, MIME type, codecs, bandwidth, size, frame rate,
        // channels, sample rate and language from the manifest attributes, whereas ExoPlayer's
        // DASH manifest parser fills in more, such as DRM init data and selection flags.
        String manifest = new String(Util.readFully(dataSourceFactory.createDataSource(), uri), Charset.forName("UTF-8"));
        List<TrackGroup> groups = new ArrayList<>();
        for (List<DashDownloadAction.Representation> set : DashDownloadAction.parseManifest(uri, manifest)) {
            Format[] formats = new Format[set.size()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = toFormat(set.get(i).attributes);
            }
            groups.add(new TrackGroup(formats));
        }
        trackGroups = groups.isEmpty() ? TrackGroupArray.EMPTY : new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static Format toFormat(Map<String, String> attributes) {
        String codecs = attributes.get("codecs");
        String mimeType = MimeTypes.getMediaMimeType(codecs);
        if (mimeType == null) {
            mimeType = attributes.get("mimeType");
        }
        return new Format(attributes.get("id"), mimeType, codecs, toInt(attributes.get("bandwidth")),
                toInt(attributes.get("width")), toInt(attributes.get("height")), toFrameRate(attributes.get("frameRate")),
                toInt(attributes.get("channels")), toInt(attributes.get("audioSamplingRate")), attributes.get("lang"));
    }

    private static float toFrameRate(@Nullable String value) {
        try {
            if (value == null) {
                return Format.NO_VALUE;
            }
            String[] parts = value.split("/");
            return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        // Only the first period yields track groups in this stub, and any later index gives an
        // empty array, whereas ExoPlayer's DashDownloadHelper builds groups from the adaptation
        // sets of whichever manifest period is asked for.
        return periodIndex == 0 ? trackGroups : TrackGroupArray.EMPTY;
    }

    @Override
    public DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new DashDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    /** The action that downloads the given text tracks. */
    public DownloadAction getTextDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new DashDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    @Override
    public DownloadAction getRemoveAction(@Nullable byte[] data) {
        return new DashDownloadAction(uri, true, data, Collections.<StreamKey>emptyList());
    }

    public static TrackKey toTrackKey(StreamKey streamKey) {
        return new TrackKey(streamKey.periodIndex, streamKey.groupIndex, streamKey.trackIndex);
    }

    public static List<TrackKey> toTrackKeys(List<StreamKey> streamKeys) {
        List<TrackKey> trackKeys = new ArrayList<>();
        for (StreamKey streamKey : streamKeys) {
            trackKeys.add(toTrackKey(streamKey));
        }
        return trackKeys;
    }

    private static List<StreamKey> toStreamKeys(List<TrackKey> trackKeys) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (TrackKey trackKey : trackKeys) {
            streamKeys.add(new StreamKey(trackKey.periodIndex, trackKey.groupIndex, trackKey.trackIndex));
        }
        return streamKeys;
    }
}
