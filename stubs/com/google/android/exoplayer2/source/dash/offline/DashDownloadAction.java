// Stands in for ExoPlayer's DashDownloadAction (com.google.android.exoplayer2.source.dash.offline):
// downloads or removes a DASH manifest and the segments of its representations. A stream key's
// group index is the adaptation set and its track index the representation, in the first period.
package com.google.android.exoplayer2.source.dash.offline;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashDownloadAction extends SegmentDownloadAction {

    public static final String TYPE = "dash";

    public static final Deserializer DESERIALIZER = new SegmentDeserializer(TYPE) {
        @Override
        protected DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, List<StreamKey> keys) {
            return new DashDownloadAction(uri, isRemoveAction, data, keys);
        }
    };

    /**
     * ExoPlayer's xs:duration parsing also accepts years, months and a leading sign; this pattern
     * has none of them, so such a value does not match and parseDuration falls back to its
     * default.
     */
    private static final Pattern DURATION =
            Pattern.compile("P(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?");
    private static final Pattern TEMPLATE_FIELD = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(%0(\\d+)d)?\\$");

    /** A representation of the first period, with the attributes it inherits and its resources. */
    public static final class Representation {
        public final Map<String, String> attributes;
        public final List<Uri> uris;

        Representation(Map<String, String> attributes, List<Uri> uris) {
            this.attributes = attributes;
            this.uris = uris;
        }
    }

    public DashDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<StreamKey> keys) {
        super(TYPE, uri, isRemoveAction, data, keys);
    }

    /**
     * ExoPlayer's action leaves the downloading to a DashDownloader created from it; this stub
     * instead lists the segment URIs itself from the manifest text.
     */
    @Override
    protected List<Uri> getSegmentUris(DownloaderConstructorHelper helper, String manifest) throws IOException {
        List<Uri> uris = new ArrayList<>();
        List<List<Representation>> sets = parseManifest(uri, manifest);
        for (int i = 0; i < sets.size(); i++) {
            for (int j = 0; j < sets.get(i).size(); j++) {
                // isSelected compares only group and track index, so a key's period index is
                // ignored here, unlike ExoPlayer, where it picks the period.
                if (isSelected(i, j)) {
                    uris.addAll(sets.get(i).get(j).uris);
                }
            }
        }
        return uris;
    }

    /** The adaptation sets of the manifest's first period. */
    public static List<List<Representation>> parseManifest(Uri manifestUri, String manifest) throws IOException {
        List<List<Representation>> sets = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(manifest));
            double duration = 0;
            int periods = 0;
            Uri[] bases = {manifestUri, manifestUri, manifestUri, manifestUri};
            int level = 0; // 0 MPD, 1 Period, 2 AdaptationSet, 3 Representation
            Map<String, String> setAttributes = null;
            Map<String, String> repAttributes = null;
            Map<String, String> setTemplate = null;
            Map<String, String> repTemplate = null;
            List<long[]> timeline = null;
            List<String> segmentList = new ArrayList<>();
            String listInit = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("MPD")) {
                        duration = parseDuration(parser.getAttributeValue(null, "mediaPresentationDuration"), 0);
                    } else if (name.equals("Period")) {
                        // A second Period ends the parsing, so only the first period's segments
                        // are listed, whereas ExoPlayer's DASH downloader takes segments from
                        // every period.
                        if (++periods > 1) {
                            break;
                        }
                        duration = parseDuration(parser.getAttributeValue(null, "duration"), duration);
                        level = 1;
                        bases[1] = bases[0];
                    } else if (name.equals("AdaptationSet")) {
                        level = 2;
                        bases[2] = bases[1];
                        setAttributes = attributes(parser);
                        setTemplate = null;
                        timeline = null;
                        sets.add(new ArrayList<>());
                    } else if (name.equals("Representation") && setAttributes != null) {
                        level = 3;
                        bases[3] = bases[2];
                        repAttributes = new HashMap<>(setAttributes);
                        repAttributes.putAll(attributes(parser));
                        repTemplate = null;
                        segmentList.clear();
                        listInit = null;
                    } else if (name.equals("BaseURL")) {
                        bases[level] = resolve(bases[level], parser.nextText());
                    } else if (name.equals("SegmentTemplate")) {
                        Map<String, String> template = attributes(parser);
                        if (level == 3) {
                            repTemplate = template;
                        } else {
                            setTemplate = template;
                        }
                    } else if (name.equals("SegmentTimeline")) {
                        timeline = new ArrayList<>();
                    } else if (name.equals("S") && timeline != null) {
                        timeline.add(new long[] {parseLong(parser.getAttributeValue(null, "t"), -1),
                                parseLong(parser.getAttributeValue(null, "d"), 0),
                                parseLong(parser.getAttributeValue(null, "r"), 0)});
                    } else if (name.equals("Initialization") && parser.getAttributeValue(null, "sourceURL") != null) {
                        listInit = parser.getAttributeValue(null, "sourceURL");
                    } else if (name.equals("SegmentURL")) {
                        segmentList.add(parser.getAttributeValue(null, "media"));
                    } else if (name.equals("AudioChannelConfiguration") && level >= 2) {
                        (level == 3 ? repAttributes : setAttributes).put("channels", parser.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("Representation") && level == 3) {
                        Map<String, String> template = null;
                        if (setTemplate != null || repTemplate != null) {
                            template = new HashMap<>();
                            if (setTemplate != null) {
                                template.putAll(setTemplate);
                            }
                            if (repTemplate != null) {
                                template.putAll(repTemplate);
                            }
                        }
                        sets.get(sets.size() - 1).add(new Representation(repAttributes,
                                getUris(bases[3], repAttributes, template, timeline, listInit, segmentList, duration)));
                        level = 2;
                    } else if (name.equals("AdaptationSet")) {
                        level = 1;
                        setAttributes = null;
                    }
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Invalid DASH manifest", e);
        }
        return sets;
    }

    private static List<Uri> getUris(Uri base, Map<String, String> representation, @Nullable Map<String, String> template,
                                     @Nullable List<long[]> timeline, @Nullable String listInit, List<String> segmentList,
                                     double duration) {
        List<Uri> uris = new ArrayList<>();
        if (listInit != null) {
            uris.add(resolve(base, listInit));
        }
        if (!segmentList.isEmpty()) {
            for (String media : segmentList) {
                uris.add(media == null ? base : resolve(base, media));
            }
            return uris;
        }
        if (template == null) {
            // A single file per representation.
            uris.add(base);
            return uris;
        }
        if (template.get("initialization") != null) {
            uris.add(resolve(base, substitute(template.get("initialization"), representation, 0, 0)));
        }
        String media = template.get("media");
        if (media == null) {
            return uris;
        }
        long timescale = parseLong(template.get("timescale"), 1);
        long number = parseLong(template.get("startNumber"), 1);
        long end = (long) (duration * timescale);
        if (timeline != null) {
            long time = 0;
            for (long[] s : timeline) {
                time = s[0] >= 0 ? s[0] : time;
                long repeat = s[2] >= 0 ? s[2] : (s[1] > 0 ? (end - time + s[1] - 1) / s[1] - 1 : 0);
                for (long i = 0; i <= repeat; i++) {
                    uris.add(resolve(base, substitute(media, representation, number++, time)));
                    time += s[1];
                }
            }
        } else {
            long segmentDuration = parseLong(template.get("duration"), 0);
            long count = segmentDuration > 0 ? (end + segmentDuration - 1) / segmentDuration : 0;
            for (long i = 0; i < count; i++) {
                uris.add(resolve(base, substitute(media, representation, number + i, i * segmentDuration)));
            }
        }
        return uris;
    }

    private static String substitute(String template, Map<String, String> representation, long number, long time) {
        Matcher matcher = TEMPLATE_FIELD.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value;
            switch (matcher.group(1)) {
                case "RepresentationID":
                    value = representation.get("id");
                    break;
                case "Bandwidth":
                    value = representation.get("bandwidth");
                    break;
                case "Number":
                    value = matcher.group(3) != null ? String.format("%0" + matcher.group(3) + "d", number) : String.valueOf(number);
                    break;
                default:
                    value = matcher.group(3) != null ? String.format("%0" + matcher.group(3) + "d", time) : String.valueOf(time);
                    break;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString().replace("$$", "$");
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }

    private static long parseLong(@Nullable String value, long defaultValue) {
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    private static double parseDuration(@Nullable String value, double defaultValue) {
        Matcher matcher = value == null ? null : DURATION.matcher(value.trim());
        if (matcher == null || !matcher.matches()) {
            return defaultValue;
        }
        double[] units = {86400, 3600, 60, 1};
        double seconds = 0;
        for (int i = 0; i < units.length; i++) {
            if (matcher.group(i + 1) != null) {
                seconds += Double.parseDouble(matcher.group(i + 1)) * units[i];
            }
        }
        return seconds;
    }
}
