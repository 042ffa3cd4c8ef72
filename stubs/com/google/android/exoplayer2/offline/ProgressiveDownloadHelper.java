// Stands in for ExoPlayer's ProgressiveDownloadHelper (com.google.android.exoplayer2.offline): a
// single media file has no manifest and no track groups.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

public final class ProgressiveDownloadHelper extends DownloadHelper {

    private final Uri uri;

    /**
     * ExoPlayer can also give its actions a custom cache key; this stub cannot.
     */
    public ProgressiveDownloadHelper(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void prepareInternal() {
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new ProgressiveDownloadAction(uri, false, data);
    }

    @Override
    public DownloadAction getRemoveAction(@Nullable byte[] data) {
        return new ProgressiveDownloadAction(uri, true, data);
    }
}
