// Stands in for ExoPlayer's C (com.google.android.exoplayer2): the track type constants.
package com.google.android.exoplayer2;

public final class C {

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
