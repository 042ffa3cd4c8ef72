// Stands in for ExoPlayer's SsDownloadAction
// (com.google.android.exoplayer2.source.smoothstreaming.offline): downloads or removes a Smooth
// Streaming manifest and the fragments of its quality levels. A stream key's group index is the
// stream index and its track index the quality level.
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Xml;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SsDownloadAction extends SegmentDownloadAction {

    public static final String TYPE = "ss";

    public static final Deserializer DESERIALIZER = new SegmentDeserializer(TYPE) {
        @Override
        protected DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, List<StreamKey> keys) {
            return new SsDownloadAction(uri, isRemoveAction, data, keys);
        }
    };

    /** A stream index of the manifest: its attributes, its quality levels and its chunk start times. */
    public static final class StreamElement {
        public final Map<String, String> attributes;
        public final List<Map<String, String>> qualityLevels = new ArrayList<>();
        public final List<Long> chunkStartTimes = new ArrayList<>();

        StreamElement(Map<String, String> attributes) {
            this.attributes = attributes;
        }
    }

    public SsDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<StreamKey> keys) {
        super(TYPE, uri, isRemoveAction, data, keys);
    }

    /**
     * ExoPlayer's action leaves the downloading to an SsDownloader created from it; this stub
     * builds the fragment URIs itself.
     */
    @Override
    protected List<Uri> getSegmentUris(DownloaderConstructorHelper helper, String manifest) throws IOException {
        List<Uri> uris = new ArrayList<>();
        List<StreamElement> streams = parseManifest(manifest);
        for (int i = 0; i < streams.size(); i++) {
            StreamElement stream = streams.get(i);
            String url = stream.attributes.get("Url");
            for (int j = 0; j < stream.qualityLevels.size(); j++) {
                // A StreamIndex without a Url is skipped here, while ExoPlayer's parser rejects it
                // as a missing required field.
                if (url == null || !isSelected(i, j)) {
                    continue;
                }
                String bitrate = stream.qualityLevels.get(j).get("Bitrate");
                for (long startTime : stream.chunkStartTimes) {
                    uris.add(resolve(uri, url.replace("{bitrate}", bitrate).replace("{Bitrate}", bitrate)
                            .replace("{start time}", String.valueOf(startTime))
                            .replace("{start_time}", String.valueOf(startTime))));
                }
            }
        }
        return uris;
    }

    public static List<StreamElement> parseManifest(String manifest) throws IOException {
        List<StreamElement> streams = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(manifest));
            StreamElement stream = null;
            long time = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("StreamIndex")) {
                    stream = new StreamElement(attributes(parser));
                    streams.add(stream);
                    time = 0;
                } else if (name.equals("QualityLevel") && stream != null) {
                    stream.qualityLevels.add(attributes(parser));
                } else if (name.equals("c") && stream != null) {
                    String t = parser.getAttributeValue(null, "t");
                    String d = parser.getAttributeValue(null, "d");
                    String r = parser.getAttributeValue(null, "r");
                    time = t != null ? Long.parseLong(t) : time;
                    long repeat = r != null ? Long.parseLong(r) : 1;
                    for (long i = 0; i < repeat; i++) {
                        stream.chunkStartTimes.add(time);
                        // A c element with no d adds nothing to the time, so its repeated chunks
                        // share one start time; ExoPlayer's parser instead rejects a repeated
                        // chunk that has no duration.
                        time += d != null ? Long.parseLong(d) : 0;
                    }
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Invalid Smooth Streaming manifest", e);
        }
        return streams;
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }
}
