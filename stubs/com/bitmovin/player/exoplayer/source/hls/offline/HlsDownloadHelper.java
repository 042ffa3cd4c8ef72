// Stands in for the player SDK's HlsDownloadHelper
// (com.bitmovin.player.exoplayer.source.hls.offline): reads an HLS master playlist, offers the
// variants, the audio renditions and the subtitle renditions as track groups (only those that
// exist), and builds HLS download actions. A stream key names the kind of playlist, so mapping
// keys needs the groups this helper found.
package com.bitmovin.player.exoplayer.source.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HlsDownloadHelper extends DownloadHelper {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    /** The playlist kind of each track group; until prepared, group index and kind are taken as equal. */
    @Nullable private int[] groupKinds;

    public HlsDownloadHelper(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        String playlist = new String(Util.readFully(dataSourceFactory.createDataSource(), uri), Charset.forName("UTF-8"));
        List<List<Format>> kinds = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            kinds.add(new ArrayList<>());
        }
        for (HlsDownloadAction.Rendition rendition : HlsDownloadAction.parseMasterPlaylist(playlist)) {
            List<Format> formats = kinds.get(rendition.kind);
            formats.add(toFormat(rendition, formats.size()));
        }
        List<TrackGroup> groups = new ArrayList<>();
        int[] groupKinds = new int[3];
        for (int kind = 0; kind < 3; kind++) {
            if (!kinds.get(kind).isEmpty()) {
                groupKinds[groups.size()] = kind;
                groups.add(new TrackGroup(kinds.get(kind).toArray(new Format[0])));
            }
        }
        this.groupKinds = groupKinds;
        trackGroups = groups.isEmpty() ? TrackGroupArray.EMPTY : new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static Format toFormat(HlsDownloadAction.Rendition rendition, int index) {
        Map<String, String> attributes = rendition.attributes;
        String language = attributes.get("LANGUAGE");
        if (rendition.kind == HlsDownloadAction.KIND_VARIANT) {
            String codecs = attributes.get("CODECS");
            int width = Format.NO_VALUE;
            int height = Format.NO_VALUE;
            String resolution = attributes.get("RESOLUTION");
            if (resolution != null && resolution.contains("x")) {
                width = toInt(resolution.substring(0, resolution.indexOf('x')));
                height = toInt(resolution.substring(resolution.indexOf('x') + 1));
            }
            float frameRate = attributes.get("FRAME-RATE") != null ? Float.parseFloat(attributes.get("FRAME-RATE")) : Format.NO_VALUE;
            return new Format(String.valueOf(index), MimeTypes.getMediaMimeType(codecs), codecs,
                    toInt(attributes.get("BANDWIDTH")), width, height, frameRate, Format.NO_VALUE, Format.NO_VALUE, language);
        }
        String id = attributes.get("GROUP-ID") + ":" + attributes.get("NAME");
        if (rendition.kind == HlsDownloadAction.KIND_AUDIO) {
            String channels = attributes.get("CHANNELS");
            return new Format(id, "audio/mp4a-latm", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, channels != null ? toInt(channels.split("/")[0]) : Format.NO_VALUE,
                    Format.NO_VALUE, language);
        }
        return new Format(id, "text/vtt", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, language);
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return periodIndex == 0 ? trackGroups : TrackGroupArray.EMPTY;
    }

    @Override
    public DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new HlsDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    /** The action that downloads the given text tracks. */
    public DownloadAction getTextDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new HlsDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    @Override
    public DownloadAction getRemoveAction(@Nullable byte[] data) {
        return new HlsDownloadAction(uri, true, data, Collections.<StreamKey>emptyList());
    }

    @Nullable
    public TrackKey toTrackKey(StreamKey streamKey) {
        if (groupKinds == null) {
            return new TrackKey(streamKey.periodIndex, streamKey.groupIndex, streamKey.trackIndex);
        }
        for (int group = 0; group < trackGroups.length; group++) {
            if (groupKinds[group] == streamKey.groupIndex) {
                return new TrackKey(streamKey.periodIndex, group, streamKey.trackIndex);
            }
        }
        return null;
    }

    public List<TrackKey> toTrackKeys(List<StreamKey> streamKeys) {
        List<TrackKey> trackKeys = new ArrayList<>();
        for (StreamKey streamKey : streamKeys) {
            TrackKey trackKey = toTrackKey(streamKey);
            if (trackKey != null) {
                trackKeys.add(trackKey);
            }
        }
        return trackKeys;
    }

    private List<StreamKey> toStreamKeys(List<TrackKey> trackKeys) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (TrackKey trackKey : trackKeys) {
            int kind = groupKinds != null ? groupKinds[trackKey.groupIndex] : trackKey.groupIndex;
            streamKeys.add(new StreamKey(trackKey.periodIndex, kind, trackKey.trackIndex));
        }
        return streamKeys;
    }
}
