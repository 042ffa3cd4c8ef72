// Stands in for ExoPlayer's MimeTypes (com.google.android.exoplayer2.util): track type of a MIME
// type, and the sample MIME type a codec string names.
package com.google.android.exoplayer2.util;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

public final class MimeTypes {

    private MimeTypes() {
    }

    public static int getTrackType(@Nullable String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        }
        if (mimeType.startsWith("text/") || mimeType.equals("application/ttml+xml")
                || mimeType.equals("application/x-subrip") || mimeType.equals("application/mp4vtt")
                || mimeType.equals("application/cea-608") || mimeType.equals("application/cea-708")) {
            return C.TRACK_TYPE_TEXT;
        }
        // Metadata types such as application/id3 end up here as unknown, while ExoPlayer's
        // MimeTypes gives them the metadata track type.
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** The sample MIME type of the first codec in a codecs attribute, or null if unknown. */
    @Nullable
    public static String getMediaMimeType(@Nullable String codecs) {
        if (codecs == null) {
            return null;
        }
        String codec = codecs.split(",")[0].trim().toLowerCase();
        if (codec.startsWith("avc") || codec.equals("h264")) {
            return "video/avc";
        } else if (codec.startsWith("hev") || codec.startsWith("hvc") || codec.equals("h265")) {
            return "video/hevc";
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("mp4a") || codec.equals("aacl") || codec.equals("aach")) {
            return "audio/mp4a-latm";
        } else if (codec.startsWith("ac-3") || codec.equals("dac3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3") || codec.equals("dec3")) {
            return "audio/eac3";
        } else if (codec.startsWith("stpp") || codec.equals("ttml")) {
            return "application/ttml+xml";
        } else if (codec.startsWith("wvtt")) {
            return "text/vtt";
        }
        // Codecs such as vp8 or opus give null here, though ExoPlayer's MimeTypes maps them.
        return null;
    }
}
