// Stands in for the player SDK's SmoothDownloadHelper
// (com.bitmovin.player.exoplayer.source.smooth.offline): reads a Smooth Streaming manifest, offers
// one track group per stream index, and builds Smooth Streaming download actions; track keys and
// stream keys name the same (period 0, stream index, quality level).
package com.bitmovin.player.exoplayer.source.smooth.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SmoothDownloadHelper extends DownloadHelper {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    public SmoothDownloadHelper(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        String manifest = new String(Util.readFully(dataSourceFactory.createDataSource(), uri), Charset.forName("UTF-8"));
        List<TrackGroup> groups = new ArrayList<>();
        for (SsDownloadAction.StreamElement stream : SsDownloadAction.parseManifest(manifest)) {
            Format[] formats = new Format[stream.qualityLevels.size()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = toFormat(stream.attributes, stream.qualityLevels.get(i), i);
            }
            groups.add(new TrackGroup(formats));
        }
        trackGroups = groups.isEmpty() ? TrackGroupArray.EMPTY : new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static Format toFormat(Map<String, String> stream, Map<String, String> level, int index) {
        String type = stream.get("Type") != null ? stream.get("Type").toLowerCase() : "";
        String fourCC = level.get("FourCC");
        String mimeType = MimeTypes.getMediaMimeType(fourCC);
        if (mimeType == null) {
            mimeType = type.equals("text") ? "application/ttml+xml"
                    : type + "/" + (fourCC != null ? fourCC.toLowerCase() : "unknown");
        }
        String name = stream.get("Name") != null ? stream.get("Name") : type;
        int width = toInt(level.get("MaxWidth") != null ? level.get("MaxWidth") : level.get("Width"));
        int height = toInt(level.get("MaxHeight") != null ? level.get("MaxHeight") : level.get("Height"));
        return new Format(name + "-" + index, mimeType, fourCC, toInt(level.get("Bitrate")), width, height,
                Format.NO_VALUE, toInt(level.get("Channels")), toInt(level.get("SamplingRate")), stream.get("Language"));
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return periodIndex == 0 ? trackGroups : TrackGroupArray.EMPTY;
    }

    @Override
    public DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new SsDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    /** The action that downloads the given text tracks. */
    public DownloadAction getTextDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new SsDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    @Override
    public DownloadAction getRemoveAction(@Nullable byte[] data) {
        return new SsDownloadAction(uri, true, data, Collections.<StreamKey>emptyList());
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
