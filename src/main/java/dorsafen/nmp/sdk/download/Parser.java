/*
 * Static, stateless helpers for reading HLS playlist text: line normalization, tag classification,
 * regex extraction of tag attributes and simple URL tests. The TAG_ constants are indices into
 * G_TAGS. tagType returns the index of the first entry that is a prefix of the line, and the
 * playlist modifiers switch on that index. Each parse method compiles its patterns on every call.
 * The map-returning parsers hold only the attributes they found, so callers must handle absent
 * keys.
 */
package dorsafen.nmp.sdk.download;

import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

public class Parser {
    private static final String TAG = "Parser";

    /**
     * Each value must equal the position of its tag string in G_TAGS.
     */
    public static final int TAG_EXTM3U                      = 0;
    public static final int TAG_EXTINF                      = 1;
    public static final int TAG_EXT_X_BYTERANGE             = 2;
    public static final int TAG_EXT_X_TARGET_DURATION       = 3;
    public static final int TAG_EXT_X_MEDIA_SEQUENCE        = 4;
    public static final int TAG_EXT_X_KEY                   = 5;
    public static final int TAG_EXT_X_PROGRAM_DATE_TIME     = 6;
    public static final int TAG_EXT_X_ALLOW_CACHE           = 7;
    public static final int TAG_EXT_X_PLAYLIST_TYPE         = 8;
    public static final int TAG_EXT_X_ENDLIST               = 9;
    public static final int TAG_EXT_X_MEDIA                 = 10;
    public static final int TAG_EXT_X_STREAM_INF            = 11;
    public static final int TAG_EXT_X_DISCONTINUITY         = 12;
    public static final int TAG_EXT_X_I_FRAMES_ONLY         = 13;
    public static final int TAG_EXT_X_I_FRAME_STREAM_INF    = 14;
    public static final int TAG_EXT_X_VERSION               = 15;

    /**
     * Tags are matched by prefix in this order, so "#EXT-X-MEDIA-SEQUENCE" must stay before
     * "#EXT-X-MEDIA"; swapping them would classify sequence tags as media tags.
     */
    private static final String G_TAGS[] = {
                                            "#EXTM3U",
                                            "#EXTINF",
                                            "#EXT-X-BYTERANGE",
                                            "#EXT-X-TARGETDURATION",
                                            "#EXT-X-MEDIA-SEQUENCE",
                                            "#EXT-X-KEY",
                                            "#EXT-X-PROGRAM-DATE-TIME",
                                            "#EXT-X-ALLOW-CACHE",
                                            "#EXT-X-PLAYLIST-TYPE",
                                            "#EXT-X-ENDLIST",
                                            "#EXT-X-MEDIA",
                                            "#EXT-X-STREAM-INF",
                                            "#EXT-X-DISCONTINUITY",
                                            "#EXT-X-I-FRAMES-ONLY",
                                            "#EXT-X-I-FRAME-STREAM-INF",
                                            "#EXT-X-VERSION"
                                          };

    /**
     * Removes only leading whitespace, deletes every backslash anywhere in the line, and turns
     * lines starting with "##" into empty strings. Null is returned as null.
     */
    public static String trim(String s) {
        String line = s;
        if (s != null) {
            line = line.replaceFirst("^\\s+", "");
            line = line.replaceAll("\\\\", "");
            if (line.startsWith("##"))
                line = "";
        }
        return line;
    }

    /**
     * Returns -1 for null, for URI lines and for tags not listed in G_TAGS.
     */
    public static int tagType(String line) {
        int type = -1;

        if (line != null) {
            for (int i = 0; i < G_TAGS.length; i++) {
                if (line.startsWith(G_TAGS[i]))
                    return i;
            }
        }
        return type;
    }

    /**
     * Returns null for null input. TYPE is recorded only for AUDIO, VIDEO or SUBTITLES, and
     * GROUP-ID, NAME and URI only when quoted and non-empty. For example, a CLOSED-CAPTIONS line
     * with no URI yields neither a TYPE key nor a URI key.
     */
    public static Map<String, String> parseMEDIA(String line) {
        if (line == null)
            return null;

        Matcher matcher = null;
        Map<String, String> map = new HashMap<String, String>();
        /* EXT-X-MEDIA:TYPE=AUDIO,URI="english.m3u8",GROUP-ID="aac",LANGUAGE="en",NAME="English",DEFAULT=YES,AUTOSELECT=YES */
        String pattern = "TYPE=(AUDIO|VIDEO|SUBTITLES)";
        Pattern R1 = Pattern.compile(pattern);
        matcher = R1.matcher(line);

        if (matcher.find()) {
            map.put("TYPE", matcher.group(1));
        }

        pattern = "GROUP-ID=\"([^\"]+)\"";
        R1 = Pattern.compile(pattern);
        matcher = R1.matcher(line);

        if (matcher.find()) {
            map.put("GROUP-ID", matcher.group(1));
        }

        pattern = "NAME=\"([^\"]+)\"";
        R1 = Pattern.compile(pattern);
        matcher = R1.matcher(line);

        if (matcher.find()) {
            map.put("NAME", matcher.group(1));
        }
        pattern = "URI=\"([^\"]+)\"";
        R1 = Pattern.compile(pattern);
        matcher = R1.matcher(line);

        if (matcher.find()) {
            map.put("URI", matcher.group(1));
        }
        return map;
    }

    /**
     * The lookbehind rejects a match preceded by a capital letter or a hyphen, so
     * AVERAGE-BANDWIDTH is skipped: "AVERAGE-BANDWIDTH=900,BANDWIDTH=1000" gives {BANDWIDTH=1000}.
     * Without BANDWIDTH the map is empty, and null input returns null.
     */
    public static Map<String, String> parseStreamInf(String line) {
        if (line == null)
            return null;
        String pattern = "(?<![-A-Z])BANDWIDTH=(\\d+)";
        Pattern R1 = Pattern.compile(pattern);
        Matcher matcher = R1.matcher(line);

        Map<String, String> map = new HashMap<String, String>();
        if (matcher.find()) {
            String [] tmp = matcher.group().split("=");
            if (tmp.length > 1) {
                NMPLog.d(TAG, "key: " + tmp[0] + " , value= " + tmp[1]);
                map.put(tmp[0], tmp[1]);
            }
        }
        return map;
    }

    /**
     * Searches the whole text for the first #EXT-X-MEDIA-SEQUENCE tag and returns its digits as a
     * string, or an empty string when there is none.
     */
    public static String getFirstSequenceNumber(String data) {
        String pattern = "#EXT-X-MEDIA-SEQUENCE:\\d+";
        Pattern R1 = Pattern.compile(pattern);
        Matcher matcher = R1.matcher(data);
        String strNum = "";
        if (matcher.find()) {
            String [] tmp = matcher.group().split(":");
            if (tmp.length > 1) {
                strNum = tmp[1];
            }
        }
        return strNum;
    }

    /**
     * The first contentID= or key= parameter, in any letter case, is stored under "contentID"
     * whichever name matched, and its value stops at &, |, ^ or a double quote. prm= is stored as
     * "prmSyntax" up to the next double quote, so it can include later & parameters. Example:
     * ?contentID=abc&prm=xyz" gives contentID=abc and prmSyntax=xyz.
     */
    public static Map<String, String> parseKEY(String line) {
        String pattern = "((?i)contentID|(?i)key)=([^&|^\"]+)";
        Map<String, String> map = new HashMap<String, String>();

        Pattern R1 = Pattern.compile(pattern);
        Matcher matcher = R1.matcher(line);
        if (matcher.find()) {
            NMPLog.d(TAG, "contentID count " + matcher.groupCount());
            NMPLog.d(TAG, "key " + matcher.group(1));
            NMPLog.d(TAG, "contentID value " + matcher.group(2));
            map.put("contentID", matcher.group(2));
        }

        pattern = "(?i)prm=([^\"]+)";
        R1 = Pattern.compile(pattern);
        matcher = R1.matcher(line);
        if (matcher.find()) {
            NMPLog.d(TAG, "prmSyntax " + matcher.group(1));
            map.put("prmSyntax", matcher.group(1));
        }
        return map;

    }

    /**
     * Reads only whole seconds: "#EXTINF:9.97," gives 9, and a line with no digits after the colon
     * gives 0.
     */
    public static int parseINF(String line) {
        String pattern = "#EXTINF:(\\d+)";
        Pattern R1 = Pattern.compile(pattern);
        Matcher matcher = R1.matcher(line);
        int duration = 0;

        if (matcher.find()) {
            duration = Integer.parseInt(matcher.group(1));
        }
        return duration;
    }

    /**
     * Stores the length under "n" and the offset under "o" as strings; a missing part is an empty
     * string, not null. Example: "#EXT-X-BYTERANGE:1000@2000" gives n=1000 and o=2000, while
     * "#EXT-X-BYTERANGE:1000" gives o="". If the tag is absent, the map is empty.
     */
    public static Map<String, String> parseBYTERANGE(String line) {
        String pattern = "#EXT-X-BYTERANGE:(\\d*)[@]?(\\d*)";
        Pattern R1 = Pattern.compile(pattern);
        Matcher matcher = R1.matcher(line);
        Map<String, String> map = new HashMap<String, String>();

        if (matcher.find()) {
            /* byteRange.range */
            map.put("n", matcher.group(1));
            /* byteRange.offset */
            map.put("o", matcher.group(2));
        }
        return map;
    }

    /**
     * True for a string ending in mp4 or mov after at least one other character, or containing m3u
     * anywhere, which also covers m3u8. In every other case, null included, a warning is logged
     * and false is returned.
     */
    public static boolean isMediaUrl(String url) {
        if (url != null) {
            if (url.matches(".*.m3u8?$"))
                return true;
            else if (url.matches(".*.mp4$"))
                return true;
            else if (url.matches(".*.mov$"))
                return true;
            else if (url.contains("m3u8") || url.contains("m3u"))
                return true;
        }
        NMPLog.w(TAG, "return false with " + url);
        return false;
    }

    /**
     * Matches the whole string against Android's Patterns.WEB_URL.
     */
    public static boolean isValidUrl(CharSequence target) {
        return Patterns.WEB_URL.matcher(target).matches();
    }

    /**
     * Applies the same mp4 and mov end tests as isMediaUrl, without the playlist case or the
     * logging. Null gives false.
     */
    public static boolean isMp4Url(String url) {
        if (url != null)
            if (url.matches(".*.mp4$"))
                return true;
            else if (url.matches(".*.mov$"))
                return true;
        return false;
    }

    /**
     * Returns true for any non-null string that contains a dot, without checking the extension.
     */
    public static boolean isSegmentUrl(String url) {
        if (url != null) {
            if (url.contains("."))
                return true;
        }
        return false;
    }

    public static boolean isAbsolutePath(String url) {
        if (url != null)
            if (url.matches("^(?i)https?://.*"))
                return true;

        return false;
    }

}
