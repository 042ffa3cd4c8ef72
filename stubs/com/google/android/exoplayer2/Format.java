// Stands in for ExoPlayer's Format (com.google.android.exoplayer2): the description of one track.
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

/**
 * Equality here is identity, while ExoPlayer's Format overrides equals and hashCode to compare
 * fields.
 */
public final class Format {

    /** Value of a numeric field that is not known. */
    public static final int NO_VALUE = -1;

    @Nullable public final String id;
    @Nullable public final String sampleMimeType;
    @Nullable public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    @Nullable public final String language;

    public Format(@Nullable String id, @Nullable String sampleMimeType, @Nullable String codecs, int bitrate,
                  int width, int height, float frameRate, int channelCount, int sampleRate,
                  @Nullable String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }
}
