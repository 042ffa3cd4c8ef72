// Stands in for ExoPlayer's HlsDownloadAction (com.google.android.exoplayer2.source.hls.offline):
// downloads or removes HLS playlists and their segments. A stream key's group index names the
// kind of playlist (variant, audio or subtitles rendition) and its track index the entry of that
// kind in the master playlist.
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsDownloadAction extends SegmentDownloadAction {

    public static final String TYPE = "hls";

    public static final int KIND_VARIANT = 0;
    public static final int KIND_AUDIO = 1;
    public static final int KIND_SUBTITLES = 2;

    public static final Deserializer DESERIALIZER = new SegmentDeserializer(TYPE) {
        @Override
        protected DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, List<StreamKey> keys) {
            return new HlsDownloadAction(uri, isRemoveAction, data, keys);
        }
    };

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** An entry of a master playlist. */
    public static final class Rendition {
        public final int kind;
        public final Map<String, String> attributes;
        @Nullable public final String uri;

        Rendition(int kind, Map<String, String> attributes, @Nullable String uri) {
            this.kind = kind;
            this.attributes = attributes;
            this.uri = uri;
        }
    }

    public HlsDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<StreamKey> keys) {
        super(TYPE, uri, isRemoveAction, data, keys);
    }

    /** The variants and renditions of a master playlist; empty for a media playlist. */
    public static List<Rendition> parseMasterPlaylist(String playlist) {
        List<Rendition> renditions = new ArrayList<>();
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String uri = null;
                while (uri == null && ++i < lines.length) {
                    String next = lines[i].trim();
                    if (!next.isEmpty() && !next.startsWith("#")) {
                        uri = next;
                    }
                }
                renditions.add(new Rendition(KIND_VARIANT, parseAttributes(line), uri));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = parseAttributes(line);
                String type = attributes.get("TYPE");
                if ("AUDIO".equals(type)) {
                    renditions.add(new Rendition(KIND_AUDIO, attributes, attributes.get("URI")));
                } else if ("SUBTITLES".equals(type)) {
                    renditions.add(new Rendition(KIND_SUBTITLES, attributes, attributes.get("URI")));
                }
            }
        }
        return renditions;
    }

    private static Map<String, String> parseAttributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    /**
     * ExoPlayer's action leaves the downloading to an HlsDownloader created from it; this stub
     * lists the playlists and segments itself.
     */
    @Override
    protected List<Uri> getSegmentUris(DownloaderConstructorHelper helper, String manifest) throws IOException {
        List<Uri> uris = new ArrayList<>();
        List<Rendition> renditions = parseMasterPlaylist(manifest);
        if (renditions.isEmpty()) {
            addSegments(uri, manifest, uris);
            return uris;
        }
        int[] counts = new int[3];
        for (Rendition rendition : renditions) {
            int index = counts[rendition.kind]++;
            if (rendition.uri != null && isSelected(rendition.kind, index)) {
                Uri playlistUri = resolve(uri, rendition.uri);
                uris.add(playlistUri);
                addSegments(playlistUri, loadText(helper, playlistUri), uris);
            }
        }
        return uris;
    }

    /**
     * Only EXT-X-MAP URIs and media lines are collected; ExoPlayer's HLS downloader also fetches
     * the key files that EXT-X-KEY tags name, which this stub skips.
     */
    private static void addSegments(Uri playlistUri, String playlist, List<Uri> uris) {
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MAP:")) {
                String mapUri = parseAttributes(line).get("URI");
                if (mapUri != null) {
                    uris.add(resolve(playlistUri, mapUri));
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                uris.add(resolve(playlistUri, line));
            }
        }
    }
}
