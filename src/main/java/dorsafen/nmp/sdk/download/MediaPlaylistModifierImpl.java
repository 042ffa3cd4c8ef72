package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

/*
 *
 *
 * modifyPlayListContent is implemented based tag.
 *
 * The tag is defined default like below.
 * If Map<String, String> param don't have MediaFolder key, not applied reallocation of URL.
 * #EXTM3U
 *
 * media segment tags
 * #EXT-X-MEDIA-SEQUENCE : <number>
 * #EXT-X-TARGET-DURATION:<s>
 *
 * Resource tags
 * #EXT-X-KEY
 * #EXT-X-BYTE-RANGE
 *
 * Status Tag
 * #EXT-X-PROGRAM-DATE-TIME
 * #EXT-X-ALLOW-CACHE
 * #EXT-X-PLAYLIST-TYPE
 *
 * #EXTINF
 * <media-folder>/<seq>_<file>
 * #EXTINF
 * <media-folder>/<seq>_<file>
 * #EXT-X-ENDLIST
 */
public class MediaPlaylistModifierImpl implements IPlaylistModifier {

    @Override
    public StringBuffer modifyPlayListContent(BufferedReader br, Map<String, String> param) throws IOException {
        StringBuffer sb = new StringBuffer();
        if (br.ready()) {
            String line = null;
            // Previous segment URL. It stays empty until the first segment is seen, so that
            // segment gets number 0.
            String lastUrl = "";
            boolean infFound = false;
            // Local sequence number. It grows only when the URL changes, so byte-range segments
            // that repeat one URL share one local name.
            int seq = 0;

            while ((line = br.readLine()) != null) {
                line = Parser.trim(line);
                if (line.isEmpty()) {
                    continue;
                }

                switch (Parser.tagType(line)) {
                    case Parser.TAG_EXT_X_PLAYLIST_TYPE:
                    case Parser.TAG_EXT_X_MEDIA_SEQUENCE:
                    case Parser.TAG_EXT_X_TARGET_DURATION:
                    case Parser.TAG_EXT_X_BYTERANGE:
                    case Parser.TAG_EXT_X_PROGRAM_DATE_TIME:
                    case Parser.TAG_EXT_X_DISCONTINUITY: {
                        sb.append(line);
                        sb.append("\r\n");
                        break;
                    }
                    case Parser.TAG_EXTINF: {
                        infFound = true;
                        sb.append(line);
                        sb.append("\r\n");
                        break;
                    }
                    case Parser.TAG_EXT_X_KEY:
                    case Parser.TAG_EXT_X_ENDLIST: {
                        sb.append(line);
                        sb.append("\r\n");
                        break;
                    }
                    default: {
                        String folderName;
                        // Without MediaFolder, every untagged line is copied unchanged.
                        if ((folderName = param.get("MediaFolder")) != null) {
                            String urlPath = "";
                            String temp;
                            // Only a line after an EXTINF that contains a dot is renamed. Other
                            // lines are copied, and infFound stays set for the next line.
                            if (infFound && Parser.isSegmentUrl(line)) {
                                // An empty folder name gives names with no folder prefix.
                                if (folderName != null && !folderName.isEmpty())
                                    urlPath = folderName + "/";
                                // Keeps the last path component and cuts off a query string. A
                                // line with no slash is used whole, query included.
                                int lastSlash = line.lastIndexOf("/");
                                if (lastSlash != -1) {
                                    temp = line.substring(lastSlash + 1);
                                    lastSlash = temp.indexOf("?");
                                    if (lastSlash != -1)
                                        temp = temp.substring(0, lastSlash);
                                } else
                                    temp = line;
                                if (lastUrl.isEmpty())
                                    lastUrl = line;
                                if (!line.equals(lastUrl)) {
                                    seq++;
                                    lastUrl = line;
                                }
                                line = urlPath + seq + "_" + temp;
                                sb.append(line);
                                sb.append("\r\n");
                                infFound = false;
                                break;
                            }
                            else {
                                sb.append(line);
                                sb.append("\r\n");
                            }
                        } else {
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
