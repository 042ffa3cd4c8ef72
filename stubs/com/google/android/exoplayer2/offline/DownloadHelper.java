// Stands in for ExoPlayer's DownloadHelper (com.google.android.exoplayer2.offline): prepares a
// media item (reads its manifest) and builds the download and remove actions for its tracks.
package com.google.android.exoplayer2.offline;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

public abstract class DownloadHelper {

    public interface Callback {
        void onPrepared(DownloadHelper helper);

        void onPrepareError(DownloadHelper helper, IOException e);
    }

    /** Prepares on the calling thread, then tells the callback. */
    public void prepare(Callback callback) {
        try {
            prepareInternal();
        } catch (IOException e) {
            callback.onPrepareError(this, e);
            return;
        } catch (RuntimeException e) {
            // A malformed manifest.
            callback.onPrepareError(this, new IOException(e));
            return;
        }
        callback.onPrepared(this);
    }

    protected abstract void prepareInternal() throws IOException;

    public abstract TrackGroupArray getTrackGroups(int periodIndex);

    public abstract DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys);

    public abstract DownloadAction getRemoveAction(@Nullable byte[] data);

    /** A manifest's number attribute, or {@link Format#NO_VALUE} where it is absent or not a number. */
    protected static int toInt(@Nullable String value) {
        try {
            return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }
}
