/*
 * Rewrites an HLS master playlist so that it keeps only the variants whose BANDWIDTH equals the
 * requested bitrate, which suits saving a local copy. modifyPlayListContent reads the lines one by
 * one, normalizes each with Parser.trim and classifies it with Parser.tagType. It appends what it
 * keeps to a StringBuffer, ending each line with CRLF. EXT-X-MEDIA lines are rewritten and their
 * original URIs remembered, so a later variant URI equal to one of them gets the same local name.
 * Flags carried between loop iterations tie each URI line to the STREAM-INF or EXTINF line just
 * before it.
 */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import dorsafen.nmp.sdk.NMPLog;

/*
   *
   * modifyPlayListContent is implemented based tag.
   * The tag is defined default like below.
   * In case of that Map<String, String> param doesn't have Bitrate, we throws IOException.
   *
   * Master Playlist
   *
   * #EXTM3U
   *
   * root information tags : #EXT-X-VERSION
   *
   *
   * aternative rendition tags
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="en/prog_index.m3u8",GROUP-ID="audio0",LANGUAGE="eng",NAME="English"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="fr/prog_index.m3u8",GROUP-ID="audio1",LANGUAGE="fra",NAME="François"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="ger/prog_index.m3u8",GROUP-ID="audio0",LANGUAGE="ger",NAME="Deutsch"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="chi/prog_index.m3u8",GROUP-ID="audio1",LANGUAGE="chi",NAME="中文"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="ita/prog_index.m3u8",GROUP-ID="audio0",LANGUAGE="ita",NAME="Italiano"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="por/prog_index.m3u8",GROUP-ID="audio1",LANGUAGE="por",NAME="Português"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="rus/prog_index.m3u8",GROUP-ID="audio0",LANGUAGE="rus",NAME="Русский"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="esp/prog_index.m3u8",GROUP-ID="audio1",LANGUAGE="esp",NAME="Español"
   * #EXT-X-MEDIA:TYPE=AUDIO,URI="jpn/prog_index.m3u8",GROUP-ID="audio0",LANGUAGE="jpn",NAME="日本語"
   * #EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID="cc0",LANGUAGE="en",NAME="English",DEFAULT=YES,AUTOSELECT=YES
   * #EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID="cc1",LANGUAGE="fr",NAME="François",DEFAULT=YES,AUTOSELECT=YES
   * #EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID="cc0",LANGUAGE="up",NAME="Up Next",DEFAULT=YES,AUTOSELECT=YES
   *
   * stream-inf tags
   * #EXT-X-STREAM-INF:BANDWIDTH=8000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360,AUDIO="audio0",SUBTITLES="cc0"
   * 8000000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=3000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360,AUDIO="audio0",SUBTITLES="cc0"
   * 3000000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=2000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360,AUDIO="audio0",SUBTITLES="cc0"
   * 2000000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360,AUDIO="audio0",SUBTITLES="cc0"
   * 1500000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=1000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270,AUDIO="audio0",SUBTITLES="cc0"
   * 1000000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=600000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270,AUDIO="audio0",SUBTITLES="cc0"
   * 600000/prog_index.m3u8
   * #EXT-X-STREAM-INF:BANDWIDTH=400000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270,AUDIO="audio0",SUBTITLES="cc0"
   * 400000/prog_index.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=300000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270,AUDIO="audio0",SUBTITLES="cc0"
   * 300000/prog_index.m3u8
   *
   *#EXT-X-STREAM-INF:BANDWIDTH=8000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360 8000000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=5500000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360 5500000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=4000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=640x360 4000000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=3000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270 3000000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=2500000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270 2500000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=2000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=480x270 2000000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 1500000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=1000000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 1000000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=600000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 600000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=400000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 400000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=200000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 200000/VIDEO.m3u8
   *#EXT-X-STREAM-INF:BANDWIDTH=100000,CODECS="mp4v.20.5,mp4a.40.2",RESOLUTION=320x180 100000/VIDEO.m3u8
   */
public class MasterPlaylistModifierImpl implements IPlaylistModifier {
    private static final String TAG = "MasterPlaylistModifierImpl";

    /**
     * Returns the rewritten playlist. param must hold "Bitrate" as a decimal string: without it an
     * IOException with no message is thrown, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public StringBuffer modifyPlayListContent(BufferedReader br, Map<String, String> param) throws IOException {
        StringBuffer sb = new StringBuffer();
        int selectBitrate;
        if (param.get("Bitrate") != null) {
            selectBitrate = Integer.parseInt(param.get("Bitrate"));
        } else {
            throw new IOException();
        }
        // When br.ready() is false nothing is read and an empty buffer is returned, so a reader
        // with no data buffered yet gives empty output.
        if(br.ready()) {
            String line = null;
            // Maps each original EXT-X-MEDIA URI to the local file name it was renamed to, so a
            // variant URI line can reuse that name.
            Map<String, String> nameUrl = new HashMap<String, String>();
            // Set by an EXTINF or STREAM-INF line so that the next untagged line is handled as
            // that entry's URI instead of being copied.
            boolean tagFound = false;
            // True from a STREAM-INF with a BANDWIDTH attribute until its selected URI is written;
            // together with bandwidth it decides whether the following URI line is kept.
            boolean bitrateFound = false;
            // Bandwidth of the latest STREAM-INF. It keeps its old value when a STREAM-INF lacks
            // BANDWIDTH, and it is reset to 0 after the selected URI is written.
            int bandwidth = 0;
            // Running index over EXT-X-MEDIA lines, appended to both the new URI and the NAME so
            // that renditions sharing a TYPE and GROUP-ID still get distinct names.
            int aVideo = 0;
            while ((line = br.readLine()) != null) {
                // Trimming also blanks comment lines that start with "##", and the check below
                // then skips them.
                line = Parser.trim(line);
                if (line.isEmpty()) {
                    continue;
                }
                switch (Parser.tagType(line)) {
                case Parser.TAG_EXT_X_MEDIA_SEQUENCE:
                case Parser.TAG_EXT_X_TARGET_DURATION:
                case Parser.TAG_EXT_X_PLAYLIST_TYPE:
                case Parser.TAG_EXT_X_BYTERANGE:
                case Parser.TAG_EXT_X_PROGRAM_DATE_TIME:{
                    sb.append(line);
                    sb.append("\r\n");
                    break;
                }
                case Parser.TAG_EXT_X_ENDLIST: {
                    sb.append(line);
                    sb.append("\r\n");
                    break;
                }
                case Parser.TAG_EXTINF: {
                    tagFound = true;
                    sb.append(line);
                    sb.append("\r\n");
                    break;
                }
                // Only a matching STREAM-INF line is written and the others are dropped; either
                // way, tagFound makes the following URI line be consumed here rather than copied.
                case Parser.TAG_EXT_X_STREAM_INF: {
                    Map<String, String> m = Parser.parseStreamInf(line);
                    String bw = null;
                    if ((bw = m.get("BANDWIDTH")) != null) {
                        // A BANDWIDTH value above Integer.MAX_VALUE makes parseInt throw
                        // NumberFormatException, which ends the whole call.
                        bandwidth = Integer.parseInt(bw);
                        NMPLog.d(TAG, "bandwidth: " + bandwidth);
                        bitrateFound = true;
                    }
                    // Example: Bitrate 3000000 keeps the STREAM-INF with BANDWIDTH=3000000 and
                    // drops the 8000000 and 2000000 ones. Two variants with the same bandwidth are
                    // both kept.
                    if (bandwidth == selectBitrate) {
                        NMPLog.i(TAG, "Save selected stream: " + bandwidth);
                        sb.append(line);
                        sb.append("\r\n");
                    }
                    tagFound = true;
                    break;
                }
                case Parser.TAG_EXT_X_DISCONTINUITY:
                    sb.append(line);
                    sb.append("\r\n");
                    break;
                case Parser.TAG_EXT_X_I_FRAME_STREAM_INF:
                    // I-frame stream entries are dropped from the saved playlist
                    break;
                case Parser.TAG_EXT_X_MEDIA: {
                    Map<String, String> m = Parser.parseMEDIA(line);
                    String type = m.get("TYPE");
                    String id = m.get("GROUP-ID");
                    String name = m.get("NAME");
                    // Example: TYPE=AUDIO with GROUP-ID="audio0" on the first media line gives
                    // "AUDIO_audio0_0.m3u8", and the next media line uses index 1. A missing
                    // attribute is joined in as the text null, because map.get returns null.
                    String uri = type + "_" + id + "_" + aVideo + ".m3u8";
                    // Keyed by the original URI so that a variant URI line equal to a rendition
                    // URI is rewritten to this same local name below.
                    nameUrl.put(m.get("URI"), uri);
                    // Post-increment: the NAME suffix uses the same index as the URI, and only
                    // then does the counter advance, so NAME "English" becomes "English0".
                    name = name + aVideo++;
                    String replaceStr = "NAME=\"" + name + "\"";
                    // The replacement is quoted so '$' and '\' in NAME and URI values are copied
                    // literally.
                    line = line.replaceAll("NAME=\"[^\"]+\"", Matcher.quoteReplacement(replaceStr));
                    replaceStr = "URI=\"" + uri + "\"";
                    line = line.replaceAll("URI=\"[^\"]+\"", Matcher.quoteReplacement(replaceStr));
                    NMPLog.d(TAG, "modify EXT-X-MEDIA line: " + line);
                    sb.append(line);
                    sb.append("\r\n");
                    break;
                }
                // Reached by untagged lines such as URIs, and by tags with no case here, such as
                // #EXTM3U, #EXT-X-VERSION, #EXT-X-KEY or unlisted tags.
                default: {
                    // A line right after EXTINF or STREAM-INF is never copied as is: it is written
                    // under a new name when its variant was selected, and dropped otherwise.
                    if (tagFound) {
                        if (bitrateFound && bandwidth == selectBitrate) {
                           // A URI already renamed as a media rendition reuses that name;
                           // otherwise the variant becomes VIDEO_<bandwidth>.m3u8, for example
                           // VIDEO_3000000.m3u8.
                           String urlPath = nameUrl.get(line);
                           if(urlPath == null)
                               urlPath = "VIDEO_" + bandwidth + ".m3u8";
                           NMPLog.i(TAG, "urlPath: " + urlPath);
                           sb.append(urlPath);
                           sb.append("\r\n");
                           // Reset so that a later untagged line cannot reuse this selection.
                           bitrateFound = false;
                           bandwidth = 0;
                        }
                        tagFound = false;
                        break;
                    } else {
                        // Lines with no entry tag before them, such as #EXTM3U or #EXT-X-VERSION,
                        // pass through unchanged.
                        sb.append(line);
                        sb.append("\r\n");
                    }
                }
                }
            }
        }
        return sb;
    }

}
