/* Stand-in for the player SDK's Playlist (dorsafen.nmp.sdk.download): parses an HLS master or
 * media playlist (from memory or from its stored copy) and rewrites the stored copy for the
 * downloaded files. Track folders and segment file names follow the names that
 * MasterPlaylistModifierImpl and MediaPlaylistModifierImpl write. */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

public class Playlist {
    private static final String TAG = "Playlist";

    public enum Type {
        PLAYLIST_MASTER,
        PLAYLIST_MEDIA,
        PLAYLIST_INVALID
    }

    /** One playlist to fetch: a variant's video (type VIDEO, named after its bandwidth) or a rendition. */
    public static class MediaTrack {
        public String mType;
        public String mName;
        public String mAbsoluteURI;

        MediaTrack(String type, String name, String absoluteURI) {
            mType = type;
            mName = name;
            mAbsoluteURI = absoluteURI;
        }
    }

    /** One variant of a master playlist. */
    public static class VideoInf {
        public int mBitrate;
        public String mAbsoluteURI;

        VideoInf(int bitrate, String absoluteURI) {
            mBitrate = bitrate;
            mAbsoluteURI = absoluteURI;
        }
    }

    private final String mUrl;
    private final String mLocalPath;
    private Type mType = Type.PLAYLIST_INVALID;
    private final ArrayList<VideoInf> mVideoInfs = new ArrayList<VideoInf>();
    private final ArrayList<MediaTrack> mRenditions = new ArrayList<MediaTrack>();
    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();
    private String mContentID;
    private String mPrmSyntax;
    private int mDuration;
    private boolean mEndList;
    private boolean mVod;

    public Playlist(String url) {
        this(url, null);
    }

    /** url is where the playlist came from (relative URIs resolve against it); localPath its stored copy. */
    public Playlist(String url, String localPath) {
        mUrl = url;
        mLocalPath = localPath;
    }

    public Type parsePlaylist() {
        InputStream in = null;
        try {
            in = new FileInputStream(mLocalPath);
            return parse(in);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            return Type.PLAYLIST_INVALID;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }
    }

    public Type parsePlaylist(ByteArrayInputStream xData) {
        try {
            return parse(xData);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            return Type.PLAYLIST_INVALID;
        }
    }

    private Type parse(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        boolean first = true;
        boolean streamFound = false;
        boolean infFound = false;
        int bandwidth = 0;
        int mediaIndex = 0;
        int segDuration = 0;
        Map<String, String> byteRange = null;
        String lastUrl = "";
        int seq = 0;
        long nextOffset = 0;
        String line;
        mType = Type.PLAYLIST_INVALID;
        while ((line = br.readLine()) != null) {
            line = Parser.trim(line);
            if (line.isEmpty()) {
                continue;
            }
            int tag = Parser.tagType(line);
            if (first) {
                if (tag != Parser.TAG_EXTM3U) {
                    NMPLog.e(TAG, "not a playlist: " + mUrl);
                    return mType;
                }
                first = false;
                continue;
            }
            switch (tag) {
                case Parser.TAG_EXT_X_STREAM_INF: {
                    String bw = Parser.parseStreamInf(line).get("BANDWIDTH");
                    bandwidth = bw == null ? 0 : Integer.parseInt(bw);
                    streamFound = true;
                    break;
                }
                case Parser.TAG_EXT_X_MEDIA: {
                    // Named like the modifier's "TYPE_GROUP-ID_index.m3u8"; the index counts every
                    // EXT-X-MEDIA line.
                    Map<String, String> m = Parser.parseMEDIA(line);
                    if (m.get("URI") != null) {
                        mRenditions.add(new MediaTrack(m.get("TYPE"), m.get("GROUP-ID") + "_" + mediaIndex, resolve(m.get("URI"))));
                    }
                    mediaIndex++;
                    break;
                }
                case Parser.TAG_EXTINF:
                    segDuration = Parser.parseINF(line);
                    infFound = true;
                    break;
                case Parser.TAG_EXT_X_BYTERANGE:
                    byteRange = Parser.parseBYTERANGE(line);
                    break;
                case Parser.TAG_EXT_X_KEY:
                    if (mContentID == null) {
                        Map<String, String> k = Parser.parseKEY(line);
                        mContentID = k.get("contentID");
                        mPrmSyntax = k.get("prmSyntax");
                    }
                    break;
                case Parser.TAG_EXT_X_ENDLIST:
                    mEndList = true;
                    break;
                case Parser.TAG_EXT_X_PLAYLIST_TYPE:
                    mVod = line.contains("VOD");
                    break;
                default:
                    if (line.startsWith("#")) {
                        break;
                    }
                    if (streamFound) {
                        mVideoInfs.add(new VideoInf(bandwidth, resolve(line)));
                        streamFound = false;
                    } else if (infFound && Parser.isSegmentUrl(line)) {
                        // Same local name as MediaPlaylistModifierImpl gives the line.
                        String temp;
                        int lastSlash = line.lastIndexOf("/");
                        if (lastSlash != -1) {
                            temp = line.substring(lastSlash + 1);
                            int q = temp.indexOf("?");
                            if (q != -1)
                                temp = temp.substring(0, q);
                        } else {
                            temp = line;
                        }
                        boolean sameUrl = line.equals(lastUrl);
                        if (lastUrl.isEmpty())
                            lastUrl = line;
                        if (!line.equals(lastUrl)) {
                            seq++;
                            lastUrl = line;
                        }
                        Segment seg = new Segment();
                        seg.mAbsoluteURI = resolve(line);
                        seg.mFileName = seq + "_" + temp;
                        seg.mDuration = segDuration;
                        if (byteRange != null && byteRange.get("n") != null && !byteRange.get("n").isEmpty()) {
                            seg.mIsByterange = true;
                            seg.mLength = Long.parseLong(byteRange.get("n"));
                            String o = byteRange.get("o");
                            seg.mOffset = (o != null && !o.isEmpty()) ? Long.parseLong(o) : (sameUrl ? nextOffset : 0);
                            nextOffset = seg.mOffset + seg.mLength;
                        }
                        mSegments.add(seg);
                        mDuration += segDuration;
                        byteRange = null;
                        infFound = false;
                    }
                    break;
            }
        }
        if (!mVideoInfs.isEmpty()) {
            mType = Type.PLAYLIST_MASTER;
        } else if (!mSegments.isEmpty()) {
            mType = Type.PLAYLIST_MEDIA;
        }
        NMPLog.d(TAG, "parsed " + mUrl + ": " + mType);
        return mType;
    }

    private String resolve(String uri) {
        if (Parser.isAbsolutePath(uri) || mUrl == null) {
            return uri;
        }
        try {
            return new URL(new URL(mUrl), uri).toString();
        } catch (IOException e) {
            return uri;
        }
    }

    /** A media playlist counts as one variant of bitrate 0. */
    public ArrayList<VideoInf> getVideoInfs() {
        ArrayList<VideoInf> list = new ArrayList<VideoInf>(mVideoInfs);
        if (mType == Type.PLAYLIST_MEDIA) {
            list.add(new VideoInf(0, mUrl));
        }
        return list;
    }

    /**
     * The playlists to fetch for xBitrate, the variant's video first, then every rendition; 0 gives
     * every variant. Empty when no variant has that bitrate. A media playlist is its own track.
     */
    public ArrayList<MediaTrack> getStreamInfs(int xBitrate) {
        ArrayList<MediaTrack> list = new ArrayList<MediaTrack>();
        if (mType == Type.PLAYLIST_MEDIA) {
            list.add(new MediaTrack("VIDEO", "0", mUrl));
            return list;
        }
        for (VideoInf v : mVideoInfs) {
            if (xBitrate == 0 || v.mBitrate == xBitrate) {
                list.add(new MediaTrack("VIDEO", String.valueOf(v.mBitrate), v.mAbsoluteURI));
            }
        }
        if (!list.isEmpty()) {
            list.addAll(mRenditions);
        }
        return list;
    }

    public Segment[] getTrackSegments() {
        return mSegments.toArray(new Segment[mSegments.size()]);
    }

    public int getSegmentsNum() {
        return mSegments.size();
    }

    /** Sum of the whole seconds of each segment. */
    public int getMediaDuration() {
        return mDuration;
    }

    public String getContentID() {
        return mContentID;
    }

    public String getPrmSyntax() {
        return mPrmSyntax;
    }

    public boolean isLive() {
        return mType == Type.PLAYLIST_MEDIA && !mEndList && !mVod;
    }

    /** Keeps only the variant of xBitrate in the stored copy. */
    public boolean modifyMasterPlaylist(int xBitrate) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Bitrate", String.valueOf(xBitrate));
        return modify(new MasterPlaylistModifierImpl(), param);
    }

    /** Points the stored copy's segments at xFolder. */
    public boolean modifyMediaPlaylist(String xFolder) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("MediaFolder", xFolder);
        return modify(new MediaPlaylistModifierImpl(), param);
    }

    private boolean modify(IPlaylistModifier modifier, Map<String, String> param) {
        StringBuffer sb;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(mLocalPath), "UTF-8"));
            sb = modifier.modifyPlayListContent(br, param);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            return false;
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(mLocalPath);
            out.write(sb.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }
    }
}
